/*
 * Fetches the list of backdrop images for the detail fragment's TV show on a background thread,
 * picks one at random and loads it into the fragment's backdrop view. The two steps share the
 * fragment's movieDbApi field. doInBackground creates and stores the client, and onPostExecute, on
 * the UI thread, uses it to turn the chosen path into a w780 image URL that Picasso loads.
 */
package de.dorretra.moviethek.fragments;

import android.os.AsyncTask;

import com.omertron.themoviedbapi.MovieDbException;
import com.omertron.themoviedbapi.TheMovieDbApi;
import com.omertron.themoviedbapi.model.tv.TVBackdrops;
import com.omertron.themoviedbapi.wrapper.tv.WrapperTVImages;
import com.squareup.picasso.Picasso;

import de.dorretra.moviethek.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

public class BackdropLoadTask extends AsyncTask <String, Integer, String> {
	final MovieDetailFragment detailFragment;

	public BackdropLoadTask(MovieDetailFragment detailFragment) {
		this.detailFragment = detailFragment;
	}

	/**
	 * Returns "" when the lookup throws or finds no backdrops, never null. onPostExecute skips
	 * an empty path.
	 */
	@Override
	protected String doInBackground(String... params) {
		ArrayList <String> backdrops = new ArrayList<>();
		String path = "";
		try {
			// The client is stored on the fragment because onPostExecute reuses it later to
			// build the image URL.
			detailFragment.movieDbApi = new TheMovieDbApi("YOUR_TMDB_API_KEY");

			WrapperTVImages images = detailFragment.movieDbApi.getTvImages(detailFragment.tvShowId);
			if (images != null && images.getBackdrops() != null) {
				for (TVBackdrops backdrop : images.getBackdrops()) {
					backdrops.add(backdrop.getFilePath());
				}
			}

		} catch (MovieDbException e) {
			e.printStackTrace();
		}

		if (backdrops.size() != 0) {
			// The pick is uniform. With 3 backdrops, nextInt(3) yields 0, 1 or 2, so each has a
			// one-in-three chance.
			path = backdrops.get(new Random().nextInt(backdrops.size()));
		}
		return path;
	}

	@Override
	protected void onPostExecute(String path) {
		if (path != null && path.length() > 0) {
			URL imageUrl;
			try {
				imageUrl = detailFragment.movieDbApi.createImageUrl(path, "w780");
				// The same drawable is shown while the image loads and stays if the load fails.
				Picasso.with(detailFragment.context).load(imageUrl.toString()).placeholder(R.drawable.backdrop_empty).error(R.drawable.backdrop_empty)
				.into(detailFragment.backdropView);
			} catch (MovieDbException e) {
				e.printStackTrace();
			}
		}
	}
}
