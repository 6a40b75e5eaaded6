package de.dorretra.moviethek.fragments.cover;

import android.os.AsyncTask;
import android.util.Log;

import com.omertron.themoviedbapi.MovieDbException;
import com.omertron.themoviedbapi.TheMovieDbApi;
import com.omertron.themoviedbapi.model.tv.TVPosters;
import com.omertron.themoviedbapi.wrapper.tv.WrapperTVImages;

import java.net.URL;
import java.util.ArrayList;

/**
* Abfrage der Coverbilder einer Staffel bei TMDb
*/
class SeasonCoverTask extends AsyncTask<Void, Void, ArrayList<String>> {

	private final HeadlessCoverSelectFragment fragment;
	
    SeasonCoverTask(HeadlessCoverSelectFragment fragment) {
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
		try {
			// Same shared client as the movie task. It is replaced on each run and read later by
			// onPostExecute.
			HeadlessCoverSelectFragment.movieDbApi = new TheMovieDbApi("YOUR_TMDB_API_KEY");
			// Both ids come straight from the intent extras and are empty strings when there were
			// no extras.
			WrapperTVImages images = HeadlessCoverSelectFragment.movieDbApi.getTvSeasonImages(fragment.tvShowId, fragment.seasonId);
			
			// alle Poster der Staffel uebernehmen
			if (images!=null) {
				// Every poster of the season is taken, in the order the API returns them.
				for (TVPosters poster : images.getPosters()) {
					posterPaths.add(poster.getFilePath());
				}
			}
		} catch (MovieDbException e) {
			// A failure yields an empty list, which still reaches the listener as an empty array.
			e.printStackTrace();
		}
		Log.v(fragment.tag, "doInBackground -> cover ermitteln: ");
        return posterPaths;
	}

    @Override
    protected void onCancelled() {
    	Log.v(fragment.tag, "onCancelled");
        if (fragment.listener != null) {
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
		    fragment.listener.onCoversLoaded(fragment.covers);
		}

	}
	
}
