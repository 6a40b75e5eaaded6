package de.dorretra.moviethek;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start under Robolectric, the app's host here (README): launches MoviethekActivity with the
 * stand-ins up and prints what the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		stubs.web.StubWebServer.start();
		// covers and exports go to external storage, which the host reports as removed unless told
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(MoviethekActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("Title:    " + activity.getActionBar().getTitle());
		System.out.println("Subtitle: " + activity.getActionBar().getSubtitle());
		ListView list = activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println("Row " + (i + 1) + ":    " + text(list.getAdapter().getView(i, null, list)));
		}
	}

	private static String text(android.view.View row) {
		StringBuilder line = new StringBuilder();
		for (int id : new int[] { R.id.titel, R.id.year, R.id.genre, R.id.dircetor }) {
			TextView view = row.findViewById(id);
			if (view != null && view.getText().length() > 0) {
				line.append(line.length() > 0 ? " | " : "").append(view.getText());
			}
		}
		return line.toString();
	}
}
