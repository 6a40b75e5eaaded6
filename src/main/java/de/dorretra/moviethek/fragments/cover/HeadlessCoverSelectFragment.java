package de.dorretra.moviethek.fragments.cover;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.omertron.themoviedbapi.TheMovieDbApi;

import java.util.Locale;

/**
 * Headless Fragment, das die Cover-URLs asynchron bei TMDb abruft und an den Listener
 * weitergibt. Es bleibt ueber Konfigurationswechsel (z. B. Bildschirmrotation) erhalten.
 */
public class HeadlessCoverSelectFragment extends Fragment {

	/**
	 * Shared by both tasks. Each task replaces it in doInBackground, and onPostExecute reads it
	 * afterwards on the UI thread to build the image URLs.
	 */
	public static TheMovieDbApi movieDbApi;
	private long searchId;
	String searchImdbId;
	String tvShowId;
	String seasonId;
    /**
     * Static, so every instance and both tasks see the language last set in onCreate.
     */
    public static String language = "en";
    String tag = "HeadlessCoverSelectFragment";

	private MovieCoverTask movieTask;
	private SeasonCoverTask seasonTask;
	
	public CoverListener listener;

	/**
	 * Stays null until a task finishes. A non-null array, even an empty one, counts as loaded: it
	 * is handed to the listener again and no new task is started.
	 */
	String[] covers = null;
	
    public String languageTag = "en-US";
	boolean forceEnglish = false;
	
	private int maxCovers = 10;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// attach listener
		FragmentManager fm = getFragmentManager();
		// The listener is whichever fragment sits in the activity's content container. The cast
		// throws ClassCastException if that fragment does not implement CoverListener.
		this.listener = (CoverListener) fm.findFragmentById(android.R.id.content);
	}

    @Override
    public void onResume() {
      super.onResume();
      // Start the matching task unless one was started already (onCreate starts the first) or the
      // covers were loaded; loaded covers are handed to the listener again.
      if (covers==null && movieTask==null && seasonTask==null) {
          // A non-empty IMDb id with no TV show id selects the movie search. Every other case,
          // including missing extras, goes to the season search.
          if (this.searchImdbId!=null && this.searchImdbId.length()>0 && (tvShowId==null || tvShowId.trim().length()==0)) {
              movieTask = new MovieCoverTask(this);
              movieTask.execute();
          } else {
              seasonTask = new SeasonCoverTask(this);
              seasonTask.execute();
          }
      } else if (covers!=null) {
      	if (listener!=null) {
    		listener.onCoversLoaded(covers);
    	}	
      }
      
    }

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Search parameters from the activity's intent
        Bundle extras = this.getActivity().getIntent().getExtras();
        // Without extras the ids are empty strings rather than null, so the season branch is
        // taken.
        if (extras == null) {
            this.searchId = 0;
            this.searchImdbId = "";
            tvShowId="";
        } else {
            this.searchId = extras.getLong("searchId");
            this.searchImdbId = extras.getString("searchImdbId");
            tvShowId= extras.getString("tvShowId");
            seasonId= extras.getString("SeasonId");        }

        Locale locale = getResources().getConfiguration().locale;
        if (locale!=null) {
        	// Example: a German locale in Germany gives "de-DE" here and "de" for language.
        	languageTag=locale.getLanguage() + "-" + locale.getCountry();
        	language=locale.getLanguage();
        	if (forceEnglish) {
        		language="en";
        	}
        }

        // Retained, so covers and the running task survive activity recreation and the cached
        // covers can be handed over again.
        this.setRetainInstance(true);
        
        // Start the matching task unless the covers were already loaded,
        // otherwise hand the loaded covers to the listener again.
        if (covers==null) {
            if (this.searchImdbId!=null && this.searchImdbId.length()>0 && (tvShowId==null || tvShowId.trim().length()==0)) {
                movieTask = new MovieCoverTask(this);
                movieTask.execute();
            } else {
                seasonTask = new SeasonCoverTask(this);
                seasonTask.execute();
            }
        } else {
        	if (listener!=null) {
        		listener.onCoversLoaded(covers);
        	}	
        }

	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setRetainInstance(true);
		Log.v(tag, "onCreateView");

		// No view; this fragment only holds state and runs the tasks.
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v(tag, "onActivityCreated");
	}
	
	@Override
	public void onDestroy() {
		Log.v(tag, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		Log.v(tag, "onDetach");
	    super.onDetach();
	    // Cleared so tasks finishing while detached skip their callbacks through the null checks.
	    listener = null;
	}
	
}
