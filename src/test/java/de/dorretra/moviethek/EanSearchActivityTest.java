/*
 * Drives EanSearchActivity against the stub web server with a barcode and a search type, then
 * checks which screen it hands on to. It also checks that SelectedMovieActivity forwards a scanned
 * code. TestData.holdTasks keeps background tasks back and TestData.settle runs them, so each
 * lookup has finished before the assertions read the started intents.
 */
package de.dorretra.moviethek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EanSearchActivityTest {

	@Before
	public void setUp() {
		stubs.web.StubWebServer.start();
		TestData.holdTasks();
	}

	/**
	 * Starts the lookup for one code, lets its task finish and returns the intent the activity
	 * started. Every lookup is expected to finish the activity.
	 */
	private Intent scan(String ean) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EanSearchActivity.class)
				.putExtra("searchEAN", ean).putExtra("searchType", "searchTypeMovie");
		EanSearchActivity activity = Robolectric.buildActivity(EanSearchActivity.class, intent).setup().get();
		TestData.settle();
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void anEanLeadsToTheFilmByOfdbOrToTheResultsByAmazonOrToTheManualForm() {
		// The three codes lead to three outcomes. The first gives an IMDb id that
		// SearchResultsActivity passes straight on to SelectedMovieActivity. The second gives a
		// title that opens SearchResultsActivity and keeps the search type. The third matches
		// nothing and opens NewMovieActivity.
		Intent results = scan("4010232012340");
		assertEquals("tt9000101", results.getStringExtra("searchImdbId"));
		SearchResultsActivity byImdb = Robolectric.buildActivity(SearchResultsActivity.class, results).setup().get();
		Intent selected = shadowOf(byImdb).getNextStartedActivity();
		assertEquals(SelectedMovieActivity.class.getName(), selected.getComponent().getClassName());
		assertEquals("tt9000101", selected.getStringExtra("searchImdbId"));

		Intent byTitle = scan("4042564123456");
		assertEquals(SearchResultsActivity.class.getName(), byTitle.getComponent().getClassName());
		assertEquals("Star Harbor", byTitle.getStringExtra("searchTitle"));
		assertEquals("searchTypeMovie", byTitle.getStringExtra("searchType"));

		assertEquals(NewMovieActivity.class.getName(), scan("4000000000000").getComponent().getClassName());
	}

	@Test
	public void aScanFromTheFilmFormIsHandedOnUnlessTooShort() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedMovieActivity.class).putExtra("searchId", 90001);
		SelectedMovieActivity selected = Robolectric.buildActivity(SelectedMovieActivity.class, intent).setup().get();
		TestData.settle();
		// A seven-digit result shows the no-scanner-result message and starts nothing, while the
		// 13-digit code below starts the EAN lookup with the movie search type.
		selected.onActivityResult(40, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1234567"));
		TestData.settle();
		assertTrue(TestData.shows(selected.getWindow().getDecorView(), selected.getString(R.string.message_error_no_scanner_result)));
		assertEquals(null, shadowOf(selected).getNextStartedActivity());
		selected.onActivityResult(40, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4042564123456"));
		Intent lookup = shadowOf(selected).getNextStartedActivity();
		assertEquals("4042564123456", lookup.getStringExtra("searchEAN"));
		assertEquals("searchTypeMovie", lookup.getStringExtra("searchType"));
	}
}
