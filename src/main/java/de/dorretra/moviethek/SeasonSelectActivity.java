/*
 * Loads the seasons of one TV series, named by the int extra searchId, and lists them; choosing a
 * row opens SelectedTVShowSeasonActivity for that series and season number. onCreate starts a
 * SeasonLoadTask with the series id. addSeasons fills four parallel lists (name, season number,
 * air year, poster URL), which buildAdapter turns into row arrays. Unlike the search results
 * screen, this screen checks no saved-title limit and binds no license service.
 */
package de.dorretra.moviethek;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.omertron.themoviedbapi.MovieDbException;
import com.omertron.themoviedbapi.TheMovieDbApi;
import com.omertron.themoviedbapi.model.tv.TVSeasonBasic;
import com.omertron.themoviedbapi.wrapper.tv.WrapperTV;

import de.dorretra.moviethek.unlock.UnlockStatusHandler;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Zeigt alle Staffeln einer Serie in einer Liste an
 * 
 * 
 */
public class SeasonSelectActivity extends ListActivity {

	/**
	 * An indeterminate dialog shown when onCreate starts loading.
	 */
	ProgressDialog progressDialog;
	ListView listView;
	/**
	 * Must be assigned before addSeasons runs, because poster URLs are built through it.
	 */
	public TheMovieDbApi movieDbApi;

	/**
	 * getInt returns 0 when the searchId extra is missing, and that 0 is then what gets loaded.
	 */
	private int tvShowId;

	/**
	 * seasonNames, seasonNumbers, airYears and posterUrls grow together, one entry per accepted
	 * season; row i reads index i of each.
	 */
	private List<String> seasonNames = new ArrayList<String>();
	private List<String> airYears = new ArrayList<String>();
	private List<Drawable> posters = new ArrayList<Drawable>();
	private List<String> posterUrls = new ArrayList<String>();
	private List<Integer> seasonNumbers = new ArrayList<Integer>();

	/**
	 * Set in onCreate from the device locale, for example "fr-FR" and "fr"; the
	 * default_language_english preference forces language to "en".
	 */
	String languageTag = "en-US"; // selected language
	String language = "en";
	/**
	 * When true, a list click toggles a check mark instead of opening the season.
	 */
	boolean multiSelect = false;
	private int count = 0;
	public boolean englishOnly = false;

	// Used to exchange data with the Service
	Messenger serviceMessenger = null;

	// Handler implementation to handle data from the service
	final Messenger replyMessenger = new Messenger(new UnlockStatusHandler(this));

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			// Permitting everything in the thread policy lets network and disk work on the main
			// thread run without StrictMode penalties.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		listView = getListView();
		super.onCreate(savedInstanceState);
		progressDialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
		// Lade Language des Benutzers
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		englishOnly = sharedPref.getBoolean("default_language_english", false);
		Bundle extras = getIntent().getExtras();
		tvShowId = extras.getInt("searchId");
		extras.getString("searchImdbId");
		Locale current = getResources().getConfiguration().locale;
		if (current != null) {
			languageTag = current.getLanguage() + "-" + current.getCountry();
			language = current.getLanguage();
			if (englishOnly)
				language = "en";
		}

		// The load starts on every onCreate, including recreation after a configuration change, so
		// the list is fetched again.
		new SeasonLoadTask(this).execute(tvShowId);

	}

	private void startAddMovie() {
		Intent detailIntent = new Intent(getApplicationContext(), NewMovieActivity.class);
		// NO_HISTORY drops NewMovieActivity from the back stack once it is left.
		detailIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivityForResult(detailIntent, 20);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item is added without an id, so onOptionsItemSelected matches it by comparing titles
		// with the same string resource.
		menu.add(R.string.menu_add_movie_manually).setTitle(R.string.menu_add_movie_manually)
				.setIcon(android.R.drawable.ic_menu_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Titles are compared first; only the home (up) button is matched by id.
		if ("Back".equals(item.getTitle())) {
			finish();
			return true;
		} else if (getString(R.string.menu_add_movie_manually).equals(item.getTitle())) {
			startAddMovie();
			return true;
		} else if ("MultiSelect".equals(item.getTitle())) {
			multiSelect = true;
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	final SearchResultsAdapter buildAdapter() {
		// Every array is sized by seasonNames, so the other lists must be at least as long; a null
		// air year is shown as "kein Datum vorhanden".
		String[] seasonNamesA = new String[seasonNames.size()];
		for (int i = 0; i < seasonNamesA.length; i++) {
			seasonNamesA[i] = seasonNames.get(i);
		}
		String[] airYearArray = new String[seasonNames.size()];
		for (int i = 0; i < airYearArray.length; i++) {
			if (airYears.get(i) != null) {
				airYearArray[i] = airYears.get(i);
			} else {
				airYearArray[i] = "kein Datum vorhanden";
			}
		}
		String[] url = new String[seasonNames.size()];
		for (int i = 0; i < url.length; i++) {
			url[i] = posterUrls.get(i);
		}
		return (new SearchResultsAdapter(this, seasonNamesA, airYearArray, null, url));
	}

	/**
	 * Adds one row per season with a non-zero number. Season 0 is skipped, so list positions map
	 * to seasonNumbers rather than to the raw season list. A series without seasons, or a failed
	 * load (null), opens manual entry.
	 */
	final void addSeasons(WrapperTV wrapperTV) {
		List<TVSeasonBasic> foundSeasons = wrapperTV != null ? wrapperTV.getSeasons() : null;
		if (foundSeasons != null && foundSeasons.size() > 0) {
			for (TVSeasonBasic tvSeasonBasic : foundSeasons) {
				// For seasons numbered 0, 1 and 2, only seasons 1 and 2 become rows, so row
				// position 0 maps to season number 1.
				if (tvSeasonBasic != null && tvSeasonBasic.getSeasonNumber() != 0) {
					seasonNames.add(getString(R.string.season) + " " + tvSeasonBasic.getSeasonNumber());
					seasonNumbers.add(tvSeasonBasic.getSeasonNumber());
					// Keeps the first four characters, so "2011-04-17" gives "2011"; a shorter or
					// null date stores null.
					if (tvSeasonBasic.getAirDate() != null && tvSeasonBasic.getAirDate().length() > 4) {
						airYears.add(tvSeasonBasic.getAirDate().substring(0, 4));
					} else {
						airYears.add(null);
					}
					try {
						// On MovieDbException a null URL is stored, which keeps the lists aligned.
						URL url = movieDbApi.createImageUrl(tvSeasonBasic.getPosterPath(), "w185");
						posterUrls.add(url.toString());
					} catch (MovieDbException e) {
						e.printStackTrace();
						posterUrls.add(null);
					}
				}
			}
		} else {
			startAddMovie();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The toggle follows the ListView's own selected flag rather than the clicked row's check
		// state, and flips that flag on each click.
		if (multiSelect) {
			if (l.isSelected()) {
				l.setItemChecked(position, false);
				l.setSelected(false);
			} else {
				l.setItemChecked(position, true);
				l.setSelected(true);
			}
		} else {
			getSharedPreferences("unlock_status", 0);

			this.getListAdapter().getItem(position);
			Intent detailIntent = new Intent(getApplicationContext(), SelectedTVShowSeasonActivity.class);
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// Passes the series id and the season number read from seasonNumbers at the clicked
			// position; no saved-title limit is checked on this path.
			detailIntent.putExtra("tvShowId", tvShowId);
			detailIntent.putExtra("SeasonId", seasonNumbers.get(position));
			startActivityForResult(detailIntent, 20);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
