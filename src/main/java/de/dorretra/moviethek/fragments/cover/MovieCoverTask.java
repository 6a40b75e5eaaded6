package de.dorretra.moviethek.fragments.cover;

import android.os.AsyncTask;
import android.util.Log;

import com.omertron.themoviedbapi.MovieDbException;
import com.omertron.themoviedbapi.TheMovieDbApi;
import com.omertron.themoviedbapi.model.Artwork;
import com.omertron.themoviedbapi.model.ArtworkType;
import com.omertron.themoviedbapi.model.MovieDb;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
* Abfrage der Coverbilder eines Films bei TMDb
*/
class MovieCoverTask extends AsyncTask<Void, Void, ArrayList<String>> {

	private final HeadlessCoverSelectFragment fragment;

    MovieCoverTask(HeadlessCoverSelectFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		Log.v(fragment.tag, "onPreExecute");
		if (fragment.listener!=null) {
			fragment.listener.onCoverLoadStarted();
		}
	}

	@Override
	protected ArrayList<String> doInBackground(Void... params) {
		ArrayList<String> posterPaths = new ArrayList<String>();
		MovieDb movieDetails=null;
		try {
			// A new client is created on every run and stored in the static field, where
			// onPostExecute picks it up later.
			HeadlessCoverSelectFragment.movieDbApi = new TheMovieDbApi("YOUR_TMDB_API_KEY");
			
		    // Versuch mit der eingestellten Sprache
	    	movieDetails = HeadlessCoverSelectFragment.movieDbApi.getMovieInfoImdb(fragment.searchImdbId, HeadlessCoverSelectFragment.language );
	    	
	    	// Backup mit EN
	    	if (movieDetails==null) {
	    		// Only a null result triggers the English lookup. An exception skips it and leaves
	    		// the list empty.
	    		movieDetails = HeadlessCoverSelectFragment.movieDbApi.getMovieInfoImdb(fragment.searchImdbId, "en" );
	    	}
			if (movieDetails!=null) {
	    		int id = movieDetails.getId();
			    List<Artwork> movieImages = HeadlessCoverSelectFragment.movieDbApi.getMovieImages(id, "");

			    if (movieImages == null || movieImages.size() == 0) {
			    	movieImages = HeadlessCoverSelectFragment.movieDbApi.getMovieImages(id, "" );
			    }
			    
			    // Only POSTER artwork is kept; other artwork types are dropped.
			    for (Artwork artwork : movieImages) {
			    	if (artwork.getArtworkType().equals(ArtworkType.POSTER)) {
			    		posterPaths.add(artwork.getFilePath());
			    	}
			    }
			}
		} catch (MovieDbException e) {
			// On failure the task still returns the paths gathered so far, possibly none, so the
			// listener gets an empty array rather than no callback.
			e.printStackTrace();
		}
		Log.v(fragment.tag, "doInBackground -> cover ermitteln: " + (movieDetails == null ? null : movieDetails.getOriginalTitle()));
    	
        return posterPaths;
	}

    @Override
    protected void onCancelled() {
    	Log.v(fragment.tag, "onCancelled");
        if (fragment.listener != null) {
            // onPostExecute does not run after a cancel, so covers stays null.
            fragment.listener.onCoverLoadCancelled();
        }
    }

	/**
	 * Uebernimmt die Liste der Poster-Pfade, baut daraus die Cover-URLs
	 * und gibt sie an den Listener weiter.
	 * Runs on the UI thread, so fragment.covers is written and the listener called there.
	 */
	@Override
	protected void onPostExecute(ArrayList<String> posterPaths) {
		ArrayList<String> coverUrls = new ArrayList<String>();
		if (posterPaths!=null && posterPaths.size()>=0) {
			
		    for (String posterPath : posterPaths) {
		    	
		    	// Vollstaendige Bild-URL in der Groesse w342
		    	URL coverUrl;
		    	try {
					coverUrl = HeadlessCoverSelectFragment.movieDbApi.createImageUrl(posterPath, "w342");
				} catch (MovieDbException e) {
		  			e.printStackTrace();
		  			coverUrl = null;
				} 
		    	
		    	// A poster whose URL can't be built is left out.
		    	if (coverUrl != null) {
		    		coverUrls.add(coverUrl.toExternalForm());
		    	}
		    }
		}

		// Umbau auf Standard-Array
		fragment.covers = new String[coverUrls.size()];
		for (int i = 0; i < coverUrls.size(); i++) {
		    fragment.covers[i] = coverUrls.get(i);
		}
		
		// und zurueck an den Listener
		Log.v(fragment.tag, "onPostExecute -> zuruck zum Fragment mit UI");
		if (fragment.listener!=null) {
		    // Passes the same array that is cached on the fragment and handed over again after
		    // recreation.
		    fragment.listener.onCoversLoaded(fragment.covers);
		}

	}

}
