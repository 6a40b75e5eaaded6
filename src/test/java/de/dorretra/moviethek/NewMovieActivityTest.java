/*
 * Robolectric tests that drive the manual new-movie form from typed fields, camera and gallery
 * photos and menu items through to stored rows and the next started activity. Each test calls
 * start(), which builds NewMovieActivity and returns the NewMovieFragment placed in
 * android.R.id.content once TestData.settle() has drained queued background work. Camera and
 * gallery results are delivered back through the shadow activity with receiveResult. The resulting
 * rows are read back through TestData.find. The setup marks external storage mounted and declares
 * a camera feature before any activity is built.
 */
package de.dorretra.moviethek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import de.dorretra.moviethek.data.Movie2;
import de.dorretra.moviethek.fragments.MoviethekFragment;
import de.dorretra.moviethek.fragments.NewMovieFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewMovieActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private NewMovieActivity activity;
	private ActivityController<NewMovieActivity> controller;

	@Before
	public void mountStorageWithCamera() {
		// holdTasks must come before the activity is built, so that its AsyncTasks land in the
		// paused executor that settle() later drains on this thread.
		TestData.holdTasks();
		// Robolectric reports external storage as "removed" unless told otherwise.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Declares the camera system feature in the shadow package manager, so the form sees a
		// device with a camera.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
	}

	/**
	 * setup() runs create, start and resume; settle() then runs the queued background work, so the
	 * returned fragment has its view and loaded data in place.
	 */
	private NewMovieFragment start() {
		controller = Robolectric.buildActivity(NewMovieActivity.class).setup();
		activity = controller.get();
		TestData.settle();
		return (NewMovieFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	@Test
	public void theFormStoresARowAndTheListShowsIt() throws Exception {
		SharedPreferences add = context.getSharedPreferences("add_preference", Context.MODE_PRIVATE);
		add.edit().putString("searchTitle", "Heat").commit();
		NewMovieFragment form = start();
		View root = form.getView();
		assertEquals("Heat", ((EditText) root.findViewById(R.id.editTitel)).getText().toString());
		assertEquals("", add.getString("searchTitle", null));

		type(root, R.id.editActor, "Al Pacino");
		type(root, R.id.editYear, "1995");
		type(root, R.id.editRuntime, "95");
		((Spinner) root.findViewById(R.id.mediaSpinner)).setSelection(2);
		((RatingBar) root.findViewById(R.id.ratingBarEdit)).setRating(4);
		// The camera button is reached with a single ACTION_DOWN touch event rather than
		// performClick.
		root.findViewById(R.id.cameraButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent camera = shadowOf(activity).getNextStartedActivity();
		// The camera intent's EXTRA_OUTPUT Uri names the file the form reserved for the cover, and
		// the test writes the JPEG there itself, as a camera app would.
		File cover = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(cover)) {
			// A 400 x 200 landscape picture, so both the scaling and the turn can be read from the
			// stored size.
			Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// RESULT_OK reaches the activity's result handling; settle() lets any queued work on the
		// photo finish before the file is decoded.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		TestData.settle();
		// A landscape photo is stored a quarter of its size and turned upright.
		Bitmap stored = BitmapFactory.decodeFile(cover.getPath());
		// Worked numbers: 400 x 200 shrunk to a quarter per side gives 100 x 50, and turning it
		// gives 50 wide by 100 high.
		assertEquals(50, stored.getWidth());
		assertEquals(100, stored.getHeight());
		assertNotNull(((ImageView) root.findViewById(R.id.image)).getDrawable());

		// The menu item is matched by its title, so a RoboMenuItem titled "Save" stands for the
		// save action without inflating the menu.
		form.onOptionsItemSelected(new RoboMenuItem().setTitle("Save"));
		Intent main = shadowOf(activity).getNextStartedActivity();
		// The intent that saving started opens the list activity, so the saved row is checked as
		// the list shows it.
		MoviethekActivity list = Robolectric.buildActivity(MoviethekActivity.class, main).setup().get();
		TestData.settle();
		ListView rows = ((MoviethekFragment) list.getFragmentManager().findFragmentById(R.id.listFragment)).getListView();
		// Row 0 of the list is a Cursor; its _id column is the key TestData.find uses to load the
		// stored Movie2.
		Cursor row = (Cursor) rows.getItemAtPosition(0);
		Movie2 movie = TestData.find(row.getLong(row.getColumnIndex("_id")));
		// Four stars are stored as rating "8.0", spinner position 2 as "mediaDvd", and the cover
		// as the bare file name, not the full path.
		assertEquals("Heat|Al Pacino|1995|8.0|95|mediaDvd|" + cover.getName(), movie.getTitle() + "|" + movie.getActor() + "|"
				+ movie.getYear() + "|" + movie.getRating() + "|" + movie.getRuntimeInt() + "|" + movie.getMedia() + "|" + movie.getCover());
	}

	/**
	 * The same reserved cover file is used twice: a cancelled camera result must leave it absent,
	 * and a later gallery pick is written to it.
	 */
	@Test
	public void aCancelledPhotoWritesNoCoverAndALargePictureIsScaled() throws Exception {
		NewMovieFragment form = start();
		View root = form.getView();
		root.findViewById(R.id.cameraButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent camera = shadowOf(activity).getNextStartedActivity();
		File cover = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertFalse(cover.exists());

		// The gallery answers with a content Uri whose DATA column names the picked file.
		File picked = new File(context.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			// A 700 x 1050 portrait picture, halved on each side to the 350 x 525 asserted below.
			Bitmap.createBitmap(700, 1050, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
		row.setResults(new Object[][] { { picked.getPath() } });
		// Any query on this content Uri now returns the one-row cursor, so the form resolves the
		// gallery pick to the file path in the DATA column.
		shadowOf(activity.getContentResolver()).setCursor(Uri.parse("content://gallery/7"), row);
		root.findViewById(R.id.galleryButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The gallery result carries only the content Uri as data; no settle() follows, so the
		// scaled copy is checked as soon as receiveResult returns.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/7")));
		// The picked image ends up at the path the cancelled camera call reserved, not at
		// picked.jpg.
		Bitmap stored = BitmapFactory.decodeFile(cover.getPath());
		assertEquals("350x525", stored.getWidth() + "x" + stored.getHeight());
	}

	@Test
	public void theWishlistItemStoresAnUntitledWish() {
		NewMovieFragment form = start();
		// a runtime beyond the int range is stored as 0
		type(form.getView(), R.id.editRuntime, "12345678901");
		// Choosing the wishlist item by its string-resource title stores the form as it stands,
		// here with no title typed.
		form.onOptionsItemSelected(new RoboMenuItem().setTitle(context.getString(R.string.filter_wishlist)));
		// The database starts empty in each test, so the first inserted row has id 1.
		Movie2 movie = TestData.find(1);
		// An empty title is stored as "nicht erfasst", the wishlist flag as "J", and 12345678901,
		// above Integer.MAX_VALUE of 2147483647, as runtime 0.
		assertEquals("nicht erfasst J 0", movie.getTitle() + " " + movie.getWishlist() + " " + movie.getRuntimeInt());
		assertEquals(MoviethekActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void turningTheScreenKeepsTheFormAndItsInput() {
		type(start().getView(), R.id.editTitel, "Heat");
		// recreate() destroys the activity and builds a new one, as turning the screen does.
		controller.recreate();
		TestData.settle();
		// Recreating must not start any other activity; the form stays open.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// controller.get() returns the new activity after recreate, so its fragment is looked up
		// again; the field activity still refers to the old one.
		View root = controller.get().getFragmentManager().findFragmentById(android.R.id.content).getView();
		assertEquals("Heat", ((EditText) root.findViewById(R.id.editTitel)).getText().toString());
	}
}
