/*
 * Builds and migrates the single movies table. create writes the current 24-column layout in one
 * statement. upgrade walks an older table forward through a chain of rebuild steps, chosen by
 * comparing oldVersion and newVersion. Each step renames movies to moviesold, creates movies with
 * one column added at the end, copies every row with SELECT *,'' so the empty string fills the new
 * column, and drops the renamed table.
 */
package de.dorretra.moviethek.data;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 
 * Diese Klasse erzeugt das Datenbankschem und updatet es bei bedarf
 * 
 */
public class MovieSchema {

	/**
	 * Erzeugt die Tabelle auf der Datenbank
	 * 
	 * @param database
	 */
	public static void create(SQLiteDatabase database) {
		// Names are kept as locals and repeated in upgrade and in MovieDao's column list. Nothing
		// links these copies, so a rename must be made in all three places.
		String tableName = "movies";
		String key = "_id";
		String movie = "movie";
		String director = "director";
		String actor = "actor";
		String year = "year";
		String cover = "cover";
		String rating = "rating";
		String plot = "plot";
		String genre = "genre";
		String runtime = "runtime";
		String imdbid = "imdbid";
		String threeD = "in3D";
		String media = "media";
		String coverUrl = "coverurl";
		String coverFileName = "coverfilename";
		String rentName = "rentname";
		String rentDate = "rentdate";
		String extraInfo = "extrainfo";
		String runtimeInteger = "runtimeInteger";
		String ratingReal = "ratingReal";
		String watchDate = "watchDate";
		String forWish = "wishlist";
		String tvId = "tvid";
		String tvSeasonNr = "tvSeasonNr";

		// Every column is NOT NULL, so inserting a null for any field is rejected. _id is an
		// autoincrement key assigned by SQLite. Column order matters because MovieDao reads
		// positions 0 to 23 in exactly this order.
		database.execSQL("create table " + tableName
				+ "( " + key
				+ " integer primary key autoincrement, " + movie
				+ " text not null, " + director + " text not null, " + actor
				+ " text not null, " + year + " text not null, " + cover
				+ " text not null, " + rating + " text not null, " + plot
				+ " text not null, " + genre + " text not null, " + runtime
				+ " text not null, " + imdbid + " text not null, " + threeD
				+ " text not null, " + media + " text not null, " + coverUrl
				+ " text not null, " + coverFileName + " text not null, "
				+ rentName + " text not null, " + rentDate + " text not null, "
				+ extraInfo + " text not null, " + runtimeInteger
				+ " integer not null, " + ratingReal + " real not null, "+ watchDate + " integer not null, "+ forWish + " text not null, "+ tvId + " text not null, "+ tvSeasonNr + " text not null );");

	}
	
	/**
	 * Updated die Datenbank bei bedarf wenn die Schemaversion steigt.
	 * 
	 * @param database
	 * @param oldVersion
	 * @param newVersion
	 */
	public static void upgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		
		// moviesold holds the previous table during a rebuild, and moviestemp is an intermediate
		// table used only in the step below version 10. Both names are free when each step starts,
		// because every step drops them before the next step runs.
		String tableName = "movies";
		String tableNameOld = "moviesold";
		String tableNameTemp = "moviestemp";
		
		String key = "_id";
		String movie = "movie";
		String director = "director";
		String actor = "actor";
		String year = "year";
		String cover = "cover";
		String rating = "rating";
		String plot = "plot";
		String genre = "genre";
		String runtime = "runtime";
		String imdbid = "imdbid";
		String threeD = "in3D";
		String media = "media";
		String coverUrl = "coverurl";
		String coverFileName = "coverfilename";
		String rentName = "rentname";
		String rentDate = "rentdate";
		String extraInfo = "extrainfo";
		String runtimeInteger = "runtimeInteger";
		String ratingReal = "ratingReal";
		String watchDate = "watchDate";
		String forWish = "wishlist";
		String tvId = "tvid";
		String tvSeasonNr = "tvSeasonNr";
		
		Log.v("onUpgrade", " oldVersion: " + oldVersion);
		Log.v("onUpgrade", " newVersion: " + newVersion);

