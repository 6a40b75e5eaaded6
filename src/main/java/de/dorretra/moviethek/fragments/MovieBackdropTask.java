/*
 * Fetches a backdrop and a YouTube trailer link for the movie shown in a DetailFragment, using The
 * Movie Database through the themoviedbapi library. doInBackground looks the movie up by
 * detailFragment.imdbId, collects its BACKDROP artwork paths, picks one at random and stores a
 * trailer URL on the fragment. onPostExecute then loads the picked image into backdropView with
 * Picasso and reveals the trailer button. Both steps share the fragment's movieDbApi, so
 * doInBackground must set it before onPostExecute runs.
 */
package de.dorretra.moviethek.fragments;

import android.content.Intent;
import android.net.Uri;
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

public class MovieBackdropTask extends AsyncTask<String, Void, String> {

	final DetailFragment detailFragment;

	public MovieBackdropTask(DetailFragment fragment) {
		this.detailFragment = fragment;
	}

	/**
	 * Runs in the background and sets movieDbApi and trailerUrl on the detail fragment.
	 * onPostExecute reads both afterwards on the UI thread.
	 */
	@Override
	protected String doInBackground(String... params) {
		List<String> backdrops = new ArrayList<String>();

		try {			
			// Api Key
			detailFragment.movieDbApi = new TheMovieDbApi("YOUR_TMDB_API_KEY");

			// Get moviedb id
			MovieDb movieDb = detailFragment.movieDbApi.getMovieInfoImdb(detailFragment.imdbId, "");
			// If the IMDb lookup returns null, nothing else is queried and "" is returned.
			int movieDbId = 0;
			if(movieDb != null){
				movieDbId = movieDb.getId();
				// Get artwork of the movie
				List<Artwork> artworks = detailFragment.movieDbApi.getMovieImages(movieDbId, "");

				// If no artwork is found ask again
				if(artworks == null || artworks.size() == 0){
					// The retry repeats the same request once, with no delay.
					artworks = detailFragment.movieDbApi.getMovieImages(movieDbId, "");
				}

				for(Artwork artwork : artworks){
					if(artwork.getArtworkType().equals(ArtworkType.BACKDROP)){
						backdrops.add(artwork.getFilePath());
					}
				}
				// Check if we found any trailer
				List<Videos> videos = detailFragment.movieDbApi.getMovieTrailers(movieDbId, MovieDetailFragment.language).getVideos();
				// Trailers are asked for in MovieDetailFragment.language first. If that returns none,
				// the query is repeated with an empty language.
				if(videos == null || videos.size() == 0){
					videos = detailFragment.movieDbApi.getMovieTrailers(movieDbId, "").getVideos();
				}
				// Only a video whose type is "Trailer" and whose site is "YouTube" counts. With
				// several matches, the last one's key wins.
				if(videos != null && videos.size() > 0){
					for (Videos vid : videos){
						if("Trailer".equals(vid.getType())  && "YouTube".equals(vid.getSite())){
							detailFragment.trailerUrl = "https://www.youtube.com/watch?v="+vid.getKey();
							Log.v("YouTube Trailer Url: ", detailFragment.trailerUrl);
						}
					}
				}
			}
		} catch (MovieDbException e) {
			// An exception is only logged. Backdrops collected before it was thrown are still used
			// for the pick below.
			e.printStackTrace();	
		}
		String backdropPath = "";
		if(backdrops.size() != 0){
			// nextInt(size) picks an index from 0 to size-1, so three paths give index 0, 1 or 2.
			// An empty list returns "", and onPostExecute skips it.
			int index = new Random().nextInt(backdrops.size());
			backdropPath = backdrops.get(index);
		}
		return backdropPath;
	}

	@Override
	protected void onPostExecute(String backdropPath) {
		// show backdrop img
		try {
			if(backdropPath != null && backdropPath.length() >0 ){
				// Builds the full image URL from the path at the "w780" size. The same drawable
				// serves as both placeholder and error image.
				URL imageUrl = detailFragment.movieDbApi.createImageUrl(backdropPath, "w780");

				Picasso.with(detailFragment.context).load(imageUrl.toString()).placeholder(R.drawable.backdrop_empty).error(R.drawable.backdrop_empty).into(detailFragment.backdropView);
			}
			// Check if we found a trailer
			if(detailFragment.trailerUrl != null && detailFragment.trailerUrl.length() > 0){
				detailFragment.trailerButton.setVisibility(View.VISIBLE);
				detailFragment.trailerButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Reads the field again at click time rather than capturing the value.
						if(detailFragment.trailerUrl != null && detailFragment.trailerUrl.length() > 0){
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(detailFragment.trailerUrl));
							// NO_HISTORY keeps the viewer out of the back stack once the user
							// leaves it.
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							detailFragment.startActivity(intent);
						}			                	
					}
				});	                	
			}
		} catch (MovieDbException e) {
			e.printStackTrace();
		}
	}

}
