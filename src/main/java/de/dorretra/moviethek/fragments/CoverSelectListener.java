/*
 * On touch-down, starts CoverSelectActivity for the edited movie with request code 30. The extras
 * carry its database id, its imdb id, its TV show id and its season number. onActivityResult then
 * reloads the movie for that code. Returns false, so the touch is not consumed.
 */
package de.dorretra.moviethek.fragments;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import de.dorretra.moviethek.CoverSelectActivity;

class CoverSelectListener implements View.OnTouchListener {
	final MovieEditFragment editor;
	CoverSelectListener(MovieEditFragment editor){
		this.editor = editor;
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
    	  Intent searchIntent = new Intent(editor.getActivity(), CoverSelectActivity.class);
    	  searchIntent.putExtra("searchId", editor.movieId);
    	  searchIntent.putExtra("searchImdbId", editor.movie.getImdbId());
    	  searchIntent.putExtra("tvShowId", editor.movie.getTvId());
    	  searchIntent.putExtra("SeasonId", editor.movie.getTvSeasonNr());
    	  editor.startActivityForResult(searchIntent, 30);
        }
        return false;
    }
}