		// The steps are separate ifs, not else-ifs, so they run in sequence from the first one
		// that applies. From version 8 all five blocks run; from version 11 only the version 12
		// step and the final block run. This step adds extrainfo, so the old table must have
		// exactly the 17 columns before it for SELECT *,'' to fill all 18.
		if (oldVersion < 9) 
		{
			Log.v("onUpgrade", " oldVersion < 9 - tabelle umbenennen");
			// The rename must come first, because the new table takes the name movies.
			database.execSQL("ALTER TABLE "+tableName+" RENAME TO "+tableNameOld+";");

			Log.v("onUpgrade", " oldVersion < 9 - tabelle neu anlegen");
			database.execSQL("create table "  + tableName + "( "+ key + " integer primary key autoincrement, "+
					movie + " text not null, "  +  director + " text not null, " + actor + " text not null, "+
					year + " text not null, "  +  cover + " text not null, " + rating + " text not null, "+ 
					plot + " text not null, "  +  genre + " text not null, " + runtime + " text not null, "+
					imdbid + " text not null, "  +  threeD + " text not null, " + media + " text not null, "+
					coverUrl + " text not null, "  +  coverFileName + " text not null, " + rentName + " text not null, "+
					rentDate + " text not null, "  +  extraInfo + " text not null );");
			
			Log.v("onUpgrade", " oldVersion < 9 - von alt in neu kopieren");
			// SELECT * copies by position, not by name, so the new column must be the last one in
			// the create statement above.
			database.execSQL("INSERT INTO "+tableName+" SELECT *,'' FROM "+ tableNameOld  +";");
			
			Log.v("onUpgrade", " oldVersion < 9 - alt loeschen");
			database.execSQL("DROP TABLE "+tableNameOld+";");
		}
		
		
		if (oldVersion < 10) {
			
			Log.v("onUpgrade", "oldVersion < 10 - tabelle umbenennen");
			database.execSQL("ALTER TABLE "+tableName+" RENAME TO "+tableNameOld+";");
			
			Log.v("onUpgrade", "oldVersion < 10 - Temp-tabelle neu anlegen");
			// The runtime change goes through a temporary table. This lets runtimeInteger be
			// filled by a cast before ratingReal is added in a second rebuild.
			database.execSQL("create table "  + tableNameTemp + "( "+ key + " integer primary key autoincrement, "+
					movie + " text not null, "  +  director + " text not null, " + actor + " text not null, "+
					year + " text not null, "  +  cover + " text not null, " + rating + " text not null, "+ 
					plot + " text not null, "  +  genre + " text not null, " + runtime + " text not null, "+
					imdbid + " text not null, "  +  threeD + " text not null, " + media + " text not null, "+
					coverUrl + " text not null, "  +  coverFileName + " text not null, " + rentName + " text not null, "+
					rentDate + " text not null, "  +  extraInfo + " text not null, " + runtimeInteger + " integer not null );");
			
			Log.v("onUpgrade", "oldVersion < 10 - von alt in temp kopieren");
			// runtimeInteger first receives the empty string from SELECT *,''; the update below
			// overwrites it.
			database.execSQL("INSERT INTO "+tableNameTemp+" SELECT *,'' FROM "+ tableNameOld  +";");
			
			Log.v("onUpgrade", "oldVersion < 10 - Daten von Runtime nach RuntimeInt kopieren und Casten");
			// Derives runtimeInteger from the runtime text, so '120' becomes 120. Text with no
			// leading number becomes 0 under SQLite cast rules.
			database.execSQL("UPDATE "+tableNameTemp+" SET runtimeInteger = cast("+runtime+" as INTEGER);");
			
			Log.v("onUpgrade", "oldVersion < 10 - alt loeschen");
			database.execSQL("DROP TABLE "+tableNameOld+";");
			
			Log.v("onUpgrade", "oldVersion < 10 - tabelle neu anlegen");
			database.execSQL("create table "  + tableName + "( "+ key + " integer primary key autoincrement, "+
					movie + " text not null, "  +  director + " text not null, " + actor + " text not null, "+
					year + " text not null, "  +  cover + " text not null, " + rating + " text not null, "+ 
					plot + " text not null, "  +  genre + " text not null, " + runtime + " text not null, "+
					imdbid + " text not null, "  +  threeD + " text not null, " + media + " text not null, "+
					coverUrl + " text not null, "  +  coverFileName + " text not null, " + rentName + " text not null, "+
					rentDate + " text not null, "  +  extraInfo + " text not null, " + runtimeInteger + " integer not null, "+
					ratingReal + " real not null );");
			
			Log.v("onUpgrade", "oldVersion < 10 - von temp in neu kopieren");
			// Copies the 19 columns of the temporary table and appends the empty string as the
			// 20th, ratingReal.
			database.execSQL("INSERT INTO "+tableName+" SELECT *,'' FROM "+ tableNameTemp +";");
			
			Log.v("onUpgrade", "oldVersion < 10 - Daten von Rating nach RatingReal kopieren und Casten");
			// Derives ratingReal from the rating text, so '7.5' becomes 7.5.
			database.execSQL("UPDATE "+tableName+" SET "+ ratingReal +" = cast("+ rating +" as REAL);");
			
			Log.v("onUpgrade", "oldVersion < 10 - Temp-Tabelle loeschen");	
			database.execSQL("DROP TABLE "+tableNameTemp+";");
			
		}
		
