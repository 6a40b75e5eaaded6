/*
 * Robolectric tests for the TV path: a show search lists show names, SeasonSelectActivity lists
 * the show's seasons, and SelectedTVShowSeasonActivity fills in one season to be added. open()
 * builds an activity from an intent and settles its queued work. choose() clicks a list row and
 * returns the intent it started, which feeds the next open(). Adding a season stores one row under
 * the show id and season number, and opening the same season again shows the double-import
 * warning. Unknown ids either open the manual form or leave the season form empty.
 */
package de.dorretra.moviethek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;

import de.dorretra.moviethek.data.MovieDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class TvSearchTest {

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		TestData.settle();
		return activity;
	}

	/**
	 * performItemClick with a null view only triggers the list's listener; the started intent it
	 * returns is what chains one screen to the next.
	 */
	private static Intent choose(ListActivity activity, int position) {
		activity.getListView().performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aShowIsFoundAndOneOfItsSeasonsAdded() {
		// Only this test starts the web server; it holds tasks right after, before any activity
		// exists.
		stubs.web.StubWebServer.start();
		TestData.holdTasks();
		SearchResultsActivity results = open(SearchResultsActivity.class, new Intent()
				.putExtra("searchTitle", "hafenwache").putExtra("searchType", "searchTypeTv"));
		assertEquals(1, results.getListAdapter().getCount());
		assertEquals("Die Hafenwache", results.getListAdapter().getItem(0));

		// season 0 (specials) is left out
		SeasonSelectActivity seasons = open(SeasonSelectActivity.class, choose(results, 0));
		// Three seasons remain once season 0 is dropped, so position 1 is "Season 2".
		assertEquals(3, seasons.getListAdapter().getCount());
		assertEquals("Season 2", seasons.getListAdapter().getItem(1));

		// The intent is kept so that the same season can be opened a second time after adding.
		Intent seasonIntent = choose(seasons, 1);
		SelectedTVShowSeasonActivity season = open(SelectedTVShowSeasonActivity.class, seasonIntent);
		assertEquals("Die Hafenwache - Staffel 2", season.titleEdit.getText().toString());
		assertTrue(season.plotEdit.getText().toString().startsWith("Episode : 1 - "));
		assertEquals("Series, Krimi, Drama", season.genreEdit.getText().toString());
		assertEquals("45", season.runtimeEdit.getText().toString());
		assertEquals("tt9100201", season.imdbEdit.getText().toString());
		String warning = season.getString(R.string.movie_double_import);
		// Before anything is stored, the double-import warning must not appear in the window.
		assertFalse(TestData.shows(season.getWindow().getDecorView(), warning));

		RoboMenuItem add = new RoboMenuItem();
		add.setTitle("Add");
		season.onOptionsItemSelected(add);
		MovieDao dao = new MovieDao(season);
		dao.open();
		// The row is counted by show id "70001" and season number "2", both passed as strings.
		assertEquals(1, dao.countByTvEpisode("70001", "2"));
		dao.close();

		// Reopening the same season now finds the stored row and shows the warning.
		SelectedTVShowSeasonActivity again = open(SelectedTVShowSeasonActivity.class, seasonIntent);
		assertTrue(TestData.shows(again.getWindow().getDecorView(), warning));
	}

	/**
	 * The web server is not started here, and the unknown ids below must still end without a
	 * filled form or a stuck dialog.
	 */
	@Test
	public void anUnknownShowOpensTheManualFormAndAnUnknownSeasonLeavesTheFormEmpty() {
		TestData.holdTasks();
		// Show id 79999 has no entry, so the season list sends the user on to the manual form.
		SeasonSelectActivity seasons = open(SeasonSelectActivity.class, new Intent().putExtra("searchId", 79999));
		assertEquals(NewMovieActivity.class.getName(), shadowOf(seasons).getNextStartedActivity().getComponent().getClassName());

		SelectedTVShowSeasonActivity season = open(SelectedTVShowSeasonActivity.class, new Intent()
				.putExtra("tvShowId", 70001).putExtra("SeasonId", 9));
		assertFalse(season.progressDialog.isShowing());
		assertEquals("", season.titleEdit.getText().toString());
	}
}
