/*
 * Resolves an IMDb id to a TMDb entry on a Loader background thread through the movie lookup,
 * trying the app language first and English second; unlike MovieImdbLoader it fetches no cast, and
 * any MovieDbException leaves the result null.
 */
package de.dorretra.moviethek;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import com.omertron.themoviedbapi.MovieDbException;
import com.omertron.themoviedbapi.TheMovieDbApi;
import com.omertron.themoviedbapi.model.MovieDb;

public class TvShowImdbLoader extends AsyncTaskLoader<MovieDb>{

    String imdbId = "";

    public TvShowImdbLoader(Context context, Bundle args) {
        super(context);
        imdbId = args.getString("searchImdbId");
    }


    @Override
    public MovieDb loadInBackground( ) {
        MovieDb movie = null;

        try {
            // Replaces the shared static client on SelectedTVShowSeasonActivity, which
            // SeasonDetailsTask also writes.
            SelectedTVShowSeasonActivity.movieDbApi = new TheMovieDbApi("YOUR_TMDB_API_KEY");


            movie = SelectedTVShowSeasonActivity.movieDbApi.getMovieInfoImdb(imdbId, SelectedTVShowSeasonActivity.language);
            if(movie ==null){//found no entry for selected language, fallback to English
                movie = SelectedTVShowSeasonActivity.movieDbApi.getMovieInfoImdb(imdbId, "en");
            }


        } catch (MovieDbException e) {
            e.printStackTrace();
        }
        return movie;
    }
}
