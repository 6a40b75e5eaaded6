package de.dorretra.moviethek.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import de.dorretra.moviethek.R;

public class EditPreferencesActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
