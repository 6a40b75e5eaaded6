/*
 * Shows the movie collection as a list fed by a cursor loader over the app's content provider. The
 * user can narrow the list by search text, by media or genre filters or to the wishlist, and can
 * pick a sort order. The fields selection and sortOrder hold the SQL WHERE and ORDER BY text. Menu
 * handlers and the search listener rewrite them and restart loader 0, onCreateLoader reads them
 * back, and countMovies uses the same selection for the action bar's movie count. The chosen
 * filter is saved in its own preference file and read back on setup, and the chosen sort order is
 * read back on setup and on each resume. Tapping a row, or shaking the device, opens that movie's
 * detail, in place on extra-large screens and in a separate activity otherwise.
 */
package de.dorretra.moviethek.fragments;

import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import com.inscription.WhatsNewDialog;

import de.dorretra.moviethek.EditMovieActivity;
import de.dorretra.moviethek.GridActivity;
import de.dorretra.moviethek.ImportExportActivity;
import de.dorretra.moviethek.MovieFadingDetailActivity;
import de.dorretra.moviethek.R;
import de.dorretra.moviethek.contentprovider.MoviethekContentProvider;
import de.dorretra.moviethek.cursorbinding.MovieViewBinder;
import de.dorretra.moviethek.data.MovieDao;
import de.dorretra.moviethek.preferences.EditPreferencesActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Registers itself as the loader callbacks for loader 0 and as the search field's query listener,
 * so one object owns the query state and reacts to both.
 */
public class MoviethekFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {



	/**
	 * Row last opened or acted on; written by showDetail and the context menu, saved under
	 * "curChoice" by onSaveInstanceState and restored in onActivityCreated.
	 */
	int selectedPosition = 0;

	/**
	 * SQL ORDER BY text passed as the sort argument of the cursor loader; replaced on setup and
	 * resume from the stored sort choice or loadSortOrder, and by each sort menu item.
	 */
	String sortOrder = "movie";

	/**
	 * Clause that hides wishlist entries. Its leading space matters: the search clauses append it
	 * straight after "and" with no space, giving "... and wishlist not like 'J'".
	 */
	private static String wishlistFilter = " wishlist not like 'J'";

	/**
	 * SQL WHERE text shared by the loader, the action bar count and the random pick; values are
	 * built by string concatenation and passed with no selection arguments.
	 */
	String selection =  wishlistFilter;

	/**
	 * Reassigned by each countMovies and pickRandomMovie call, each of which opens and closes its
	 * own instance.
	 */
	private MovieDao database;

	/**
	 * Adapter that onLoadFinished and onLoaderReset swap cursors into; because they read this
	 * field, a delivered cursor lands in the newest adapter set by refreshAdapter.
	 */
	private SimpleCursorAdapter adapter;

	/**
	 * darkTheme and compactList choose the row layout in createAdapter and are read only in
	 * onActivityCreated, so a changed setting takes effect only when that runs again.
	 */
	private boolean darkTheme = false;

	/**
	 * When set, search text is also matched against the extrainfo and genre columns.
	 */
	private boolean extendedSearch = false;

	/**
	 * True while the wishlist is shown; onCreateOptionsMenu uses it to replace the sort, filter
	 * and import/export entries with a single close-wishlist entry.
	 */
	private boolean wishlistActive = false;
	/**
	 * Shake settings, read in onActivityCreated and again in each onResume; high sensitivity
	 * lowers the trigger threshold from 13 to 7.
	 */
	boolean shakeEnabled = true;
	boolean shakeSensitivityHigh = false;

	private boolean compactList = false;

	/**
	 * Default shared preferences, the store the settings screen values are read from.
	 */
	SharedPreferences preferences;

	private SensorManager sensorManager;

	/**
	 * Shake state: currentAcceleration and lastAcceleration are the last two magnitudes of the
	 * accelerometer vector, and shakeAcceleration is a decaying sum of their differences.
	 */
	float shakeAcceleration;
	float currentAcceleration;
	float lastAcceleration;

	/**
	 * Time of the last reading above the shake threshold, changed in place by the listener.
	 */
	Date lastShake = new Date();


	/**
	 * Separate private preference files keep the chosen sort order and the chosen filter clause
	 * apart from the default settings.
	 */
	private SharedPreferences sortPreferences;
	private SharedPreferences filterPreferences;


