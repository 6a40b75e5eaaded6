/*
 * Builds the form for entering a movie by hand and saves it as a new database row, either to the
 * collection or, from the wishlist action, to the wishlist. onCreateView wires the fields, the
 * media spinner and the camera and gallery buttons. Both buttons first reserve a cover file name.
 * onActivityResult then decodes the returned picture, writes it as a JPEG under that name in the
 * covers directory and shows it. The spinner listener keeps mediaKey in step with the selection.
 * saveMovie reads every field, falls back to defaults for empty ones, and stores the cover path
 * with mediaKey before the main activity is restarted.
 */
package de.dorretra.moviethek.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.omertron.themoviedbapi.model.MovieDb;
import com.tmdb.Movie;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import de.dorretra.common.CommonUtils;
import de.dorretra.moviethek.MoviethekActivity;
import de.dorretra.moviethek.R;
import de.dorretra.moviethek.contentprovider.MoviethekContentProvider;
import de.dorretra.moviethek.data.Movie2;
import de.dorretra.moviethek.data.MovieDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;

public class NewMovieFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener {

	private static Movie tmdbMovie = null;
	private static MovieDb movieDb = null;
	private EditText titleEdit;
	private EditText actorEdit;
	private EditText directorEdit;
	private EditText yearEdit;
	private EditText plotEdit;
	private EditText runtimeEdit;
	private EditText imdbEdit;
	private AutoCompleteTextView genreEdit;

	private AutoCompleteTextView extraInfoEdit;
	private RatingBar ratingBar;

	private Spinner mediaSpinner;
	private MovieDao database;
	private String logTag = "NewMovieFragment";
	private StringBuffer buffer = new StringBuffer(30);

	private String searchTitle = "";
	private String actorNames = "";
	private String coverPath = "";
	/**
	 * File name of the cover inside coversDir. createCoverFile chooses it once, and the camera
	 * result, the rewritten JPEG and the saved row all use that same name.
	 */
	private String coverFileName = "";
	private String directorNames = "";
	private String year = "";
	private String extraInfo = "";
	/**
	 * Key of the selected media type, taken from media_array_keys by onItemSelected and written to
	 * the row on save.
	 */
	private String mediaKey = "mediaBr";
	/**
	 * Never assigned in this class, so every row inserted here gets watch date 0.
	 */
	private int watchDate = 0;
	/**
	 * Empty for a normal save; saveMovie sets it only when saving to the wishlist.
	 */
	private String wishlist = "";

	private ImageButton galleryButton;
	private ImageView coverView;
	private ImageButton cameraButton;

