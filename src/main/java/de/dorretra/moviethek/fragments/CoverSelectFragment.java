/*
 * Lets the user pick a new cover for a stored movie from a grid of candidate images. onCreateView
 * reads the ids from the activity's intent extras, loads the movie through MovieDao and puts its
 * title in the action bar. onActivityCreated attaches a retained headless fragment, tagged
 * "HeadlessCoverSelectFragment", with this fragment as its target. This fragment implements
 * CoverListener, and onCoversLoaded receives the URL list, fills the grid and stores the list in
 * coverUrls. Tapping a cell runs saveSelectedCover, which writes the chosen cover into the movie,
 * updates its row and finishes the activity.
 */
package de.dorretra.moviethek.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import de.dorretra.common.CommonUtils;
import de.dorretra.moviethek.R;
import de.dorretra.moviethek.contentprovider.MoviethekContentProvider;
import de.dorretra.moviethek.data.Movie2;
import de.dorretra.moviethek.data.MovieDao;
import de.dorretra.moviethek.fragments.cover.CoverListener;
import de.dorretra.moviethek.fragments.cover.HeadlessCoverSelectFragment;
import de.dorretra.moviethek.grid.CoverGridAdapter;

import java.io.File;

public class CoverSelectFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener, CoverListener {

	private String logTag = "CoverSelectFragment";

	private File coversDir = new File(Environment.getExternalStorageDirectory()+"/Moviethek/covers");

	/**
	 * Stays null until onCoversLoaded sets it. onCreateOptionsMenu shows a progress view while it
	 * is null, and saveSelectedCover indexes it by grid position.
	 */
	private String[] coverUrls = null;

	/**
	 * Taken from the "searchId" extra, or 0 when the intent has no extras. It is used both to look
	 * the movie up and as the key for the update in saveSelectedCover.
	 */
	private long movieId;


	private String imdbId;

	private String tvShowId;

	private String seasonId;

	private MovieDao database;

	private Movie2 movie;

	View rootView;

	HeadlessCoverSelectFragment headlessFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(logTag, "onCreateView");
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.dark_cover_select_grid, container, false);

		setHasOptionsMenu(true);

		// Get selected movie from the intent
		Bundle extras = getActivity().getIntent().getExtras();
		// Without extras, every id falls back to 0 or an empty string instead of staying null.
		if(extras == null){
			movieId = 0;
			imdbId = "";
			tvShowId = "";
			seasonId = "";
		}else{
			movieId = extras.getLong("searchId");
			imdbId = extras.getString("searchImdbId");
			tvShowId = extras.getString("tvShowId");
			seasonId = extras.getString("SeasonId");
		}
		// Get movie for the id
		database = new MovieDao(getActivity().getApplicationContext());
		// The DAO is opened only around each call and closed right after, and saveSelectedCover
		// reopens the same instance the same way.
		database.open();
		movie = database.findById(movieId);
		database.close();

		getActivity().getActionBar().setHomeButtonEnabled(true);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		// movie is null when findById finds no row, so the title is set only when there is one.
		if(movie != null  && movie.getTitle() != null){
			getActivity().getActionBar().setTitle( movie.getTitle());
		}
		// DISPLAY_SHOW_CUSTOM is needed for the progress layout set in onCreateOptionsMenu to
		// appear at all.
		getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v(logTag, "onActivityCreated");

		// retain this fragment
		setRetainInstance(true);
		// setRetainInstance keeps this instance, with coverUrls and movie, across activity
		// recreation.
		FragmentManager fm = getFragmentManager();
		// Headless Fragment holen
		headlessFragment = (HeadlessCoverSelectFragment)fm.findFragmentByTag("HeadlessCoverSelectFragment");
		// The lookup by tag reuses an existing headless fragment, so a recreated activity does not
		// add a second one.
		if(headlessFragment == null){
			headlessFragment = new HeadlessCoverSelectFragment();
			headlessFragment.setTargetFragment(this, 0);
			fm.beginTransaction().add(headlessFragment, "HeadlessCoverSelectFragment").commit();
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// No menu items are inflated; the only effect is to show the progress layout while URLs
		// are pending and remove it once they are present.
		if(coverUrls == null){
			getActivity().getActionBar().setCustomView(R.layout.action_view_progress);    		
		}else{
			getActivity().getActionBar().setCustomView(null);
		}		
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, including home, is consumed without any action.
		return true;
	}

	/**
	 * position indexes coverUrls. For a URL ending in /t/p/w342/abc.jpg, the stored cover URL ends
	 * in /t/p/original/abc.jpg and the file name becomes "/t/p/original/abc.jpg".
	 */
	private void saveSelectedCover(int position, long id){
		String coverUrl = coverUrls[position];

		String oldCover = movie.getCover();
		String oldCoverUrl = movie.getCoverUrl();
		String oldCoverFileName = movie.getCoverFileName();


		// saveCover receives the URL while it still holds "w342", together with the previous cover
		// value, and its result becomes the new cover.
		movie.setCover(CommonUtils.saveCover(coverUrl, oldCover, getActivity()));
		coverUrl = org.apache.commons.lang3.StringUtils.replace(coverUrl, "w342", "original");

		movie.setCoverUrl(coverUrl);
		// substringAfter splits at the first "/t/". If there is none it yields "", and the file
		// name is then just "/t/".
		coverUrl = org.apache.commons.lang3.StringUtils.substringAfter(coverUrl, "/t/");
		movie.setCoverFileName("/t/"+coverUrl);

		database.open();
		// The return code is only logged; the activity finishes whether or not a row changed.
		int returncode = database.update(movieId, movie);
		Log.v(logTag,"Update database - returncode: "+returncode);
		database.close();

		getActivity().finish();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		String[] PROJECTION = { "_id",
				"cover",
				"movie",
				"year",
				"media" };

		// Queries the content provider for five columns with no selection or sort order.
		return new CursorLoader(
				getActivity().getApplicationContext(),
				MoviethekContentProvider.CONTENT_URI, PROJECTION, null, null,
				null);
	}

	@Override
	public void onCoverLoadStarted() {
		Log.v(logTag, "onPreExecute -> bin im Fragment mit UI angekommen");
	}

	@Override
	public void onCoverLoadCancelled() {
		Log.v(logTag, "onCancelled -> bin im Fragment mit UI");
	}

	@Override
	public void onCoversLoaded(String[] coverList) {
		Log.v(logTag, "onPostExecute -> bin im Fragment mit UI angekommen");
		// Relies on rootView having been set in onCreateView.
		GridView gridview = (GridView)rootView.findViewById(R.id.gridview);
		registerForContextMenu(gridview);
		coverUrls = coverList;
		gridview.setAdapter(new CoverGridAdapter(getActivity(), coverList));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				saveSelectedCover(position, id);			
			}
		});
		gridview.setFastScrollEnabled(true);
		// Clears the progress view directly, because onCreateOptionsMenu only re-checks coverUrls
		// when the menu is rebuilt.
		getActivity().getActionBar().setCustomView(null);
	}

}
