package de.dorretra.moviethek.fragments;

import android.os.Bundle;

/**
 * The detail screen under the name that MovieDetailActivity and the two-pane list
 * (MoviethekFragment.showDetail) use; MovieDetailFragment does all of it.
 */
public class DetailFragment extends MovieDetailFragment {

	/** The id goes in as the "movieId" argument, which MovieDetailFragment prefers to "movieSP". */
	public static DetailFragment newInstance(long id) {
		DetailFragment fragment = new DetailFragment();
		Bundle args = new Bundle();
		args.putLong("movieId", id);
		fragment.setArguments(args);
		return fragment;
	}
}
