/*
 * Runs the import/export screen against three stored films and one cover file on external storage.
 * Export writes a zip of the XML and the covers. The list button writes a numbered text list
 * without the wishlist film, and the forum button writes IMDb links for all three films. Imports
 * go through pick, which answers the file picker with a Uri. The test checks that a broken import
 * keeps the rows, that a good import restores each row field for field together with its cover,
 * and that unusable picks show the no-valid-file message.
 */
package de.dorretra.moviethek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import de.dorretra.common.FileUtilsTest;
import de.dorretra.moviethek.contentprovider.MoviethekContentProvider;
import de.dorretra.moviethek.data.Movie2;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImportExportActivityTest {

	private Activity activity;

	@After
	public void dropCroutons() {
		// Crouton's queue is static: a crouton left in it outlives the looper and blocks later ones
		Crouton.cancelAllCroutons();
	}

	@Test
	public void exportsListsAndRestoresTheCollection() throws Exception {
		TestData.holdTasks();
		Movie2 wish = TestData.movie("Alpha");
		wish.setWishlist("J");
		wish.setImdbId("tt01");
		Movie2 covered = TestData.movie("Beta");
		covered.setImdbId("tt02");
		covered.setCoverFileName("beta.jpg");
		covered.setMedia("mediaBr");
		Movie2 plain = TestData.movie("Gamma");
		plain.setImdbId("tt03");
		plain.setWatchDate(1700000000000L);
		// Rows are read back after storing, so the comparison after the import uses exactly what
		// the database held.
		long[] ids = { TestData.store(wish), TestData.store(covered), TestData.store(plain) };
		Movie2[] before = { TestData.find(ids[0]), TestData.find(ids[1]), TestData.find(ids[2]) };
		File dir = new File(Environment.getExternalStorageDirectory(), "Moviethek");
		File cover = new File(dir, "covers/beta.jpg");
		cover.getParentFile().mkdirs();
		// Three bytes are enough, because only the file's presence in the zip and after the import
		// is checked.
		Files.write(cover.toPath(), new byte[] { 1, 2, 3 });
		MoviethekActivity list = Robolectric.buildActivity(MoviethekActivity.class).setup().get();
		TestData.settle();
		RoboMenuItem item = new RoboMenuItem();
		item.setTitle("Import/Export Data");
		list.getFragmentManager().findFragmentById(R.id.listFragment).onOptionsItemSelected(item);
		activity = Robolectric.buildActivity(ImportExportActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();

		click(R.id.export_button);
		// The XML stays in the covers folder next to beta.jpg, and the zip holds those two names
		// without any folder.
		assertTrue(new File(dir, "covers/moviethekexport.xml").isFile());
		File zip = new File(dir, "moviethek_export.zip");
		List<String> entries = new ArrayList<>();
		try (ZipFile file = new ZipFile(zip)) {
			file.stream().forEach(e -> entries.add(e.getName()));
		}
		Collections.sort(entries);
		assertEquals("[beta.jpg, moviethekexport.xml]", entries.toString());

		click(R.id.list_export_button);
		// Only the two films off the wishlist are listed, each with its medium label.
		assertEquals("1) - Beta   (Blu-ray)\n2) - Gamma   (DVD)\n", read(new File(dir, "movielist.txt")));
		click(R.id.forum_export_button);
		assertEquals("1 - [url=http://www.imdb.de/title/tt01/]Alpha[/url]\n"
				+ "2 - [url=http://www.imdb.de/title/tt02/]Beta[/url]\n"
				+ "3 - [url=http://www.imdb.de/title/tt03/]Gamma[/url]\n", read(new File(dir, "movieforum.txt")));

		// A hand-made export whose two movie entries share id 7 makes the import fail.
		File twice = new File(dir, "twice.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(twice))) {
			out.putNextEntry(new ZipEntry("moviethekexport.xml"));
			out.write("<moviethek><movie id=\"7\" movie_name=\"X\"/><movie id=\"7\" movie_name=\"Y\"/></moviethek>"
					.getBytes("UTF-8"));
		}
		pick(Uri.fromFile(twice));
		assertTrue(shows(R.string.message_import_failed));
		// After the failure the progress dialog must be closed, and all three rows must still be
		// there.
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
		Cursor rows = activity.getContentResolver().query(MoviethekContentProvider.CONTENT_URI, null, null, null, null);
		assertEquals(3, rows.getCount());
		rows.close();

		// Emptying the table and deleting the cover shows that the import alone brings both back.
		activity.getContentResolver().delete(MoviethekContentProvider.CONTENT_URI, null, null);
		cover.delete();
		pick(Uri.fromFile(zip)); // a failed import before must not block this one
		for (int i = 0; i < 3; i++) {
			assertTrue(EqualsBuilder.reflectionEquals(before[i], TestData.find(ids[i])));
		}
		assertTrue(cover.isFile());

		pick(Uri.fromFile(new File(dir, "movielist.txt")));
		assertTrue(shows(R.string.message_import_failed_no_valid_file));
		Robolectric.setupContentProvider(FileUtilsTest.Picker.class, "picker");
		pick(Uri.parse("content://picker/doc")); // an item without a file path
		assertTrue(shows(R.string.message_import_failed_no_valid_file));
	}

	private void click(int button) {
		activity.findViewById(button).performClick();
		TestData.settle();
	}

	/** The import button, its warning's Start, then the picker's answer to request 1. */
	private void pick(Uri file) {
		// Croutons and started intents from earlier steps are cleared, so shows and
		// getNextStartedActivityForResult only see this import.
		Crouton.cancelAllCroutons();
		shadowOf(activity).clearNextStartedActivities();
		click(R.id.import_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestData.settle();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(file));
		TestData.settle();
	}

	/**
	 * True when the activity's view tree shows the text of the given string resource.
	 */
	private boolean shows(int message) {
		return TestData.shows(activity.getWindow().getDecorView(), activity.getString(message));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
