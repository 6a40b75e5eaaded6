package de.dorretra.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class FileUtils {

	/**
	 * The file path behind a file: Uri, or behind a content: Uri whose provider has a _data
	 * column; null otherwise.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
				}
			} catch (RuntimeException e) {
				// the provider has no _data column
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}
}