		// Adds watchDate as the 21st column, after ratingReal.
		if (oldVersion < 11) 
		{
			Log.v("onUpgrade", "oldVersion < 11 - tabelle umbenennen");
			database.execSQL("ALTER TABLE "+tableName+" RENAME TO "+tableNameOld+";");

			Log.v("onUpgrade", "\"oldVersion < 11 - tabelle neu anlegen");
			database.execSQL("create table "  + tableName + "( "+ key + " integer primary key autoincrement, "+
					movie + " text not null, "  +  director + " text not null, " + actor + " text not null, "+
					year + " text not null, "  +  cover + " text not null, " + rating + " text not null, "+ 
					plot + " text not null, "  +  genre + " text not null, " + runtime + " text not null, "+
					imdbid + " text not null, "  +  threeD + " text not null, " + media + " text not null, "+
					coverUrl + " text not null, "  +  coverFileName + " text not null, " + rentName + " text not null, "+
					rentDate + " text not null, "  +  extraInfo + " text not null, " + runtimeInteger + " integer not null, "+
					ratingReal + " real not null, "+ watchDate + " integer not null );");
			
			Log.v("onUpgrade", "\"oldVersion < 11 - von alt in neu kopieren");
			database.execSQL("INSERT INTO "+tableName+" SELECT *,'' FROM "+ tableNameOld  +";");

			Log.v("onUpgrade", "\"oldVersion < 11 - leer watches spalten mit 0 initialisieren");
			// Replaces the empty string left by the copy with 0, so each migrated row holds a
			// number in this integer column. LIKE '' matches only the empty string.
			database.execSQL("UPDATE "+tableName+" SET "+ watchDate +" = '0' WHERE watchDate LIKE '' ;");
			
			Log.v("onUpgrade", "\"oldVersion < 11 - alt loeschen");
			database.execSQL("DROP TABLE "+tableNameOld+";");
		}
		
		// Adds wishlist as the 22nd column. Existing rows receive the empty string, and no later
		// statement changes it.
		if (oldVersion < 12) 
		{
			Log.v("onUpgrade", "oldVersion < 12 - tabelle umbenennen");
			database.execSQL("ALTER TABLE "+tableName+" RENAME TO "+tableNameOld+";");

			Log.v("onUpgrade", "\"oldVersion < 12 - tabelle neu anlegen");
			database.execSQL("create table "  + tableName + "( "+ key + " integer primary key autoincrement, "+
					movie + " text not null, "  +  director + " text not null, " + actor + " text not null, "+
					year + " text not null, "  +  cover + " text not null, " + rating + " text not null, "+ 
					plot + " text not null, "  +  genre + " text not null, " + runtime + " text not null, "+
					imdbid + " text not null, "  +  threeD + " text not null, " + media + " text not null, "+
					coverUrl + " text not null, "  +  coverFileName + " text not null, " + rentName + " text not null, "+
					rentDate + " text not null, "  +  extraInfo + " text not null, " + runtimeInteger + " integer not null, "+
					ratingReal + " real not null, "+ watchDate + " integer not null, "+ forWish +" text not null );");
			
			Log.v("onUpgrade", "\"oldVersion < 12 - von alt in neu kopieren");
			database.execSQL("INSERT INTO "+tableName+" SELECT *,'' FROM "+ tableNameOld  +";");

			Log.v("onUpgrade", "\"oldVersion < 12 - leer watches spalten mit 0 initialisieren");
			
			Log.v("onUpgrade", "\"oldVersion < 12 - alt loeschen");
			database.execSQL("DROP TABLE "+tableNameOld+";");
		}
		
		// SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so this block
		// runs on every upgrade whatever the starting version. It performs two rebuilds in a row,
		// adding tvid and then tvSeasonNr, and expects the table to hold the 22 columns up to
		// wishlist when it starts. From 12 to 13, for example, 22 columns become 23 and then 24,
		// matching create.
		if (newVersion > oldVersion) 
		{
			Log.v("onUpgrade", "newVersion > oldVersion - tabelle umbenennen");
			database.execSQL("ALTER TABLE "+tableName+" RENAME TO "+tableNameOld+";");

			Log.v("onUpgrade", "newVersion > oldVersion - tabelle neu anlegen");
			database.execSQL("create table "  + tableName + "( "+ key + " integer primary key autoincrement, "+
					movie + " text not null, "  +  director + " text not null, " + actor + " text not null, "+
					year + " text not null, "  +  cover + " text not null, " + rating + " text not null, "+ 
					plot + " text not null, "  +  genre + " text not null, " + runtime + " text not null, "+
					imdbid + " text not null, "  +  threeD + " text not null, " + media + " text not null, "+
					coverUrl + " text not null, "  +  coverFileName + " text not null, " + rentName + " text not null, "+
					rentDate + " text not null, "  +  extraInfo + " text not null, " + runtimeInteger + " integer not null, "+
					ratingReal + " real not null, "+ watchDate + " integer not null, "+ forWish + " text not null, "+ tvId + " text not null );");
			
			Log.v("onUpgrade", "newVersion > oldVersion - von alt in neu kopieren");
			// Existing rows receive the empty string for tvid.
			database.execSQL("INSERT INTO "+tableName+" SELECT *,'' FROM "+ tableNameOld  +";");

			Log.v("onUpgrade", "newVersion > oldVersion - alt loeschen");
			database.execSQL("DROP TABLE "+tableNameOld+";");
			
			// The second rebuild reuses the name moviesold, which is free again after the drop
			// just above.
			database.execSQL("ALTER TABLE "+tableName+" RENAME TO "+tableNameOld+";");

			Log.v("onUpgrade", "newVersion > oldVersion - tabelle neu anlegen");
			database.execSQL("create table "  + tableName + "( "+ key + " integer primary key autoincrement, "+
					movie + " text not null, "  +  director + " text not null, " + actor + " text not null, "+
					year + " text not null, "  +  cover + " text not null, " + rating + " text not null, "+ 
					plot + " text not null, "  +  genre + " text not null, " + runtime + " text not null, "+
					imdbid + " text not null, "  +  threeD + " text not null, " + media + " text not null, "+
					coverUrl + " text not null, "  +  coverFileName + " text not null, " + rentName + " text not null, "+
					rentDate + " text not null, "  +  extraInfo + " text not null, " + runtimeInteger + " integer not null, "+
					ratingReal + " real not null, "+ watchDate + " integer not null, "+ forWish + " text not null, "+ tvId + " text not null, "+ tvSeasonNr + " text not null );");
			
			Log.v("onUpgrade", "newVersion > oldVersion - von alt in neu kopieren");
			// Appends the empty string for tvSeasonNr, giving the same 24 columns that create
			// builds.
			database.execSQL("INSERT INTO "+tableName+" SELECT *,'' FROM "+ tableNameOld  +";");

			Log.v("onUpgrade", "newVersion > oldVersion - alt loeschen");
			database.execSQL("DROP TABLE "+tableNameOld+";");
		}
		
	}
	
}