	/**
	 * Turns accelerometer readings into a shake gesture that opens a random movie from the rows
	 * the list currently shows.
	 */
	private final SensorEventListener shakeListener = new SensorEventListener() {




		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			lastAcceleration = currentAcceleration;
			// Magnitude of the acceleration vector. At rest it stays close to gravity, about 9.81,
			// so changes between readings stay near zero.
			currentAcceleration = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = currentAcceleration - lastAcceleration;
			// Each reading keeps 90 percent of the previous value and adds the new change, so a
			// single jolt fades out over later readings. Example: from rest, a jump in magnitude
			// from 9.8 to 24 gives delta 14.2 and shakeAcceleration 14.2, above 13; a following
			// steady reading gives 0.9 × 14.2 = 12.78, below it.
			shakeAcceleration = shakeAcceleration * 0.9f + delta;
			float shakeThreshold=13;
			if(shakeSensitivityHigh){ 
				shakeThreshold = 7;}

			if (shakeAcceleration > shakeThreshold) {
				Calendar lastShakeCalendar = Calendar.getInstance();
				Calendar nowCalendar = Calendar.getInstance();

				lastShakeCalendar.setTime(lastShake);
				nowCalendar.setTime(new Date());

				// Milliseconds since the previous reading that was above the threshold.
				long diff =nowCalendar.getTimeInMillis()- lastShakeCalendar.getTimeInMillis();
				// The timestamp is updated on every reading above the threshold, even when nothing
				// opens. A detail therefore opens only when the previous above-threshold reading
				// was at least 750 ms earlier, and continuous shaking with closer readings keeps
				// deferring it.
				lastShake.setTime(nowCalendar.getTimeInMillis());

				//only do a shake every 750 ms
				if(diff>=750){
					// The setting is checked only after the timestamp is updated, so the timer
					// still advances while shaking is switched off.
					if(shakeEnabled){
						// The pick is drawn from the rows matching the current selection, so it
						// follows whatever search or filter is on screen.
						long randomId = pickRandomMovie(selection);
						// An empty list gives no id, and then no detail is opened.
						if(randomId != 0){
							showDetail(19, randomId);
						}
					}
				}


			}

		}

