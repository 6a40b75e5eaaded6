package de.dorretra.moviethek.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.omertron.themoviedbapi.TheMovieDbApi;

import de.dorretra.common.CommonUtils;
import de.dorretra.moviethek.CoverViewActivity;
import de.dorretra.moviethek.EditMovieActivity;
import de.dorretra.moviethek.LendActivity;
import de.dorretra.moviethek.R;
import de.dorretra.moviethek.data.Movie2;
import de.dorretra.moviethek.data.MovieDao;
import de.dorretra.moviethek.preferences.EditPreferencesActivity;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows the movie whose id is stored under "movieId" in the "movieSP" preferences, or the id handed
 * in as the "movieId" argument (DetailFragment.newInstance). A film (imdbId) gets a backdrop and a
 * trailer button from TrailerFetchTask, a season (tvid) a backdrop from BackdropLoadTask. The fields
 * are read again in onResume, so a return from the editor, lend or the watch date shows the changes.
 */
public class MovieDetailFragment extends Fragment {
	// Trailers are looked up in this language first (TrailerFetchTask, MovieBackdropTask).
	static String language = Locale.getDefault().getLanguage();

	// Set by the backdrop tasks in the background, read by them again in onPostExecute.
	TheMovieDbApi movieDbApi;
	String imdbId;
	String tvShowId;
	String trailerUrl;
	Context context;
	ImageView backdropView;
	ImageButton trailerButton;
	TextView watchedDateView;

	long movieId;
	Movie2 movie;
	private View rootView;

	// Media icons in the order of media_array_keys, as MovieViewBinder maps them.
	private static final int[] MEDIA_ICONS = { R.drawable.bluray, R.drawable.bluray3d, R.drawable.dvd, R.drawable.hdd,
			R.drawable.hdd3d, R.drawable.hddvd, R.drawable.nas, R.drawable.other, R.drawable.uv, R.drawable.googleplay,
			R.drawable.amazon, R.drawable.dma, R.drawable.itunes, R.drawable.vhs };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		movieId = getActivity().getSharedPreferences("movieSP", Context.MODE_PRIVATE).getLong("movieId", 0);
		if (getArguments() != null) {
			movieId = getArguments().getLong("movieId", movieId);
		}
		rootView = inflater.inflate(R.layout.movie_detail, container, false);
		backdropView = (ImageView) rootView.findViewById(R.id.detailBackdrop);
		trailerButton = (ImageButton) rootView.findViewById(R.id.detailTrailer);
		watchedDateView = (TextView) rootView.findViewById(R.id.detailWatched);
		rootView.findViewById(R.id.detailCover).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCover();
			}
		});
		setHasOptionsMenu(true);

		loadMovie();
		imdbId = movie.getImdbId();
		tvShowId = movie.getTvId();
		// A season has a tvid and gets only a backdrop; a film is looked up by its IMDb id.
		if (tvShowId != null && tvShowId.length() > 0) {
			new BackdropLoadTask(this).execute(tvShowId);
		} else if (imdbId != null && imdbId.length() > 0) {
			new TrailerFetchTask(this).execute(new String[] { imdbId });
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadMovie();
		showMovie();
	}

	private void loadMovie() {
		MovieDao database = new MovieDao(getActivity().getApplicationContext());
		database.open();
		movie = database.findById(movieId);
		database.close();
	}

	private void showMovie() {
		setText(R.id.detailTitle, movie.getTitle());
		setText(R.id.detailYear, movie.getYear());
		setText(R.id.detailGenre, movie.getGenre());
		setText(R.id.detailRuntime, getString(R.string.detail_runtime, movie.getRuntime()));
		// Ratings are stored on a 0 to 10 scale and shown on 5 stars, as in the editor.
		((RatingBar) rootView.findViewById(R.id.detailRating)).setRating(movie.getRatingReal() / 2);
		// The literal "director" means no director.
		String director = movie.getDirector();
		setText(R.id.detailDirector, director == null || director.length() == 0 || "director".equals(director) ? ""
				: getString(R.string.director) + " " + director);
		setText(R.id.detailActors, movie.getActor());
		setText(R.id.detailPlot, movie.getPlot());
		setText(R.id.detailExtraInfo, movie.getExtraInfo());

		// Unknown media keys show as "other", like the icon in MovieViewBinder.
		List<String> mediaKeys = Arrays.asList(getResources().getStringArray(R.array.media_array_keys));
		int media = mediaKeys.contains(movie.getMedia()) ? mediaKeys.indexOf(movie.getMedia()) : mediaKeys.indexOf("mediaOther");
		setText(R.id.detailMedia, getResources().getStringArray(R.array.media_array)[media]);
		((ImageView) rootView.findViewById(R.id.detailMediaIcon)).setImageResource(MEDIA_ICONS[media]);

		String rentName = movie.getRentName();
		setText(R.id.detailLent, rentName == null || rentName.length() == 0 ? ""
				: getString(R.string.detail_lent_to) + " " + rentName + " " + CommonUtils.formatDateTime(getActivity(), movie.getRentDate()));

		// Same text as WatchedDatePickerFragment2 writes; 0 means not watched.
		long watchDate = movie.getWatchDate();
		watchedDateView.setText(watchDate == 0 ? "" : getString(R.string.watched) + " " + DateFormat.getDateInstance().format(new Date(watchDate)));

		// The cover file lies in the covers folder, as in the list; without one no_cover stays.
		Bitmap cover = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Moviethek/covers/" + movie.getCover());
		if (cover != null) {
			((ImageView) rootView.findViewById(R.id.detailCover)).setImageBitmap(cover);
		}
	}

	private void setText(int id, String text) {
		((TextView) rootView.findViewById(id)).setText(text);
	}

	/** CoverViewFragment reads "coverUrl" from "coverUrlSP": an http address or a file path. */
	void showCover() {
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("coverUrlSP", Context.MODE_PRIVATE).edit();
		editor.putString("coverUrl", movie.getCoverUrl());
		editor.commit();
		startActivity(new Intent(getActivity(), CoverViewActivity.class));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.add(R.string.detail_edit).setIcon(android.R.drawable.ic_menu_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(R.string.detail_lend).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(R.string.detail_watch_date).setIcon(android.R.drawable.ic_menu_today).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(R.string.settings);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The items are matched by title, like the other fragments do.
		if (getString(R.string.detail_edit).equals(item.getTitle())) {
			Intent intent = new Intent(getActivity(), EditMovieActivity.class);
			intent.putExtra("movieId", movieId);
			startActivity(intent);
		} else if (getString(R.string.detail_lend).equals(item.getTitle())) {
			// LendFragment reads the movie from "movieSP", as this screen does.
			startActivity(new Intent(getActivity(), LendActivity.class));
		} else if (getString(R.string.detail_watch_date).equals(item.getTitle())) {
			new WatchedDatePickerFragment2(this, movieId, movie).show(getFragmentManager(), "watchedDatePicker");
		} else if (getString(R.string.settings).equals(item.getTitle())) {
			startActivity(new Intent(getActivity(), EditPreferencesActivity.class));
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
