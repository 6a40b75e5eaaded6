/*
 * Shows the movie collection as a grid fed by a CursorLoader over the content provider, using the
 * WHERE clause in selection and the ORDER BY in sortOrder, which the options menu, the search view
 * and the shake listener change. Each change follows one order: set selection or sortOrder, put a
 * row count from a short-lived MovieDao into the action bar subtitle, restart loader 0 so
 * onCreateLoader reads the new fields, then rebuild the adapter so onLoadFinished swaps the fresh
 * cursor into it. The sort order and filter are kept in two private preference files. The sort
 * order is restored on view creation and on resume, the filter only on view creation. Theme,
 * search mode and shake settings come from the default preferences. A tap, the edit entry or an
 * accepted shake writes the movie id to the movieSP preferences and starts another activity, while
 * delete goes straight through the content resolver.
 */
package de.dorretra.moviethek.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import de.dorretra.moviethek.EditMovieActivity;
import de.dorretra.moviethek.ImportExportActivity;
import de.dorretra.moviethek.MovieFadingDetailActivity;
import de.dorretra.moviethek.MoviethekActivity;
import de.dorretra.moviethek.R;
import de.dorretra.moviethek.cursorbinding.MovieViewBinder;
import de.dorretra.moviethek.data.MovieDao;
import de.dorretra.moviethek.contentprovider.MoviethekContentProvider;
import de.dorretra.moviethek.preferences.EditPreferencesActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Acts as the loader callback for loader id 0 and as the query listener of the search view built
 * in onCreateOptionsMenu, so both paths end in restartLoader(0, null, this).
 */
