/*
 * Exposes the movies table of the app's SQLite database through content URIs, in two forms: the
 * whole table, or one row picked by a numeric id in the last path segment. Every operation matches
 * the URI with URI_MATCHER and throws IllegalArgumentException on anything else. It then opens the
 * database through dbHelper and works on the "movies" table. Query registers the cursor for change
 * notifications on the URI, and insert, update and delete call notifyChange, so open cursors are
 * told to refresh. Query first checks the projection against a fixed column list.
 */
package de.dorretra.moviethek.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import de.dorretra.moviethek.data.DatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;

public class MoviethekContentProvider extends ContentProvider {

	private static final String AUTHORITY = "de.dorretra.moviethek.contentprovider";
	private static final String BASE_PATH ="movies";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
	
	private static final int MOVIES = 10;
	private static final int MOVIE_ID = 20;
	
	/**
	 * Starts as NO_MATCH, so any URI not added below matches -1 and reaches each method's default
	 * branch, which throws.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, BASE_PATH, MOVIES);
		// "#" matches only a numeric segment, so in MOVIE_ID branches getLastPathSegment() is all
		// digits.
		URI_MATCHER.addURI(AUTHORITY, BASE_PATH + "/#", MOVIE_ID);
	}
	
	private DatabaseHelper dbHelper;
	
	public static Uri getMovieUri(long _id) {
		return Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/" + Long.toString(_id));		
	}
	
	@Override
	public boolean onCreate() {
		// Only creates the helper; the database is opened on each call through
		// getWritableDatabase().
		dbHelper = new DatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Using SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		 
		// Check if the caller has requested a column which does not exists
		checkProjection(projection);
		 
		// Set the table
		queryBuilder.setTables("movies");
	
		switch (URI_MATCHER.match(uri)) {
			case MOVIES:
				break;
			// SQLiteQueryBuilder ANDs this id clause with the caller's selection, so .../movies/5
			// with selection "year=2000" returns at most row 5.
			case MOVIE_ID:
				// Adding the ID to the original query
				queryBuilder.appendWhere("_id" + "=" + uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		 
		// The writable database is used for reads as well.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Observers of this cursor are notified when notifyChange is later called for a matching
		// URI by insert, update or delete.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Neither URI form reports a MIME type.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = URI_MATCHER.match(uri);
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    long id = 0;
	    switch (uriType) {
	    case MOVIES:
	      // Inserts are accepted only on the collection URI; db.insert returns the new row id, or
	      // -1 if the insert fails, and that value becomes the last segment of the returned item
	      // URI.
	      id = db.insert("movies", null, values);
	      getContext().getContentResolver().notifyChange(uri, null);
	      return getMovieUri(id);
	    default:
	      throw new IllegalArgumentException("Unknown URI: " + uri);
	    }
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = URI_MATCHER.match(uri);
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    int rowsDeleted = 0;
	    switch (uriType) {
	    case MOVIES:
	      // A null selection deletes every row in the table.
	      rowsDeleted = db.delete("movies", selection, selectionArgs);
	      break;
	    case MOVIE_ID:
	      String id = uri.getLastPathSegment();
	      if (TextUtils.isEmpty(selection)) {
	        rowsDeleted = db.delete("movies", "_id" + "=" + id, null);
	      } else {
	        // The caller's selection is wrapped in parentheses so an OR inside it cannot widen the
	        // match beyond this id; e.g. "_id=5 and (a=1 or b=2)".
	        rowsDeleted = db.delete("movies", "_id" + "=" + id + " and (" + selection + ")", selectionArgs);
	      }
	      break;
	    default:
	      throw new IllegalArgumentException("Unknown URI: " + uri);
	    }
	    // Notifies even when no rows were deleted.
	    getContext().getContentResolver().notifyChange(uri, null);
	    return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int uriType = URI_MATCHER.match(uri);
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    int rowsUpdated = 0;
	    switch (uriType) {
	    case MOVIES:
	      // As with delete, a null selection updates every row.
	      rowsUpdated = db.update("movies", values, selection, selectionArgs);
	      break;
	    case MOVIE_ID:
	      String id = uri.getLastPathSegment();
	      if (TextUtils.isEmpty(selection)) {
	        rowsUpdated = db.update("movies", values, "_id" + "=" + id, null);
	      } else {
	        // Same parenthesised id-plus-selection form as in delete.
	        rowsUpdated = db.update("movies", values, "_id" + "=" + id + " and (" + selection + ")", selectionArgs);
	      }
	      break;
	    default:
	      throw new IllegalArgumentException("Unknown URI: " + uri);
	    }
	    getContext().getContentResolver().notifyChange(uri, null);
	    return rowsUpdated;	}
	
	/**
	 * Throws if the projection names any column outside this list. A null projection, which asks
	 * for all columns, passes unchecked. Duplicates collapse in the sets, so ["movie","movie"]
	 * passes, while ["movie","foo"] throws.
	 */
	private void checkProjection(String[] projection) {
		
		String[] available = { "_id", 
				"movie", 
				"director", 
				"actor", 
				"year", 
				"cover", 
				"rating", 
				"plot", 
				"genre", 
				"runtime", 
				"imdbid", 
				"in3D", 
				"media", 
				"coverurl",
				"coverfilename",
				"rentname",
				"rentdate",
				"extrainfo",
				"runtimeInteger",
				"ratingReal",
				"watchDate",
				"wishlist",
				"tvid",
				"tvSeasonNr" };
		
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}
	}
}
