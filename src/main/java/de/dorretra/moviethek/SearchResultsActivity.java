/*
 * Searches a movie database for movies or TV series matching the title in the intent, and lists
 * the results; an IMDb id in the intent skips the list and opens the movie screen directly.
 * addMovies and addTvShows fill four parallel lists (title, id, year, poster URL), and
 * buildAdapter turns these into the row arrays. Opening a result is gated by a saved-title count
 * of 30 unless the unlock_status_value preference is 999. A license service is bound in onResume
 * and unbound in onPause/onStop; its replies go to UnlockStatusHandler, and when that service is
 * not installed the preference is set to 30.
 */
package de.dorretra.moviethek;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.omertron.themoviedbapi.MovieDbException;
import com.omertron.themoviedbapi.TheMovieDbApi;
import com.omertron.themoviedbapi.model.MovieDb;
import com.omertron.themoviedbapi.model.tv.TVSeriesBasic;

import de.dorretra.moviethek.data.MovieDao;
import de.dorretra.moviethek.unlock.UnlockStatusHandler;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Zeigt alle Titel mit übereinstimmendem Suchbegriff in einer Liste an
 * 
 * 
 */
public class SearchResultsActivity extends ListActivity {

	/**
	 * An indeterminate dialog shown in onCreate; the IMDb-id route cancels it at once because no
	 * search task is started there.
	 */
	ProgressDialog progressDialog;
	ListView listView;
	/**
	 * Must be assigned before addMovies or addTvShows runs, because both build poster URLs through
	 * it.
	 */
	public TheMovieDbApi movieDbApi;
	/**
	 * Set after bindService and cleared on unbind, so unbindService runs at most once per bind
	 * even though onPause and onStop both call unbindLicenseService.
	 */
	boolean isBound;
	private MovieDao database;

	private String searchType;
	/**
	 * titles, years, posterUrls and ids are parallel: each accepted result appends to all four in
	 * the same order, so index i is row i. buildAdapter and onListItemClick rely on their lengths
	 * being equal.
	 */
	private List<String> titles = new ArrayList<String>();
	private List<String> years = new ArrayList<String>();
	private List<Drawable> posters = new ArrayList<Drawable>();
	private List<String> posterUrls = new ArrayList<String>();
	private List<Integer> ids = new ArrayList<Integer>();

	/**
	 * Replaced in onCreate from the device locale: for example, German in Germany gives
	 * languageTag "de-DE" and language "de".
	 */
	String languageTag = "en-US"; // selected language
	String language = "en";
	/**
	 * When true, a list click toggles a check mark instead of opening the title.
	 */
	boolean multiSelect = false;
	/**
	 * Refreshed from the database on each hasReachedLimit call.
	 */
	private int movieCount = 0;
	/**
	 * Loaded from the default_language_english preference; when true, language is forced to "en"
	 * whatever the locale is.
	 */
	public boolean englishOnly = false;

	// Used to exchange data with the Service
	Messenger serviceMessenger = null;

	// Handler implementation to handle data from the service
	final Messenger replyMessenger = new Messenger(new UnlockStatusHandler(this));

