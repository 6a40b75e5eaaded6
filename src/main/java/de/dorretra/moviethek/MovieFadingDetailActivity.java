/*
 * Shows one movie's detail screen in a MovieDetailFragment that fills the content area. onCreate
 * reads the selected movie id from the movieSP preferences (0 when none is stored). The fragment
 * is created only when the fragment manager holds none under android.R.id.content.
 */
package de.dorretra.moviethek;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import de.dorretra.moviethek.fragments.MovieDetailFragment;

public class MovieFadingDetailActivity extends Activity {

	long movieId;
	private MovieDetailFragment fadingDetailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = getSharedPreferences("movieSP", Context.MODE_PRIVATE);
		// The id comes from shared preferences, not from the intent, so whichever screen last
		// wrote movieId decides what is selected.
		movieId = settings.getLong("movieId", 0);
		// Check to see if we have a frag
		fadingDetailFragment = (MovieDetailFragment) getFragmentManager().findFragmentById(android.R.id.content);
		// After a configuration change the fragment manager restores the earlier fragment, so this
		// check keeps a second copy from being added.
		if (fadingDetailFragment == null) {
			// We need to create and add it
			// Add the fragment
			fadingDetailFragment = new MovieDetailFragment();
			getFragmentManager().beginTransaction().add(android.R.id.content, fadingDetailFragment).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
