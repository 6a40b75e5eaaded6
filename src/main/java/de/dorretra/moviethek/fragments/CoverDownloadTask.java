package de.dorretra.moviethek.fragments;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches a single cover drawable off the UI thread. It puts the drawable into the owning
 * CoverViewFragment and closes that fragment's loading dialog.
 */
public class CoverDownloadTask extends AsyncTask<String, Void, Drawable> {

	final CoverViewFragment fragment;

	public CoverDownloadTask(CoverViewFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Download the cover from the first url
	 *
	 * @param params
	 * @return Drawable of the cover
	 */
	@Override
	protected Drawable doInBackground(String... params) {
		// Download Cover
		return downloadCover(params[0]);
	}

	@Override
	protected void onPostExecute(Drawable coverDrawable) {
		// show movie poster
		fragment.coverDrawable = coverDrawable;
		fragment.coverView.setImageDrawable(fragment.coverDrawable);
		// The dialog was opened in onCreateView before this task started.
		fragment.loadingDialog.cancel();
	}

	/**
	 * A malformed URL leaves url null. loadDrawable then fails inside its try, and the result is
	 * null.
	 */
	public Drawable downloadCover(String coverUrl) {
		URL url = null;
		try {
			url = new URL(coverUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		fragment.coverDrawable = loadDrawable(url);

		return fragment.coverDrawable;
	}

	/**
	 * Load drawable from url
	 * @param url
	 * @return Drawable
	 */
	private Drawable loadDrawable(URL url) {		
		Drawable d = null;

		try {
			// Any failure while fetching or decoding yields null, which onPostExecute still sets as
			// the image.
			InputStream is = (InputStream) url.getContent();
			d = Drawable.createFromStream(is, "src");
			is.close();
		} catch (Exception e) {
		}

		return d;
	}
}
