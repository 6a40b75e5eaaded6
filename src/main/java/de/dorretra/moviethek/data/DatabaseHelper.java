package de.dorretra.moviethek.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 
 * Diese Klasse erstellt die Datenbank wenn Sie noch nicht existiert und 
 * nimmt Updates vor die für migrationen notwendig sind wenn die Version steigt.
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "moviethek.db";
	/**
	 * Raising this makes the library call onUpgrade with the stored version, so
	 * MovieSchema.upgrade needs a matching step. onCreate builds the current layout directly.
	 */
	private static final int DATABASE_VERSION = 13;

	/**
	 * Konstruktor
	 * @param context
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Wird aufgerufen wenn die Datenbank noch nicht existiert und muss diese anlegen
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		MovieSchema.create(sqLiteDatabase);
	}

	/**
	 * Updatet das Schema
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
			int newVersion) {
		Log.w(DatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// The library runs this in one transaction, so a failing statement rolls back the whole
		// upgrade.
		MovieSchema.upgrade(sqLiteDatabase, oldVersion, newVersion);
	}

}
