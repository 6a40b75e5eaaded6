package de.dorretra.moviethek;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shown when the free limit of 30 movies is reached: says so and how the collection is unlocked.
 * It unlocks nothing itself.
 */
public class UpgradeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade);
	}
}
