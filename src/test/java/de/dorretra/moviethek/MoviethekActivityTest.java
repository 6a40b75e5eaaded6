/*
 * Checks the list screen with three stored films. Alpha is on the wishlist, on Blu-ray, Action.
 * Beta is lent out, Comedy, 80 minutes, with a director. Gamma is watched, on Blu-ray, 150
 * minutes. The tests drive MoviethekFragment's menu and context items by title, the search dialog,
 * and accelerometer events through Robolectric shadows, reading the list's cursor rows to see what
 * each filter, sort and query leaves. TestData.holdTasks keeps background loads back until settle
 * runs them.
 */
package de.dorretra.moviethek;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ListView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;

import de.dorretra.moviethek.data.Movie2;
import de.dorretra.moviethek.fragments.MoviethekFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MoviethekActivityTest {

	private MoviethekActivity activity;
	private MoviethekFragment fragment;
	private ListView list;

	@Before
	public void startWithThreeMovies() {
		TestData.holdTasks();
		Movie2 wish = TestData.movie("Alpha");
		wish.setWishlist("J");
		wish.setMedia("mediaBr");
		wish.setGenre("Action");
		Movie2 lent = TestData.movie("Beta");
		lent.setRentName("Max");
		lent.setRentDate("2026-01-02 10:00:00");
		lent.setGenre("Comedy");
		lent.setDirector("Zora");
		lent.setRuntimeInt(80);
		Movie2 watched = TestData.movie("Gamma");
		watched.setWatchDate(1700000000000L);
		watched.setMedia("mediaBr");
		watched.setRuntimeInt(150);
		TestData.store(wish);
		TestData.store(lent);
		TestData.store(watched);
		activity = Robolectric.buildActivity(MoviethekActivity.class).setup().get();
		fragment = (MoviethekFragment) activity.getFragmentManager().findFragmentById(R.id.listFragment);
		list = fragment.getListView();
		TestData.settle();
	}

	/**
	 * Chooses a menu entry by the text of its string resource and waits for the reload.
	 */
	private void select(int title) {
		RoboMenuItem item = new RoboMenuItem();
		item.setTitle(activity.getString(title));
		fragment.onOptionsItemSelected(item);
		TestData.settle();
	}

	private String titles() {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			android.database.Cursor row = (android.database.Cursor) list.getItemAtPosition(i);
			titles.append(titles.length() > 0 ? "," : "").append(row.getString(row.getColumnIndex("movie")));
		}
		return titles.toString();
	}

	@Test
	public void theListShowsFiltersSortsSearchesAndDeletes() {
		assertEquals(2, list.getCount()); // the wishlist stays out before any filter is stored
		assertEquals("2 Movies", activity.getActionBar().getSubtitle());

		select(R.string.filter_nofilter);
		assertEquals("2 Movies", activity.getActionBar().getSubtitle());
		// Ascending puts Beta before Gamma. Runtime descending then puts Gamma (150) before Beta
		// (80).
		select(R.string.sort_asc);
		assertEquals("Beta,Gamma", titles());
		select(R.string.sort_runtime_des);
		assertEquals("Gamma,Beta", titles());

		// Each filter replaces the previous one. Blu-ray leaves Gamma because Alpha is on the
		// wishlist, Comedy and lent leave Beta, and watched leaves Gamma.
		select(R.string.filter_bluray);
		assertEquals("Gamma", titles());
		select(R.string.filter_comedy);
		assertEquals("Beta", titles());
		select(R.string.filter_watched);
		assertEquals("Gamma", titles());
		select(R.string.filter_lend);
		assertEquals("Beta", titles());

		select(R.string.filter_wishlist);
		assertEquals("Alpha", titles());
		// Closing the wishlist goes back to the runtime sort chosen earlier, so Gamma comes before
		// Beta.
		select(R.string.filter_close_wishlist);
		assertEquals("Gamma,Beta", titles());

		fragment.onQueryTextChange("alph"); // a title on the wishlist
		TestData.settle();
		assertEquals("", titles());
		fragment.onQueryTextChange("");
		TestData.settle();
		assertEquals("Gamma,Beta", titles());
		// The query matches the director as well as the title: "zor" finds Beta, and the subtitle
		// counts 1.
		fragment.onQueryTextChange("zor");
		TestData.settle();
		assertEquals("Beta", titles());
		assertEquals("1 Movies", activity.getActionBar().getSubtitle());

		final long betaId = list.getItemIdAtPosition(0);
		// The item carries an AdapterContextMenuInfo for position 0 with Beta's id, as a long
		// press on that row would.
		RoboMenuItem delete = new RoboMenuItem() {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(list, 0, betaId);
			}
		};
		delete.setTitle(activity.getString(R.string.delete));
		fragment.onContextItemSelected(delete);
		TestData.settle();
		assertEquals(null, TestData.find(betaId));

		RoboMenuItem info = new RoboMenuItem();
		info.setTitle("Info");
		fragment.onOptionsItemSelected(info);
		// Info shows dialog 20 instead of starting an activity.
		assertEquals(Integer.valueOf(20), shadowOf(activity).getLastShownDialogId());
	}

	@Test
	public void theSearchDialogStartsATitleSearchOrAScan() {
		// Dialog 10 has a title field, a TV radio button and a scan button. The type chosen there
		// goes with both the title search and the scan lookup.
		activity.showDialog(10);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.searchTitle)).setText("Star");
		((RadioButton) dialog.findViewById(R.id.radioTv)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestData.settle();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchResultsActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("Star", search.getStringExtra("searchTitle"));
		assertEquals("searchTypeTv", search.getStringExtra("searchType"));

		activity.showDialog(10);
		ShadowDialog.getLatestDialog().findViewById(R.id.scanButton).performClick();
		Intent scanner = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZBarScannerActivity.class.getName(), scanner.getComponent().getClassName());
		// The scan result is handed on to EanSearchActivity with the TV type that was set in the
		// dialog earlier.
		shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4010232012340"));
		Intent lookup = shadowOf(activity).getNextStartedActivity();
		assertEquals(EanSearchActivity.class.getName(), lookup.getComponent().getClassName());
		assertEquals("4010232012340", lookup.getStringExtra("searchEAN"));
		assertEquals("searchTypeTv", lookup.getStringExtra("searchType"));
	}

	/**
	 * Sends one accelerometer event with only z set to the given value.
	 */
	private void shake(float z) {
		shadowOf(activity.getSystemService(SensorManager.class)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 0, 0, z }).build());
	}

	@Test
	public void aShakeOpensARandomMovie() throws InterruptedException {
		// After an 800 ms wait, z = 12 opens nothing. z = 30 opens a film, stores its id in
		// movieSP and passes the same id as searchId.
		Thread.sleep(800);
		shake(12f);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		shake(30f);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(MovieFadingDetailActivity.class.getName(), detail.getComponent().getClassName());
		long id = detail.getLongExtra("searchId", 0);
		assertEquals(id, activity.getSharedPreferences("movieSP", Context.MODE_PRIVATE).getLong("movieId", -1));
		// The pick is random, so the test checks only that the id lies within the range of the
		// three stored ids.
		assertEquals(true, id >= 1 && id <= 3);

		select(R.string.filter_vhs); // no film: a shake opens nothing
		Thread.sleep(800);
		shake(30f);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
