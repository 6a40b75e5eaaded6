/*
 * Runs a barcode (EAN) search screen: the code from the searchEAN extra is handed to an
 * EanSearchTask, which is kept across configuration changes. Before the old instance is torn down,
 * the task is detached from it and handed over as the retained object. The next onCreate gets it
 * back from getLastNonConfigurationInstance and attaches the new instance instead of starting a
 * second search.
 */
package de.dorretra.moviethek;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

public class EanSearchActivity extends Activity {
	private ProgressBar progressBar = null;
	private EanSearchTask searchTask = null;
	String language = "de";
	String searchType = "searchTypeMovie";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ean_search);
		Bundle extras = getIntent().getExtras();
		String ean = extras.getString("searchEAN");
		// Overwrites the default movie search type with the value from the extras.
		searchType = extras.getString("searchType");
		progressBar = (ProgressBar) findViewById(R.id.progress);
		// Reuse a task that survived a configuration change
		searchTask = (EanSearchTask) getLastNonConfigurationInstance();
		// Only a fresh start runs the search; a recreated instance keeps the running task, so the
		// EAN is not searched twice.
		if (searchTask == null) {
			searchTask = new EanSearchTask(this,this);
			searchTask.execute(ean);
		} else {
			searchTask.setSearchActivity(this);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Detaches the task from the instance being destroyed; the next instance reattaches it in
		// onCreate through setSearchActivity.
		searchTask.clearSearchActivity();
		return searchTask;
	}
}