	// Monitors the state of the connection to the service
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Called when the connection with the service is established
			serviceMessenger = new Messenger(service);
			Log.v("Moviethek Service", "ServiceConnection Attached");
			try {
				// Message 1 carries replyMessenger so the service can answer through
				// UnlockStatusHandler; it is sent before message 3.
				Message msg = Message.obtain(null, 1);
				msg.replyTo = replyMessenger;
				serviceMessenger.send(msg);

				// Announce this client to the service by its hash code
				msg = Message.obtain(null, 3, hashCode(), 0);
				serviceMessenger.send(msg);

			} catch (RemoteException e) {
				Log.v("Moviethek Service", "ServiceConnection RemoteException");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Called when the connection with the service disconnects unexpectedly
			serviceMessenger = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Permitting everything in the thread policy lets network and disk work on the main thread
		// run without StrictMode penalties.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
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
		String searchTitle = extras.getString("searchTitle"); // Suchbegriff
		String searchImdbId = extras.getString("searchImdbId"); // Suchbegriff
		searchType = extras.getString("searchType");
		// Hyphens are stripped before searching, so "Spider-Man" is searched as "SpiderMan"; a
		// missing title becomes the empty string.
		if (searchTitle != null) {
			searchTitle = searchTitle.replace("-", ""); // Entfernt Sonderzeichen
		} else {
			searchTitle = "";
		}
		Locale current = getResources().getConfiguration().locale;
		if (current != null) {
			// A locale with no country yields a tag ending in a bare hyphen, such as "de-".
			languageTag = current.getLanguage() + "-" + current.getCountry();
			language = current.getLanguage();
			if (englishOnly)
				language = "en";
		}
		// An IMDb id longer than two characters bypasses the result list entirely.
		if (searchImdbId != null && searchImdbId.length() > 2) {
			// Sucht direkt nach der imdbId
			Log.v("SearchResultsActivity", "IMDB_ID gefunden: " + searchImdbId);
			SharedPreferences settings = getSharedPreferences("unlock_status", 0);
			int unlockStatusValue = settings.getInt("unlock_status_value", 0);
			progressDialog.cancel();
			// The same gate as in onListItemClick: with 30 or more saved titles the user goes to
			// UpgradeActivity unless unlock_status_value is 999, and a missing value reads as 0.
			if (hasReachedLimit() && unlockStatusValue != 999) {
				startUpgrade();
			} else {
				Intent selectedMovieIntent = new Intent(getApplicationContext(), SelectedMovieActivity.class);
				// NO_HISTORY keeps SelectedMovieActivity off the back stack once the user leaves
				// it.
				selectedMovieIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				selectedMovieIntent.putExtra("searchImdbId", searchImdbId);
				startActivityForResult(selectedMovieIntent, 20);
			}
		} else {
			if (searchTitle != null) {
				// searchType must be present in the extras here; any value other than
				// searchTypeMovie runs the TV search.
				if (searchType.equals("searchTypeMovie"))
					new SearchMovieTask(this).execute(searchTitle);
				else
					new SearchTvTask(this).execute(searchTitle);
			}
		}
	}

