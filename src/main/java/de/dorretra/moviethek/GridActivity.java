package de.dorretra.moviethek;

import de.dorretra.moviethek.fragments.GridFragment;

/**
 * The collection as a grid, with the same search and info dialogs as the list.
 */
public class GridActivity extends MoviethekActivity {

	@Override
	void showContent() {
		if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
			getFragmentManager().beginTransaction().add(android.R.id.content, new GridFragment()).commit();
		}
	}
}
