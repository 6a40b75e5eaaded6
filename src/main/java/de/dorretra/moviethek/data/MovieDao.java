/*
 * Reads and writes rows of the movies table as Movie2 objects. The constructor only creates the
 * DatabaseHelper; open must run before any other method, because db stays null until it fetches
 * the writable database, and close releases it through the helper. Writes copy every Movie2 field
 * except id into ContentValues. Reads go through readMovie, which maps cursor columns by position
 * in the order of the columns array.
 */
package de.dorretra.moviethek.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MovieDao {

	/**
	 * Null until open is called, and shared by every query method.
	 */
	private SQLiteDatabase db;
	private DatabaseHelper helper;

	private String idColumn[] = { "_id" };
	
	/**
	 * readMovie relies on this order, reading index 0 as _id up to index 23 as tvSeasonNr, and it
	 * matches the table layout built by MovieSchema. Reordering or inserting a name here shifts
	 * every field read after it.
	 */
	private String columns[] = {
			"_id",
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
			"tvSeasonNr"
	};

	
	public MovieDao(Context context) {
		helper = new DatabaseHelper(context);
	}

	// Helperfunktionen

	//Datenbank offnen
	public void open() {
		db = helper.getWritableDatabase();
	}
	
	//Datenbank Schließen
	public void close() {
		helper.close();
	}

	// Anzahl der Objecte in der Datenbank
	public int count() {
		// Counts rows by loading a cursor over all columns and reading its size. No selection
		// means every row is counted.
		Cursor cursor = db.query("movies", columns, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public int countWhere(String where) {
		// where is passed as raw SQL selection text with no bound arguments; a null where counts
		// every row.
		Cursor cursor = db.query("movies", columns, where, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public int countByImdbId(String imdbId) {
		// String.valueOf on a null String yields the text "null", so a null imdbId counts rows
		// whose imdbid is that text.
		Cursor cursor = db.query("movies", columns, "imdbid=?",
				new String[] { String.valueOf(imdbId) }, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public int countByTvEpisode(String tvId, String seasonNr) {
		// Both values must match, for example tvId 't1' with seasonNr '2' counts only rows holding
		// that exact pair.
		Cursor cursor = db.query("movies", columns, "tvid=? and tvSeasonNr=?",
				new String[] { String.valueOf(tvId), String.valueOf(seasonNr) },
				null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	// Create Objecte
	public Movie2 insert(Movie2 movie) {
		// Fills all 23 non-key columns and leaves out _id, so SQLite assigns the next
		// autoincrement value. Because every column is NOT NULL, each String field of movie must
		// be set.
		ContentValues values = new ContentValues();

		values.put("movie", movie.getTitle());
		values.put("director", movie.getDirector());
		values.put("actor", movie.getActor());
		values.put("year", movie.getYear());
		values.put("cover", movie.getCover());
		values.put("rating", movie.getRating());
		values.put("plot", movie.getPlot());
		values.put("genre", movie.getGenre());
		values.put("runtime", movie.getRuntime());
		values.put("imdbid", movie.getImdbId());
		values.put("in3D", movie.getIn3D());
		values.put("media", movie.getMedia());
		values.put("coverurl", movie.getCoverUrl());
		values.put("coverfilename", movie.getCoverFileName());
		values.put("rentname", movie.getRentName());
		values.put("rentdate", movie.getRentDate());
		values.put("extrainfo", movie.getExtraInfo());
		values.put("runtimeInteger", movie.getRuntimeInt());
		values.put("ratingReal", movie.getRatingReal());
		values.put("watchDate", movie.getWatchDate());
		values.put("wishlist", movie.getWishlist());
		values.put("tvid", movie.getTvId());
		values.put("tvSeasonNr", movie.getTvSeasonNr());

		// insert returns the new row id, which the query below uses to read the stored row back.
		long id = db.insert("movies", null, values);

		Cursor cursor = db.query("movies", columns, "_id = " + id, null, null,
				null, null);
		cursor.moveToFirst();
		// Reading the row back returns a Movie2 with its id set; the movie passed in is not
		// changed.
		Movie2 newlyInsertedMovie = readMovie(cursor);
		cursor.close();

		return newlyInsertedMovie;
	}

	public List<Long> queryIds(String where) {
		List<Long> objectList = new ArrayList<Long>();
		// A null where returns the ids of all rows. No ORDER BY is given, so the order is whatever
		// SQLite returns.
		Cursor cursor = db.query("movies", columns, where, null, null, null,
				null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			readMovie(cursor);
			// Finds the _id index by name, while readMovie relies on position.
			int columnIndex = cursor.getColumnIndex("_id");
			objectList.add(cursor.getLong(columnIndex));
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return objectList;
	}

	public Movie2 findById(long id) {
		// _id is the primary key, so at most one row matches. With no match the loop body never
		// runs and null is returned.
		Cursor cursor = db.query("movies", columns, "_id=" + id, null, null,
				null, null);

		Movie2 movie = null;
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			movie = readMovie(cursor);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return movie;
	}

	public int update(long id, Movie2 movie) {
		
		ContentValues values = new ContentValues();

		values.put("movie", movie.getTitle());
		values.put("director", movie.getDirector());
		values.put("actor", movie.getActor());
		values.put("year", movie.getYear());
		values.put("cover", movie.getCover());
		values.put("rating", movie.getRating());
		values.put("plot", movie.getPlot());
		values.put("genre", movie.getGenre());
		values.put("runtime", movie.getRuntime());
		values.put("imdbid", movie.getImdbId());
		values.put("in3D", movie.getIn3D());
		values.put("media", movie.getMedia());
		values.put("coverurl", movie.getCoverUrl());
		values.put("coverfilename", movie.getCoverFileName());
		values.put("rentname", movie.getRentName());
		values.put("rentdate", movie.getRentDate());
		values.put("extrainfo", movie.getExtraInfo());
		values.put("runtimeInteger", movie.getRuntimeInt());
		values.put("ratingReal", movie.getRatingReal());
		values.put("watchDate", movie.getWatchDate());
		values.put("wishlist", movie.getWishlist());
		values.put("tvid", movie.getTvId());
		values.put("tvSeasonNr", movie.getTvSeasonNr());

		// Returns the number of rows changed: 1 when a row with this id exists, 0 otherwise. The
		// id argument selects the row, and the id stored in movie is ignored.
		return db.update("movies", values, "_id=" + id, null);
	}

	/**
	 * Maps cursor positions to fields, so it only fits cursors built from the columns array, and
	 * the cursor must already be on a row. Numeric columns use getInt, getFloat and getLong, so
	 * for example a ratingReal of 7.5 at index 19 becomes 7.5f.
	 */
	private Movie2 readMovie(Cursor cursor) {
		Movie2 movie = new Movie2();
		movie.setId(cursor.getLong(0));
		movie.setTitle(cursor.getString(1));
		movie.setDirector(cursor.getString(2));
		movie.setActor(cursor.getString(3));
		movie.setYear(cursor.getString(4));
		movie.setCover(cursor.getString(5));
		movie.setRating(cursor.getString(6));
		movie.setPlot(cursor.getString(7));
		movie.setGenre(cursor.getString(8));
		movie.setRuntime(cursor.getString(9));
		movie.setImdbId(cursor.getString(10));
		movie.setIn3D(cursor.getString(11));
		movie.setMedia(cursor.getString(12));
		movie.setCoverUrl(cursor.getString(13));
		movie.setCoverFileName(cursor.getString(14));
		movie.setRentName(cursor.getString(15));
		movie.setRentDate(cursor.getString(16));
		movie.setExtraInfo(cursor.getString(17));
		movie.setRuntimeInt(cursor.getInt(18));
		movie.setRatingReal(cursor.getFloat(19));
		movie.setWatchDate(cursor.getLong(20));
		movie.setWishlist(cursor.getString(21));
		movie.setTvId(cursor.getString(22));
		movie.setTvSeasonNr(cursor.getString(23));
		
		return movie;
	}

}
