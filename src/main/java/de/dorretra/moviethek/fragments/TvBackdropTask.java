package de.dorretra.moviethek.fragments;

import android.os.AsyncTask;

import com.omertron.themoviedbapi.MovieDbException;
import com.omertron.themoviedbapi.TheMovieDbApi;
import com.omertron.themoviedbapi.model.tv.TVBackdrops;
import com.omertron.themoviedbapi.wrapper.tv.WrapperTVImages;
import com.squareup.picasso.Picasso;

import de.dorretra.moviethek.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Asynchronous Task to fetch a backdrop of the tv show and to show it in the detail fragment.
 *
 */
public class TvBackdropTask extends AsyncTask<String, Void, String> {

	final DetailFragment detailFragment;

	
	public TvBackdropTask(DetailFragment fragment) {
		this.detailFragment = fragment;
	}

	/**
	 * Reads tvShowId from the detail fragment and sets movieDbApi there, which onPostExecute needs
	 * later. A MovieDbException leaves the list empty, so "" is returned.
	 */
	@Override
	protected String doInBackground(String... params) {
		List<String> backdrops = new ArrayList<String>();

		try {			
			// Api Key
			detailFragment.movieDbApi = new TheMovieDbApi("YOUR_TMDB_API_KEY");

			WrapperTVImages wrapperTvImages = detailFragment.movieDbApi.getTvImages(detailFragment.tvShowId);

			if(wrapperTvImages != null && wrapperTvImages.getBackdrops() != null){
				for(TVBackdrops backdrop : wrapperTvImages.getBackdrops()){
					backdrops.add(backdrop.getFilePath());
				}
			}
		} catch (MovieDbException e) {
			e.printStackTrace();	
		}
		String backdropPath = "";
		// One backdrop is picked at random. For example, 3 backdrops give an index from 0 to 2.
		if(backdrops.size() != 0){
			int index = new Random().nextInt(backdrops.size());
			backdropPath = backdrops.get(index);
		}
		return backdropPath;
	}

	@Override
	protected void onPostExecute(String backdropPath) {
		// show backdrop img
		try {
			// An empty path leaves backdropView unchanged. Unlike MovieBackdropTask, no trailer is
			// looked up here.
			if(backdropPath != null && backdropPath.length() >0 ){
				URL imageUrl = detailFragment.movieDbApi.createImageUrl(backdropPath, "w780");
				Picasso.with(detailFragment.context).load(imageUrl.toString()).placeholder(R.drawable.backdrop_empty).error(R.drawable.backdrop_empty).into(detailFragment.backdropView);
			}
		} catch (MovieDbException e) {
			e.printStackTrace();
		}
	}

}
