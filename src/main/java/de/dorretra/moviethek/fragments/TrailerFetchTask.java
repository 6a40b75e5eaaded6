/*
 * Fetches data for the owner's imdbId from TheMovieDb in the background and stores the API object
 * in owner.movieDbApi. It collects the backdrop paths and returns one of them at random. It also
 * stores a YouTube trailer link in owner.trailerUrl. On the UI thread, onPostExecute loads that
 * backdrop into backdropView with Picasso and reveals the trailer button when a link exists. A
 * MovieDbException is printed and leaves the return value as "".
 */
package de.dorretra.moviethek.fragments;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.omertron.themoviedbapi.MovieDbException;
import com.omertron.themoviedbapi.TheMovieDbApi;
import com.omertron.themoviedbapi.model.Artwork;
import com.omertron.themoviedbapi.model.ArtworkType;
import com.omertron.themoviedbapi.model.MovieDb;
import com.omertron.themoviedbapi.model.Videos;
import com.squareup.picasso.Picasso;

import de.dorretra.moviethek.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TrailerFetchTask extends AsyncTask<String, Void, String> {
	final MovieDetailFragment owner;
	public TrailerFetchTask(MovieDetailFragment owner){
		this.owner = owner;
	}
	
	@Override
	protected String doInBackground(String... params) {
		ArrayList<String> backdropPaths = new ArrayList<String>();
		
		try {
			owner.movieDbApi = new TheMovieDbApi("YOUR_TMDB_API_KEY");

			// Looks the movie up by imdbId; the later calls use the numeric id from this result.
			MovieDb movieDb = owner.movieDbApi.getMovieInfoImdb(owner.imdbId, "");
			
			if(movieDb != null){
				
				int movieDbId = movieDb.getId();
				
	
				List<Artwork> artworkList = owner.movieDbApi.getMovieImages(movieDbId, "");

				if(artworkList == null || artworkList.size() == 0){
					artworkList = owner.movieDbApi.getMovieImages(movieDbId, "");
				}
				
				for (Artwork artwork : artworkList) {
				    if (artwork.getArtworkType().equals(ArtworkType.BACKDROP)) {
				    	backdropPaths.add(artwork.getFilePath());
				    }
				}
			  
				// Trailers are requested in the owner's language first and, if none come back,
				// with an empty language.
				List<Videos> videos = owner.movieDbApi.getMovieTrailers(movieDbId, MovieDetailFragment.language).getVideos();
				if(videos == null || videos.size() == 0){
					videos = owner.movieDbApi.getMovieTrailers(movieDbId, "").getVideos();
				}
				
				
				if(videos != null && videos.size() > 0){
					// Every YouTube video of type "Trailer" overwrites trailerUrl, so the last one
					// listed wins.
					for(Videos video: videos){
						if("Trailer".equals(video.getType())){
							if("YouTube".equals(video.getSite())){
								owner.trailerUrl = "https://www.youtube.com/watch?v=" + video.getKey();
								Log.v("YouTube Trailer Url: ", owner.trailerUrl);
							}
						}
					}
				}
			}
		} catch (MovieDbException e) {
			e.printStackTrace();
		}
		
		if(backdropPaths.size() != 0){
			// Example: with 5 backdrop paths, one of indexes 0 to 4 is picked, so the backdrop can
			// differ between runs. "" means none was found or the lookup failed.
			return backdropPaths.get(new Random().nextInt(backdropPaths.size()));
		} else {
			return "";
		}
		
		

	}
	
	@Override
	protected void onPostExecute(String path) {
		
		try {
			if(path != null && path.length() > 0){
				// Reuses the movieDbApi set in doInBackground to build the w780 image URL. The
				// placeholder also shows if loading fails.
				URL imageUrl = owner.movieDbApi.createImageUrl(path, "w780");
				Picasso.with(owner.context)
					.load(imageUrl.toString())
					.placeholder(R.drawable.backdrop_empty)
					.error(R.drawable.backdrop_empty)
					.into(owner.backdropView);
			}
			// The button is shown only once a URL was found; its listener reads trailerUrl again
			// at click time.
			if(owner.trailerUrl != null && owner.trailerUrl.length() > 0){
				owner.trailerButton.setVisibility(View.VISIBLE);
				owner.trailerButton.setOnClickListener(new TrailerClickListener(this));
			}
			
		} catch (MovieDbException e) {
			e.printStackTrace();
		}
		
	}
	
}
