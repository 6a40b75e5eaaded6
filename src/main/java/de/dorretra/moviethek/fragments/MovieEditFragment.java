/*
 * Edits one stored movie, chosen by the "movieId" long in the "movieSP" shared preferences, or 0
 * if that is absent. onCreateView loads the movie through MovieDao, fills the form and attaches
 * the cover, camera, gallery and rotate touch listeners. Those listeners share coverName,
 * imageUri, coversDir, coverView, movie and movieId with this class. The activities they start
 * report back through onActivityResult. For codes 10 and 20 it writes the picture to
 * covers/coverName and sets the movie's cover fields in memory only. The database is written when
 * Save runs saveMovie, which calls update, after which the activity is finished.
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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.omertron.themoviedbapi.model.MovieDb;
import com.tmdb.Movie;

import de.dorretra.common.CommonUtils;
import de.dorretra.moviethek.R;
import de.dorretra.moviethek.data.Movie2;
import de.dorretra.moviethek.data.MovieDao;
import de.dorretra.moviethek.contentprovider.MoviethekContentProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;

public class MovieEditFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener {
	private MovieDao database;

	private static Movie tmdbMovie = null;
	private static MovieDb tmdbMovieDb = null;
	
	/**
	 * The record being edited. It is loaded in onCreateView, replaced from the database after
	 * cover search (request 30), and written back by saveMovie.
	 */
	Movie2 movie;
    /**
     * Database id of the edited movie, read in onCreateView and used by saveMovie and by the
     * request-30 reload.
     */
    long movieId;
    
    private String logTag="EditMovieFragment";
    private StringBuffer buffer = new StringBuffer(30);
    

    private EditText titleEdit, actorEdit, directorEdit, plotEdit, yearEdit, runtimeEdit, imdbEdit;

    
    private AutoCompleteTextView genreEdit;
    private AutoCompleteTextView extraInfoEdit;

    private Spinner mediaSpinner;
    
    
    private String moviename = "";
    private String trailerUrl="";

    private String coverPath = "";
	
	private String genreText = "";
	/**
	 * File name of the cover inside coversDir, visible to the rotate listener. coverFileFor
	 * replaces it with a new time-based name when it is null or shorter than 3 characters.
	 */
	String coverName = "";
	
	private String yearText = "";
	private String extraInfoText = "";

	// mediaCode variable is used in update method to be inserted directly into moviethek database
    private String mediaCode="mediaBr"; 
    
    String defaultMedia = "mediaBr"; 

    
    /**
     * The bitmap last put into coverView by onResume, onCreateView or a camera result.
     */
    Bitmap thumbnail;
    File coverFile;
	/**
	 * Set by the camera and gallery listeners through coverUriFor; it names the file
	 * covers/coverName.
	 */
	Uri imageUri;
    private ImageButton cameraButton, galleryButton, rotateButton;
    
    ImageButton coverView;
    /**
     * Resolved once, when the fragment object is created: the external storage root plus
     * /Moviethek/covers. Covers are read from coversDir + "/" + coverName.
     */
    File coversDir = new File(Environment.getExternalStorageDirectory()+"/Moviethek/covers");

	private RatingBar ratingBar;

		
	/**
	 * Decodes covers/coverName at full size and shows it on every resume, so a cover written while
	 * another activity was in front appears. Skipped when external storage is unavailable or
	 * coverName is empty.
	 */
	@Override
	public void onResume() {
		super.onResume();
        try {
            if (CommonUtils.isExternalStorageAvailable())
            {
            	
                if (coverName != null && coverName.length() > 0)
                {
                	thumbnail = BitmapFactory.decodeFile (coversDir + "/" + coverName);           	
                	coverView.setImageBitmap(thumbnail);
                }
            }
        } catch (Exception e) {
            Log.e("getThumbnail() on external storage", e.getMessage());			
		} 
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

       	View view = inflater.inflate(R.layout.edit_movie, container, false); 
       	// Needed for onCreateOptionsMenu to be called, which adds the Save item.
       	setHasOptionsMenu(true);

       	// icon
   		getActivity().getActionBar().setHomeButtonEnabled(true);
   		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
   	    
   	    
   	  // The id comes from shared preferences, not from fragment arguments; with no stored id it is
   	  // 0.
   	  movieId = getActivity().getSharedPreferences("movieSP", Context.MODE_PRIVATE).getLong("movieId", 0);
   	  database = new MovieDao(getActivity().getApplicationContext());
  	  // This DAO is closed again at the end of onCreateView; saveMovie and the request-30 handler
  	  // each open their own.
  	  database.open();
	  movie = database.findById(movieId);
	  
	  // coverFileFor keeps a name of at least 3 characters, so a new camera or gallery picture
	  // overwrites the existing cover file instead of adding one.
	  coverName = movie.getCover();
	 
	  
	  titleEdit = (EditText) view.findViewById(R.id.editTitel);
	  titleEdit.setText(movie.getTitle());
	  
	  //////// RatingBar
	  ratingBar = (RatingBar) view.findViewById(R.id.ratingBarEdit);
	  // Ratings are stored as text on a 0–10 scale and the bar shows half of that: "7.0" gives 3.5
	  // stars. saveMovie doubles the value back.
	  if(movie.getRating() != null && movie.getRating().length()>0){
		float stars = Float. parseFloat(movie.getRating()) / 2 ;
		ratingBar.setRating(stars);
	  }
	  
	  ///////////////// AutoCompleteTextView
	  extraInfoEdit = (AutoCompleteTextView) view.findViewById(R.id.extraInfo);
	  String[] extraInfoResources = getResources().getStringArray(R.array.extraInfos_array);
	  ArrayAdapter<String> extraInfoArrayAdapter = new ArrayAdapter<String>(getActivity(),
	          android.R.layout.simple_list_item_1 , extraInfoResources);
	  extraInfoArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);      
	  extraInfoEdit.setAdapter(extraInfoArrayAdapter);
	  extraInfoEdit.setText(movie.getExtraInfo());	  
	  ///////////////// AutoCompleteTextView

	  actorEdit = (EditText) view.findViewById(R.id.editActor);
	  actorEdit.setText(movie.getActor());
	  
	  directorEdit = (EditText) view.findViewById(R.id.editDirector);
	  // The stored value "director" is shown as an empty field. Saving an empty field stores an
	  // empty string.
	  if("director".equals(movie.getDirector())){
		  directorEdit.setText("");  
	  } else {
		  directorEdit.setText(movie.getDirector());
	  }
	  
	  plotEdit = (EditText) view.findViewById(R.id.editPlot);
	  plotEdit.setText(movie.getPlot());
	  
	  yearEdit = (EditText) view.findViewById(R.id.editYear);
	  yearEdit.setText(movie.getYear());
	  
	  runtimeEdit = (EditText) view.findViewById(R.id.editRuntime);
	  runtimeEdit.setText(movie.getRuntime());
	  
	  imdbEdit = (EditText) view.findViewById(R.id.editImdb);
	  imdbEdit.setText(movie.getImdbId());

	  genreEdit = (AutoCompleteTextView) view.findViewById(R.id.edit_genre);
	  genreEdit.setText(movie.getGenre());
	  
	  ///////////////// Spinner

	  mediaSpinner = (Spinner) view.findViewById(R.id.mediaSpinner);

	  ArrayAdapter<CharSequence> mediaArrayAdapter = ArrayAdapter.createFromResource(getActivity(),R.array.media_array,R.layout.spinner_item);

	  mediaArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      // onItemSelected sets mediaCode from media_array_keys at the selected position. So
      // media_array, media_array_keys and mediaIndexOf must list the media in the same order.
      mediaSpinner.setOnItemSelectedListener(this);
      mediaSpinner.setAdapter(mediaArrayAdapter);
	    	    	  
	  // A key that mediaIndexOf does not list selects position 0, the same as "mediaBr".
	  int mediaPosition = mediaIndexOf(movie.getMedia());
	  mediaSpinner.setSelection(mediaPosition);
	    
	  ///////////////// Spinner
	  
	  ///////////////// AutoCompleteTextView
      String[] genreResources = getResources().getStringArray(R.array.genre_array);
      ArrayAdapter<String> genreArrayAdapter = new ArrayAdapter<String>(this.getActivity(),
              android.R.layout.simple_list_item_1 , genreResources);
      extraInfoArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);      
      genreEdit.setAdapter(genreArrayAdapter);
	  ///////////////// AutoCompleteTextView
	  

	  coverView = (ImageButton) view.findViewById(R.id.image);
	  coverView.setClickable(true);
	  // The four image buttons use touch listeners that act on ACTION_DOWN and return false. Each
	  // press starts its action when the finger lands, not on release.
	  coverView.setOnTouchListener(new CoverSelectListener(this));
	  
	  cameraButton = (ImageButton) view.findViewById(R.id.cameraButton);
	  cameraButton.setClickable(true);
	  cameraButton.setOnTouchListener(new CameraButtonListener(this));
	  
	  galleryButton = (ImageButton) view.findViewById(R.id.galleryButton);
	  galleryButton.setClickable(true);
	  galleryButton.setOnTouchListener(new GalleryButtonListener(this));

	  rotateButton = (ImageButton) view.findViewById(R.id.rotateButton);
	  rotateButton.setClickable(true);
	  rotateButton.setOnTouchListener(new RotateButtonListener(this));
       
      
      // Same thumbnail load as in onResume, for the first display of the view.
      try {
          if (CommonUtils.isExternalStorageAvailable()){
          	
              if (coverName != null && coverName.length() > 0)
              {
              	thumbnail = BitmapFactory.decodeFile (coversDir + "/" + coverName);           	
              	coverView.setImageBitmap(thumbnail);
              }
          }
      } catch (Exception e) {
          Log.e("getThumbnail() on external storage", e.getMessage());			
		}
      

  	 database.close();

       return view;
   }
	

	   
	    /**
	     * Queries every row of the provider's CONTENT_URI, unfiltered and unsorted, returning only
	     * these five columns. onLoadFinished and onLoaderReset do nothing with the cursor.
	     */
	    @Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			String[] projection = {
					"_id", 
					"cover", 
					"movie", 
					"year",
					"media"
				};
			return new CursorLoader(getActivity().getApplicationContext(),MoviethekContentProvider.CONTENT_URI, projection, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor movieCursor){
		}

		@Override
		public void onLoaderReset(Loader<Cursor> cursorLoader) {

		}

	   @Override
	   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	       super.onCreateOptionsMenu(menu, inflater);
	       // The item is added without an id, so onOptionsItemSelected recognises it by its title
	       // "Save".
	       menu.add("Save").setIcon(android.R.drawable.ic_menu_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	   }

	   @Override
	   public boolean onOptionsItemSelected(MenuItem item) {
		    boolean result = true;

	        SharedPreferences applicationMovieSP = getActivity().getApplicationContext().getSharedPreferences("movieSP", Context.MODE_PRIVATE);
	        long passedMovieId = applicationMovieSP.getLong("movieId", 0);

	        // Handle presses on the action bar items
	        if ("Save".equals(item.getTitle())) {
                // Save writes to the database before the activity is finished. The home button
                // finishes the activity without saving.
                saveMovie();
	            closeEditor();
	        } else if (item.getItemId() == android.R.id.home) {
	      	  getActivity().finish();
	        } else {
	        	result = super.onOptionsItemSelected(item);
	        }
	        
	        
			return result;
	   }
	   
	
	   public void closeEditor() {
		   this.getActivity().finish();
	   }

	    /**
	     * Only type 1 produces a file; the listeners pass only 1.
	     */
	    Uri coverUriFor(int type) {
    	return Uri.fromFile(coverFileFor(type));
    }

	/**
	 * Ensures the covers directory exists and gives coverName a value when it has fewer than 3
	 * characters: the current time in milliseconds plus ".jpg". Returns covers/coverName for type
	 * 1 and also stores it in coverFile. Returns null for any other type or when the directory
	 * cannot be created.
	 */
	private File coverFileFor(int type) {
		File result = null;
		File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Moviethek/covers");					
		if (storageDir.exists() || storageDir.mkdirs())
		{
		    // Example: a null or empty coverName, or one like "ab", is replaced; "a.jpg" is kept.
		    if(coverName == null || coverName.length() < 3)
		    	coverName = String.valueOf(new Date().getTime()) + ".jpg";
			if (type == 1) {
					coverFile = new File(storageDir.getPath() + File.separator  + coverName);
					result = coverFile;
			}
		} else {
			Log.d("covers", "failed to create directory");
		}
		
		return result;
	}
	
	
		/**
		 * Copies every form field into movie and writes it with update. An empty title or
		 * actor becomes "nicht erfasst", an empty year a single space, and an empty runtime "0".
		 */
		private void saveMovie() {
	        // A fresh DAO is opened here because the one from onCreateView was closed.
	        database = new MovieDao(getActivity());
	        Resources r = getResources();
	        database.open();
	        // mediaCode is "mediaBr" until onItemSelected sets it from the spinner.
	        movie.setMedia(mediaCode);
	        String val = " ";
	        
       
	        if(titleEdit.getText().toString() != null && titleEdit.getText().toString().length() > 0){
	        	val = titleEdit.getText().toString();
	        } else {
	        	val = "nicht erfasst";
	        }
	       	movie.setTitle(val);
	       	
	       	val = "0";
	       	Float ratingReal = 0f;
	       	// Stars are doubled back to the stored scale: 3.5 stars becomes 7.0, stored as "7.0"
	       	// and as 7.0f. Zero stars store "0" and 0.
	       	if(ratingBar.getRating() > 0){
	        	ratingReal = ratingBar.getRating() * 2;
	        	val = String.valueOf(ratingReal);
	        }
	       	movie.setRating(val);
	       	movie.setRatingReal(ratingReal);
	       	
	       	/////////////////
	       	Editable chars = extraInfoEdit.getText();
	       	// When the field text is null, extraInfoText keeps its previous value, which starts as
	       	// an empty string.
	       	if(chars != null && chars.toString() != null){
	       		extraInfoText = chars.toString();
	       	}
	       	
	       	movie.setExtraInfo(extraInfoText);

	        // Empty plot, director, genre and imdb fields are stored as empty strings.
	        val = "";
	        if(plotEdit.getText().toString() != null && plotEdit.getText().toString().length() > 0){
	        	val = plotEdit.getText().toString();
	        }
	       	movie.setPlot(val);
	       	
	        val = " ";
	        if(actorEdit.getText().toString() != null && actorEdit.getText().toString().length() > 0){
	        	val = actorEdit.getText().toString();	        	
	        } else {
	        	val = "nicht erfasst";
	        }
	       	movie.setActor(val);
	       	
	        val = "";
	        if(directorEdit.getText().toString() != null && directorEdit.getText().toString().length() > 0){
	        	val = directorEdit.getText().toString();
	        }
	       	movie.setDirector(val);
	       	
	        val = " ";
	        if(yearEdit.getText().toString() != null && yearEdit.getText().toString().length() > 0){
	        	val = yearEdit.getText().toString();
	        }
	        yearText = val;
	       	movie.setYear(val);

	       	
	        String runtime = "0";
	        if(runtimeEdit.getText().toString() != null && runtimeEdit.getText().toString().length() > 0){
	        	runtime = runtimeEdit.getText().toString();
	        }
	       	movie.setRuntime(runtime);
	       	// Example: "118" is stored both as the text "118" and as the int 118.
	       	try {
	       		movie.setRuntimeInt(Integer.parseInt(runtime));
	       	} catch (NumberFormatException e) {
	       		// The field takes digits only; a number beyond the int range is stored as 0, as an
	       		// empty field is.
	       		movie.setRuntime("0");
	       		movie.setRuntimeInt(0);
	       	}
	       	
	       	
	       	
	        String genre = "";	        
	        if(genreEdit.getText().toString() != null && genreEdit.getText().toString().length() > 0){
	        	genre = genreEdit.getText().toString();
	        }
	       	movie.setGenre(genre);
	       
	       	val = "";
	        if(imdbEdit.getText().toString() != null && imdbEdit.getText().toString().length() > 0){
	        	val = imdbEdit.getText().toString();
	        }
	       	movie.setImdbId(val);

	       	coverPath = coversDir + "/" +coverName ;
	       	
	       	// The cover fields are rewritten only when coverName differs from the stored cover.
	       	// After a camera or gallery result they already match, because onActivityResult set
	       	// them.
	       	if(!movie.getCover().equals(coverName)){

		       	movie.setCover(coverName);
		       	movie.setCoverFileName(coverPath);
		       	movie.setCoverUrl(coverPath);

	       	} 
	       		       	
	       	// update writes the whole movie under movieId; its return code is only logged.
	       	int code = database.update(movieId, movie);
	       	Log.v(logTag, "Update database - returncode: "+ code);
	        
	        database.close();
	    }


	/**
	 * Request codes come from the listeners: 10 is camera capture, 20 is gallery pick and 30 is
	 * cover search. A cancelled capture leaves the cover as it is.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode){
		case 10:
            try {
                if (resultCode == Activity.RESULT_OK && CommonUtils.isExternalStorageAvailable()) {

                	  // A bounds-only decode reads the size of the captured file without
                	  // allocating pixels. calculateInSampleSize then derives a sample size from
                	  // that size.
                	  BitmapFactory.Options bounds = new BitmapFactory.Options();
	                  bounds.inJustDecodeBounds = true;
	                  BitmapFactory.decodeFile(coversDir + "/" + coverName, bounds);
	                  

	                  bounds.inSampleSize = CommonUtils.calculateInSampleSize(bounds);
	                  
	                  int height = bounds.outHeight;
	                  int width = bounds.outWidth;

		               Log.v("calculated Sammplesize : ",""+CommonUtils.calculateInSampleSize(bounds));
		               Log.v("options.outHight : ",""+bounds.outHeight);
		               Log.v("options.outWight : ",""+bounds.outWidth);

	                  // Landscape captures are turned into portrait. Example: a 4000×3000 capture
	                  // decodes at sample size 4 to 1000×750, then is rotated 270° to 750×1000.
	                  if(width > height) {
		                  bounds.inJustDecodeBounds = false;
		                  // a fixed sample size of 4 is used for the rotated thumbnail
		                  bounds.inSampleSize = 4;
		                  // the decoded picture is still in landscape
		                  Bitmap landscapeThumbnail = BitmapFactory.decodeFile(coversDir + "/" + coverName, bounds);
		                  
		                  Matrix mat = new Matrix();
		                  mat.postRotate(270);

		                  // rotate thumbnail into portrait
		                  thumbnail = Bitmap.createBitmap(landscapeThumbnail, 0, 0, bounds.outWidth, bounds.outHeight, mat, true);
		                  
		                  // createBitmap with a rotation returns a new bitmap, so the landscape
		                  // one can be freed.
		                  landscapeThumbnail.recycle();
		                  
			               Log.v("thumbnail HightRotate : ",""+thumbnail.getHeight());
			               Log.v("thumbnail WightRotate : ",""+thumbnail.getWidth());
			               Log.v("thumbnail ByteCountRotate : ",""+thumbnail.getByteCount());


	                  } else {
		                  bounds.inJustDecodeBounds = false;
		                  // the sample size calculated above keeps the thumbnail small
		                  thumbnail = BitmapFactory.decodeFile(coversDir + "/" + coverName, bounds);
		                  
		                  
			               Log.v("thumbnail Hight : ",""+thumbnail.getHeight());
			               Log.v("thumbnail Wight : ",""+thumbnail.getWidth());	  
			               Log.v("thumbnail ByteCount : ",""+thumbnail.getByteCount());	   
	                  }
	 
                    if (thumbnail != null) {
                        // The thumbnail replaces the full-size capture in covers/coverName, so the
                        // stored cover becomes the reduced portrait version. The cover fields are
                        // set in memory only; Save writes them to the database.
                        saveCoverToStorage(thumbnail);
                        
                    	coverView.setImageBitmap(thumbnail);
                    	
				       	coverPath = coversDir + "/" +coverName;
				       	
				       	movie.setCover(coverName);
				       	movie.setCoverFileName(coverPath);
				       	movie.setCoverUrl(coverPath);
				       	
                    
                    }
                }
            } catch (Exception e) {
                Log.e("getThumbnail() on external storage", e.getMessage());			
			}
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		case 20:
            try {
                // Request 20 does not look at resultCode. It goes on only when the result intent
                // carries a data Uri.
                if (CommonUtils.isExternalStorageAvailable()){
	                	if(intent != null && intent.getData() != null) {
		                    Uri selectedImage = intent.getData();
		                    // The picked content Uri is turned into a file path through the
		                    // MediaStore DATA column of its first row. The cursor is closed in
		                    // finally even when reading fails.
		                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
		                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		                    String picturePath;
		                    try {
		                    	cursor.moveToFirst();
		                    	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		                    	picturePath = cursor.getString(columnIndex);
		                    } finally {
		                    	cursor.close();
		                    }
		                    // A bounds-only decode gives the size the sample size is computed from.
		                    BitmapFactory.Options options = new BitmapFactory.Options();
		                    options.inJustDecodeBounds = true;
		                    BitmapFactory.decodeFile(picturePath, options);
		                    options.inSampleSize = CommonUtils.calculateInSampleSize(options);
		                    options.inJustDecodeBounds = false;
		                    Bitmap scaledBitmap = BitmapFactory.decodeFile(picturePath, options);
		                    coverView.setImageBitmap(scaledBitmap);
		                   
		                    // Writes the scaled picture to covers/coverName, the name coverUriFor
		                    // fixed when the gallery was opened.
		                    saveCoverToStorage(scaledBitmap);
					       	coverPath = coversDir + "/" +coverName;
					       	
					       	movie.setCover(coverName);
					       	movie.setCoverFileName(coverPath);
					       	movie.setCoverUrl(coverPath);                    
		                    
		                    } 
                }
                
            } catch (Exception e) {
                Log.e("getThumbnail() on external storage", e.getMessage());			
			}
			super.onActivityResult(requestCode, resultCode, intent);
			break;			
		// After cover search, movie is reloaded from the database and coverName follows its cover,
		// so Save keeps the picked one.
		case 30:
            try {
               database = new MovieDao(getActivity().getApplicationContext());
           	   database.open();
        	   movie = database.findById(this.movieId);
        	   database.close();
        	   coverName = movie.getCover();
            } catch (Exception e) {
                Log.e("getThumbnail() on external storage", e.getMessage());			
			}
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}
	
	
    /**
     * Writes the bitmap as JPEG at quality 80 to covers/coverName, replacing any existing file. It
     * does nothing if the storage root isn't writable or there is no bitmap (a picture that could
     * not be decoded), so the existing file stays. Write errors are logged and rethrown as
     * RuntimeException.
     */
    void saveCoverToStorage(Bitmap thumbnail) {
	    File storageDir;
        File file;
        
		
		if (thumbnail != null && Environment.getExternalStorageDirectory().canWrite()){
	     	Log.v(logTag, "External Storage found");
            
            storageDir = new File (Environment.getExternalStorageDirectory() + "/Moviethek/covers");
            // mkdirs returns false for a directory that already exists, so isDirectory lets that
            // case through.
            if (storageDir.mkdirs() || storageDir.isDirectory())
            {
          	  
                file = new File (Environment.getExternalStorageDirectory() + "/Moviethek/covers/" + coverName);
                
                // The old file is removed and an empty one is created before the JPEG is written
                // into it.
                if(file.exists())
              	  file.delete();
                
                try {
                	file.createNewFile();
					// try-with-resources closes the stream even when compress or flush throws.
					try (OutputStream outStream = new FileOutputStream(file)) {
		                thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
		                outStream.flush();
					}
					
                } catch (Exception e) {
                    Log.e("save2externalStorage()", e.getMessage());
                    throw new RuntimeException(e);
                }
	        }
	   } 
    }
 
    @Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
    	// Example: position 2 stores media_array_keys[2], which mediaIndexOf maps back to 2 only
    	// if that key is "mediaDvd".
    	mediaCode = getResources().getStringArray(R.array.media_array_keys)[position];
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	
	// maps a media key to its position in the media spinner
	private int mediaIndexOf(String mediaKey){
		// Positions follow the spinner order. "mediaBr", null and any unlisted key give 0.
		// Example: "mediaDvd" gives 2 and "mediaVhs" gives 13.
		int pos = 0;

		if(!"mediaBr".equals(mediaKey)){
			if("mediaBr3D".equals(mediaKey)){
				pos = 1;
			} else if("mediaDvd".equals(mediaKey)){
				pos = 2;
			} else if("mediaHdd".equals(mediaKey)){
				pos = 3;
			} else if("mediaHdd3D".equals(mediaKey)){
				pos = 4;
			} else if("mediaHdDvd".equals(mediaKey)){
				pos = 5;
			} else if("mediaNAS".equals(mediaKey)){
				pos = 6;
			} else if("mediaOther".equals(mediaKey)){
				pos = 7;
			} else if("mediaUV".equals(mediaKey)){
				pos = 8;
			} else if("mediaGoogleMovie".equals(mediaKey)){
				pos = 9;
			} else if("mediaAmazon".equals(mediaKey)){
				pos = 10;
			} else if("mediaDMA".equals(mediaKey)){
				pos = 11;
			} else if("mediaITunes".equals(mediaKey)){
				pos = 12;
			} else if("mediaVhs".equals(mediaKey)){
				pos = 13;
			}
		}
			
		
		return pos;
	}

	
}
