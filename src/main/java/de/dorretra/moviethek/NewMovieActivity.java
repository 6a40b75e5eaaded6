package de.dorretra.moviethek;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.dorretra.moviethek.fragments.NewMovieFragment;

public class NewMovieActivity extends Activity {

	private NewMovieFragment newMovieFragment;

	/**
	 * Brings up MoviethekActivity unless the screen is only recreated for a configuration change.
	 * CLEAR_TOP finishes any activities above an existing instance of it.
	 */
	@Override
	protected void onDestroy() {
		if (!isChangingConfigurations()) {
			Intent mainIntent = new Intent(this, MoviethekActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(mainIntent, 10);
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check to see if we have a frag
		newMovieFragment = (NewMovieFragment) getFragmentManager().findFragmentById(android.R.id.content);
		if (newMovieFragment == null) {
			// We need to create and add it
			// Add the fragment
			newMovieFragment = new NewMovieFragment();
			getFragmentManager().beginTransaction().add(android.R.id.content, newMovieFragment).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
