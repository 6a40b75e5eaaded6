/*
 * Looks up a movie by IMDb id on a Loader background thread, trying the app language first and
 * English second, and fetches its cast and crew into personInfo when a movie is found; any
 * MovieDbException is printed and null is returned.
 */
package de.dorretra.moviethek;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import com.omertron.themoviedbapi.MovieDbException;
import com.omertron.themoviedbapi.TheMovieDbApi;
import com.omertron.themoviedbapi.model.MovieDb;
import com.omertron.themoviedbapi.model.Person;

import java.util.List;

public class MovieImdbLoader extends AsyncTaskLoader<MovieDb>{

    String imdbId = "";
    // The cast and crew of the loaded movie, fetched off the UI thread for
    // SelectedMovieActivity.onLoadFinished.
    List<Person> personInfo;

    public MovieImdbLoader(Context context, Bundle args) {
        super(context);
        // args must be non-null; a missing key leaves imdbId null.
        imdbId = args.getString("searchImdbId");
    }


    @Override
    public MovieDb loadInBackground( ) {
        MovieDb movie = null;

        try {
            // Replaces the shared static client on SelectedMovieActivity, the same field
            // MovieDetailsTask writes.
            SelectedMovieActivity.movieDbApi = new TheMovieDbApi("YOUR_TMDB_API_KEY");


            movie = SelectedMovieActivity.movieDbApi.getMovieInfoImdb(imdbId, SelectedMovieActivity.language);
            if(movie ==null){//found no entry for selected language, fallback to English
                movie = SelectedMovieActivity.movieDbApi.getMovieInfoImdb(imdbId, "en");
            }
            if(movie != null){
                personInfo = SelectedMovieActivity.movieDbApi.getMovieCasts(movie.getId());
            }


        } catch (MovieDbException e) {
            e.printStackTrace();
        }
        return movie;
    }
}