	File coverFile;
	SharedPreferences preferences;
	String mediaPreference = "mediaBr";
	Bitmap coverBitmap;
	Uri imageUri;
	private File coversDir = new File(Environment.getExternalStorageDirectory() + "/Moviethek/covers");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_movie, container, false);
		setHasOptionsMenu(true);
		getActivity().getActionBar().setHomeButtonEnabled(true);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		titleEdit = (EditText) view.findViewById(R.id.editTitel);
		SharedPreferences preferences =
				getActivity().getSharedPreferences("add_preference", Context.MODE_PRIVATE);
		// A title stored under searchTitle is copied into the title field and shown with the
		// no-result notice. The key is then cleared and committed, so the prefill happens only
		// once.
		String searchTitle = preferences.getString("searchTitle", "");
		if (searchTitle.length() > 0) {
			titleEdit.setText(searchTitle);
			Crouton.makeText(getActivity(), R.string.no_result_found, Style.INFO).show();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("searchTitle", "");
			editor.commit();
		}
		ratingBar = (RatingBar) view.findViewById(R.id.ratingBarEdit);

		extraInfoEdit = (AutoCompleteTextView) view.findViewById(R.id.extraInfo);
		String[] extra_infos =
				getResources().getStringArray(R.array.extraInfos_array);
		ArrayAdapter<String> adapter =
				new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
						extra_infos);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		extraInfoEdit.setAdapter(adapter);

		actorEdit = (EditText) view.findViewById(R.id.editActor);
		directorEdit = (EditText) view.findViewById(R.id.editDirector);
		plotEdit = (EditText) view.findViewById(R.id.editPlot);
		yearEdit = (EditText) view.findViewById(R.id.editYear);

		runtimeEdit = (EditText) view.findViewById(R.id.editRuntime);
		imdbEdit = (EditText) view.findViewById(R.id.editImdb);
		genreEdit = (AutoCompleteTextView) view.findViewById(R.id.edit_genre);

		mediaSpinner = (Spinner) view.findViewById(R.id.mediaSpinner);
		ArrayAdapter<CharSequence> mediaAdapter =
				ArrayAdapter.createFromResource(getActivity(), R.array.media_array,
						R.layout.spinner_item);
		mediaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mediaSpinner.setOnItemSelectedListener(this);
		mediaSpinner.setAdapter(mediaAdapter);

		/* Genre */
		String[] genre_array = getResources().getStringArray(R.array.genre_array);
		ArrayAdapter<String> genreAdapter =
				new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
						genre_array);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		genreEdit.setAdapter(genreAdapter);

		// Runs after the adapter is set so setSelection has entries to pick from. The resulting
		// selection reaches onItemSelected, which sets mediaKey.
		selectMediaType();

		coverView = (ImageView) view.findViewById(R.id.image);
		cameraButton = (ImageButton) view.findViewById(R.id.cameraButton);
		cameraButton.setClickable(true);

		cameraButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acting only on ACTION_DOWN starts the camera once per touch. Returning false
				// leaves the rest of the gesture to the button.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					PackageManager pm = getActivity().getPackageManager();
					if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes its photo straight to the reserved cover file, which
						// case 10 of onActivityResult reads back.
						imageUri = createCoverUri(1);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent, 10);
					} else {
						Crouton.makeText(getActivity(), R.string.message_error_no_camera,
								Style.ALERT)
								.show();
					}
				}

				return false;
			}
		});
		galleryButton = (ImageButton) view.findViewById(R.id.galleryButton);
		galleryButton.setClickable(true);
		galleryButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent i = new Intent(Intent.ACTION_PICK);
					i.setType("image/*");
					imageUri = createCoverUri(1);
					i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					// Request code 20 routes the result to the gallery branch of onActivityResult.
					startActivityForResult(i, 20);
				}
				return false;
			}
		});
		try {
			if (CommonUtils.isExternalStorageAvailable()) {
				// coverFileName is empty on a fresh fragment, so nothing is decoded here until a
				// name has been reserved.
				if (coverFileName != null && coverFileName.length() > 0) {
					coverBitmap = BitmapFactory.decodeFile(coversDir + "/" + coverFileName);
					coverView.setImageBitmap(coverBitmap);
				}
			}
		} catch (Exception e) {
			Log.e("getThumbnail() on external storage", e.getMessage());
		}

		return view;
	}

	/**
	 * Maps the mediaPreferences value from the default preferences to a spinner position from 0 to
	 * 13; an unknown value leaves the spinner's default selection. The positions must match the
	 * order of media_array, because onItemSelected indexes media_array_keys with the same
	 * position.
	 */
	private void selectMediaType() {
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mediaPreference = preferences.getString("mediaPreferences", "mediaBr");
		if ("mediaBr".equals(mediaPreference)) {
			mediaSpinner.setSelection(0);
		} else if ("mediaBr3D".equals(mediaPreference)) {
			mediaSpinner.setSelection(1);
		} else if ("mediaDvd".equals(mediaPreference)) {
			mediaSpinner.setSelection(2);
		} else if ("mediaHdd".equals(mediaPreference)) {
			mediaSpinner.setSelection(3);
		} else if ("mediaHdd3D".equals(mediaPreference)) {
			mediaSpinner.setSelection(4);
		} else if ("mediaHdDvd".equals(mediaPreference)) {
			mediaSpinner.setSelection(5);
		} else if ("mediaNAS".equals(mediaPreference)) {
			mediaSpinner.setSelection(6);
		} else if ("mediaOther".equals(mediaPreference)) {
			mediaSpinner.setSelection(7);
		} else if ("mediaUV".equals(mediaPreference)) {
			mediaSpinner.setSelection(8);
		} else if ("mediaGoogleMovie".equals(mediaPreference)) {
			mediaSpinner.setSelection(9);
		} else if ("mediaAmazon".equals(mediaPreference)) {
			mediaSpinner.setSelection(10);
		} else if ("mediaDMA".equals(mediaPreference)) {
			mediaSpinner.setSelection(11);
		} else if ("mediaITunes".equals(mediaPreference)) {
			mediaSpinner.setSelection(12);
		} else if ("mediaVhs".equals(mediaPreference)) {
			mediaSpinner.setSelection(13);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = {BaseColumns._ID, "cover", "movie", "year", "media"};
		// Queries the provider for the _id, cover, movie, year and media columns of every row,
		// with no selection or sort order.
		return new CursorLoader(getActivity().getApplicationContext(), MoviethekContentProvider.CONTENT_URI, projection, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		menu.add(R.string.filter_wishlist).setIcon(R.drawable.add_to_wishlist)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add("Save").setIcon(android.R.drawable.ic_menu_save)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		SharedPreferences sp =
				getActivity().getApplicationContext().getSharedPreferences("movieSP", Context.MODE_PRIVATE);
		long movieId = sp.getLong("movieId", 0l);
		// Items are matched by title: "Save" by its literal, and the wishlist item by the
		// localized filter_wishlist string it was added with.
		if ("Save".equals(item.getTitle())) {
			saveMovie(false);
			openMainActivity();
		} else if (getActivity().getString(R.string.filter_wishlist).equals(item.getTitle())) {
			saveMovie(true);
			openMainActivity();
		} else if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(getActivity(), MoviethekActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	public void openMainActivity() {
		startActivityForResult(new Intent(getActivity(), MoviethekActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 40);
	}

	private Uri createCoverUri(int type) {
		return Uri.fromFile(createCoverFile(type));
	}

	/**
	 * Returns the cover file inside the covers directory, creating the directory if needed. It
	 * returns null when the directory cannot be created or when type is not 1, and createCoverUri
	 * passes that result on unchanged.
	 */
	private File createCoverFile(int type) {
		File tmpFile = null;
		File storageDir =
				new File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/Moviethek/covers");
		if (!storageDir.exists() && !storageDir.mkdirs()) {
			Log.d("covers", "failed to create directory");
		} else {
			// A name shorter than 3 characters counts as unset and becomes the current epoch
			// milliseconds plus ".jpg". A name already set is reused, so a second photo or pick
			// replaces the first file.
			if ((coverFileName == null) || (coverFileName != null && coverFileName.length() < 3)) {
				coverFileName = new Date().getTime() + ".jpg";
			}
			if (type == 1) {
				coverFile =
						new File(storageDir.getPath() + File.separator + coverFileName);
				tmpFile = coverFile;
			}
		}
		return tmpFile;
	}

	private void saveMovie(boolean toWishlist) {
		database = new MovieDao(getActivity());
		Resources res = getResources();
		database.open();

		// Fallback text stored when the title is empty; actor and year use the same text below.
		String title = "nicht erfasst";
		if (titleEdit.getText().toString() != null && titleEdit.getText().toString().length() > 0) {
			title = titleEdit.getText().toString();
		}
		Float ratingReal = 0f;
		String ratingStr = "0";
		if (ratingBar.getRating() > 0) {
			// Stars are doubled onto a 10-point scale. 3.5 stars is stored as 7.0, both as a float
			// and as the string "7.0"; an unrated bar keeps 0 and "0".
			ratingReal = ratingBar.getRating() * 2;
			ratingStr = String.valueOf(ratingReal);
		}
		Editable enteredInfo = extraInfoEdit.getText();
		if (enteredInfo != null && enteredInfo.toString() != null) {
			extraInfo = enteredInfo.toString();
		}
		String plot = "";
		if (plotEdit.getText().toString() != null && plotEdit.getText().toString().length() > 0) {
			plot = plotEdit.getText().toString();
		} else {
			plot = "";
		}
		String actor = "nicht erfasst";
		if (actorEdit.getText().toString() != null && actorEdit.getText().toString().length() > 0) {
			actor = actorEdit.getText().toString();
		}
		String director = "";
		if (directorEdit.getText().toString() != null && directorEdit.getText().toString().length() > 0) {
			director = directorEdit.getText().toString();
		}
		year = "nicht erfasst";
		if (yearEdit.getText().toString() != null && yearEdit.getText().toString().length() > 0) {
			year = yearEdit.getText().toString();
		}
		int runtime = 0;
		if (runtimeEdit.getText().toString() != null && runtimeEdit.getText().toString().length() > 0) {
			// The field takes digits only; a number beyond the int range keeps the runtime 0, as an
			// empty field does, so the database opened above is still closed.
			try {
				runtime = Integer.parseInt(runtimeEdit.getText().toString());
			} catch (NumberFormatException e) {
			}
		}
		String genre = "";
		if (genreEdit.getText().toString() != null && genreEdit.getText().toString().length() > 0) {
			genre = genreEdit.getText().toString();
		}
		String imdb = "";
		if (imdbEdit.getText().toString() != null && imdbEdit.getText().toString().length() > 0) {
			imdb = imdbEdit.getText().toString();
		}
		// The path is built even when no cover was picked. coverFileName is then empty, and the
		// path ends in the directory followed by a slash.
		coverPath = coversDir + "/" + coverFileName;
		// Wishlist entries are stored with list type "J"
		if (toWishlist) {
			wishlist = "J";
		}
		// Runtime goes in twice, as a string and as an int, and coverPath fills two slots. The
		// order of arguments must follow the Movie2 constructor.
		Movie2 movie =
				new Movie2(title, director, actor, year, coverFileName, ratingStr, plot, genre, runtime + "", imdb, "false", mediaKey,
						coverPath, coverPath,
						"", "", extraInfo, runtime, ratingReal, watchDate, wishlist, "", "");
		System.out.println("COverFileName: " + coverFileName);

		// Always inserts a new row; nothing in this class updates an existing movie.
		database.insert(movie);
		database.close();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10 is the camera capture and 20 the gallery pick. Any other code, such as
		// 40 from openMainActivity, falls to default and does nothing.
		switch (requestCode) {
			case 10:
				try {
					// A cancelled capture wrote no photo, so no cover is made from it.
					if (resultCode == Activity.RESULT_OK && CommonUtils.isExternalStorageAvailable()) {
						final BitmapFactory.Options options = new BitmapFactory.Options();
						// A bounds-only decode returns no pixels but fills outWidth and outHeight,
						// which the orientation check below compares.
						options.inJustDecodeBounds = true;
						Bitmap bitmap = BitmapFactory.decodeFile(coversDir + "/" + coverFileName, options);
						options.inSampleSize = CommonUtils.calculateInSampleSize(options);
						int height = options.outHeight;
						// Landscape photos are downsampled and rotated upright
						if (options.outWidth > height) {
							options.inJustDecodeBounds = false;
							// The fixed sample size 4 replaces the computed one, so a 4000x3000
							// photo decodes to 1000x750 before it is rotated.
							options.inSampleSize = 4;
							bitmap = BitmapFactory.decodeFile(coversDir + "/" + coverFileName, options);
							Matrix matrix = new Matrix();
							matrix.postRotate(270);
							coverBitmap =
									Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
							// The unrotated bitmap is released once the rotated copy exists.
							bitmap.recycle();
						} else {
							options.inJustDecodeBounds = false;
							// Portrait pictures keep the sample size from calculateInSampleSize
							// and are not rotated.
							coverBitmap = BitmapFactory.decodeFile(coversDir + "/" + coverFileName, options);
						}
						// The downsampled bitmap overwrites the full-size photo under the same
						// file name.
						saveCoverToStorage(coverBitmap);
						coverView.setImageBitmap(coverBitmap);
					}
				} catch (Exception e) {
					Log.e("getThumbnail() on external storage", e.getMessage());
				}
				super.onActivityResult(requestCode, resultCode, data);
				break;
			case 20:
				try {
					if (CommonUtils.isExternalStorageAvailable() && data != null) {
						if (data.getData() != null) {
							// The MediaStore DATA column gives the picked image's path on disk,
							// which BitmapFactory then decodes by file name.
							String[] filePathColumn = {MediaStore.Images.Media.DATA};

							Uri selectedImage = data.getData();
							Cursor cursor =
									getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
							String picturePath;
							try {
								cursor.moveToFirst();

								int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
								picturePath = cursor.getString(columnIndex);
							} finally {
								// Closed in finally so the cursor is released even when reading
								// the column throws.
								cursor.close();
							}

							// A bounds-only decode gives the size the sample size is computed from.
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(picturePath, options);
							options.inSampleSize = CommonUtils.calculateInSampleSize(options);
							options.inJustDecodeBounds = false;
							Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
							coverView.setImageBitmap(bitmap);
							// A downsampled copy of the picked picture is written under the
							// reserved cover name; the gallery original is left as it was.
							saveCoverToStorage(bitmap);
						}
					}
				} catch (Exception e) {
					Log.e("getThumbnail() on external storage", e.getMessage());
				}
				super.onActivityResult(requestCode, resultCode, data);
				break;
			default:
				break;
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 80 to coverFileName in the covers directory,
	 * replacing any file already there. It does nothing when external storage cannot be written.
	 */
	private void saveCoverToStorage(Bitmap thumbnail) {
		// Without a bitmap (a picture that could not be decoded) the existing file stays.
		if (thumbnail != null && Environment.getExternalStorageDirectory().canWrite()) {
			Log.v(logTag, "External Storage found");
			File dir =
					new File(Environment.getExternalStorageDirectory() + "/Moviethek/covers");
			// mkdirs returns false when the directory already exists, so isDirectory covers that
			// case.
			if (dir.mkdirs() || dir.isDirectory()) {
				File file =
						new File(Environment.getExternalStorageDirectory()
								+ "/Moviethek/covers/" + coverFileName);
				if (file.exists()) {
					file.delete();
				}
				try {
					file.createNewFile();
					try (OutputStream fOut = new FileOutputStream(file)) {
						thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
						fOut.flush();
					}
				} catch (Exception e) {
					Log.e("save2externalStorage()", e.getMessage());
					// Write errors are rethrown unchecked. Both callers in onActivityResult catch
					// Exception, so a failure ends there as a log entry.
					throw new RuntimeException(e);
				}
			}

		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String[] array_keys = getResources().getStringArray(R.array.media_array_keys);
		// The position indexes media_array_keys, so that array needs at least as many entries as
		// media_array.
		mediaKey = array_keys[position];
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

}
