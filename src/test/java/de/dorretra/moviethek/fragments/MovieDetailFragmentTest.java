/*
 * Robolectric tests for MovieDetailFragment inside MovieFadingDetailActivity. Each test opens a
 * stored row the way the list does, by writing its id under "movieId" in "movieSP" before the
 * activity is built. The shared controller lets a test recreate, pause and resume the activity.
 * The tests check the shown fields, the backdrop and trailer, and the cover view. They also check
 * the watched date and lending, each set through its menu item and written back to the row. A last
 * test shows that on an extra-large screen a list click fills the detail pane beside the list.
 */
package de.dorretra.moviethek.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.dorretra.moviethek.CoverViewActivity;
import de.dorretra.moviethek.LendActivity;
import de.dorretra.moviethek.MovieFadingDetailActivity;
import de.dorretra.moviethek.MoviethekActivity;
import de.dorretra.moviethek.R;
import de.dorretra.moviethek.TestData;
import de.dorretra.moviethek.data.Movie2;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailFragmentTest {

	/**
	 * Kept from open() so a test can recreate, pause and resume the same activity.
	 */
	private ActivityController<MovieFadingDetailActivity> controller;

	@Before
	public void setUp() {
		TestData.holdTasks();
		stubs.web.StubWebServer.start();
	}

	/** As the list opens a stored row: its id in "movieSP", then MovieFadingDetailActivity. */
	private MovieDetailFragment open(Movie2 movie) {
		long id = TestData.store(movie);
		// commit() writes synchronously, so the id is in the preferences before the activity reads
		// it during setup.
		RuntimeEnvironment.getApplication().getSharedPreferences("movieSP", Context.MODE_PRIVATE).edit().putLong("movieId", id).commit();
		controller = Robolectric.buildActivity(MovieFadingDetailActivity.class).setup();
		TestData.settle();
		return (MovieDetailFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
	}

	private static String text(Fragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	/**
	 * The menu title is taken from the string resource, matching what the fragment compares;
	 * settle() then runs the work the action queued.
	 */
	private static void select(Fragment fragment, int title) {
		RoboMenuItem item = new RoboMenuItem();
		item.setTitle(fragment.getString(title));
		fragment.onOptionsItemSelected(item);
		TestData.settle();
	}

	/**
	 * Waits up to 30 s for Picasso, on its own threads and with a batch delay on
	 * Robolectric's clock, to put in the image from image.tmdb.org; placeholder and error image are plain
	 * BitmapDrawables.
	 */
	private static boolean backdropShown(ImageView view) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		// The drawable is matched by simple class name; placeholder and error images are
		// BitmapDrawables and never match.
		while (!"PicassoDrawable".equals(view.getDrawable().getClass().getSimpleName()) && System.currentTimeMillis() < end) {
			// The sleep lets Picasso's own threads run, and idleFor moves Robolectric's
			// main-looper clock 100 ms so a delayed batch is delivered.
			Thread.sleep(20);
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
		}
		// The check is repeated after the loop, so reaching the 30 s limit returns false.
		return "PicassoDrawable".equals(view.getDrawable().getClass().getSimpleName());
	}

	@Test
	public void aStoredFilmShowsItsFieldsBackdropTrailerAndCover() throws Exception {
		Movie2 film = TestData.movie("Star Harbor");
		film.setImdbId("tt9000102");
		// "mediaBr" is the stored key; the detail view shows it as "Blu-ray".
		film.setMedia("mediaBr");
		film.setCoverUrl("http://image.tmdb.org/t/p/w342/star-harbor.jpg");
		MovieDetailFragment detail = open(film);

		assertEquals("Star Harbor", text(detail, R.id.detailTitle));
		assertEquals("Director: Director", text(detail, R.id.detailDirector));
		assertEquals("Blu-ray", text(detail, R.id.detailMedia));
		assertEquals("100 min", text(detail, R.id.detailRuntime));
		// A watch date of 0 from TestData.movie shows as empty text.
		assertEquals("", text(detail, R.id.detailWatched));
		assertTrue(backdropShown(detail.backdropView));

		// A film with an IMDb id gets a visible trailer button that opens the YouTube watch URL
		// with ACTION_VIEW.
		assertEquals(View.VISIBLE, detail.trailerButton.getVisibility());
		detail.trailerButton.performClick();
		Intent trailer = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, trailer.getAction());
		assertEquals("https://www.youtube.com/watch?v=sHarTrlr03c", trailer.getDataString());

		// Tapping the cover opens CoverViewActivity and hands over the cover URL under "coverUrl"
		// in "coverUrlSP".
		detail.getView().findViewById(R.id.detailCover).performClick();
		assertEquals(CoverViewActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(film.getCoverUrl(), controller.get().getSharedPreferences("coverUrlSP", Context.MODE_PRIVATE).getString("coverUrl", ""));
	}

	@Test
	public void aStoredSeasonShowsItsBackdropWithoutTrailer() throws Exception {
		Movie2 season = TestData.movie("Die Hafenwache");
		// With a TV id and season number set, the row is treated as a season: the backdrop still
		// loads but the trailer button is GONE.
		season.setTvId("70001");
		season.setTvSeasonNr("1");
		MovieDetailFragment detail = open(season);
		assertTrue(backdropShown(detail.backdropView));
		assertEquals(View.GONE, detail.trailerButton.getVisibility());
	}

	/** West of UTC, and with the screen turned while the picker is open. */
	@Test
	public void aWatchedDateIsStoredAndShown() {
		// The default time zone is JVM-wide, so it is saved here and restored in finally to keep
		// other tests unaffected.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			MovieDetailFragment detail = open(TestData.movie("Gamma"));
			select(detail, R.string.detail_watch_date);
			// Recreating while the picker dialog is open must keep the picker, so it is looked up
			// again by the "watchedDatePicker" tag in the new fragment.
			controller.recreate();
			TestData.settle();
			detail = (MovieDetailFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
			WatchedDatePickerFragment2 picker = (WatchedDatePickerFragment2) detail.getFragmentManager().findFragmentByTag("watchedDatePicker");
			// Months are zero-based, so 0 means January; the null view is not used by the handler
			// here.
			picker.onDateSet(null, 2020, 0, 15);

			// Worked numbers: 2020-01-15 00:00 in New York at UTC-5 is 05:00 UTC, 1579046400 s
			// plus 18000 s, which is 1579064400000 ms.
			long newYorkMidnight = 1579064400000L;
			assertEquals(newYorkMidnight, TestData.find(detail.movieId).getWatchDate());
			assertEquals("Watched: Jan 15, 2020", text(detail, R.id.detailWatched));
			// Pausing and resuming reloads the shown date, and it must still read the same.
			controller.pause().resume();
			assertEquals("Watched: Jan 15, 2020", text(detail, R.id.detailWatched));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aLendingIsStoredAndShownInTheDetails() {
		MovieDetailFragment detail = open(TestData.movie("Beta"));
		select(detail, R.string.detail_lend);
		Intent lend = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(LendActivity.class.getName(), lend.getComponent().getClassName());

		// The detail activity is paused as LendActivity comes to the front; resuming it below is
		// what refreshes the lent line.
		controller.pause();
		Activity lendActivity = Robolectric.buildActivity(LendActivity.class, lend).setup().get();
		LendFragment lendFragment = (LendFragment) lendActivity.getFragmentManager().findFragmentById(android.R.id.content);
		lendFragment.lendToEdit.setText("Max");
		// Zero-based month 2 is March, stored below as "2024-3-5 00:00:00" with a one-based month
		// and no zero padding.
		lendFragment.datePicker.updateDate(2024, 2, 5);
		RoboMenuItem save = new RoboMenuItem();
		save.setTitle("Save");
		lendFragment.onOptionsItemSelected(save);
		assertTrue(lendActivity.isFinishing());
		assertEquals("2024-3-5 00:00:00", TestData.find(detail.movieId).getRentDate());

		controller.resume();
		assertEquals("Lent to Max Mar 5, 2024", text(detail, R.id.detailLent));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void onAnExtraLargeScreenAListClickShowsTheDetailsBesideTheList() {
		TestData.store(TestData.movie("Alpha"));
		MoviethekActivity activity = Robolectric.buildActivity(MoviethekActivity.class).setup().get();
		TestData.settle();
		ListView list = ((MoviethekFragment) activity.getFragmentManager().findFragmentById(R.id.listFragment)).getListView();
		// The row's real id is passed, so the click handler can load that row into the detail
		// pane.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
		TestData.settle();

		// The details go into R.id.detailFragment in the same activity, as a DetailFragment,
		// rather than into a new activity.
		Fragment detail = activity.getFragmentManager().findFragmentById(R.id.detailFragment);
		assertTrue(detail instanceof DetailFragment);
		assertEquals("Alpha", text(detail, R.id.detailTitle));
	}
}
