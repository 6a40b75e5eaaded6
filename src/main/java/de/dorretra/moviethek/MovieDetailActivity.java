package de.dorretra.moviethek;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import de.dorretra.moviethek.fragments.DetailFragment;

public class MovieDetailActivity extends Activity {

	long movieId;
	private DetailFragment detailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = getSharedPreferences("movieSP", Context.MODE_PRIVATE);
		// The selected movie comes from the "movieSP" preferences, not the intent, and is 0 if
		// nothing was stored.
		movieId = settings.getLong("movieId", 0);
		// Check to see if we have a frag
		detailFragment = (DetailFragment) getFragmentManager().findFragmentById(android.R.id.content);
		// Reuse the fragment restored after recreation rather than adding a second one.
		if (detailFragment == null) {
			// We need to create and add it
			// Add the fragment
			detailFragment = new DetailFragment();
			getFragmentManager().beginTransaction().add(android.R.id.content, detailFragment).commit();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
