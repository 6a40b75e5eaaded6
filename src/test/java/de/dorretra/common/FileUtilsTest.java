/*
 * Checks that FileUtils.getPath resolves a content Uri by querying its provider and returning the
 * value of the _data column, or null when the cursor has no such column. The nested Picker
 * provider is registered under the authority "picker" and answers every query with one row.
 * ImportExportActivityTest reuses it for an import whose item has no file path.
 */
package de.dorretra.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	/** A picker's provider: "/zip" answers with a _data column, "/doc" (like FileProvider) without one. */
	public static class Picker extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the path /zip gets a _data column. Any other path, such as /doc, gets
			// _display_name holding the same string, so the null result shows that the column name
			// alone decides.
			MatrixCursor cursor = new MatrixCursor(new String[] { "/zip".equals(uri.getPath()) ? "_data" : "_display_name" });
			cursor.addRow(new Object[] { "/sdcard/Moviethek/moviethek_export.zip" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aContentUriGivesItsDataColumnElseNull() {
		Robolectric.setupContentProvider(Picker.class, "picker");
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("/sdcard/Moviethek/moviethek_export.zip", FileUtils.getPath(context, Uri.parse("content://picker/zip")));
		assertNull(FileUtils.getPath(context, Uri.parse("content://picker/doc")));
	}
}
