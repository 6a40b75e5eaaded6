/*
 * Binds one movie cursor row to its list-item views, choosing the action by the column index
 * SimpleCursorAdapter passes in, not by column name. Text columns get a colour from selection
 * state and the dark_theme preference. Column 4 maps to a media icon. Column 1 starts an
 * asynchronous cover load. For a cover, loadCover first calls cancelOutdatedTask. It then puts an
 * AsyncDrawable placeholder, holding a reference to the new CoverLoadTask, into the ImageView, and
 * starts the task. The ImageView's drawable is the shared link: getLoadTask reads it back, and
 * CoverLoadTask shows its bitmap only if it is still the task attached to that view.
 */
package de.dorretra.moviethek.cursorbinding;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import de.dorretra.moviethek.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * class to bind a movie row to its views
 * loads a cover for the movie and displays corresponding 
 * movie data. Decisions by column positions in the cursor.
 */
public class MovieViewBinder implements SimpleCursorAdapter.ViewBinder {

	public Activity activity;
	public SharedPreferences preferences;
	/**
	 * Read once in the constructor, defaulting to true when the key is absent; later preference
	 * changes are not seen by an existing binder.
	 */
	public boolean darkTheme;
	
	public MovieViewBinder(Activity activity) {
		this.activity = activity;
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		darkTheme = preferences.getBoolean("dark_theme", true);
	}
	
	/**
	 * A true return tells SimpleCursorAdapter the view is bound; false lets the adapter apply its
	 * own default binding for that column.
	 */
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean alreadyReturned = false;	// flag to signalize if already set this value in if statement - cause of multiple if-else`s

		if(view instanceof ImageView) {
			// cover
			if(columnIndex == 1) {
				ImageView imageView = (ImageView) view;
					// Column 1 is used as the cover file name, which CoverLoadTask resolves inside
					// the Moviethek/covers folder on external storage.
					String coverFileName = cursor.getString(1);
					int pos = cursor.getPosition();
					loadCover(pos, imageView, coverFileName);

					// dim the cover if column 8 holds a value
					if (!"".equals(cursor.getString(8))) {
						// Any value in column 8 other than the empty string dims the cover,
						// including a null value, since "".equals(null) is false.
						imageView.setAlpha(0.08f);
					} else {
						imageView.setAlpha(1f);
					}
					
					alreadyReturned = true;
			}
			
		    // media icon
			if(columnIndex == 4) {
				ImageView mediaIcon = (ImageView) view;
				String mediaType = cursor.getString(columnIndex);
				
				// Compares exact, case-sensitive strings; any value not listed falls through to
				// the "other" icon.
				if(mediaType.equals("mediaBr")) {
					mediaIcon.setImageResource(R.drawable.bluray);
				} else if(mediaType.equals("mediaBr3D")) {
					mediaIcon.setImageResource(R.drawable.bluray3d);
				} else if(mediaType.equals("mediaDvd")) {
					mediaIcon.setImageResource(R.drawable.dvd);
				} else if(mediaType.equals("mediaHdd")) {
					mediaIcon.setImageResource(R.drawable.hdd);
				} else if(mediaType.equals("mediaHdd3D")) {
					mediaIcon.setImageResource(R.drawable.hdd3d);
				} else if(mediaType.equals("mediaHdDvd")) {
					mediaIcon.setImageResource(R.drawable.hddvd);
				} else if(mediaType.equals("mediaNAS")) {
					mediaIcon.setImageResource(R.drawable.nas);
				} else if(mediaType.equals("mediaUV")) {
					mediaIcon.setImageResource(R.drawable.uv);
				} else if(mediaType.equals("mediaGoogleMovie")) {
					mediaIcon.setImageResource(R.drawable.googleplay);
				} else if(mediaType.equals("mediaAmazon")) {
					mediaIcon.setImageResource(R.drawable.amazon);
				} else if(mediaType.equals("mediaDMA")) {
					mediaIcon.setImageResource(R.drawable.dma);
				} else if(mediaType.equals("mediaITunes")) {
					mediaIcon.setImageResource(R.drawable.itunes);
				} else if(mediaType.equals("mediaVhs")) {
					mediaIcon.setImageResource(R.drawable.vhs);
				} else {
					mediaIcon.setImageResource(R.drawable.other);
				}

				alreadyReturned = true;
			}
			
			// color background if column 5 holds a value
			if(columnIndex == 5) {
				// Only colours the background and leaves alreadyReturned false, so for an
				// ImageView the method returns false and the adapter binds this column itself.
				String genre = cursor.getString(columnIndex);
				
				if(genre != null && !"".equals(genre)) {
					view.setBackgroundResource(android.R.color.holo_orange_dark);
				}
			}
			
		}

