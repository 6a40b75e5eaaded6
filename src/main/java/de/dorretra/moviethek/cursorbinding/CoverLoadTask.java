package de.dorretra.moviethek.cursorbinding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import de.dorretra.common.CommonUtils;
import de.dorretra.moviethek.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * An asynchronous task which loads a single cover image by given position (in ListView)
 * and cover file name
 */
class CoverLoadTask extends AsyncTask<Integer, Void, Bitmap> {
	
	final MovieViewBinder binder;
	int position = 0;
	String coverFileName = "";

	/**
	 * Weak, so a pending load does not keep a view alive after it leaves the screen. get() returns
	 * null once the view is collected.
	 */
	private final WeakReference<ImageView> imageViewReference;
	
	public CoverLoadTask(MovieViewBinder movieViewBinder, ImageView imageView, String coverFileName) {
		super();
		this.binder = movieViewBinder;
		this.coverFileName = coverFileName;
		imageViewReference = new WeakReference<ImageView>(imageView);
	}
	
	// load thumbnail from external storage
	@Override
	protected Bitmap doInBackground(Integer... positions) {
		// Only the first parameter is used. It runs on the background thread, and position stays 0
		// until then.
		position = positions[0];

		Bitmap thumbnail = null;
		
		// try to decode from external storage, else use no cover
		File extLocation = Environment.getExternalStorageDirectory();
		String extFolderPath = extLocation.getAbsolutePath() + "/Moviethek/covers";
		
		try {		
			// When external storage is unavailable nothing is decoded and null is returned, so the
			// placeholder stays.
			if(CommonUtils.isExternalStorageAvailable()) {
				
				// try external storage
				File extImg = new File(extFolderPath + "/" + coverFileName);
				if(extImg.isFile()) {
					// decodeFile returns null for an undecodable file, which also leaves the
					// placeholder.
					thumbnail = BitmapFactory.decodeFile(extFolderPath + "/" + coverFileName);
				} else {
					// file not found in external storage
					thumbnail = BitmapFactory.decodeResource(binder.activity.getResources(), R.drawable.no_cover);
				}
												
			}		
		} catch (Exception e) {
			Log.v("getThumbnail() on external storage", e.getMessage());
			thumbnail = BitmapFactory.decodeResource(binder.activity.getResources(), R.drawable.no_cover);
		}
									
		return thumbnail;
	}

	// display our decoded thumbnail bitmap
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if(isCancelled()) bitmap = null;
		if(imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			final CoverLoadTask coverLoadTask = MovieViewBinder.getLoadTask(imageView);
			// show our bitmap on imageView
			if(this == coverLoadTask && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
