package de.dorretra.moviethek.cursorbinding;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Placeholder Drawable for an ImageView whose image is loaded by an AsyncTask.
 * It keeps a weak reference to the loading task, so the task belonging
 * to a view can be found and cancelled.
 */
class AsyncDrawable extends BitmapDrawable {
	/**
	 * Weak, so the drawable does not keep a task alive. getTask then returns null, and getLoadTask
	 * and cancelOutdatedTask treat that as no task.
	 */
	private final WeakReference<CoverLoadTask> taskReference;
	public AsyncDrawable(Resources res, Bitmap bitmap, CoverLoadTask task, String coverFileName) {
		super(res, bitmap);
		taskReference = new WeakReference<CoverLoadTask>(task);
	}

	//returns the task from this Drawable
	public CoverLoadTask getTask() {
		return taskReference.get();
	}
}
