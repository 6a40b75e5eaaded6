package de.dorretra.moviethek;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.omertron.themoviedbapi.MovieDbException;
import com.omertron.themoviedbapi.TheMovieDbApi;
import com.omertron.themoviedbapi.model.MovieDb;
import com.squareup.picasso.Picasso;

import de.dorretra.common.CommonUtils;
import de.dorretra.moviethek.data.Movie2;
import de.dorretra.moviethek.data.MovieDao;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

/**
 * Shows one season of a TV show in the form of SelectedMovieActivity and stores it as a row that
 * carries the show id and the season number.
 */
public class SelectedTVShowSeasonActivity extends Activity implements
		LoaderManager.LoaderCallbacks<MovieDb>, AdapterView.OnItemSelectedListener {

	ImageView coverView;
	EditText titleEdit;
	AutoCompleteTextView extraInfoEdit;
	RatingBar ratingBar;
	EditText actorsEdit;
	EditText directorEdit;
	EditText plotEdit;
	EditText yearEdit;
	EditText runtimeEdit;
	EditText imdbEdit;
	AutoCompleteTextView genreEdit;
	Spinner mediaSpinner;
	ProgressDialog progressDialog;

	// Shared with SeasonDetailsTask and TvShowImdbLoader, which replace the client on each load.
	static TheMovieDbApi movieDbApi;
	static String language = "en";
	String mediaKey = "mediaBr";

	// Filled by SeasonDetailsTask off the UI thread and shown by it afterwards.
	String showName = "";
	StringBuffer genreText = new StringBuffer(30);
	StringBuffer castText = new StringBuffer(30);
	int episodeRuntime = 0;
	float voteScore = 0f;
	String showImdbId = "";
	String director = "";

	String genres = "";
	String releaseYear = "";
	String posterUrl = "";
	String coverUrl = "";
	String coverPath = "";
	boolean useOriginalCover = true;

	private int tvShowId;
	private int seasonNr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// SeasonDetailsTask closes the dialog once the fields are filled.
		progressDialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
		setContentView(R.layout.selected_movie);
		Bundle options = getIntent().getExtras();
		tvShowId = options.getInt("tvShowId");
		seasonNr = options.getInt("SeasonId");
		String imdbId = options.getString("searchImdbId");

		coverView = (ImageView) findViewById(R.id.cover);
		titleEdit = (EditText) findViewById(R.id.editTitel);
		actorsEdit = (EditText) findViewById(R.id.editActor);
		directorEdit = (EditText) findViewById(R.id.editDirector);
		plotEdit = (EditText) findViewById(R.id.editPlot);
		yearEdit = (EditText) findViewById(R.id.editYear);
		runtimeEdit = (EditText) findViewById(R.id.editRuntime);
		genreEdit = (AutoCompleteTextView) findViewById(R.id.edit_genre);
		extraInfoEdit = (AutoCompleteTextView) findViewById(R.id.extraInfo);
		ratingBar = (RatingBar) findViewById(R.id.ratingBarEdit);
		mediaSpinner = (Spinner) findViewById(R.id.mediaSpinner);
		imdbEdit = (EditText) findViewById(R.id.editImdb);

		ArrayAdapter<CharSequence> mediaAdapter = ArrayAdapter.createFromResource(
				this, R.array.media_array, R.layout.spinner_item);
		mediaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mediaSpinner.setOnItemSelectedListener(this);
		mediaSpinner.setAdapter(mediaAdapter);

		ArrayAdapter<String> extraInfoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.extraInfos_array));
		extraInfoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		extraInfoEdit.setAdapter(extraInfoAdapter);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		useOriginalCover = preferences.getBoolean("cover_preference", true);
		// media_array_keys follows the order of media_array, so a key's index is its spinner row.
		int mediaPosition = Arrays.asList(getResources().getStringArray(R.array.media_array_keys))
				.indexOf(preferences.getString("mediaPreferences", "mediaBr"));
		if (mediaPosition >= 0) {
			mediaSpinner.setSelection(mediaPosition);
		}

		Locale current = getResources().getConfiguration().locale;
		if (current != null) {
			language = current.getLanguage();
			if (preferences.getBoolean("default_language_english", false)) {
				language = "en";
			}
		}

		if (imdbId != null && imdbId.length() > 2) {
			Bundle queryBundle = new Bundle();
			queryBundle.putString("searchImdbId", imdbId);
			getLoaderManager().initLoader(0, queryBundle, this).forceLoad();
		} else {
			new SeasonDetailsTask(this).execute(new Integer[] { tvShowId, seasonNr });
		}
	}

	@Override
	public Loader<MovieDb> onCreateLoader(int id, Bundle args) {
		return new TvShowImdbLoader(this, args);
	}

	/**
	 * Fills the form from the entry found for the IMDb id. Without one, manual entry opens, as in
	 * SelectedMovieActivity.
	 */
	@Override
	public void onLoadFinished(Loader<MovieDb> loader, MovieDb movieDb) {
		progressDialog.cancel();
		if (movieDb == null) {
			startActivityForResult(new Intent(getApplicationContext(), NewMovieActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY), 40);
			return;
		}
		try {
			URL poster = movieDbApi.createImageUrl(movieDb.getPosterPath(), "w342");
			URL cover = movieDbApi.createImageUrl(movieDb.getPosterPath(), useOriginalCover ? "original" : "w342");
			if (poster != null) {
				posterUrl = poster.toString();
				Picasso.with(this).load(posterUrl).placeholder(R.drawable.loading).error(R.drawable.no_cover).into(coverView);
			}
			if (cover != null) {
				coverUrl = cover.toExternalForm();
				coverPath = cover.getFile();
			}
		} catch (MovieDbException e) {
			e.printStackTrace();
		}
		titleEdit.setText(movieDb.getTitle());
		ratingBar.setRating(movieDb.getVoteAverage() / 2.0F);
		plotEdit.setText(movieDb.getOverview());
		String date = movieDb.getReleaseDate();
		yearEdit.setText(date != null && date.length() > 4 ? date.substring(0, 4) : "");
		runtimeEdit.setText("" + movieDb.getRuntime());
		imdbEdit.setText(movieDb.getImdbID());
	}

	@Override
	public void onLoaderReset(Loader<MovieDb> loader) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.filter_wishlist)
				.setIcon(R.drawable.add_to_wishlist)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add("Add")
				.setIcon(android.R.drawable.ic_menu_add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ("Add".equals(item.getTitle())) {
			saveSeason(false);
			finish();
		} else if (getString(R.string.filter_wishlist).equals(item.getTitle())) {
			saveSeason(true);
			finish();
		} else if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Stores the form as SelectedMovieActivity does, plus the show id and season number; "J" marks
	 * a wishlist entry.
	 */
	private void saveSeason(boolean wishSeason) {
		MovieDao database = new MovieDao(this);
		String localCoverPath = CommonUtils.saveCover(posterUrl, "", this);
		database.open();
		int runtime = 0;
		if (runtimeEdit.getText().length() > 0) {
			runtime = Integer.parseInt(runtimeEdit.getText().toString());
		}
		float rating = ratingBar.getRating() * 2;
		database.insert(new Movie2(titleEdit.getText().toString(), directorEdit.getText().toString(),
				actorsEdit.getText().toString(), yearEdit.getText().toString(), localCoverPath,
				rating > 0 ? String.valueOf(rating) : "0", plotEdit.getText().toString(),
				genreEdit.getText().toString(), runtime + "", imdbEdit.getText().toString(), "false", mediaKey,
				coverUrl, coverPath, "", "", extraInfoEdit.getText().toString(), runtime, rating, 0,
				wishSeason ? "J" : "", String.valueOf(tvShowId), String.valueOf(seasonNr)));
		database.close();
	}

	/**
	 * Only warns; the season can still be added a second time.
	 */
	void checkDuplicateImport() {
		MovieDao database = new MovieDao(getApplicationContext());
		database.open();
		int count = database.countByTvEpisode(String.valueOf(tvShowId), String.valueOf(seasonNr));
		database.close();
		if (count > 0) {
			Crouton.makeText(this, R.string.movie_double_import, Style.ALERT).show();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		mediaKey = getResources().getStringArray(R.array.media_array_keys)[position];
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
