/*
 * Checks that the settings screen, opened from the film list's menu, offers each expected
 * preference, and that changed sort, search and media preferences reorder and filter the list and
 * preset the new-film form. Three films are stored before MoviethekActivity is built. Its
 * background loads wait in TestData's queue and are run by settle() before each check of the list.
 */
package de.dorretra.moviethek.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;

import de.dorretra.moviethek.MoviethekActivity;
import de.dorretra.moviethek.NewMovieActivity;
import de.dorretra.moviethek.R;
import de.dorretra.moviethek.TestData;
import de.dorretra.moviethek.data.Movie2;
import de.dorretra.moviethek.fragments.MoviethekFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class EditPreferencesActivityTest {

	/**
	 * Each preference the settings screen must hold; the key doubles as the assertion message, so
	 * a failure names the missing one.
	 */
	private static final String[] KEYS = { "dark_theme", "compact_list_view_preference",
			"compact_grid_view_preference", "classic_grid_view_preference", "sortPreferences", "extended_search",
			"default_language_english", "enable_shake_for_random_movie", "shakeSensitivityHigh",
			"mediaPreferences", "add_preference", "cover_preference", "export_preference" };

	/**
	 * Only rating, genre and extra info differ between the films, so that sort and extended search
	 * have fields to tell them apart.
	 */
	private static void store(String title, float rating, String genre, String extraInfo) {
		Movie2 movie = TestData.movie(title);
		movie.setRatingReal(rating);
		movie.setGenre(genre);
		movie.setExtraInfo(extraInfo);
		TestData.store(movie);
	}

	/**
	 * Joins the "movie" column of each row's cursor with commas, in list order; an empty list
	 * gives "".
	 */
	private static String titles(ListView list) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			Cursor row = (Cursor) list.getItemAtPosition(i);
			titles.append(titles.length() > 0 ? "," : "").append(row.getString(row.getColumnIndex("movie")));
		}
		return titles.toString();
	}

	@Test
	public void settingsChangeSortSearchAndMedia() {
		// Must come before the activity is built, or its first load would run outside the queue
		// that settle() drains.
		TestData.holdTasks();
		store("Alpha", 5f, "Drama", "");
		store("Beta", 9f, "Western", "");
		store("Gamma", 7f, "Drama", "Steelbook");
		ActivityController<MoviethekActivity> controller = Robolectric.buildActivity(MoviethekActivity.class).setup();
		MoviethekActivity activity = controller.get();
		MoviethekFragment fragment = (MoviethekFragment) activity.getFragmentManager().findFragmentById(R.id.listFragment);
		ListView list = fragment.getListView();
		TestData.settle();
		assertEquals("Gamma,Beta,Alpha", titles(list));

		RoboMenuItem settings = new RoboMenuItem();
		settings.setTitle(activity.getString(R.string.settings));
		// Only the title is set on the menu item.
		fragment.onOptionsItemSelected(settings);
		// Robolectric records the started intent but does not launch it, so the settings activity
		// is built from that intent by hand.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditPreferencesActivity.class.getName(), intent.getComponent().getClassName());
		EditPreferencesActivity screen = Robolectric.buildActivity(EditPreferencesActivity.class, intent).setup().get();
		for (String key : KEYS) {
			assertNotNull(key, screen.getPreferenceScreen().findPreference(key));
		}
		ListPreference sort = (ListPreference) screen.getPreferenceScreen().findPreference("sortPreferences");
		ListPreference media = (ListPreference) screen.getPreferenceScreen().findPreference("mediaPreferences");
		assertTrue(sort.findIndexOfValue("sort_rating") >= 0);
		assertTrue(media.findIndexOfValue("mediaVhs") >= 0);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		prefs.edit().putString("sortPreferences", "sort_rating").putBoolean("extended_search", true)
				.putString("mediaPreferences", "mediaVhs").commit();
		// Pausing and resuming makes the activity act on the committed preferences, which the next
		// assertions rely on.
		controller.pause().resume();
		TestData.settle();
		// Sorted by rating: Beta 9, Gamma 7, Alpha 5.
		assertEquals("Beta,Gamma,Alpha", titles(list));

		// No title holds "western" or "steel", so these matches come from Beta's genre and Gamma's
		// extra info "Steelbook" through extended search.
		fragment.onQueryTextChange("western");
		TestData.settle();
		assertEquals("Beta", titles(list));
		fragment.onQueryTextChange("steel");
		TestData.settle();
		assertEquals("Gamma", titles(list));

		NewMovieActivity form = Robolectric.buildActivity(NewMovieActivity.class).setup().get();
		// The form's media spinner is expected at position 13 once "mediaVhs" is the stored media
		// preference.
		assertEquals(13, ((Spinner) form.findViewById(R.id.mediaSpinner)).getSelectedItemPosition());
	}
}
