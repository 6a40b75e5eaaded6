/*
 * Static helpers for storage and network checks, cleanup of scraped titles, date formatting,
 * bitmap sample sizing, color darkening and saving covers. The only shared state is coverTargets:
 * saveCover adds a Target before starting a Picasso load, and that Target's success and failure
 * callbacks remove it again.
 */
package de.dorretra.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CommonUtils {
	// Picasso holds a Target only weakly; a cover download keeps its Target here until it ends.
	private static final Set<Target> coverTargets = new HashSet<Target>();

	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		// A read-only mount also counts as available, so true does not promise that writes will
		// succeed.
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * Masks the api key in the given string; returns an empty string when the
	 * key is not contained.
	 * 
	 * @param s
	 *            string in which the api key is replaced
	 */
	public static String hideApiKey(String s) {
		String apiKeyOnProd = "YOUR_API_KEY";

		String clean = "";
		// A null string, or one without the key, skips the replace; replaceAll reads the key as a
		// regular expression.
		if (s != null && s.contains(apiKeyOnProd))
			clean = s.replaceAll(apiKeyOnProd, "API_KEY_NOT_VISIBLE");

		return clean;
	}

	/**
	 * Null comes back as null and an empty string as empty; anything else is cut down to a bare
	 * title.
	 */
	public static String cleanTitle(String s) {
		if ((s != null) && (s.length() > 0)) {
			// Everything from the first "(" and then from the first "-" is dropped, so
			// "Spider-Man" becomes "Spider".
			s = StringUtils.substringBefore(s, "(");
			s = StringUtils.substringBefore(s, "-");
			s = StringUtils.trim(s);

			String[] removals = new String[] { "dvd", "blu-ray", "blu", "ray",
					"bluray", "3d", "region free", "+", "[", "]", "Disc",
					"special", "edition", "limited", "region 1", "us import",
					"ntsc", "pal", "season", "2", "-", "(", ")", "0", "1", "2",
					"3", "4", "5", "6", "7", "8", "9" };
			// Removals match anywhere, ignoring case, and run in list order: "Up Special Edition
			// DVD" loses "dvd", then "special", then "edition", and the final trim leaves "Up".
			for (String removal : removals) {
				s = StringUtils.removeIgnoreCase(s, removal);
			}
		}
		return StringUtils.trim(s);
	}

	public static boolean isNetworkConnected(Activity activity) {
		ConnectivityManager conMgr = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

		// True only when an active network exists and reports itself connected.
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isConnectingOrConnected(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi network is checked, so a device online through mobile data gets false.
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi.getState() == NetworkInfo.State.CONNECTED
				|| wifi.getState() == NetworkInfo.State.CONNECTING) {
			return true;
		} else
			return false;
	}

	public static String formatDateTime(Context con, String timeToFormat) {
		String finalDateTime = "";

		// The input must match this pattern exactly; it is parsed in the default time zone.
		SimpleDateFormat iso8601Format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		Date date = null;
		if (timeToFormat != null) {
			try {
				date = iso8601Format.parse(timeToFormat);
			} catch (ParseException e) {
			}

			// A null or unparseable input leaves finalDateTime empty, so callers get "" instead of
			// an exception.
			if (date == null) {
				// Unparseable date
			} else {
				long when = date.getTime();
				int flags = 0;
				// These flags give a locale-formatted date with year and abbreviated month and no
				// time of day.
				flags |= android.text.format.DateUtils.FORMAT_SHOW_YEAR;
				flags |= android.text.format.DateUtils.FORMAT_SHOW_DATE;
				flags |= android.text.format.DateUtils.FORMAT_ABBREV_MONTH;

				finalDateTime = android.text.format.DateUtils.formatDateTime(
						con, when, flags);
			}
		}
		return finalDateTime;
	}

	/**
	 * Reads outHeight and outWidth, so the options must already hold the image bounds, for example
	 * from a decode with inJustDecodeBounds set.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > 513 || width > 342) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > 513
					&& (halfWidth / inSampleSize) > 342) {
				// Doubling continues only while both halves stay above the bounds: a 2000 high by
				// 1200 wide image has halves 1000 and 600, goes to 2, then stops because 500 is
				// not above 513, returning 2.
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static int darkenColor(int color) {
		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int blue = Color.blue(color);
		int green = Color.green(color);

		// Channels of 16 or less stay unchanged, so none can go negative; alpha is kept, and
		// 0xFF808080 becomes 0xFF717171.
		if (red > 16)
			red -= 15;
		if (blue > 16)
			blue -= 15;
		if (green > 16)
			green -= 15;

		return Color.argb(alpha, red, green, blue);
	}

	/**
	 * Returns the file name at once while the download and write run later, so the file may not
	 * exist yet, and nothing is written when storage is not writable or the URL is empty.
	 */
	public static String saveCover(final String url, String filename,
			final Context con) {
		Date now = new Date();
		long timemillis = now.getTime();
		File extStore = Environment.getExternalStorageDirectory();

		// A missing name becomes the current time in milliseconds plus ".jpg".
		if (filename == null || filename.length() == 0)
			filename = String.valueOf(timemillis) + ".jpg";

		final String coverName = filename;
		if (extStore.canWrite()) {
			Log.v("save2externalStoragePicasso", "External Storage found");
			File out = new File(Environment.getExternalStorageDirectory()
					+ "/Moviethek/covers");
			// mkdirs returns false when the folder already exists, so isDirectory lets an existing
			// folder pass.
			if (out.mkdirs() || out.isDirectory()) {
				if (url != null && url.length() != 0) {
					Target target = new Target() {
						@Override
						public void onBitmapLoaded(final Bitmap bitmap,
								LoadedFrom from) {
							coverTargets.remove(this);

							// Compression and file writing run on a new thread so the callback
							// does not wait on disk work.
							new Thread(new Runnable() {
								@Override
								public void run() {
									File file = new File(
											Environment
													.getExternalStorageDirectory()
													+ "/Moviethek/covers/"
													+ coverName);
									// Any older file of the same name is replaced; write errors
									// are only printed.
									if (file.exists()) {
										file.delete();
									}
									try {
										file.createNewFile();
										FileOutputStream ostream = new FileOutputStream(
												file);
										bitmap.compress(Bitmap.CompressFormat.JPEG, 75,
												ostream);
										ostream.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}).start();
						}

						@Override
						public void onBitmapFailed(Drawable drawable) {
							coverTargets.remove(this);
						}

						@Override
						public void onPrepareLoad(Drawable drawable) {
						}
					};
					coverTargets.add(target);
					Picasso.with(con).load(url).into(target);
				}
			}
		}
		return filename;
	}
}
