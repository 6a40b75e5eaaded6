package de.dorretra.moviethek;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import de.dorretra.titlelookup.AmazonLookup;
import de.dorretra.titlelookup.OfdbLookup;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Looks a scanned EAN up at OFDb, then at Amazon, and opens the search results for the IMDb id or
 * the title found, or the manual form when nothing is found. It is kept across a configuration
 * change and reports to the current EanSearchActivity.
 */
class EanSearchTask extends AsyncTask<String, Void, HashMap<String, String>> {

	private EanSearchActivity searchActivity;
	private final Context context;

	EanSearchTask(EanSearchActivity searchActivity, Context context) {
		this.searchActivity = searchActivity;
		this.context = context.getApplicationContext();
	}

	void setSearchActivity(EanSearchActivity searchActivity) {
		this.searchActivity = searchActivity;
	}

	void clearSearchActivity() {
		searchActivity = null;
	}

	@Override
	protected HashMap<String, String> doInBackground(String... eans) {
		try {
			HashMap<String, String> details = OfdbLookup.searchTitle(eans[0]);
			if (details == null || details.get("title") == null) {
				details = AmazonLookup.searchTitle(eans[0], context.getResources().getConfiguration().locale.getCountry());
			}
			return details;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(HashMap<String, String> details) {
		if (searchActivity == null) {
			return;
		}
		Intent intent = new Intent(context, SearchResultsActivity.class);
		String imdbId = details == null ? null : details.get("imdb_id");
		String title = details == null ? null : details.get("title");
		if (imdbId != null && imdbId.length() > 2) {
			intent.putExtra("searchImdbId", imdbId);
		} else if (title != null && title.length() > 0) {
			intent.putExtra("searchTitle", title);
		} else {
			intent = new Intent(context, NewMovieActivity.class);
		}
		intent.putExtra("searchType", searchActivity.searchType);
		searchActivity.startActivity(intent);
		searchActivity.finish();
	}
}
