/*
 * Robolectric tests for MoviethekContentProvider, reached only through the application's
 * ContentResolver as another app would reach it. Rows are inserted with every column set, and
 * their ids are read from the Uri that insert returns. The tests cover query, update and delete,
 * both by item Uri and by selection, and the case where an item Uri and a selection are given
 * together. They also check that unknown columns and paths are refused with
 * IllegalArgumentException.
 */
package de.dorretra.moviethek.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import de.dorretra.moviethek.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoviethekContentProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final Uri movies = MoviethekContentProvider.CONTENT_URI;

	/**
	 * The id is the last path segment of the Uri that insert returns, e.g. ".../5" gives 5.
	 */
	private long insert(String title) {
		return Long.parseLong(insertUri(title).getLastPathSegment());
	}

	private Uri insertUri(String title) {
		ContentValues values = new ContentValues();
		values.put("movie", title);
		// Every text column gets an empty string, so the row has a value for each column and only
		// the title differs between rows.
		for (String column : new String[] { "director", "actor", "year", "cover", "rating", "plot", "genre", "runtime",
				"imdbid", "in3D", "media", "coverurl", "coverfilename", "rentname", "rentdate", "extrainfo",
				"wishlist", "tvid", "tvSeasonNr" }) {
			values.put(column, "");
		}
		// The numeric columns get numbers: runtime 90, rating 5 and watch date 0.
		values.put("runtimeInteger", 90);
		values.put("ratingReal", 5f);
		values.put("watchDate", 0);
		return resolver.insert(movies, values);
	}

	/**
	 * Only _id and movie are projected; try-with-resources closes the cursor once it has been
	 * counted.
	 */
	private int count(Uri uri, String selection) {
		try (Cursor cursor = resolver.query(uri, new String[] { "_id", "movie" }, selection, null, null)) {
			return cursor.getCount();
		}
	}

	@Test
	public void otherAppsQueryInsertUpdateAndDeleteThroughTheProvider() {
		long first = insert("Erster");
		insert("Zweiter");
		insert("Dritter");
		assertEquals(3, count(movies, null));
		try (Cursor cursor = resolver.query(MoviethekContentProvider.getMovieUri(first), null, null, null, null)) {
			cursor.moveToFirst();
			assertEquals("Erster", cursor.getString(cursor.getColumnIndex("movie")));
		}

		ContentValues change = new ContentValues();
		change.put("movie", "Neu");
		// The item Uri alone picks out one row; the plain table Uri with a selection picks out the
		// other.
		assertEquals(1, resolver.update(MoviethekContentProvider.getMovieUri(first), change, null, null));
		assertEquals(1, resolver.update(movies, change, "movie = ?", new String[] { "Zweiter" }));
		// Both "Erster" and "Zweiter" are now titled "Neu", so two rows match.
		assertEquals(2, count(movies, "movie = 'Neu'"));
		// an id and a selection together: both must hold
		assertEquals(0, resolver.delete(MoviethekContentProvider.getMovieUri(first), "movie = ?", new String[] { "Dritter" }));

		// Without a selection the item Uri deletes its row; by selection the remaining "Neu" row
		// goes, leaving only "Dritter".
		assertEquals(1, resolver.delete(MoviethekContentProvider.getMovieUri(first), null, null));
		assertEquals(1, resolver.delete(movies, "movie = ?", new String[] { "Neu" }));
		assertEquals(1, count(movies, null));
		// TestData reads the same database through MovieDao, which finds nothing under the deleted
		// id.
		assertNull(TestData.find(first));
	}

	@Test
	public void theReturnedUriAndASelectionWithOrReachThatRowAlone() {
		Uri first = insertUri("Erster");
		insert("Zweiter");
		assertEquals(1, count(first, null));
		ContentValues change = new ContentValues();
		change.put("movie", "Neu");
		// Both titles are named in the OR, yet only the row in the Uri, "Erster", is changed.
		assertEquals(1, resolver.update(first, change, "movie = ? or movie = ?", new String[] { "Erster", "Zweiter" }));
		assertEquals(1, resolver.delete(first, "movie = ? or movie = ?", new String[] { "Neu", "Zweiter" }));
		// "Zweiter" survives both the update and the delete.
		assertEquals(1, count(movies, "movie = 'Zweiter'"));
	}

	@Test
	public void unknownColumnsAndUrisAreRefused() {
		// A projection naming a column the table lacks is refused with IllegalArgumentException
		// rather than passed on to SQLite.
		assertThrows(IllegalArgumentException.class,
				() -> resolver.query(movies, new String[] { "_id", "password" }, null, null, null));
		// A path the provider does not match is refused for both query and insert.
		Uri unknown = Uri.parse("content://de.dorretra.moviethek.contentprovider/series");
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, new ContentValues()));
	}
}
