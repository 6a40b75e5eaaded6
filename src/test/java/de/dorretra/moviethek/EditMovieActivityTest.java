/*
 * Opens EditMovieActivity for a stored film, edits its MovieEditFragment form, saves, and then
 * checks the database row and the cover file. The camera, gallery and rotate buttons are driven by
 * touch events and fake activity results, and the decoded picture sizes show how the editor scales
 * and turns the cover. The cover search tests open CoverSelectActivity from the editor's cover
 * image and pick from grids fed by the stub web server. Setup mounts external storage, where the
 * cover file is written, and reports a camera feature.
 */
package de.dorretra.moviethek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.Spinner;

import de.dorretra.moviethek.data.Movie2;
import de.dorretra.moviethek.fragments.MovieEditFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EditMovieActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by edit: the activity under test, the row id of the film, and the editor's root view
	 * used to find widgets.
	 */
	private Activity activity;
	private long id;
	private View form;

	@Before
	public void mountStorageWithCamera() {
		TestData.holdTasks();
		stubs.web.StubWebServer.start();
		// Robolectric reports external storage as "removed" unless told otherwise.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
	}

	/** As MoviethekFragment.editMovie opens the editor. */
	private MovieEditFragment edit(long movieId) {
		id = movieId;
		// The id goes into movieSP before launch, so the editor starts from the same stored state
		// as an open from the list.
		context.getSharedPreferences("movieSP", Context.MODE_PRIVATE).edit().putLong("movieId", id).commit();
		activity = Robolectric.buildActivity(EditMovieActivity.class,
				new Intent(context, EditMovieActivity.class).putExtra("movieId", id)).setup().get();
		TestData.settle();
		MovieEditFragment editor = (MovieEditFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
		form = editor.getView();
		return editor;
	}

	/** Touches a button and gives back the intent it started. */
	private Intent touch(int id) {
		// Only an ACTION_DOWN at 0,0 is sent, and the test relies on each button acting on it.
		form.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Writes a blank JPEG of the given size, so the dimensions decoded after the editor rewrites
	 * the file can be compared with it.
	 */
	private static File image(File file, int width, int height) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/**
	 * Decodes the file and returns width x height, for example "50x100".
	 */
	private static String size(File file) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	@Test
	public void savingChangesTheRowAndTheCoverButtonsWriteTheCover() throws Exception {
		MovieEditFragment editor = edit(TestData.store(TestData.movie("Heat")));
		((EditText) form.findViewById(R.id.editTitel)).setText("Heat 2");
		((EditText) form.findViewById(R.id.editRuntime)).setText("95");
		((Spinner) form.findViewById(R.id.mediaSpinner)).setSelection(13);
		((RatingBar) form.findViewById(R.id.ratingBarEdit)).setRating(4.5f);

		Intent camera = touch(R.id.cameraButton);
		// The camera intent names the cover file in EXTRA_OUTPUT. A 400x200 picture written there
		// comes back as 50x100 after RESULT_OK: the two sides swap, and each is a quarter of the
		// swapped 200x400.
		File cover = image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 200);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("50x100", size(cover));

		// The gallery answers with a content Uri whose DATA column names the picked file.
		Uri picked = Uri.parse("content://gallery/7");
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
		row.setResults(new Object[][] { { image(new File(context.getCacheDir(), "picked.jpg"), 700, 1050).getPath() } });
		shadowOf(activity.getContentResolver()).setCursor(picked, row);
		// The gallery result is written to the same cover file the camera used, which is why
		// size(cover) is checked again.
		shadowOf(activity).receiveResult(touch(R.id.galleryButton), Activity.RESULT_OK, new Intent().setData(picked));
		// a large picture is stored at half its size
		assertEquals("350x525", size(cover));
		touch(R.id.rotateButton);
		assertEquals("525x350", size(cover));
		// a cancelled photo leaves the cover as it is
		shadowOf(activity).receiveResult(touch(R.id.cameraButton), Activity.RESULT_CANCELED, null);
		assertEquals("525x350", size(cover));

		// Save is matched by the menu item's title. Expected values: the runtime 95 both as text
		// and as int, spinner position 13 saved as mediaVhs, the 4.5 star rating stored as 9.0,
		// and both the cover and the cover file name holding the camera file.
		editor.onOptionsItemSelected(new RoboMenuItem().setTitle("Save"));
		Movie2 movie = TestData.find(id);
		assertEquals("Heat 2|95|95|mediaVhs|9.0|" + cover.getName() + "|" + cover.getPath(), movie.getTitle() + "|" + movie.getRuntime() + "|"
				+ movie.getRuntimeInt() + "|" + movie.getMedia() + "|" + movie.getRating() + "|" + movie.getCover() + "|" + movie.getCoverFileName());
		assertTrue(cover.getPath().endsWith("/Moviethek/covers/" + cover.getName()));
	}

	/**
	 * Kept so the cover search tests can go back to the editor after CoverSelectActivity.
	 */
	private MovieEditFragment editor;

	/** Opens the cover search from the editor's cover and waits for the grid. */
	private GridView coverSearch(Movie2 movie) {
		editor = edit(TestData.store(movie));
		// Touching the cover image gives the intent that starts the cover search. From here on,
		// the activity field holds CoverSelectActivity.
		activity = Robolectric.buildActivity(CoverSelectActivity.class, touch(R.id.image)).setup().get();
		TestData.settle();
		return (GridView) activity.findViewById(R.id.gridview);
	}

	@Test
	public void theCoverSearchStoresThePickedPoster() {
		Movie2 film = TestData.movie("Star Voyage");
		film.setImdbId("tt9000101");
		// For this IMDb id the stub server offers three posters. Clicking position 1 stores the
		// second poster's full URL as the cover URL and its path as the cover file name.
		GridView grid = coverSearch(film);
		assertEquals(3, grid.getCount());
		grid.performItemClick(null, 1, 1);
		Movie2 movie = TestData.find(id);
		assertEquals("http://image.tmdb.org/t/p/original/star-voyage-poster-2.jpg", movie.getCoverUrl());
		assertEquals("/t/p/original/star-voyage-poster-2.jpg", movie.getCoverFileName());
		// the film had no cover file: the picked poster gets one
		assertTrue(movie.getCover().endsWith(".jpg"));

		// back in the editor, Save keeps the picked cover; a runtime beyond the int range is stored as 0
		editor.onActivityResult(30, Activity.RESULT_CANCELED, null);
		((EditText) form.findViewById(R.id.editRuntime)).setText("12345678901");
		// 12345678901 is larger than Integer.MAX_VALUE (2147483647). Both the text runtime and the
		// int runtime come back as 0, while the cover fields keep what the search set.
		editor.onOptionsItemSelected(new RoboMenuItem().setTitle("Save"));
		Movie2 saved = TestData.find(id);
		assertEquals(movie.getCover() + "|" + movie.getCoverFileName() + "|0|0",
				saved.getCover() + "|" + saved.getCoverFileName() + "|" + saved.getRuntime() + "|" + saved.getRuntimeInt());
	}

	@Test
	public void aSeasonGetsTheSeasonPosters() {
		Movie2 season = TestData.movie("Die Hafenwache");
		// A TV id together with season 2 makes the search return that season's posters: two of
		// them, the first a w342 image.
		season.setTvId("70001");
		season.setTvSeasonNr("2");
		GridView grid = coverSearch(season);
		assertEquals(2, grid.getCount());
		// one search, not a second from onResume
		assertEquals(1, ShadowLog.getLogsForTag("HeadlessCoverSelectFragment").stream().filter(log -> "onPreExecute".equals(log.msg)).count());
		assertEquals("http://image.tmdb.org/t/p/w342/hafenwache-s2-poster-1.jpg", grid.getItemAtPosition(0));
	}
}
