/*
 * Builds a version-8 movies database by hand under the file name "moviethek.db" and then opens it
 * through MovieDao. The columns added since version 8 must then exist, and the old rows must keep
 * their values. Text runtime and rating are carried into their numeric columns, and the other new
 * columns read 0 or empty.
 */
package de.dorretra.moviethek.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MovieSchemaTest {

	@Test
	public void aVersion8DatabaseOpensAtVersion13WithItsRowsKept() {
		Application app = RuntimeEnvironment.getApplication();
		// The databases directory may not exist before the first open, so it is created for
		// openOrCreateDatabase.
		app.getDatabasePath("moviethek.db").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("moviethek.db"), null);
		// the table as it stood before version 9: it ended at rentdate
		old.execSQL("create table movies (_id integer primary key autoincrement, movie text not null, director text not null,"
				+ " actor text not null, year text not null, cover text not null, rating text not null, plot text not null,"
				+ " genre text not null, runtime text not null, imdbid text not null, in3D text not null, media text not null,"
				+ " coverurl text not null, coverfilename text not null, rentname text not null, rentdate text not null)");
		for (String title : new String[] { "Alt", "Uralt" }) {
			old.execSQL("insert into movies (movie, director, actor, year, cover, rating, plot, genre, runtime, imdbid, in3D,"
					+ " media, coverurl, coverfilename, rentname, rentdate) values (?, 'R', 'A', '1999', '', '7.5', 'P', 'Drama',"
					+ " '120', 'tt1', 'false', 'mediaDvd', '', '', '', '')", new Object[] { title });
		}
		// Stamping version 8 makes the app's database helper run its upgrade steps from 8 when
		// MovieDao opens the file.
		old.setVersion(8);
		old.close();

		MovieDao dao = new MovieDao(app);
		dao.open();
		assertEquals(2, dao.count());
		// "Uralt" was inserted second, so it has id 2 in the autoincrement key.
		Movie2 movie = dao.findById(2);
		dao.close();
		assertEquals("Uralt", movie.getTitle());
		// Worked numbers: runtime text "120" becomes runtime integer 120 and rating text "7.5"
		// becomes real rating 7.5.
		assertEquals(120, movie.getRuntimeInt());
		assertEquals(7.5f, movie.getRatingReal(), 0f);
		// The watch date of an old row reads 0, and the four new text columns are all empty, so
		// their concatenation is "".
		assertEquals(0, movie.getWatchDate());
		assertEquals("", movie.getExtraInfo() + movie.getWishlist() + movie.getTvId() + movie.getTvSeasonNr());
		assertEquals("tt1", movie.getImdbId());
	}
}
