package de.dorretra.moviethek;

import de.dorretra.moviethek.data.Movie2;
import de.dorretra.moviethek.data.MovieDao;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Rows for tests: a plain film that a test changes with the setters, stored through MovieDao. */
public final class TestData {

	private static PausedExecutorService tasks;

	/** From here on AsyncTasks and loaders wait in a queue that settle() runs on the test thread. */
	public static void holdTasks() {
		// Crouton's queue outlives a test; a message left showing would hold back the next ones
		de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
		tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	/** Runs queued background work and the main looper until both are idle. */
	public static void settle() {
		do {
			ShadowLooper.shadowMainLooper().idle();
		} while (tasks.runAll() > 0);
		ShadowLooper.shadowMainLooper().idle();
	}

	/** Whether a view below root shows this text, as a Crouton message does in its activity. */
	public static boolean shows(android.view.View root, String text) {
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
			return true;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	public static Movie2 movie(String title) {
		return new Movie2(title, "Director", "Actor", "2001", "", "7.0", "Plot", "Drama", "100", "", "false",
				"mediaDvd", "", "", "", "", "", 100, 7f, 0, "", "", "");
	}

	public static long store(Movie2 movie) {
		MovieDao dao = new MovieDao(RuntimeEnvironment.getApplication());
		dao.open();
		long id = dao.insert(movie).getId();
		dao.close();
		return id;
	}

	public static Movie2 find(long id) {
		MovieDao dao = new MovieDao(RuntimeEnvironment.getApplication());
		dao.open();
		Movie2 movie = dao.findById(id);
		dao.close();
		return movie;
	}
}
