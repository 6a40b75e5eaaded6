package de.dorretra.moviethek;

import android.app.Activity;
import android.os.Bundle;

import de.dorretra.moviethek.fragments.CoverSelectFragment;

public class CoverSelectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment is already restored into the content view.
		if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
			getFragmentManager().beginTransaction().add(android.R.id.content, new CoverSelectFragment()).commit();
		}
	}
}
