/*
 * On click, opens the owner's trailerUrl with ACTION_VIEW and FLAG_ACTIVITY_NO_HISTORY, so the
 * viewer is not kept in the back stack. A null or empty URL does nothing.
 */
package de.dorretra.moviethek.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class TrailerClickListener implements View.OnClickListener {
	final TrailerFetchTask task;
	TrailerClickListener(TrailerFetchTask task){
		this.task = task;
	}

    @Override
    public void onClick(View v) {
            if(task.owner.trailerUrl != null && task.owner.trailerUrl.length() > 0){
              Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(task.owner.trailerUrl));
              intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
              task.owner.startActivity(intent);
           }   
    }
}
