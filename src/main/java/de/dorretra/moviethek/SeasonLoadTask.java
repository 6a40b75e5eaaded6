package de.dorretra.moviethek;

import android.os.AsyncTask;

import com.omertron.themoviedbapi.MovieDbException;
import com.omertron.themoviedbapi.TheMovieDbApi;
import com.omertron.themoviedbapi.wrapper.tv.WrapperTV;

/**
 * Loads a TV show with its seasons off the UI thread and fills the season list.
 */
class SeasonLoadTask extends AsyncTask<Integer, Void, WrapperTV> {

	private final SeasonSelectActivity activity;

	SeasonLoadTask(SeasonSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	protected WrapperTV doInBackground(Integer... tvShowIds) {
		// addSeasons builds the poster URLs with this client.
		activity.movieDbApi = new TheMovieDbApi("YOUR_TMDB_API_KEY");
		try {
			return activity.movieDbApi.getTv(tvShowIds[0], activity.language);
		} catch (MovieDbException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(WrapperTV tv) {
		activity.addSeasons(tv);
		activity.setListAdapter(activity.buildAdapter());
		activity.progressDialog.cancel();
	}
}
