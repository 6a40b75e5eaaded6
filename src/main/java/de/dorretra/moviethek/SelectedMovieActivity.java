/*
 * Shows one movie's details in editable fields and stores it in the local collection or the
 * wishlist. onCreate reads preferences and the device locale, then either starts a MovieImdbLoader
 * keyed by an IMDb id or runs MovieDetailsTask with a numeric search id. onLoadFinished fills the
 * fields from the loaded MovieDb and the loader's person list, closes the progress dialog and
 * warns about duplicates. The menu actions call saveMovie, which reads the fields back, builds a
 * Movie2 and inserts it through MovieDao; "Add and scan" also starts the barcode scanner, whose
 * result onActivityResult hands to EanSearchActivity.
 */
package de.dorretra.moviethek;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.util.Log;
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

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.omertron.themoviedbapi.MovieDbException;
import com.omertron.themoviedbapi.TheMovieDbApi;
import com.omertron.themoviedbapi.model.Genre;
import com.omertron.themoviedbapi.model.MovieDb;
import com.omertron.themoviedbapi.model.Person;
import com.omertron.themoviedbapi.model.PersonType;
import com.squareup.picasso.Picasso;
import com.tmdb.Movie;

import de.dorretra.common.CommonUtils;
import de.dorretra.moviethek.data.MovieDao;
import de.dorretra.moviethek.data.Movie2;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class SelectedMovieActivity extends Activity implements
		LoaderManager.LoaderCallbacks<MovieDb>, AdapterView.OnItemSelectedListener {

	private static Movie cachedMovie = null;

	ImageView coverView;
	EditText titleEdit;
	private AutoCompleteTextView extraInfoEdit;
	RatingBar ratingBar;
	EditText actorEdit;
	EditText directorEdit;
	EditText plotEdit;
	EditText yearEdit;
	EditText runtimeEdit;
	EditText imdbEdit;
	AutoCompleteTextView genreEdit;
	private Spinner mediaSpinner;
	ProgressDialog progressDialog;
	/**
	 * Static, so the last movie loaded by any instance stays here; onLoadFinished sets it and
	 * reads it back while filling the fields.
	 */
	static MovieDb selectedMovie = null;
	SharedPreferences preferences;
	/**
	 * Read from preferences only to choose the spinner's starting position; the value actually
	 * saved is mediaKey.
	 */
	public static String mediaPreference = "mediaBr";
	public static String language = "en";
	/**
	 * Updated by onItemSelected from the spinner position and passed to Movie2 in saveMovie.
	 */
	public static String mediaKey = "mediaBr";

	public static TheMovieDbApi movieDbApi;
	private MovieDao database;
	/**
	 * Both buffers are appended to in onLoadFinished and nothing here clears them, so they collect
	 * text across calls on the same instance.
	 */
	StringBuffer castNames = new StringBuffer(30);
	StringBuffer genreNames = new StringBuffer(30);

	String genres = "";
	String coverUrl = "";
	String posterUrl = "";
	String coverPath = "";
	private String localCoverPath = "";
	String year = "";
	private String extraInfo = "";
	String directorName = "";
	boolean addToCollection = true;
	boolean englishDefault = false;
	public String localeTag = "en-US";

	private String imdbId = "";
	/**
	 * Stays 0 in this class and is passed unchanged to Movie2.
	 */
	private long timestamp = 0;
	/**
	 * Empty until saveMovie(true) sets it to "J"; it is never reset, so later saves on the same
	 * instance keep the wishlist mark.
	 */
	private String wishlist = "";
	private String coverStorageMode = "cover2ExtStorage";

	/**
	 * Chooses the "original" image size instead of "w342" for coverUrl and coverPath in
	 * onLoadFinished.
	 */
	boolean useOriginalCover = false;
	private File coverDirectory = new File(
			Environment.getExternalStorageDirectory() + "/Moviethek/covers");

	@Override
	public Loader<MovieDb> onCreateLoader(int id, Bundle args) {
		// The args bundle carries the "searchImdbId" that onCreate puts in.
		return new MovieImdbLoader(this, args);
	}

	@Override
	public void onLoaderReset(Loader<MovieDb> loader) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The dialog stays up until the loaded movie has filled the fields.
		progressDialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
		setContentView(R.layout.selected_movie);
		// getInt returns 0 when "searchId" is absent, which then goes to MovieDetailsTask.
		Bundle options = getIntent().getExtras();
		int searchId = options.getInt("searchId");
		imdbId = options.getString("searchImdbId");

		coverView = (ImageView) findViewById(R.id.cover);
		titleEdit = (EditText) findViewById(R.id.editTitel);
		actorEdit = (EditText) findViewById(R.id.editActor);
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

		String[] extraInfoArray = getResources().getStringArray(R.array.extraInfos_array);
		ArrayAdapter<String> extraInfoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, extraInfoArray);
		extraInfoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		extraInfoEdit.setAdapter(extraInfoAdapter);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Must run after the spinner gets its adapter, because it calls setSelection; it also
		// overwrites addToCollection, which the IMDb branch below may set to false again.
		loadPreferences();
		
		Locale current = getResources().getConfiguration().locale;
		if (current != null) {
			// For a German device locale this gives "de-DE" and language "de"; the
			// "default_language_english" preference forces language back to "en".
			localeTag = current.getLanguage() + "-" + current.getCountry();
			language = current.getLanguage();
			if (englishDefault) {
				language = "en";
			}
		}

		// An id longer than two characters, such as "tt0111161", goes to the loader; a null or
		// shorter id falls back to the numeric search id.
		if (imdbId != null && imdbId.length() > 2) {
			Bundle queryBundle = new Bundle();
			queryBundle.putString("searchImdbId", imdbId);
			getLoaderManager().initLoader(0, queryBundle, this)
					.forceLoad();
			// Loads started from an IMDb id override the "add_preference" setting.
			addToCollection = false;
		} else {
			new MovieDetailsTask(this).execute(new Integer[] { searchId });
		}
	}

	private void loadPreferences() {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		addToCollection = preferences.getBoolean("add_preference", true);
		englishDefault = preferences.getBoolean("default_language_english",
				false);
		useOriginalCover = preferences.getBoolean("cover_preference", true);

		mediaPreference = preferences
				.getString("mediaPreferences", "mediaBr");
		// Each position here assumes the item order of R.array.media_array; an unmatched value
		// leaves the spinner where it was.
		if ("mediaBr".equals(mediaPreference)) {
			mediaSpinner.setSelection(0);
		} else if ("mediaBr3D".equals(mediaPreference)) {
			mediaSpinner.setSelection(1);
		} else if ("mediaDvd".equals(mediaPreference)) {
			mediaSpinner.setSelection(2);
		} else if ("mediaHdd".equals(mediaPreference)) {
			mediaSpinner.setSelection(3);
		} else if ("mediaHdd3D".equals(mediaPreference)) {
			mediaSpinner.setSelection(4);
		} else if ("mediaHdDvd".equals(mediaPreference)) {
			mediaSpinner.setSelection(5);
		} else if ("mediaNAS".equals(mediaPreference)) {
			mediaSpinner.setSelection(6);
		} else if ("mediaOther".equals(mediaPreference)) {
			mediaSpinner.setSelection(7);
		} else if ("mediaUV".equals(mediaPreference)) {
			mediaSpinner.setSelection(8);
		} else if ("mediaGoogleMovie".equals(mediaPreference)) {
			mediaSpinner.setSelection(9);
		} else if ("mediaAmazon".equals(mediaPreference)) {
			mediaSpinner.setSelection(10);
		} else if ("mediaDMA".equals(mediaPreference)) {
			mediaSpinner.setSelection(11);
		} else if ("mediaITunes".equals(mediaPreference)) {
			mediaSpinner.setSelection(12);
		} else if ("mediaVhs".equals(mediaPreference)) {
			mediaSpinner.setSelection(13);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items get no ids, so onOptionsItemSelected tells them apart by title text; changing a
		// title here needs the matching comparison changed too.
		menu.add(R.string.filter_wishlist)
				.setIcon(R.drawable.add_to_wishlist)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add("Add")
				.setIcon(android.R.drawable.ic_menu_add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add("Add and scan")
				.setIcon(R.drawable.ic_menu_add_scan)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		if ("Back".equals(item.getTitle())) {
			finish();
		} else if ("Add".equals(item.getTitle())) {

			saveMovie(false);
			finish();

		} else if ("Add and scan".equals(item.getTitle())) {

			// The activity is not finished, so the scanner's result comes back to onActivityResult
			// here.
			saveMovie(false);

			Intent intent = new Intent(this, ZBarScannerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("searchType", "searchTypeMovie");
			// EAN-13 and EAN-8 symbologies
			intent.putExtra("SCAN_MODES", new int[] { 13, 8 });
			// onActivityResult does not check the request code, so any RESULT_OK reply is handled
			// as a scan result.
			startActivityForResult(intent, 40);

		} else if (getString(R.string.filter_wishlist).equals(item.getTitle())) {

			saveMovie(true);
			finish();

		}

		else if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			// A missing result becomes "0", whose length of 1 sends it to the error message; EAN-8
			// and EAN-13 codes both pass the length check.
			String eanCode = StringUtils.defaultString(
					intent.getStringExtra("SCAN_RESULT"), "0");
			if (eanCode != null && eanCode.length() > 7) {
				Intent searchIntent = new Intent(getApplicationContext(),
						EanSearchActivity.class);
				searchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				searchIntent.putExtra("searchEAN", eanCode);
				searchIntent.putExtra("searchType", "searchTypeMovie");
				startActivityForResult(searchIntent, 10);
			} else {
				de.keyboardsurfer.android.widget.crouton.Crouton.makeText(this, R.string.message_error_no_scanner_result,
						de.keyboardsurfer.android.widget.crouton.Style.ALERT).show();
			}
		}
	}

	/**
	 * Reads every field at the time of the call, so edits made after loading are what gets stored.
	 */
	private void saveMovie(boolean wishMovie) {
		database = new MovieDao(this);

		// Saves the "w342" poster image, not the possibly larger coverUrl, and keeps the returned
		// local path for the Movie2.
		localCoverPath = CommonUtils.saveCover(posterUrl, "", this);

		database.open();

		Editable extraInfoText = extraInfoEdit.getText();
		if (extraInfoText != null && extraInfoText.toString() != null) {
			extraInfo = extraInfoText.toString();
		}

		String plot = "";
		if (plotEdit != null && plotEdit.getText() != null) {
			plot = plotEdit.getText().toString();
		}

		String title = "";
		if (titleEdit != null && titleEdit.getText() != null) {
			title = titleEdit.getText().toString();
		}

		String rating = "0";
		float ratingReal = 0f;
		// The bar shows five stars and the stored rating is out of ten; for example 3.5 stars
		// becomes 7.0 and the string "7.0", the reverse of the halving in onLoadFinished.
		if (ratingBar.getRating() > 0) {
			ratingReal = ratingBar.getRating() * 2;
			rating = String.valueOf(ratingReal);
		}

		String imdb = "";
		if (imdbEdit != null && imdbEdit.getText() != null) {
			imdb = imdbEdit.getText().toString();
		}

		String castNames = "";
		if (actorEdit != null && actorEdit.getText() != null) {
			castNames = actorEdit.getText().toString();
		}

		String directorName = "";
		if (directorEdit != null && directorEdit.getText() != null) {
			directorName = directorEdit.getText().toString();
		}

		int runtime = 0;
		// The text must be plain digits; something like "120 min" makes Integer.parseInt throw
		// NumberFormatException.
		if (runtimeEdit.getText().toString() != null
				&& runtimeEdit.getText().toString().length() > 0) {
			runtime = Integer.parseInt(runtimeEdit.getText().toString());
		}

		String year = "";
		if (yearEdit != null && yearEdit.getText() != null) {
			year = yearEdit.getText().toString();
		}

		String genre = "";
		if (genreEdit != null && genreEdit.getText() != null) {
			genre = genreEdit.getText().toString();
		}

		// "J" marks the entry as a wishlist movie
		if (wishMovie) {
			wishlist = "J";
		}

		// Runtime goes in both as text ("120") and as a number, and rating both as text and as a
		// float.
		Movie2 movie = new Movie2(title, directorName, castNames, year,
				localCoverPath, rating, plot, genre, runtime + "", imdb,
				"false", mediaKey, coverUrl, coverPath, "", "", extraInfo,
				runtime, ratingReal, timestamp, wishlist, "", "");

		database.insert(movie);
		database.close();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Only shows an alert when rows with the same IMDb id already exist; it does not stop a later
	 * save.
	 */
	void warnIfDuplicate(String imdbId) {
		int duplicateCount = 0;
		database = new MovieDao(getApplicationContext());
		database.open();
		duplicateCount = database.countByImdbId(imdbId);
		database.close();

		if (duplicateCount > 0) {
			de.keyboardsurfer.android.widget.crouton.Crouton.makeText(this, R.string.movie_double_import, de.keyboardsurfer.android.widget.crouton.Style.ALERT)
					.show();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		String[] mediaKeys = getResources().getStringArray(
				R.array.media_array_keys);
		// The position indexes R.array.media_array_keys, which must stay parallel to the display
		// array R.array.media_array.
		mediaKey = mediaKeys[position];
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onLoadFinished(Loader<MovieDb> loader, MovieDb movieDb) {
		if (movieDb != null) {
			selectedMovie = movieDb;
			try {
				// This "w342" URL is used for the on-screen cover and later for the saved local
				// copy.
				URL imageUrl = movieDbApi.createImageUrl(
						selectedMovie.getPosterPath(), "w342");
				if (imageUrl != null) {
					posterUrl = imageUrl.toString();
					Picasso.with(this).load(posterUrl).placeholder(R.drawable.loading).error(R.drawable.no_cover)
							.into(coverView);
				} else {
					Picasso.with(this).load(R.drawable.no_cover).placeholder(R.drawable.loading).error(R.drawable.no_cover)
							.into(coverView);
				}
				titleEdit.setText(selectedMovie.getTitle());

				URL coverImageUrl;
				if (!useOriginalCover) {
					coverImageUrl = movieDbApi.createImageUrl(
							selectedMovie.getPosterPath(), "w342");
				} else {
					coverImageUrl = movieDbApi.createImageUrl(
							selectedMovie.getPosterPath(), "original");
				}

				if (coverImageUrl != null) {
					coverUrl = coverImageUrl.toExternalForm();
					// getFile keeps only the path and query part of the URL, without host or
					// protocol.
					coverPath = coverImageUrl.getFile();
				}

				// Each cast member adds a line "Name - Character"; for crew, the last person whose
				// job is "Director" ends up in directorName.
				List<Person> personInfo = ((MovieImdbLoader) loader).personInfo;
				if (personInfo != null && personInfo.size() > 0) {
					for (Person person : personInfo) {
						if (PersonType.CAST == person.getPersonType()) {
							if (person.getName() != null) {
								castNames.append(person.getName().trim());
							}

							if (person.getCharacter() != null) {
								castNames.append(" - ");
								castNames.append(person.getCharacter().trim());
							}
							castNames.append("\n");
						}

						if (PersonType.CREW == person.getPersonType()
								&& "Director".equals(person.getJob())) {
							directorName = person.getName().trim();
							Log.v("Director: ", directorName);
						}
					}
				}

				// The vote average out of ten is halved for the five-star bar, so 7.4 shows as 3.7
				// stars.
				float rating = selectedMovie.getVoteAverage() / 2.0F;

				ratingBar.setRating(rating);
				actorEdit.setText(castNames.toString());
				directorEdit.setText(directorName);
				plotEdit.setText(selectedMovie.getOverview());

				for (Genre genre : selectedMovie.getGenres()) {
					if (genre != null && genre.getName() != null && genre.getName().length() > 0){
						genreNames.append(genre.getName().trim());
						genreNames.append(", ");
					}
				}

				if (genreNames != null && genreNames.length() > 0) {
					String genreTrimmed = genreNames.toString();
					// "Drama, Crime, " is trimmed to "Drama, Crime," and the final comma dropped,
					// giving "Drama, Crime"; without the trailing separator, genres keeps its
					// previous value.
					if (genreTrimmed.endsWith(", ")) {
						genreTrimmed = genreTrimmed.trim();
						genres = genreTrimmed.substring(0,
								genreTrimmed.length() - 1);
					}
				}
				genreEdit.setText(genres);

				if (selectedMovie.getReleaseDate() != null
						&& selectedMovie.getReleaseDate().length() > 4) {
					year = selectedMovie.getReleaseDate().substring(0, 4);
				} else {
					year = "";
				}
				yearEdit.setText(year);
				runtimeEdit.setText("" + selectedMovie.getRuntime());

				String imdbText = "";
				if (selectedMovie.getImdbID() != null) {
					imdbText = selectedMovie.getImdbID();
				}
				imdbEdit.setText(imdbText);
			} catch (MovieDbException e) {
				// On failure the fields not yet reached stay empty, but the dialog is still closed
				// and the duplicate check still runs.
				e.printStackTrace();
			}

			progressDialog.cancel();
			warnIfDuplicate(selectedMovie.getImdbID());
		} else {
			// A null result closes the dialog and opens NewMovieActivity in place of the details.
			progressDialog.cancel();
			Intent intent = new Intent(getApplicationContext(),
					NewMovieActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// Uses the same request code as the scanner, so a RESULT_OK from NewMovieActivity is
			// handled in onActivityResult like a scan.
			startActivityForResult(intent, 40);
		}
	}

	
}
