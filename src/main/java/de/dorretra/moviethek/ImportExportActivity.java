/*
 * Hosts the import/export screen: onCreate places an ImportExportFragment over the whole content
 * area. The activity adds no menu items of its own, and the home (up) button closes it.
 */
package de.dorretra.moviethek;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.dorretra.moviethek.fragments.ImportExportFragment;

public class ImportExportActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImportExportFragment newFrag = new ImportExportFragment();
		getFragmentManager().beginTransaction().add(android.R.id.content, newFrag).commit();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added still lets the menu, including any fragment items, be
		// shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation just finishes this screen rather than starting a parent activity.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

}
