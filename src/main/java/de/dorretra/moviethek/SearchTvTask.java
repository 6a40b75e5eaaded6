package de.dorretra.moviethek;

import android.content.Context;
import android.os.AsyncTask;

import com.omertron.themoviedbapi.MovieDbException;
import com.omertron.themoviedbapi.TheMovieDbApi;
import com.omertron.themoviedbapi.model.tv.TVSeriesBasic;

import java.util.List;

/**
 * Searches TMDb for TV shows by title off the UI thread and fills the result list.
 */
class SearchTvTask extends AsyncTask<String, Void, List<TVSeriesBasic>> {

	private final SearchResultsActivity activity;

	SearchTvTask(SearchResultsActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<TVSeriesBasic> doInBackground(String... titles) {
		activity.movieDbApi = new TheMovieDbApi("YOUR_TMDB_API_KEY");
		try {
			List<TVSeriesBasic> results = activity.movieDbApi.searchTv(titles[0], activity.language);
			if (results == null || results.isEmpty()) {
				// NewMovieFragment prefills the manual form with this title once.
				activity.getSharedPreferences("add_preference", Context.MODE_PRIVATE).edit().putString("searchTitle", titles[0]).commit();
			}
			return results;
		} catch (MovieDbException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<TVSeriesBasic> results) {
		activity.addTvShows(results);
		activity.setListAdapter(activity.buildAdapter());
		activity.progressDialog.cancel();
	}
}
