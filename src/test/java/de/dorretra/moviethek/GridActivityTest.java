/*
 * Opens GridActivity the way the list screen's Grid menu item does. It then checks the grid's
 * sorting, filters, title search, subtitle count and the screens it starts. Three films are stored
 * first: Alpha on the wishlist, Beta rated 9, and Gamma on Blu-ray rated 5. TestData.holdTasks and
 * settle make each query finish before titles() reads the grid.
 */
package de.dorretra.moviethek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.GridView;

import de.dorretra.moviethek.data.Movie2;
import de.dorretra.moviethek.fragments.GridFragment;
import de.dorretra.moviethek.fragments.MoviethekFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GridActivityTest {

	private GridActivity activity;
	private GridFragment fragment;

	@Before
	public void openTheGridFromTheList() {
		TestData.holdTasks();
		Movie2 wish = TestData.movie("Alpha");
		wish.setWishlist("J");
		Movie2 dvd = TestData.movie("Beta");
		dvd.setRatingReal(9f);
		Movie2 bluray = TestData.movie("Gamma");
		bluray.setMedia("mediaBr");
		bluray.setRatingReal(5f);
		TestData.store(wish);
		TestData.store(dvd);
		TestData.store(bluray);
		ActivityController<MoviethekActivity> listScreen = Robolectric.buildActivity(MoviethekActivity.class).setup();
		MoviethekActivity list = listScreen.get();
		MoviethekFragment listFragment = (MoviethekFragment) list.getFragmentManager().findFragmentById(R.id.listFragment);
		// The list fragment answers the Grid item by starting GridActivity, and the intent it
		// started is used to build the grid screen.
		listFragment.onOptionsItemSelected(item("Grid"));
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(GridActivity.class.getName(), intent.getComponent().getClassName());
		listScreen.pause(); // the grid covers the list
		activity = Robolectric.buildActivity(GridActivity.class, intent).setup().get();
		fragment = (GridFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
		TestData.settle();
	}

	private RoboMenuItem item(String title) {
		RoboMenuItem item = new RoboMenuItem();
		item.setTitle(title);
		return item;
	}

	/**
	 * Chooses a menu entry by its title, waits for the reload, and returns the activity it
	 * started, or null.
	 */
	private Intent select(String title) {
		fragment.onOptionsItemSelected(item(title));
		TestData.settle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Reads the movie column of each cursor row in the grid adapter and joins the titles with
	 * commas, for example "Beta,Gamma".
	 */
	private String titles() {
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < grid.getCount(); i++) {
			Cursor row = (Cursor) grid.getItemAtPosition(i);
			titles.append(titles.length() > 0 ? "," : "").append(row.getString(row.getColumnIndex("movie")));
		}
		return titles.toString();
	}

	@Test
	public void theGridShowsSortsFiltersAndOpensTheOtherScreens() throws InterruptedException {
		assertEquals(2, titles().split(",").length); // the wishlist stays out before any filter is stored
		assertEquals("2 Movies", activity.getActionBar().getSubtitle());

		// Sorting by rating puts Beta (9) before Gamma (5). The no-filter entry still leaves the
		// wishlist film out, so the subtitle stays at 2.
		select(activity.getString(R.string.sort_rating));
		select(activity.getString(R.string.filter_nofilter));
		assertEquals("Beta,Gamma", titles());
		assertEquals("2 Movies", activity.getActionBar().getSubtitle());
		select(activity.getString(R.string.filter_dvd));
		assertEquals("Beta", titles());

		select(activity.getString(R.string.filter_wishlist));
		assertEquals("Alpha", titles());
		select(activity.getString(R.string.filter_close_wishlist));
		assertEquals("Beta,Gamma", titles());
		fragment.onQueryTextChange("alph"); // a title on the wishlist
		TestData.settle();
		assertEquals("", titles());
		fragment.onQueryTextChange("");
		TestData.settle();
		assertEquals("Beta,Gamma", titles());

		assertEquals(MoviethekActivity.class.getName(), select("List").getComponent().getClassName());

		// Clicking the first cell starts MovieFadingDetailActivity, with that cell's row id as
		// searchId.
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		long betaId = grid.getItemIdAtPosition(0);
		grid.performItemClick(null, 0, betaId);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(MovieFadingDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(betaId, detail.getLongExtra("searchId", 0));

		// The title search shows dialog 10 instead of starting an activity.
		select("Search by Title");
		assertEquals(Integer.valueOf(10), shadowOf(activity).getLastShownDialogId());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		select(activity.getString(R.string.filter_vhs)); // no film: a shake opens nothing
		Thread.sleep(800);
		// The same z value of 30 opens a film in MoviethekActivityTest, so the null here comes
		// from the empty VHS filter.
		shadowOf(activity.getSystemService(SensorManager.class)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 0, 0, 30f }).build());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
