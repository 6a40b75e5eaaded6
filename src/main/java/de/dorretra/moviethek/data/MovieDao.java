package de.dorretra.moviethek.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MovieDao {

	private SQLiteDatabase db;
	private DatabaseHelper helper;

	private String idColumn[] = { "_id" };
	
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
		// This must run before any query or insert, since db stays null until then.
		db = helper.getWritableDatabase();
	}
	
	//Datenbank Schließen
	public void close() {
		helper.close();
	}

	// Anzahl der Objecte in der Datenbank
	public int count() {
		Cursor c = db.query("movies", columns, null, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * The clause goes into the SQL unchanged; null counts every row.
	 */
	public int countWhere(String where) {
		Cursor c = db.query("movies", columns, where, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public int countByImdbId(String imdbId) {
		// String.valueOf turns a null imdbId into the text "null", which is then matched literally
		// instead of failing.
		Cursor c = db.query("movies", columns, "imdbid=?",
				new String[] { String.valueOf(imdbId) }, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public int countByTvEpisode(String tvId, String seasonNr) {
		Cursor c = db.query("movies", columns, "tvid=? and tvSeasonNr=?",
				new String[] { String.valueOf(tvId), String.valueOf(seasonNr) },
				null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}
	
	// Create Objecte
	public Movie2 insert(Movie2 v) {
		ContentValues values = new ContentValues();

		values.put("movie", v.getTitle());
		values.put("director", v.getDirector());
		values.put("actor", v.getActor());
		values.put("year", v.getYear());
		values.put("cover", v.getCover());
		values.put("rating", v.getRating());
		values.put("plot", v.getPlot());
		values.put("genre", v.getGenre());
		values.put("runtime", v.getRuntime());
		values.put("imdbid", v.getImdbId());
		values.put("in3D", v.getIn3D());
		values.put("media", v.getMedia());
		values.put("coverurl", v.getCoverUrl());
		values.put("coverfilename", v.getCoverFileName());
		values.put("rentname", v.getRentName());
		values.put("rentdate", v.getRentDate());
		values.put("extrainfo", v.getExtraInfo());
		values.put("runtimeInteger", v.getRuntimeInt());
		values.put("ratingReal", v.getRatingReal());
		values.put("watchDate", v.getWatchDate());
		values.put("wishlist", v.getWishlist());
		values.put("tvid", v.getTvId());
		values.put("tvSeasonNr", v.getTvSeasonNr());

		// The returned row id selects the stored row, so the result carries its assigned _id.
		// Every column is not null, so each String getter must return non-null or the row is
		// rejected.
		long id = db.insert("movies", null, values);

		Cursor cursor = db.query("movies", columns, "_id = " + id, null, null,
				null, null);
		cursor.moveToFirst();
		Movie2 newlyInsertedMovie = readMovie(cursor);
		cursor.close();

		return newlyInsertedMovie;
	}

	/**
	 * where is raw SQL as in countWhere. null returns every _id, and no match returns an empty
	 * list.
	 */
	public List<Long> queryIds(String where) {
		List<Long> objectList = new ArrayList<Long>();
		Cursor cursor = db.query("movies", columns, where, null, null, null,
				null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			readMovie(cursor);
			int columnIndex = cursor.getColumnIndex("_id");
			objectList.add(cursor.getLong(columnIndex));
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return objectList;
	}

	public Movie2 findById(long id) {
		Cursor cursor = db.query("movies", columns, "_id=" + id, null, null,
				null, null);

		Movie2 v = null;
		cursor.moveToFirst();
		// _id is unique, so at most one row matches; null is returned when no row has this id.
		while (cursor.isAfterLast() == false) {
			v = readMovie(cursor);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return v;
	}

	public int update(long id, Movie2 v) {
		
		ContentValues values = new ContentValues();

		values.put("movie", v.getTitle());
		values.put("director", v.getDirector());
		values.put("actor", v.getActor());
		values.put("year", v.getYear());
		values.put("cover", v.getCover());
		values.put("rating", v.getRating());
		values.put("plot", v.getPlot());
		values.put("genre", v.getGenre());
		values.put("runtime", v.getRuntime());
		values.put("imdbid", v.getImdbId());
		values.put("in3D", v.getIn3D());
		values.put("media", v.getMedia());
		values.put("coverurl", v.getCoverUrl());
		values.put("coverfilename", v.getCoverFileName());
		values.put("rentname", v.getRentName());
		values.put("rentdate", v.getRentDate());
		values.put("extrainfo", v.getExtraInfo());
		values.put("runtimeInteger", v.getRuntimeInt());
		values.put("ratingReal", v.getRatingReal());
		values.put("watchDate", v.getWatchDate());
		values.put("wishlist", v.getWishlist());
		values.put("tvid", v.getTvId());
		values.put("tvSeasonNr", v.getTvSeasonNr());

		// This overwrites every column except _id and returns the number of changed rows, which is
		// 0 when the id does not exist.
		int cnt = db.update("movies", values, "_id=" + id, null);

		return cnt;
	}

	/**
	 * This reads by position, so index n here must be entry n of columns, and every query in this
	 * class passes that array. A new column has to be appended to columns, the schema and this
	 * method together.
	 */
	private Movie2 readMovie(Cursor cursor) {
		Movie2 v = new Movie2();
		v.setId(cursor.getLong(0));
		v.setTitle(cursor.getString(1));
		v.setDirector(cursor.getString(2));
		v.setActor(cursor.getString(3));
		v.setYear(cursor.getString(4));
		v.setCover(cursor.getString(5));
		v.setRating(cursor.getString(6));
		v.setPlot(cursor.getString(7));
		v.setGenre(cursor.getString(8));
		v.setRuntime(cursor.getString(9));
		v.setImdbId(cursor.getString(10));
		v.setIn3D(cursor.getString(11));
		v.setMedia(cursor.getString(12));
		v.setCoverUrl(cursor.getString(13));
		v.setCoverFileName(cursor.getString(14));
		v.setRentName(cursor.getString(15));
		v.setRentDate(cursor.getString(16));
		v.setExtraInfo(cursor.getString(17));
		v.setRuntimeInt(cursor.getInt(18));
		v.setRatingReal(cursor.getFloat(19));
		v.setWatchDate(cursor.getLong(20));
		v.setWishlist(cursor.getString(21));
		v.setTvId(cursor.getString(22));
		v.setTvSeasonNr(cursor.getString(23));
		
		return v;
	}

}