		// Accuracy changes are ignored.
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};


	/**
	 * Settings, the stored sort order and the stored filter are read before the adapter is built.
	 * createAdapter starts loader 0, whose onCreateLoader reads selection and sortOrder, and it
	 * picks the row layout from darkTheme and compactList.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without this call the fragment's onCreateOptionsMenu is never invoked.
		setHasOptionsMenu(true);

		// The dark theme and the compact list default to on, and shaking for a random movie
		// defaults to enabled.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		darkTheme = preferences.getBoolean("dark_theme", true);
		extendedSearch = preferences.getBoolean("extended_search", false);
		shakeEnabled = preferences.getBoolean("enable_shake_for_random_movie",true);
		shakeSensitivityHigh = preferences.getBoolean("shakeSensitivityHigh",false);

		compactList = preferences.getBoolean("compact_list_view_preference", true);

		// selection still holds its initial wishlist-excluding clause here, because the stored
		// filter is read further down; onResume sets the subtitle again from the loaded selection.
		getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");

		sortPreferences =getActivity().getSharedPreferences("selected_sort_order", Context.MODE_PRIVATE);


		// A sort chosen from this fragment's menu wins. Only when none has been stored does
		// loadSortOrder derive one from the settings screen value.
		if("".equals(sortPreferences.getString("selected_sort_order_value", ""))){
			loadSortOrder();
		} else { 
			sortOrder =sortPreferences.getString("selected_sort_order_value", "");
		}

		filterPreferences =getActivity().getSharedPreferences("selectedFilter", Context.MODE_PRIVATE);


		// The wishlist-excluding clause is used when no filter has been stored yet.
		selection = filterPreferences.getString("selectedFilterValue", wishlistFilter);

		// Restores wishlist mode when the stored clause is the wishlist one. The excluding clause
		// " wishlist not like 'J'" does not contain "wishlist like 'J'" because of the "not" in
		// between, so it leaves the flag false.
		if(selection.contains("wishlist like 'J'")){
			wishlistActive = true;	

		} 

		// Long-pressing a row opens the context menu built in onCreateContextMenu.
		registerForContextMenu(getListView());

		adapter = createAdapter();

		setListAdapter(adapter);

		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState.getInt("curChoice", 0);
		}

		final ListView list = getListView();

		// Shown by the list fragment when the cursor has no rows.
		setEmptyText(getActivity().getResources().getString(R.string.message_empty_list));

		// Row dividers are removed only for the light, non-compact layout.
		if (!darkTheme && !compactList) {
			list.setDivider(null);
			list.setDividerHeight(0);
		}		

		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setFastScrollEnabled(true);

		// Shown each time the fragment's activity is created; the dialog class decides whether it
		// has anything to show.
		new WhatsNewDialog(getActivity()).show();

		// The listener is registered here and again in each onResume; onPause removes it.
		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		// Starting both magnitudes at gravity gives the first reading a delta near zero instead of
		// a jump of about 9.81, so it cannot count as a shake.
		shakeAcceleration = 0.00f;
		currentAcceleration = SensorManager.GRAVITY_EARTH;
		lastAcceleration = SensorManager.GRAVITY_EARTH;

	}



	/**
	 * Maps the settings screen's sort key to an ORDER BY clause. An empty value gives "_id DESC",
	 * and a non-empty key not listed here leaves sortOrder as it was, initially "movie".
	 */
	private void loadSortOrder(){
		String sort = preferences.getString("sortPreferences" ,"");

		if (sort != null && sort.length() > 0) {
			if ("sort_asc".equals(sort)) {
				// COLLATE LOCALIZED asks Android's SQLite for locale-aware collation, so titles
				// sort by the device language's rules.
				sortOrder = "movie COLLATE LOCALIZED ASC";
			} else if ("sort_des".equals(sort)) {
				sortOrder = "movie COLLATE LOCALIZED DESC";
			}  else if ("sort_db".equals(sort)) {
				sortOrder = "_id ASC";
			} else if ("sort_db_desc".equals(sort)) {
				sortOrder = "_id DESC";
			}else if ("sort_media".equals(sort)) {
				sortOrder = "media";
			} else if ("sort_release".equals(sort)) {
				sortOrder = "year COLLATE LOCALIZED DESC";
			}  else if ("sort_rating".equals(sort)) {
				sortOrder = "ratingReal DESC";
			}else if ("sort_runtime_asc".equals(sort)) {
				sortOrder = "runtimeInteger ASC";
			} else if ("sort_runtime_des".equals(sort)) {
				sortOrder = "runtimeInteger DESC";
			}else if ("sort_watched_asc".equals(sort)) {
				sortOrder = "watchDate ASC";
			}else if ("sort_watched_des".equals(sort)) {
				sortOrder = "watchDate DESC";
			}


		} else {
			// Default sort order
			sortOrder = "_id DESC";
		}

	}


	/**
	 * Builds the action bar menu. onOptionsItemSelected dispatches on item titles, so every title
	 * here must match one of its branches exactly. The menu is built again after
	 * invalidateOptionsMenu, which is how the wishlist toggle swaps entries.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The search field is the action view of the first item, and this fragment receives its
		// text changes.
		SearchView searchView = new SearchView(getActivity().getActionBar().getThemedContext());
		searchView.setQueryHint("local search...");
		searchView.setOnQueryTextListener(this);


		MenuItem searchItem = menu.add("Search local");
		searchItem.setTitle("Search local")
		.setIcon(android.R.drawable.ic_menu_search)
		.setActionView(searchView).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);


		MenuItem searchItemOnline = menu.add("Search by Title");
		searchItemOnline.setTitle("Search by Title")
		.setIcon(R.drawable.content_new)
		.setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);


		MenuItem gridItem = menu.add("Grid");
		gridItem.setTitle("Grid")
		.setIcon(R.drawable.view_as_grid)
		.setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		//while the wishlist is shown, sorting, filters and import/export are hidden

		if(!wishlistActive){
			// Sort entries carry only a title; onOptionsItemSelected recognises them by comparing
			// that title with the same string resources.
			SubMenu sortMenu = menu.addSubMenu(R.string.sortorder);
			sortMenu.add(R.string.sort_db);
			sortMenu.add(R.string.sort_db_desc);
			sortMenu.add(R.string.sort_asc);
			sortMenu.add(R.string.sort_des);
			sortMenu.add(R.string.sort_media);
			sortMenu.add(R.string.sort_release);
			sortMenu.add(R.string.sort_rating);
			sortMenu.add(R.string.sort_runtime_asc);
			sortMenu.add(R.string.sort_runtime_des);
			sortMenu.add(R.string.sort_watched_asc);
			sortMenu.add(R.string.sort_watched_des);


			SubMenu filterMenuMedia = menu.addSubMenu(R.string.media_filter);
			// filter_nofilter also appears in the genre submenu; both entries share one title and
			// so reach the same branch.
			filterMenuMedia.add(R.string.filter_nofilter);
			filterMenuMedia.add(R.string.filter_bluray);
			filterMenuMedia.add(R.string.filter_bluray3d);
			filterMenuMedia.add(R.string.filter_dvd);
			filterMenuMedia.add(R.string.filter_hdd);
			filterMenuMedia.add(R.string.filter_hdd_3d);
			filterMenuMedia.add(R.string.filter_hd_dvd);
			filterMenuMedia.add(R.string.filter_nas);
			filterMenuMedia.add(R.string.filter_uv);
			filterMenuMedia.add(R.string.filter_googlePlay);
			filterMenuMedia.add(R.string.filter_amazon);
			filterMenuMedia.add(R.string.filter_dma);
			filterMenuMedia.add(R.string.filter_itunes);
			filterMenuMedia.add(R.string.filter_vhs);
			filterMenuMedia.add(R.string.filter_other);


			SubMenu filterMenuGenre = menu.addSubMenu(R.string.genre_filter);
			filterMenuGenre.add(R.string.filter_nofilter);
			filterMenuGenre.add(R.string.filter_only_movies);
			filterMenuGenre.add(R.string.filter_watched);
			filterMenuGenre.add(R.string.filter_not_watched);
			filterMenuGenre.add(R.string.filter_action);
			filterMenuGenre.add(R.string.filter_science_fiction);
			filterMenuGenre.add(R.string.filter_adventure);
			filterMenuGenre.add(R.string.filter_comedy);
			filterMenuGenre.add(R.string.filter_thriller);
			filterMenuGenre.add(R.string.filter_drama);
			filterMenuGenre.add(R.string.filter_horror);
			filterMenuGenre.add(R.string.filter_series);
			filterMenuGenre.add(R.string.filter_music);
			filterMenuGenre.add(R.string.filter_crime);
			filterMenuGenre.add(R.string.filter_family);
			filterMenuGenre.add(R.string.filter_mystery);
			filterMenuGenre.add(R.string.filter_lovestory);
			filterMenuGenre.add(R.string.filter_historie);
			filterMenuGenre.add(R.string.filter_fantasy);
			filterMenuGenre.add(R.string.filter_animation);
			filterMenuGenre.add(R.string.filter_eastern);
			filterMenuGenre.add(R.string.filter_western);
			filterMenuGenre.add(R.string.filter_lend);



			// Entering and leaving the wishlist are two different titles, so only the entry
			// matching wishlistActive is added.
			MenuItem wishListItem = menu.add(R.string.filter_wishlist);
			wishListItem.setTitle(R.string.filter_wishlist);

			MenuItem exportItem = menu.add("Export");
			exportItem.setTitle("Import/Export Data");

		} else {
			MenuItem wishListItem = menu.add(R.string.filter_close_wishlist);
			wishListItem.setTitle(R.string.filter_close_wishlist);

		}

		// Settings is matched by its resource title in onOptionsItemSelected.
		menu.add(R.string.settings);

		MenuItem infoItem= menu.add("Info");
		infoItem.setTitle(R.string.info);

	}



	/**
	 * Runs on every change of the search text. It rebuilds selection, updates the count and
	 * restarts the loader, so the list filters as the user types.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		// filter the list by the search text
		String query = !TextUtils.isEmpty(newText) ? newText : null;

		if(!TextUtils.isEmpty(newText)){
			if(newText != null){

				// Single quotes are doubled so the text stays inside the SQL string literal; for
				// example Ocean's becomes Ocean''s and the clause reads movie like '%Ocean''s%'.
				String newQuery = query.replaceAll("'", "''");
				// The search clause replaces any menu filter rather than narrowing it, and it is
				// always joined with the wishlist-excluding clause, so wishlist entries never
				// match a search.
				if(!extendedSearch){
					selection = "(movie like '%" + newQuery + "%' or actor like '%" + newQuery + "%' or director like '%" + newQuery + "%') and" + wishlistFilter;
				} else {
					selection = "(movie like '%" + newQuery + "%' or actor like '%" + newQuery + "%' or extrainfo like '%" + newQuery + "%' or genre like '%" + newQuery + "%' or director like '%" + newQuery + "%') and" + wishlistFilter;
				}

				getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			}

		} else {
			// Empty search text goes back to the stored filter, the wishlist-excluding clause if
			// none was stored yet. The stored filter is unchanged.
			selection = filterPreferences.getString("selectedFilterValue", wishlistFilter);
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
		}

		// The loader takes selection and sortOrder when onCreateLoader builds it, so changing the
		// fields alone does not change the query; restarting builds a new one.
		getLoaderManager().restartLoader(0, null, this);


		return true;
	}



	/**
	 * Dispatches on the title text of the chosen item. Each filter branch sets the action bar
	 * title, rebuilds selection, recounts, restarts loader 0 and rebuilds the adapter. Each sort
	 * branch first stores the new ORDER BY in sortPreferences, which onResume reads back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Both search entries open the same activity dialog, id 10.
		if ("Search by Title".equals(item.getTitle())) {
			getActivity().showDialog(10);
		} else if ("Search local".equals(item.getTitle())) {
			getActivity().showDialog(10);
		} else if ("Grid".equals(item.getTitle())) {
			openGrid();
		}  else if ("Import/Export Data".equals(item.getTitle())) {
			openImportExport();
		} else if ("Info".equals(item.getTitle())) {
			getActivity().showDialog(20);
		}  else if (getString(R.string.sort_db).equals(item.getTitle())) {
			// commit writes the sort choice synchronously, so it is stored before the loader
			// restarts.
			sortOrder = "_id ASC";
			SharedPreferences.Editor edit = sortPreferences.edit();
			edit.putString("selected_sort_order_value", sortOrder);
			edit.commit();
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		} else if (getString(R.string.sort_db_desc).equals(item.getTitle())) {
			sortOrder = "_id DESC";
			SharedPreferences.Editor edit = sortPreferences.edit();
			edit.putString("selected_sort_order_value", sortOrder);
			edit.commit();
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}  
		else if (getString(R.string.sort_asc).equals(item.getTitle())) {
			sortOrder = "movie COLLATE LOCALIZED ASC";
			SharedPreferences.Editor edit = sortPreferences.edit();
			edit.putString("selected_sort_order_value", sortOrder);
			edit.commit();
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		} else if (getString(R.string.sort_des).equals(item.getTitle())) {
			sortOrder = "movie COLLATE LOCALIZED DESC";

			SharedPreferences.Editor edit = sortPreferences.edit();
			edit.putString("selected_sort_order_value", sortOrder);
			edit.commit();
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}  else if (getString(R.string.sort_media).equals(item.getTitle())) {
			sortOrder = "media";

			SharedPreferences.Editor edit = sortPreferences.edit();
			edit.putString("selected_sort_order_value", sortOrder);
			edit.commit();
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		} else  if (getString(R.string.sort_release).equals(item.getTitle())) {
			sortOrder = "year COLLATE LOCALIZED DESC";
			SharedPreferences.Editor edit = sortPreferences.edit();
			edit.putString("selected_sort_order_value", sortOrder);
			edit.commit();
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}else if (getString(R.string.sort_rating).equals(item.getTitle())) {
			sortOrder = "ratingReal DESC";
			SharedPreferences.Editor edit = sortPreferences.edit();
			edit.putString("selected_sort_order_value", sortOrder);
			edit.commit();
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}else  if (getString(R.string.sort_runtime_asc).equals(item.getTitle())) {
			sortOrder = "runtimeInteger ASC";
			SharedPreferences.Editor edit = sortPreferences.edit();
			edit.putString("selected_sort_order_value", sortOrder);
			edit.commit();
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}else if (getString(R.string.sort_runtime_des).equals(item.getTitle())) {
			sortOrder = "runtimeInteger DESC";
			SharedPreferences.Editor edit = sortPreferences.edit();
			edit.putString("selected_sort_order_value", sortOrder);
			edit.commit();
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}  else  if (getString(R.string.sort_watched_asc).equals(item.getTitle())) {
			sortOrder = "watchDate ASC";
			SharedPreferences.Editor edit = sortPreferences.edit();
			edit.putString("selected_sort_order_value", sortOrder);
			edit.commit();
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}  else  if (getString(R.string.sort_watched_des).equals(item.getTitle())) {
			sortOrder = "watchDate DESC";
			SharedPreferences.Editor edit = sortPreferences.edit();
			edit.putString("selected_sort_order_value", sortOrder);
			edit.commit();
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}

		else if (getString(R.string.filter_nofilter).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.app_name));
			selection = wishlistFilter;	
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}  else if (getString(R.string.filter_only_movies).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.app_name));
			// Keeps only rows whose genre text does not contain the localized series label.
			selection = "genre not like '%"+ getString(R.string.filter_series) + "%' and " + wishlistFilter;	
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		} else if (getString(R.string.filter_bluray).equals(item.getTitle())) {
			// Media filters match the stored media code exactly; the action bar title shows the
			// localized filter prefix and label.
			selection = "media like 'mediaBr' and " + wishlistFilter;
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_bluray));
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		} else if (getString(R.string.filter_bluray3d).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_bluray3d));
			selection = "media like 'mediaBr3D' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		} else if (getString(R.string.filter_dvd).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_dvd));
			selection = "media like 'mediaDvd' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		} else if (getString(R.string.filter_hdd).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_hdd));
			selection = "media like 'mediaHdd' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}else if (getString(R.string.filter_hdd_3d).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_hdd_3d));
			selection = "media like 'mediaHdd3D' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}  else if (getString(R.string.filter_hd_dvd).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_hd_dvd));
			selection = "media like 'mediaHdDvd' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}else if (getString(R.string.filter_nas).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_nas));
			selection = "media like 'mediaNAS' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}else if (getString(R.string.filter_other).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_other));
			selection = "media like 'mediaOther' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		} else if (getString(R.string.filter_uv).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_uv));
			selection = "media like 'mediaUV' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		} else if (getString(R.string.filter_googlePlay).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_googlePlay));
			selection = "media like 'mediaGoogleMovie' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}else if (getString(R.string.filter_amazon).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_amazon));
			selection = "media like 'mediaAmazon' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		} else if (getString(R.string.filter_dma).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_dma));
			selection = "media like 'mediaDMA' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		} else if (getString(R.string.filter_itunes).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_itunes));
			selection = "media like 'mediaITunes' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		} else if (getString(R.string.filter_vhs).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_vhs));
			selection = "media like 'mediaVhs' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}

		else if (getString(R.string.filter_action).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_action));
			// Genre filters look for the localized label inside the genre column, so a row matches
			// only when its stored genre text uses the same wording as the device's language.
			selection = "genre  like '%"+ getString(R.string.filter_action) +"%' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		} else if (getString(R.string.filter_science_fiction).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_science_fiction));
			selection = "genre  like '%"+ getString(R.string.filter_science_fiction) +"%' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}
		else if (getString(R.string.filter_adventure).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_adventure));
			selection = "genre  like '%"+ getString(R.string.filter_adventure) +"%' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		} else if (getString(R.string.filter_comedy).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_comedy));
			selection = "genre  like '%"+ getString(R.string.filter_comedy) +"%' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		} else if (getString(R.string.filter_thriller).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_thriller));
			selection = "genre  like '%"+ getString(R.string.filter_thriller) +"%' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}
		else if (getString(R.string.filter_drama).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_drama));
			selection = "genre  like '%"+ getString(R.string.filter_drama) +"%' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		} else if (getString(R.string.filter_horror).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_horror));
			selection = "genre  like '%"+ getString(R.string.filter_horror) +"%' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		} else if (getString(R.string.filter_series).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_series));
			selection = "genre  like '%"+ getString(R.string.filter_series) +"%' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}

		else if (getString(R.string.filter_music).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_music));
			selection = "genre  like '%"+ getString(R.string.filter_music) +"%' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}
		else if (getString(R.string.filter_crime).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_crime));
			selection = "genre  like '%"+ getString(R.string.filter_crime) +"%' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}
		else if (getString(R.string.filter_family).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_family));
			selection = "genre  like '%"+ getString(R.string.filter_family) +"%' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}
		else if (getString(R.string.filter_mystery).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_mystery));
			selection = "genre  like '%"+ getString(R.string.filter_mystery) +"%' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}
		else if (getString(R.string.filter_lovestory).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_lovestory));
			selection = "genre  like '%"+ getString(R.string.filter_lovestory) +"%' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}
		else if (getString(R.string.filter_historie).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_historie));
			selection = "genre  like '%"+ getString(R.string.filter_historie) +"%' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}
		else if (getString(R.string.filter_fantasy).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_fantasy));
			selection = "genre  like '%"+ getString(R.string.filter_fantasy) +"%' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}
		else if (getString(R.string.filter_animation).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_animation));
			selection = "genre  like '%"+ getString(R.string.filter_animation) +"%' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}
		else if (getString(R.string.filter_eastern).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_eastern));
			selection = "genre  like '%"+ getString(R.string.filter_eastern) +"%' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}
		else if (getString(R.string.filter_western).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter) +getString(R.string.filter_western));
			selection = "genre  like '%"+ getString(R.string.filter_western) +"%' and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}
		else if (getString(R.string.filter_watched).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter_watched));
			// Watched means watchDate is neither empty nor the text 0. The numeric length is
			// compared as text here, so length(watchDate) not like '0' holds for any non-empty
			// value.
			selection = "length(watchDate) not like '0'"+ " and watchDate not like '0'"+" and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}
		else if (getString(R.string.filter_not_watched).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter_not_watched));
			// The reverse of the watched filter: an empty watchDate or the value 0.
			selection = "(length(watchDate) like '0'"+ " or watchDate like '0')"+" and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}

		else if (getString(R.string.filter_lend).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.filter_lend));
			// Lent movies are those with a non-empty rentdate.
			selection = "length(rentdate) not like '0'"+" and " + wishlistFilter;
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
		}else if (getString(R.string.filter_wishlist).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.app_name));
			// Unlike the other filters, this one is not joined with the wishlist-excluding clause.
			// wishlistActive is set so the rebuilt menu offers only the close entry.
			selection = "wishlist like 'J'";	
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
			wishlistActive= true;
			// invalidate the options menu to show proper state
			getActivity().invalidateOptionsMenu();
		} else if (getString(R.string.filter_close_wishlist).equals(item.getTitle())) {
			getActivity().getActionBar().setTitle(getActivity().getText(R.string.app_name));
			// Leaves the wishlist by going back to the plain wishlist-excluding clause, then
			// rebuilds the menu so the sort and filter entries return.
			selection = wishlistFilter;	
			getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
			getLoaderManager().restartLoader(0, null, this);
			refreshAdapter();
			wishlistActive = false;
			getActivity().invalidateOptionsMenu();
		}

		else if (getString(R.string.settings).equals(item.getTitle())) {
			openSettings();
		} else {
			// Unknown items go to the default handling and skip the filter write below.
			return super.onOptionsItemSelected(item);
		}




		// Every handled item reaches this write, including sort, grid, info and settings. Whatever
		// selection holds at that moment, a menu filter or a clause built from search text,
		// becomes the stored filter that onActivityCreated reads.
		SharedPreferences.Editor edit = filterPreferences.edit();
		edit.putString("selectedFilterValue", selection);
		edit.commit();



		return true;
	}

	/**
	 * The grid, import/export, settings, detail and edit screens are all started with request code
	 * 30.
	 */
	public void openGrid(){
		Intent intent = new Intent(getActivity(), GridActivity.class);

		startActivityForResult(intent, 30);

	}

	public void openImportExport(){
		Intent intent = new Intent(getActivity(), ImportExportActivity.class);

		startActivityForResult(intent, 30);

	}



	/**
	 * FLAG_ACTIVITY_NO_HISTORY keeps the settings activity out of the history once the user leaves
	 * it; changed settings are picked up by this fragment's onResume.
	 */
	public void openSettings(){
		Intent intent = new Intent(getActivity(), EditPreferencesActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		startActivityForResult(intent, 30);

	}

	/**
	 * Builds a fresh adapter with no cursor. It is filled when loader 0 next delivers to
	 * onLoadFinished, which swaps into the field this method has just set.
	 */
	@SuppressWarnings("deprecation")
	public void refreshAdapter() {
		adapter = createAdapter();
		setListAdapter(adapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", selectedPosition);
	}

	/**
	 * Opens the tapped row; id is the row's _id from the cursor.
	 */
	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		view.setSelected(true);

		showDetail(position, id);


	}

	/**
	 * Helper function to show the details of a selected item, either by
	 * displaying a fragment in-place in the current UI, or starting a whole new
	 * activity in which it is displayed.
	 */
	private void showDetail(int index, long id) {
		selectedPosition = index;

		// The id is stored in the movieSP preferences under movieId before either display path
		// runs.
		SharedPreferences prefs = getActivity().getApplicationContext()
				.getSharedPreferences("movieSP", Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("movieId", id);
		edit.commit();

		// Extra-large screens show the detail beside the list, replacing the detailFragment
		// container and checking the row. Other screens start the detail activity with the id as
		// the searchId extra.
		if (getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
			getListView().setItemChecked(index, true);

			// Make new fragment to show this selection.
			DetailFragment newDetailFragment = DetailFragment.newInstance(id);

			// Execute a transaction, replacing any existing fragment
			// with this one inside the frame.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// The replaced detail is not kept on the back stack, so Back does not step through
			// earlier selections.
			ft.disallowAddToBackStack();
			ft.replace(R.id.detailFragment, newDetailFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();

		} else {
			// start intent
			Intent intent = new Intent(getActivity(),
					MovieFadingDetailActivity.class);
			intent.putExtra("searchId", id);

			startActivityForResult(intent, 30);
		}

	}

	/**
	 * Starts loader 0 if it does not exist yet. When it already exists, initLoader keeps it, and
	 * if it already has data it delivers that to onLoadFinished again.
	 */
	private SimpleCursorAdapter createAdapter() {


		getLoaderManager().initLoader(0, null, this);

		// Cursor columns map by position to view ids in the chosen row layout.
		String[] from = new String[] { "cover", "movie",
				"year", "media", "genre", "director", "watchDate", "rentdate" };
		int[] to = new int[] { R.id.icon, R.id.titel, R.id.year, R.id.media,
				R.id.genre, R.id.dircetor, R.id.watch_date  };

		// compactList and darkTheme together choose one of four row layouts.
		if (compactList) {
			if (darkTheme) {
				// The cursor starts null, and flags 0 gives the adapter no content observer of its
				// own, so data arrives only through the loader callbacks.
				adapter = new SimpleCursorAdapter(getActivity()
						.getApplicationContext(),
						R.layout.dark_movie_list_compact, null, from, to, 0);
			} else {
				adapter = new SimpleCursorAdapter(getActivity()
						.getApplicationContext(), R.layout.movie_list_compact,
						null, from, to, 0);
			}
		} else {
			if (darkTheme) {
				adapter = new SimpleCursorAdapter(getActivity()
						.getApplicationContext(), R.layout.dark_movie_list,
						null, from, to, 0);
			} else {
				adapter = new SimpleCursorAdapter(getActivity()
						.getApplicationContext(), R.layout.movie_list, null,
						from, to, 0);
			}
		}

		// MovieViewBinder is consulted for how each column is put into its view.
		adapter.setViewBinder(new MovieViewBinder(getActivity()));
		return adapter;
	}



	/**
	 * Stops accelerometer updates while the fragment is not in front.
	 */
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(shakeListener);

	}



	/**
	 * Re-reads the stored sort order and the settings the settings screen can change, restarts the
	 * loader with them and refreshes the count. The stored filter is not read again here, so
	 * selection keeps its current value, including any search clause.
	 */
	public void onResume() {
		super.onResume();

		if("".equals(sortPreferences.getString("selected_sort_order_value", ""))){
			loadSortOrder();
		} else { 
			sortOrder =sortPreferences.getString("selected_sort_order_value", "");
		}

		extendedSearch = preferences.getBoolean("extended_search", false);
		shakeEnabled = preferences.getBoolean("enable_shake_for_random_movie",true);
		shakeSensitivityHigh = preferences.getBoolean("shakeSensitivityHigh",false);

		getLoaderManager().restartLoader(0, null, this);
		getActivity().getActionBar().setSubtitle(countMovies(selection)+ " Movies");
		sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

	}

	/**
	 * id and data are ignored; the query uses the current selection and sortOrder fields with no
	 * selection arguments. _id must be in the projection because cursor adapters use it as the row
	 * id.
	 */
	public Loader<Cursor> onCreateLoader(int id, Bundle data) {

		return new CursorLoader(getActivity().getApplicationContext(),
				MoviethekContentProvider.CONTENT_URI, new String[] { "_id",
				"cover", "movie", "year", "media",
				"genre", "runtimeInteger", "ratingReal", "rentdate", "director", "watchDate"}, selection, null, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor newCursor) {
		// The adapter takes the new cursor; the list redraws from it.
		adapter.swapCursor(newCursor);
	}

	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor from the adapter when the loader is reset, so the list stops reading
		// from it.
		adapter.swapCursor(null);
	}


	public void onStart() {

		super.onStart();
	}

	/**
	 * Both entries are matched by their title in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(R.string.edit_movie);
		menu.add(R.string.delete);

	}

	/**
	 * The menu info is an AdapterContextMenuInfo because the context menu was registered on the
	 * list view, and its id is the row's _id. Returns true for any item, including ones not
	 * matched here.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		String title = (String) item.getTitle();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position;
		long id = info.id;

		if (title.equals(getString(R.string.edit_movie))) {
			selectedPosition = position;
			editMovie(id);
			Log.v("Context Men\u00fc: edit Movie -> id: ", " " + id );
		} else if (title.equals(getString(R.string.delete))) {
			selectedPosition = position;
			deleteMovie(id);
		}

		return true;
	}

	/**
	 * Stores the id in movieSP as showDetail does, and also passes it as the movieId extra.
	 */
	private void editMovie(long id) {

		SharedPreferences prefs = getActivity().getApplicationContext()
				.getSharedPreferences("movieSP", Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("movieId", id);
		edit.commit();

		Intent intent = new Intent(getActivity(), EditMovieActivity.class);
		intent.putExtra("movieId", id);
		startActivityForResult(intent, 30);

	}

	/**
	 * Deletes through the content provider using the movie's own URI, then rebuilds the adapter.
	 */
	private void deleteMovie(long id) {
		getActivity().getContentResolver().delete(MoviethekContentProvider.getMovieUri(id), null, null);
		refreshAdapter();
	}


	/**
	 * Opens a new MovieDao for each call and closes it after counting the rows that match the
	 * given clause.
	 */
	private int countMovies(String selection) {
		database = new MovieDao(getActivity().getApplicationContext());
		database.open();
		int count = database.countWhere(selection);
		database.close();
		return count;
	}

	/**
	 * pick an element from the last search selection
	 * @return random id from result
	 */
	private long pickRandomMovie(String selection) {
		// When the selection matches no rows, 0 is returned and the shake listener opens nothing.
		long id = 0;
		database = new MovieDao(getActivity().getApplicationContext());
		database.open();
		// Ids come from the field selection, the same clause the list currently shows.
		List<Long> ids = database.queryIds(this.selection);
		database.close();
		if (ids.size() > 0) {
			// The index is drawn from 0 up to but not including the count for the same clause, so
			// it falls within the id list while both queries see the same rows.
			int count = countMovies(this.selection);

			Random r = new Random();
			id = ids.get(r.nextInt(count));
		}

		return id;
	}

	/**
	 * Returning false leaves submission to the search view's default handling; filtering already
	 * happens in onQueryTextChange.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}






}