		if(columnIndex == 2) {
			TextView titleTextView = (TextView) view;
			// Selected views are drawn in the highlight colour; otherwise the colour depends on
			// the theme read in the constructor, a light grey for dark and a near-black for light.
			if(view.isSelected()) { titleTextView.setTextColor(Color.parseColor("#0099cc")); }
			else if(darkTheme) { titleTextView.setTextColor(Color.parseColor("#cccccc")); }
			else { titleTextView.setTextColor(Color.parseColor("#222222")); }
			
			titleTextView.setText(cursor.getString(2));
			alreadyReturned = true;
			
		} else if(columnIndex == 3) {
			TextView yearTextView = (TextView) view;
			if(view.isSelected()) { yearTextView.setTextColor(Color.parseColor("#0099cc")); }
			else if(darkTheme) { yearTextView.setTextColor(Color.parseColor("#cccccc")); }
			else { yearTextView.setTextColor(Color.parseColor("#222222")); }

			yearTextView.setText(cursor.getString(3));
			alreadyReturned = true;
			
		} else if(columnIndex == 5 && view instanceof TextView) {
			TextView genreTextView = (TextView) view;
			
			if(view.isSelected()) { genreTextView.setTextColor(Color.parseColor("#0099cc")); }
			else if(darkTheme) { genreTextView.setTextColor(Color.parseColor("#cccccc")); }
			else { genreTextView.setTextColor(Color.parseColor("#222222")); }

			genreTextView.setText(cursor.getString(5));
			alreadyReturned = true;
				
		// director
		} else if(columnIndex == 9) {
			TextView directorTextView = (TextView) view;
			if(view.isSelected()) { directorTextView.setTextColor(Color.parseColor("#0099cc")); }
			else if(darkTheme) { directorTextView.setTextColor(Color.parseColor("#cccccc")); }
			else { directorTextView.setTextColor(Color.parseColor("#222222")); }
			
			// Shown with the localized prefix only when the value is neither empty nor the literal
			// text "director"; otherwise the view is cleared.
			if(!"director".equals(cursor.getString(9)) && cursor.getString(9).length() > 0) {
				directorTextView.setText(activity.getString(R.string.director) + " " + cursor.getString(9));
			} else directorTextView.setText("");
			
			alreadyReturned = true;
		
		// watched
		} else if(columnIndex == 10) {
			TextView watchTextView = (TextView) view;
			if(view.isSelected()) { watchTextView.setTextColor(Color.parseColor("#0099cc")); }
			else if(darkTheme) { watchTextView.setTextColor(Color.parseColor("#cccccc")); }
			else { watchTextView.setTextColor(Color.parseColor("#222222")); }
			
			// The column is read as milliseconds since the epoch; 0 means no date and clears the
			// text, while e.g. 86400000 is formatted as one day after the epoch in the default
			// locale's date style.
			Long time= cursor.getLong(10);
			if(time != null && time != 0) {
				Date watchDate = new Date(time);
				String watchDateString = DateFormat.getDateInstance().format(watchDate);
				watchTextView.setText(activity.getString(R.string.watched)  + " " + watchDateString);
			} else { watchTextView.setText(""); }
			
			alreadyReturned = true;
		} 
		
		return alreadyReturned;
	}
	
	// loads the cover for a given position into the imageView imageView
	public void loadCover(int position, ImageView imageView, String coverFileName) {
		// A new task is started only when no task for this same position is already attached to
		// the view.
		if(cancelOutdatedTask(position, imageView)) {
			CoverLoadTask task = new CoverLoadTask(this, imageView, coverFileName);
			Bitmap placeholder = BitmapFactory.decodeResource(activity.getResources(), R.drawable.loading);
			// The placeholder must be set before execute, so that getLoadTask finds this task and
			// CoverLoadTask's identity check in onPostExecute passes.
			AsyncDrawable asyncDrawable = new AsyncDrawable(activity.getResources(), placeholder, task, coverFileName);
			imageView.setImageDrawable(asyncDrawable);
			
			// The position is passed as the task parameter, and the task records it in
			// doInBackground.
			Integer[] pos = {position};
			task.execute(pos);
		}
	}
	
	// cancels a running load task for another position; returns false if the task for this position is already running
 	public static boolean cancelOutdatedTask(int position, ImageView imageView) {
		// Example: a recycled view still loading position 3 is rebound to position 7, so the old
		// task is cancelled and true is returned; rebinding to 3 returns false and keeps the
		// running load.
		boolean result = true;
		CoverLoadTask task = getLoadTask(imageView);
		if(task != null) {
			// CoverLoadTask sets position only when doInBackground starts, so a task that has not
			// begun yet still reports 0.
			if(task.position != position) {
				// A cancelled task's result is discarded in onPostExecute.
				task.cancel(true);
			} else { result = false; }
		}
		
		return result;
	}
	
	// returns the load task attached to the given imageView
 	static CoverLoadTask getLoadTask(ImageView imageView) {
		// Returns null for a null view, for a drawable that is not an AsyncDrawable (such as the
		// finished bitmap), or when the weak reference has been cleared.
		if(imageView != null) {
			Drawable d = imageView.getDrawable();
			if(d instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) d;
				return asyncDrawable.getTask();
			}
		}
		return null;
	}
}