public class GridFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

	/**
	 * Row position of the last opened detail, written by openDetail and saved under "curChoice" in
	 * onSaveInstanceState.
	 */
	int selectedPosition = 0;
	/**
	 * Default shared preferences, assigned in onCreateView and read by createAdapter and onResume,
	 * so onCreateView must run before either.
	 */
	SharedPreferences prefs;
	/**
	 * sortPrefs holds only the chosen ORDER BY clause, and filterPrefs holds only the chosen WHERE
	 * clause, both as raw SQL text.
	 */
	SharedPreferences sortPrefs;
	SharedPreferences filterPrefs;

	/**
	 * Replaced on every createAdapter call; onLoadFinished and onLoaderReset always act on
	 * whichever adapter was built last.
	 */
	private SimpleCursorAdapter adapter;
	/**
	 * ORDER BY clause passed to the CursorLoader; "movie" is only the value used before
	 * onCreateView or loadSortOrder replace it.
	 */
	String sortOrder = "movie";
	/**
	 * WHERE clause passed to the CursorLoader and to countMovies; the static wishlistFilter is
	 * initialised before instance fields, so this starts as " wishlist not like 'J'".
	 */
	String selection = wishlistFilter;

	/**
	 * Holds only the most recent MovieDao opened by countMovies or pickRandomMovie; each of them
	 * opens and closes its own instance, so nothing else should rely on it being open.
	 */
	private MovieDao database;

	/**
	 * shakeAmount is a decaying sum of changes in acceleration magnitude; accelMagnitude and
	 * lastMagnitude are the current and previous readings, all in m/s².
	 */
	private SensorManager sensorManager;
	float shakeAmount;
	float accelMagnitude;
	float lastMagnitude;

	/**
	 * Read once in onCreateView and used there and in createAdapter; onResume does not re-read it,
	 * so a theme change needs a new view.
	 */
	private boolean darkTheme = false;
	private boolean extendedSearch = false;
	boolean shakeRandomEnabled = false;
	boolean shakeHighSensitivity = false;

	/**
	 * The leading space is needed because the search clauses append this directly after " and"
	 * with no space. That gives "...'%x%') and wishlist not like 'J'".
	 */
	private static String wishlistFilter = " wishlist not like 'J'";
	/**
	 * True while selection is the wishlist-only clause; onCreateOptionsMenu uses it to swap the
	 * full menu for a single close entry.
	 */
	private boolean wishlistActive = false;
	
	/**
	 * Time of the last reading above the shake limit; starting at construction time means a shake
	 * within 750 ms of creating the fragment is ignored.
	 */
	Date lastShakeTime = new Date();
	
	/**
	 * Reads the display preferences, inflates the themed layout, restores sort order and filter,
	 * wires the grid to a fresh adapter and starts listening to the accelerometer.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The preferences are loaded before anything else because createAdapter, called further
		// down, reads compact and classic flags from prefs.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		darkTheme = prefs.getBoolean("dark_theme", true);
		extendedSearch = prefs.getBoolean("extended_search", false);
		shakeRandomEnabled = prefs.getBoolean("enable_shake_for_random_movie",true);
		shakeHighSensitivity = prefs.getBoolean("shakeSensitivityHigh",false);
		View v;
		// The themed grid layout is picked here; createAdapter uses the same flag to pick the
		// matching cell layout.
		if (darkTheme) {
			v = inflater.inflate(R.layout.dark_movie_grid, container, false);
		} else {
			v = inflater.inflate(R.layout.movie_grid, container, false);
		}
		// Without this call onCreateOptionsMenu and onOptionsItemSelected are never called for
		// this fragment.
		setHasOptionsMenu(true);

		ActionBar myAB = getActivity().getActionBar();
		// At this point selection still holds the default clause because the stored filter is read
		// further down; onResume, which runs after view creation, recomputes the subtitle with the
		// restored selection.
		myAB.setSubtitle(this.countMovies(selection) + " Movies");

		// An empty stored value means no sort has been picked from the menu yet, so the sort
		// setting from the default preferences decides instead; once a menu sort is stored, that
		// setting is no longer consulted here or in onResume.
		sortPrefs = getActivity().getSharedPreferences("selected_sort_order", Context.MODE_PRIVATE);

		// Anpassen der Sort Order
		if ("".equals(sortPrefs.getString("selected_sort_order_value", ""))) {
			loadSortOrder();
		} else {
			sortOrder = sortPrefs.getString("selected_sort_order_value", "");
		}

		// The stored filter may be a search clause as well, since onOptionsItemSelected persists
		// whatever selection holds when any handled item is chosen.
		filterPrefs = getActivity().getSharedPreferences("selectedFilter", Context.MODE_PRIVATE);

		// Anpassen der Selection
		selection = filterPrefs.getString("selectedFilterValue", wishlistFilter);
		
		// prüfen ob bereits die Wunschliste filter gesetzt ist
		if(selection.contains("wishlist like 'J'")){
			// The check works because " wishlist not like 'J'" does not contain "wishlist like
			// 'J'": the word "not" sits between, so only the wishlist-only clause sets the flag.
			wishlistActive=true;
		}

		GridView gridview = (GridView) v.findViewById(R.id.gridview);
		// Long presses on grid cells then open the menu built in onCreateContextMenu, and its item
		// info carries the row id used for edit and delete.
		registerForContextMenu(gridview);

		// createAdapter also calls initLoader, so the first query starts here with the selection
		// and sortOrder just restored.
		gridview.setAdapter(createAdapter());

		gridview.setFastScrollEnabled(true);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// id is the cursor's _id value for the tapped cell, supplied by the cursor
				// adapter.
				openDetail(position, id);

			}
		});
		sensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		// Also registered again in onResume and removed in onPause, so readings stop while the
		// fragment is not in the foreground.
		sensorManager.registerListener(shakeListener, sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		// Both magnitudes start at standard gravity so the first reading of a device at rest gives
		// a delta near 0; starting at 0 would give a first delta of about 9.81 and, with the high
		// sensitivity limit of 7, would count as a shake.
		shakeAmount = 0.00f;
		accelMagnitude = SensorManager.GRAVITY_EARTH;
		lastMagnitude = SensorManager.GRAVITY_EARTH;

		return gridview;
	}

	/**
	 * Maps the sortPreferences setting to an ORDER BY clause; an empty or missing value gives "_id
	 * DESC", and an unknown value leaves sortOrder as it was.
	 */
	private void loadSortOrder() {
		// prefs is reassigned here because onResume can call this method and must see the current
		// default preferences.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		String sort = prefs.getString("sortPreferences", "");

		if ((sort == null) || (sort.length() <= 0)) {
			sortOrder = "_id DESC";
		} else {
			if ("sort_asc".equals(sort)) {
				sortOrder = "movie COLLATE LOCALIZED ASC";
			} else if ("sort_des".equals(sort)) {
				sortOrder = "movie COLLATE LOCALIZED DESC";
			} else if ("sort_db".equals(sort)) {
				sortOrder = "_id ASC";
			} else if ("sort_db_desc".equals(sort)) {
				sortOrder = "_id DESC";
			} else if ("sort_media".equals(sort)) {
				sortOrder = "media";
			} else if ("sort_release".equals(sort)) {
				// year is sorted with the localized collation, so it is compared as text under the
				// current locale rules.
				sortOrder = "year COLLATE LOCALIZED DESC";
			} else if ("sort_rating".equals(sort)) {
				sortOrder = "ratingReal DESC";
			} else if ("sort_runtime_asc".equals(sort)) {
				sortOrder = "runtimeInteger ASC";
			} else if ("sort_runtime_des".equals(sort)) {
				sortOrder = "runtimeInteger DESC";
			} else if ("sort_watched_asc".equals(sort)) {
				sortOrder = "watchDate ASC";
			} else if ("sort_watched_des".equals(sort)) {
				sortOrder = "watchDate DESC";
			}
		}
	}

	/**
	 * Builds the action bar: a search view, the title search and list actions, then either the
	 * sort and filter submenus with wishlist and export entries, or, in wishlist mode, only the
	 * close entry; settings and info are always added.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);

		// The action bar's themed context makes the search view match the action bar style rather
		// than the content area.
		Context context = getActivity().getActionBar().getThemedContext();

		SearchView searchView = new SearchView(context);
		searchView.setQueryHint("local search...");
		// Typing calls onQueryTextChange for every change, so the grid is filtered live;
		// submitting does nothing extra.
		searchView.setOnQueryTextListener(this);

		// The titles set here are what onOptionsItemSelected compares against, so renaming an item
		// here requires changing its match there too; for example, "Export" is shown and matched
		// as "Import/Export Data".
		menu.add("Search local")
				.setTitle("Search local")
				.setIcon(android.R.drawable.ic_menu_search)
				.setActionView(searchView)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add("Search by Title").setTitle("Search by Title")
				.setIcon(R.drawable.content_new)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add("List").setTitle("List")
				.setIcon(R.drawable.view_as_list)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// In wishlist mode sorting, filtering and export are hidden; invalidateOptionsMenu in the
		// wishlist branches rebuilds the menu when the flag changes.
		if (!wishlistActive) {

			// Each sort entry's text is compared with getString of the same resource in
			// onOptionsItemSelected, so two entries with equal text anywhere in the menu would
			// both hit the first matching branch.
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

			SubMenu filterMedia = menu.addSubMenu(R.string.media_filter);
			// filter_nofilter is added to both the media and genre submenus; both copies hit the
			// same branch and reset to the wishlist-excluding clause.
			filterMedia.add(R.string.filter_nofilter);
			filterMedia.add(R.string.filter_bluray);
			filterMedia.add(R.string.filter_bluray3d);
			filterMedia.add(R.string.filter_dvd);
			filterMedia.add(R.string.filter_hdd);
			filterMedia.add(R.string.filter_hdd_3d);
			filterMedia.add(R.string.filter_hd_dvd);
			filterMedia.add(R.string.filter_nas);
			filterMedia.add(R.string.filter_uv);
			filterMedia.add(R.string.filter_googlePlay);
			filterMedia.add(R.string.filter_amazon);
			filterMedia.add(R.string.filter_dma);
			filterMedia.add(R.string.filter_itunes);
			filterMedia.add(R.string.filter_vhs);
			filterMedia.add(R.string.filter_other);

			SubMenu filterGenre = menu.addSubMenu(R.string.genre_filter);
			// The genre entries double as search text: their resource strings are put into LIKE
			// patterns, so a row matches only if its genre column contains the text of the current
			// locale's string.
			filterGenre.add(R.string.filter_nofilter);
			filterGenre.add(R.string.filter_only_movies);
			filterGenre.add(R.string.filter_watched);
			filterGenre.add(R.string.filter_not_watched);
			filterGenre.add(R.string.filter_action);
			filterGenre.add(R.string.filter_science_fiction);
			filterGenre.add(R.string.filter_adventure);
			filterGenre.add(R.string.filter_comedy);
			filterGenre.add(R.string.filter_thriller);
			filterGenre.add(R.string.filter_drama);
			filterGenre.add(R.string.filter_horror);
			filterGenre.add(R.string.filter_series);
			filterGenre.add(R.string.filter_music);
			filterGenre.add(R.string.filter_crime);
			filterGenre.add(R.string.filter_family);
			filterGenre.add(R.string.filter_mystery);
			filterGenre.add(R.string.filter_lovestory);
			filterGenre.add(R.string.filter_historie);
			filterGenre.add(R.string.filter_fantasy);
			filterGenre.add(R.string.filter_animation);
			filterGenre.add(R.string.filter_eastern);
			filterGenre.add(R.string.filter_western);
			filterGenre.add(R.string.filter_lend);

			// Switches to the wishlist-only clause, the one case where wishlistFilter is not
			// appended.
			menu.add(R.string.filter_wishlist).setTitle(
					R.string.filter_wishlist);

			menu.add("Export").setTitle("Import/Export Data");
		} else {
			menu.add(R.string.filter_close_wishlist).setTitle(
					R.string.filter_close_wishlist);
		}
		menu.add(R.string.settings);

		// onOptionsItemSelected matches this entry by the literal "Info", so the branch is taken
		// only when the info string resource reads exactly that.
		menu.add("Info").setTitle(R.string.info);

	}

	/**
	 * Builds a search clause over several columns from the typed text, or restores the stored
	 * filter when the text is cleared, then recounts and restarts the loader.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {

		// filter is null for empty input, but it is only used inside the branch below, where the
		// input is known to be non-empty.
		String filter = !TextUtils.isEmpty(newText) ? newText : null;

		if (!TextUtils.isEmpty(newText) && (newText != null)) {
			// Single quotes are doubled so the text stays inside the SQL literal: "Ocean's"
			// becomes "Ocean''s" and the clause reads movie like '%Ocean''s%'.
			String newTextSql = filter.replaceAll("'", "''");
			// The search clause replaces the current media or genre filter entirely and always
			// excludes the wishlist, even in wishlist mode; extended search adds extrainfo and
			// genre to movie, actor and director.
			if (!extendedSearch) {
				this.selection = "(movie like '%" + newTextSql
						+ "%' or actor like '%" + newTextSql
						+ "%' or director like '%" + newTextSql + "%')" + " and" + wishlistFilter;
			} else {
				this.selection = "(movie like '%" + newTextSql
						+ "%' or actor like '%" + newTextSql
						+ "%' or extrainfo like '%" + newTextSql
						+ "%' or genre like '%" + newTextSql
						+ "%' or director like '%" + newTextSql + "%')" + " and" + wishlistFilter;
			}

			ActionBar myAB = getActivity().getActionBar();
			myAB.setSubtitle(this.countMovies(selection) + " Movies");

		} else {
			// Empty search text goes back to the stored filter, the wishlist-excluding clause if none
			// was stored yet.
			this.selection = filterPrefs.getString("selectedFilterValue", wishlistFilter);
			ActionBar myAB = getActivity().getActionBar();
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
		}
		// onCreateLoader reads selection when the loader is recreated, so this restart must come
		// after the assignment above.
		getLoaderManager().restartLoader(0, null, this);

		return true;
	}

	/**
	 * Returning false leaves submit handling to the search view's default behaviour; filtering
	 * already happened in onQueryTextChange.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * Dispatches on the item title text; every handled branch falls through to store the current
	 * selection in filterPrefs, and only unmatched items return early to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if ("Search by Title".equals(item.getTitle())) {
			// showDialog routes these ids to the hosting activity's dialog creation, so the
			// dialogs live there, not here.
			getActivity().showDialog(10);
		} else if ("List".equals(item.getTitle())) {
			// The list, import/export, settings, detail and edit screens are all started with
			// request code 30.
			startActivityForResult((new Intent(getActivity(),
					MoviethekActivity.class)), 30);

		} else if ("Import/Export Data".equals(item.getTitle())) {
			startImportExport();
		} else if ("Info".equals(item.getTitle())) {
			getActivity().showDialog(20);
		} else if (getString(R.string.sort_db).equals(item.getTitle())) {
			// Each sort branch follows the same pattern: set sortOrder, store it in sortPrefs
			// right away so onCreateView and onResume pick it up, restart the loader with the new
			// order, then rebuild the adapter.
			sortOrder = "_id ASC";

			SharedPreferences.Editor editor = sortPrefs.edit();
			editor.putString("selected_sort_order_value", sortOrder);
			// commit writes synchronously, so the value is on disk before onResume can read it.
			editor.commit();

			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();

			// Options Menu ==> SORT_DB_DESC
		} else if (getString(R.string.sort_db_desc).equals(item.getTitle())) {
			sortOrder = "_id DESC";

			SharedPreferences.Editor editor = sortPrefs.edit();
			editor.putString("selected_sort_order_value", sortOrder);
			editor.commit();

			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();

			// Options Menu ==> SORT_ASC
		} else if (getString(R.string.sort_asc).equals(item.getTitle())) {
			sortOrder = "movie COLLATE LOCALIZED ASC";

			SharedPreferences.Editor editor = sortPrefs.edit();
			editor.putString("selected_sort_order_value", sortOrder);
			editor.commit();

			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();

			// Options Menu ==> SORT_DESC
		} else if (getString(R.string.sort_des).equals(item.getTitle())) {
			sortOrder = "movie COLLATE LOCALIZED DESC";

			SharedPreferences.Editor editor = sortPrefs.edit();
			editor.putString("selected_sort_order_value", sortOrder);
			editor.commit();

			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();

			// Options Menu ==> SORT_MEDIA
		} else if (getString(R.string.sort_media).equals(item.getTitle())) {
			sortOrder = "media";

			SharedPreferences.Editor editor = sortPrefs.edit();
			editor.putString("selected_sort_order_value", sortOrder);
			editor.commit();

			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();

			// Options Menu ==> SORT_RELEASE
		} else if (getString(R.string.sort_release).equals(item.getTitle())) {
			sortOrder = "year COLLATE LOCALIZED DESC";

			SharedPreferences.Editor editor = sortPrefs.edit();
			editor.putString("selected_sort_order_value", sortOrder);
			editor.commit();

			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();

			// Options Menu ==> SORT_RATING
		} else if (getString(R.string.sort_rating).equals(item.getTitle())) {
			sortOrder = "ratingReal DESC";

			SharedPreferences.Editor editor = sortPrefs.edit();
			editor.putString("selected_sort_order_value", sortOrder);
			editor.commit();

			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();

			// Options Menu ==> SORT_RUNTIME_ASC
		} else if (getString(R.string.sort_runtime_asc).equals(item.getTitle())) {
			sortOrder = "runtimeInteger ASC";

			SharedPreferences.Editor editor = sortPrefs.edit();
			editor.putString("selected_sort_order_value", sortOrder);
			editor.commit();

			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();

			// Options Menu ==> SORT_RUNTIME_DESC
		} else if (getString(R.string.sort_runtime_des).equals(item.getTitle())) {
			sortOrder = "runtimeInteger DESC";

			SharedPreferences.Editor editor = sortPrefs.edit();
			editor.putString("selected_sort_order_value", sortOrder);
			editor.commit();

			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();

			// Options Menu ==> SORT_WATCHED_ASC
		} else if (getString(R.string.sort_watched_asc).equals(item.getTitle())) {
			sortOrder = "watchDate ASC";

			SharedPreferences.Editor editor = sortPrefs.edit();
			editor.putString("selected_sort_order_value", sortOrder);
			editor.commit();

			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();

			// Options Menu ==> SORT_WATCHED_DESC
		} else if (getString(R.string.sort_watched_des).equals(item.getTitle())) {
			sortOrder = "watchDate DESC";

			SharedPreferences.Editor editor = sortPrefs.edit();
			editor.putString("selected_sort_order_value", sortOrder);
			editor.commit();

			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_nofilter).equals(item.getTitle())) {
			// Each filter branch sets the action bar title, builds selection as one condition plus
			// " and " plus wishlistFilter, recounts into the subtitle, restarts the loader and
			// rebuilds the adapter.
			ActionBar myAB = getActivity().getActionBar();
			myAB.setTitle(getActivity().getText(R.string.app_name));

			selection = wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_only_movies).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();
			myAB.setTitle(getActivity().getText(R.string.app_name));

			// Excludes any row whose genre contains the series text; the joined clause is "genre
			// not like '%<series>%' and  wishlist not like 'J'", where the double space is
			// harmless in SQL.
			selection = "genre not like '%"+getString(R.string.filter_series)+"%' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_bluray).equals(item.getTitle())) {

			// Without % wildcards, LIKE works as a case-insensitive whole-value match for ASCII,
			// so only media values equal to the media key match.
			selection = "media like 'mediaBr' and " + wishlistFilter;

			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_bluray));
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_bluray3d).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_bluray3d));

			selection = "media like 'mediaBr3D' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_dvd).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_dvd));

			selection = "media like 'mediaDvd' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_hdd).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_hdd));

			selection = "media like 'mediaHdd' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_hdd_3d).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_hdd_3d));

			selection = "media like 'mediaHdd3D' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_hd_dvd).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_hd_dvd));

			selection = "media like 'mediaHdDvd' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_nas).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_nas));

			selection = "media like 'mediaNAS' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_other).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_other));

			selection = "media like 'mediaOther' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_uv).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_uv));

			selection = "media like 'mediaUV' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_googlePlay).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_googlePlay));

			selection = "media like 'mediaGoogleMovie' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_amazon).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_amazon));

			selection = "media like 'mediaAmazon' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_dma).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_dma));

			selection = "media like 'mediaDMA' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_itunes).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_itunes));

			selection = "media like 'mediaITunes' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_vhs).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_vhs));

			selection = "media like 'mediaVhs' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_action).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_action));

			// The % wildcards make this a substring match, so a genre value such as "Action,
			// Comedy" matches both the action and the comedy filter.
			selection = "genre  like '%" + getString(R.string.filter_action) + "%' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_science_fiction).equals(
				item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_science_fiction));

			selection = "genre  like '%" + getString(R.string.filter_science_fiction)
					+ "%'"+" and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_adventure).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_adventure));

			selection = "genre  like '%" + getString(R.string.filter_adventure)
					+ "%' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_comedy).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_comedy));

			selection = "genre  like '%" + getString(R.string.filter_comedy) + "%' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_thriller).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_thriller));

			selection = "genre  like '%" + getString(R.string.filter_thriller) + "%' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_drama).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_drama));

			selection = "genre  like '%" + getString(R.string.filter_drama) + "%' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_horror).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_horror));

			selection = "genre  like '%" + getString(R.string.filter_horror) + "%' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_series).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_series));

			selection = "genre  like '%" + getString(R.string.filter_series) + "%' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_music).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_music));

			selection = "genre  like '%" + getString(R.string.filter_music)
					+ "%' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_crime).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_crime));

			selection = "genre  like '%" + getString(R.string.filter_crime) + "%' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_family).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_family));

			selection = "genre  like '%" + getString(R.string.filter_family)
					+ "%' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_mystery).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_mystery));

			selection = "genre  like '%" + getString(R.string.filter_mystery)
					+ "%' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_lovestory).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_lovestory));

			selection = "genre  like '%" + getString(R.string.filter_lovestory)
					+ "%' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_historie).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_historie));

			selection = "genre  like '%" + getString(R.string.filter_historie)
					+ "%' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_fantasy).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_fantasy));

			selection = "genre  like '%" + getString(R.string.filter_fantasy)
					+ "%' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_animation).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_animation));

			selection = "genre  like '%" + getString(R.string.filter_animation)
					+ "%' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_eastern).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_eastern));

			selection = "genre  like '%" + getString(R.string.filter_eastern)
					+ "%' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_western).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter)
					+ getString(R.string.filter_western));

			selection = "genre  like '%" + getString(R.string.filter_western)
					+ "%' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_watched).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter_watched));

			// A row counts as watched when watchDate is neither empty nor '0'; a NULL watchDate
			// satisfies neither this clause nor the not-watched one, since SQL comparisons with
			// NULL are not true.
			selection = "length(watchDate) not like '0' and watchDate not like '0' and "
					+ wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_not_watched).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter_not_watched));

			selection = "(length(watchDate) like '0' or watchDate like '0') and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_lend).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.filter_lend));

			// A row counts as lent when rentdate has any text.
			selection = "length(rentdate) not like '0' and " + wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
		} else if (getString(R.string.filter_wishlist).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.app_name));

			selection = "wishlist like 'J'";
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
			// The flag is set after the reload so the rebuilt menu shows only the close entry;
			// invalidateOptionsMenu makes onCreateOptionsMenu run again.
			wishlistActive = true;
			getActivity().invalidateOptionsMenu();
		} else if (getString(R.string.filter_close_wishlist).equals(item.getTitle())) {
			ActionBar myAB = getActivity().getActionBar();

			myAB.setTitle(getActivity().getText(R.string.app_name));

			selection = wishlistFilter;
			myAB.setSubtitle(this.countMovies(selection) + " Movies");
			getLoaderManager().restartLoader(0, null, this);
			reloadGrid();
			// Closing the wishlist returns to the plain wishlist-excluding clause, not to any
			// filter used before the wishlist was opened.
			wishlistActive=false;
			getActivity().invalidateOptionsMenu();
		} else if (getString(R.string.settings).equals(item.getTitle())) {
			openPreferences();
		} else {
			return super.onOptionsItemSelected(item);

		}

		// This also runs for sort, title search, list, import/export, info and settings, so a live
		// search clause in selection can be stored here and restored as the filter on the next
		// view creation.
		SharedPreferences.Editor editor = filterPrefs.edit();
		editor.putString("selectedFilterValue", selection);
		editor.commit();

		return true;

	}

	public void startImportExport() {
		startActivityForResult((new Intent(getActivity(),
				ImportExportActivity.class)), 30);

	}

	/**
	 * FLAG_ACTIVITY_NO_HISTORY keeps the settings screen out of the back stack once the user
	 * leaves it; changed settings are read back in onResume.
	 */
	public void openPreferences() {
		Intent intent = new Intent(getActivity(), EditPreferencesActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		this.startActivityForResult(intent, 30);
	}

	/**
	 * Replaces the grid's adapter with a new empty one; rows appear only once the loader delivers
	 * a cursor to onLoadFinished, which feeds the adapter field just replaced.
	 */
	public void reloadGrid() {
		// The view is looked up through the activity, so this works only while the grid is
		// attached to the activity's layout.
		GridView gridview = (GridView) getActivity().findViewById(R.id.gridview);
		gridview.setAdapter(createAdapter());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", selectedPosition);
	}

	/**
	 * Stores the row id in the movieSP preferences and passes it as the "searchId" extra, then
	 * opens the detail screen; position only updates selectedPosition.
	 */
	private void openDetail(int position, long id) {
		selectedPosition = position;

		SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("movieSP", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("movieId", id);
		editor.commit();

		Intent intent = new Intent(getActivity(), MovieFadingDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("searchId", id);
		startActivityForResult(intent, 30);
	}

	/**
	 * Creates a cursor adapter with no cursor, picking one of five cell layouts from dark theme,
	 * compact and classic flags; the classic flag only changes anything when the dark theme is on.
	 */
	private SimpleCursorAdapter createAdapter() {
		// initLoader creates loader 0 only if it does not exist; when it already exists, the
		// LoaderManager keeps it and delivers any loaded data to onLoadFinished, which then fills
		// the adapter assigned below.
		getLoaderManager().initLoader(0, null, this);

		// SimpleCursorAdapter pairs from and to by index, so the first column maps to the first
		// view id, for example "cover" to R.id.icon and "movie" to R.id.titel.
		String[] from = { "cover", "movie", "year",
				"media", "rentdate" };
		int[] to = { R.id.icon, R.id.titel, R.id.year, R.id.media };

		boolean compact = prefs.getBoolean("compact_grid_view_preference", false);
		boolean classic = prefs.getBoolean("classic_grid_view_preference", false);

		if (compact) {
			if (darkTheme) {
				if (classic) {
					adapter = new SimpleCursorAdapter(getActivity(),
							R.layout.dark_movie_grid_view_classic, null, from, to, 0);
				} else {
					adapter = new SimpleCursorAdapter(getActivity(),
							R.layout.dark_movie_grid_view, null, from, to, 0);
				}
			} else {
				adapter = new SimpleCursorAdapter(getActivity(),
						R.layout.movie_grid_view, null, from, to, 0);
			}
		} else {
			if (darkTheme) {
				if (classic) {
					adapter = new SimpleCursorAdapter(getActivity(),
							R.layout.dark_movie_grid_view_media_classic, null, from, to, 0);
				} else {
					adapter = new SimpleCursorAdapter(getActivity(),
							R.layout.dark_movie_grid_view_media, null, from, to, 0);
				}
			} else {
				adapter = new SimpleCursorAdapter(getActivity(),
						R.layout.movie_grid_view_media, null, from, to, 0);
			}
		}

		// The view binder is asked first for each mapped view and may bind it itself instead of
		// the adapter's default text and image handling.
		adapter.setViewBinder(new MovieViewBinder(getActivity()));

		return adapter;
	}

	/**
	 * Re-reads sort order and search and shake settings changed elsewhere, requeries with the
	 * current selection, refreshes the count and resumes shake detection.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if ("".equals(sortPrefs.getString("selected_sort_order_value", ""))) {
			loadSortOrder();
		} else {
			sortOrder = sortPrefs.getString("selected_sort_order_value", "");
		}

		extendedSearch = prefs.getBoolean("extended_search", false);
		shakeRandomEnabled = prefs.getBoolean("enable_shake_for_random_movie",true);
		shakeHighSensitivity = prefs.getBoolean("shakeSensitivityHigh",false);

		// Restarting here picks up both a new sortOrder and rows changed by the detail, edit or
		// import screens.
		getLoaderManager().restartLoader(0, null, this);
		getActivity().getActionBar().setSubtitle(countMovies(selection) + " Movies");
		sensorManager.registerListener(shakeListener, sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(shakeListener);
	}

	/**
	 * Builds the query from the current selection and sortOrder fields; "_id" must stay in the
	 * projection because the cursor adapter uses it as the item id for clicks and the context
	 * menu.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = new String[] { "_id", "cover",
				"movie", "year", "media", "genre", "runtimeInteger", "ratingReal", "rentdate" };

		return new CursorLoader(
				getActivity().getApplicationContext(),
				MoviethekContentProvider.CONTENT_URI, projection, selection, null, sortOrder);
	}

	/**
	 * swapCursor does not close the old cursor; the loader owns and closes the cursors it
	 * delivers.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	/**
	 * Dropping the cursor here stops the adapter from using it after the loader releases it.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);

	}

	/**
	 * Both entries are matched by their text in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(R.string.edit_movie);
		menu.add(R.string.delete);
	}

	/**
	 * info.id is the _id of the long-pressed row, so edit and delete act on the database row, not
	 * on the grid position.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		String title = (String) item.getTitle();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		long id = info.id;

		if (title.equals(getString(R.string.edit_movie))) {
			openEditMovie(id);
		} else if (title.equals(getString(R.string.delete))) {
			deleteMovie(id);
		}

		return true;
	}

	/**
	 * Writes the id to the same movieSP preferences key as openDetail and also passes it as the
	 * "movieId" extra to the edit screen.
	 */
	private void openEditMovie(long id) {
		SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("movieSP", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("movieId", id);
		editor.commit();

		Intent intent = new Intent(getActivity(), EditMovieActivity.class);
		intent.putExtra("movieId", id);
		startActivityForResult(intent, 30);
	}

	/**
	 * Deletes through the content provider's per-movie uri, then rebuilds the grid so the loader's
	 * fresh cursor fills a new adapter.
	 */
	private void deleteMovie(long id) {
		getActivity().getContentResolver().delete(MoviethekContentProvider.getMovieUri(id), null, null);
		reloadGrid();
	}

	/**
	 * Each call opens and closes a new MovieDao and replaces database. A null selection counts all
	 * rows.
	 */
	private int countMovies(String selection) {
		database = new MovieDao(getActivity().getApplicationContext());
		database.open();

		// countWhere gets the same raw WHERE text the loader uses, so the subtitle and the grid
		// count the same rows.
		int count = database.countWhere(selection);

		// Closed right after counting so no connection stays open between calls.
		database.close();

		return count;
	}

	/**
	 * Reads the field this.selection, not the parameter; the only caller passes that same field.
	 * Returns 0 when no row matches, and the caller then opens no detail view.
	 */
	private long pickRandomMovie(String selection) {
		long id = 0;

		database = new MovieDao(getActivity().getApplicationContext());
		database.open();

		// The DAO is closed before countMovies runs, because countMovies opens its own MovieDao
		// and overwrites database.
		List<Long> ids = database.queryIds(this.selection);

		database.close();

		// nextInt requires a positive bound, which this check provides when the count matches the
		// id list; with 5 rows nextInt(5) gives 0 to 4, each a valid index into ids.
		if (ids.size() > 0) {
			int count = countMovies(this.selection);

			Random rand = new Random();
			int index = rand.nextInt(count);

			id = ids.get(index);
		}

		return id;
	}

	/**
	 * Detects a shake from accelerometer readings and, when shake selection is enabled, opens the
	 * detail of a random movie matching the current selection.
	 */
	private final SensorEventListener shakeListener = new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			// The three values are the acceleration along the x, y and z axes in m/s², gravity
			// included.
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			lastMagnitude = accelMagnitude;
			accelMagnitude = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = accelMagnitude - lastMagnitude;
			// Each reading keeps 90% of the old sum and adds the new delta, so short jolts build
			// up and then fade. At rest, a jump from 9.81 to 25 gives delta 15.19 and a sum of
			// about 15.19, over the normal limit of 13; a sum of 10 followed by no change decays
			// to 9, then to 8.1.
			shakeAmount = shakeAmount * 0.9f + delta;
			// 13 is the normal limit; the high sensitivity setting lowers it to 7, so smaller
			// jolts count.
			float shakeLimit=13;
			if(shakeHighSensitivity){
				shakeLimit=7;
			}
			if (shakeAmount > shakeLimit) {

				Date newShakeDate = new Date();
				
				Calendar lastShakeCal = Calendar.getInstance();
				Calendar newShakeCal = Calendar.getInstance();
				
				lastShakeCal.setTime(lastShakeTime);
				newShakeCal.setTime(newShakeDate);
												
				long difference = newShakeCal.getTimeInMillis()-lastShakeCal.getTimeInMillis();
				
				// The time is stored before the interval check, so every reading above the limit
				// restarts the 750 ms window; a continuous shake triggers once and then only after
				// a pause.
				lastShakeTime.setTime(newShakeCal.getTimeInMillis());
				
				// ignore shakes that follow the previous one within 750 ms
				if (difference >= 750) {
					
					if(shakeRandomEnabled){
						// pickRandomMovie draws from this.selection, so the random pick honours
						// the active filter or search; 0 means no row matched.
						long movieId = pickRandomMovie(selection);
						if (movieId != 0) {
							openDetail(19, movieId);
						}
					}
					
				}
			}
		}

		// Required by the listener interface; accuracy changes do not affect shake detection.
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
