package de.dorretra.moviethek;

import android.app.Activity;
import android.os.Bundle;

import de.dorretra.moviethek.fragments.LendFragment;

public class LendActivity extends Activity {

	private LendFragment lendFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check to see if we have a frag
		lendFragment = (LendFragment) getFragmentManager().findFragmentById(android.R.id.content);
		// After recreation the fragment is already restored into the content view, so it is only
		// created and added when absent.
		if (lendFragment == null) {
			// We need to create and add it
			// Add the fragment
			lendFragment = new LendFragment();
			getFragmentManager().beginTransaction().add(android.R.id.content, lendFragment).commit();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