	/**
	 * Checks if the given service is available
	 * 
	 * @param context
	 * @param service
	 * @return true if the service is available, false otherwise
	 */
	public static boolean isServiceAvailable(Context context, final String service) {
		// Resolves the action string as an implicit service intent; the result is true when some
		// installed package declares a matching service.
		final Intent intent = new Intent(service);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		final PackageManager packageManager = context.getPackageManager();
		return packageManager.resolveService(intent, 0) != null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item is added without an id, so onOptionsItemSelected recognises it by comparing its
		// title with the same string resource.
		menu.add(R.string.menu_add_movie_manually).setTitle(R.string.menu_add_movie_manually)
				.setIcon(android.R.drawable.ic_menu_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are matched by title text first; only the home (up) button is matched by id.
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
		// Every array is sized by titles, so years and posterUrls must hold at least as many
		// entries. A null year is shown as "kein Datum vorhanden", and a null poster URL is passed
		// through unchanged.
		String[] titleArray = new String[titles.size()];
		for (int i = 0; i < titleArray.length; i++) {
			titleArray[i] = titles.get(i);
		}
		String[] yrs = new String[titles.size()];
		for (int i = 0; i < yrs.length; i++) {
			if (years.get(i) != null) {
				yrs[i] = years.get(i);
			} else {
				yrs[i] = "kein Datum vorhanden";
			}
		}
		String[] url = new String[titles.size()];
		for (int i = 0; i < url.length; i++) {
			url[i] = posterUrls.get(i);
		}
		return (new SearchResultsAdapter(this, titleArray, yrs, null, url));
	}

	final void addMovies(List<MovieDb> foundMovies) {
		// A null or empty result opens manual entry in NewMovieActivity instead of adding rows;
		// null elements are skipped and add to none of the lists.
		if (foundMovies != null && foundMovies.size() > 0) {
			for (MovieDb movieDb : foundMovies) {
				if (movieDb != null) {
					if (movieDb.getTitle() != null) {
						titles.add(movieDb.getTitle());
					} else {
						// A blank placeholder keeps the row, so the four lists stay aligned.
						titles.add(" ");
					}
					ids.add(movieDb.getId());
					// Keeps the first four characters, so "1999-03-31" gives "1999"; a bare "1999"
					// (length 4) or a null date stores null.
					if (movieDb.getReleaseDate() != null && movieDb.getReleaseDate().length() > 4) {
						years.add(movieDb.getReleaseDate().substring(0, 4));
					} else {
						years.add(null);
					}
					try {
						// w185 is passed as the image size; on MovieDbException a null URL is
						// stored so that indexes stay aligned.
						URL url = movieDbApi.createImageUrl(movieDb.getPosterPath(), "w185");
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

	final void addTvShows(List<TVSeriesBasic> foundTvShows) {
		// Applies the same row rules as addMovies, using the series name and its first air date.
		if (foundTvShows != null && foundTvShows.size() > 0) {
			for (TVSeriesBasic tvBasic : foundTvShows) {
				if (tvBasic != null) {
					if (tvBasic.getName() != null) {
						titles.add(tvBasic.getName());
					} else {
						titles.add(" ");
					}
					ids.add(tvBasic.getId());
					if (tvBasic.getFirstAirDate() != null && tvBasic.getFirstAirDate().length() > 4) {
						years.add(tvBasic.getFirstAirDate().substring(0, 4));
					} else {
						years.add(null);
					}
					try {
						URL url = movieDbApi.createImageUrl(tvBasic.getPosterPath(), "w185");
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

	private void startAddMovie() {
		Intent detailIntent = new Intent(getApplicationContext(), NewMovieActivity.class);
		// NO_HISTORY drops NewMovieActivity from the back stack once it is left; every launch from
		// this activity uses request code 20.
		detailIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivityForResult(detailIntent, 20);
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
			SharedPreferences settings = getSharedPreferences("unlock_status", 0);
			int unlockStatusValue = settings.getInt("unlock_status_value", 0);
			// The limit is recomputed from the database on every click, so titles saved since the
			// list opened are counted.
			if (hasReachedLimit() && unlockStatusValue != 999) {
				startUpgrade();
			} else {

				if (searchType.equals("searchTypeMovie")) {
					this.getListAdapter().getItem(position);
					Intent selectedMovieIntent = new Intent(getApplicationContext(), SelectedMovieActivity.class);
					selectedMovieIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					// ids is read by list position, which matches the row because rows come from
					// the parallel lists in the same order.
					selectedMovieIntent.putExtra("searchId", ids.get(position));
					startActivityForResult(selectedMovieIntent, 20);
				} else {
					this.getListAdapter().getItem(position);
					// A series opens the season list, which is started without NO_HISTORY and so
					// stays on the back stack.
					Intent seasonSelectIntent = new Intent(getApplicationContext(), SeasonSelectActivity.class);
					seasonSelectIntent.putExtra("searchId", ids.get(position));
					startActivityForResult(seasonSelectIntent, 20);

				}
			}
		}
	}

	public void startUpgrade() {
		Intent startActivityIntent = new Intent(getApplicationContext(), UpgradeActivity.class);
		startActivityForResult(startActivityIntent, 20);
	}

	private boolean hasReachedLimit() {
		// Opens and closes a fresh MovieDao on each call; 29 saved titles return false and 30
		// return true.
		database = new MovieDao(this.getApplicationContext());
		database.open();
		movieCount = database.count();
		database.close();
		if (movieCount >= 30)
			return true;
		else
			return false;
	}

	@Override
	protected void onResume() {
		// Binding on resume and unbinding on pause keeps the connection only while the activity is
		// in the foreground.
		bindLicenseService();
		super.onResume();
	}

	@Override
	protected void onPause() {
		unbindLicenseService();
		super.onPause();
	}

	void bindLicenseService() {
		// Without the license service, unlock_status_value is written as 30, which is not 999, so
		// the 30-title limit applies.
		if (isServiceAvailable(this, "de.example.moviethekunlocker.MoviethekLicenseCheckService.REMOTE_SERVICE")) {
			Intent intent = new Intent("de.example.moviethekunlocker.MoviethekLicenseCheckService.REMOTE_SERVICE");
			intent.setPackage("de.example.moviethekunlocker");
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			isBound = true;
		} else {
			SharedPreferences settings = getSharedPreferences("unlock_status", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("unlock_status_value", 30);
			editor.commit();
			Log.v("MOVIETHEK_UNLCKR", "Moviethek no service: ");
		}
		Log.v("Moviethek Service", "Moviethek: doBindService - Binding.");
	}

	@Override
	protected void onStop() {
		// If onPause has already unbound, isBound is false and this call does nothing.
		unbindLicenseService();
		super.onStop();
	}

	/**
	 * Unregisters from the license service and unbinds from it
	 */
	void unbindLicenseService() {
		// Message 2 with replyMessenger is sent before unbinding, but only once onServiceConnected
		// has set serviceMessenger.
		if (isBound) {
			// If we have received the service, and hence registered with it, then now is the time to unregister.
			if (serviceMessenger != null) {
				try {
					Message msg = Message.obtain(null, 2);
					msg.replyTo = replyMessenger;
					serviceMessenger.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has crashed.
				}
			}
			// Detach our existing connection.
			unbindService(serviceConnection);
			isBound = false;
			Log.v("Moviethek Service", "Moviethek: doUnbindService - Unbinding.");
		}
	}
}
