/*
 * Loads one movie from TMDb by its numeric id on a background thread and fills the movie form of
 * SelectedMovieActivity on the UI thread. doInBackground creates the shared static client, fetches
 * the movie with an English retry, then its cast and crew into personInfo. onPostExecute reads
 * both, publishes the movie as SelectedMovieActivity.selectedMovie, sets the cover image, text
 * fields and rating, and finally closes the progress dialog. The two phases share the static
 * client, the personInfo field and the activity's append buffers, so doInBackground has to finish
 * before onPostExecute runs.
 */
package de.dorretra.moviethek;

import android.os.AsyncTask;
import android.util.Log;

import com.omertron.themoviedbapi.MovieDbException;
import com.omertron.themoviedbapi.TheMovieDbApi;
import com.omertron.themoviedbapi.model.Genre;
import com.omertron.themoviedbapi.model.MovieDb;
import com.omertron.themoviedbapi.model.Person;
import com.omertron.themoviedbapi.model.PersonType;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.List;

public class MovieDetailsTask extends AsyncTask<Integer, Void, MovieDb> {
    /**
     * The activity whose views and fields onPostExecute writes; it is held for the whole life of
     * the task.
     */
    final SelectedMovieActivity activity;
    // The cast and crew of the loaded movie, fetched off the UI thread by doInBackground.
    List<Person> personInfo;

    public MovieDetailsTask( final SelectedMovieActivity activity){
        super();
        this.activity = activity;
    }

    // Only the first argument, the movie id, is used.
    @Override
    protected MovieDb doInBackground(final Integer... moviedbId){
        // Stays null when both lookups find nothing or a MovieDbException is thrown; onPostExecute
        // then skips all form filling.
        MovieDb movieDb = null;

        try {
            // Replaces the shared static client, which onPostExecute later uses for image URLs, so
            // this must run before onPostExecute.
            SelectedMovieActivity.movieDbApi = new TheMovieDbApi("YOUR_TMDB_API_KEY");
            movieDb = SelectedMovieActivity.movieDbApi.getMovieInfo(moviedbId[0], SelectedMovieActivity.language);
            if(movieDb ==null){//found no entry for selected language, fallback to English
                movieDb = SelectedMovieActivity.movieDbApi.getMovieInfo(moviedbId[0], "en");
            }
            if(movieDb != null){
                // Skipped when no movie was found, leaving personInfo null, which onPostExecute
                // checks before reading it.
                personInfo = SelectedMovieActivity.movieDbApi.getMovieCasts(movieDb.getId());
            }
        } catch (MovieDbException e) {
            e.printStackTrace();
        }
        return movieDb;

    }

    @Override
    protected void onPostExecute(MovieDb movieDb){
        // Assigned before the null check, so a failed load also sets selectedMovie to null,
        // replacing any movie chosen earlier.
        SelectedMovieActivity.selectedMovie = movieDb;
        //Check if the movie object is null
        if(SelectedMovieActivity.selectedMovie != null){

            try {
                // posterUrl always uses the w342 size for on-screen display, whatever the
                // useOriginalCover setting applied below.
                URL poster = null;
                if(SelectedMovieActivity.selectedMovie.getPosterPath() != null) {
                    poster = SelectedMovieActivity.movieDbApi.createImageUrl(SelectedMovieActivity.selectedMovie.getPosterPath(), "w342");
                }
                if(poster != null){
                    activity.posterUrl = poster.toString();
                    // Picasso shows the loading drawable while downloading and no_cover if the
                    // download fails; without a poster path the no_cover drawable is loaded
                    // directly.
                    Picasso.with(activity).load(activity.posterUrl).placeholder(R.drawable.loading).error(R.drawable.no_cover).into(activity.coverView);
                } else {
                    Picasso.with(activity).load(R.drawable.no_cover).placeholder(R.drawable.loading).error(R.drawable.no_cover).into(activity.coverView);
                }
                activity.titleEdit.setText(SelectedMovieActivity.selectedMovie.getTitle());

                URL coverImageUrl = null;
                if(SelectedMovieActivity.selectedMovie.getPosterPath() != null){
                    // coverUrl and coverPath, unlike posterUrl, follow useOriginalCover, and both
                    // are left untouched when the movie has no poster path.
                    if(activity.useOriginalCover){
                        coverImageUrl = SelectedMovieActivity.movieDbApi.createImageUrl(SelectedMovieActivity.selectedMovie.getPosterPath(),"original");
                    } else {
                        coverImageUrl = SelectedMovieActivity.movieDbApi.createImageUrl(SelectedMovieActivity.selectedMovie.getPosterPath(),"w342");
                    }
                }

                if(coverImageUrl!= null) {

                    activity.coverUrl = coverImageUrl.toExternalForm();
                    // getFile returns the path part of the URL together with any query string.
                    activity.coverPath = coverImageUrl.getFile();
                }
                // TMDb averages run from 0 to 10 and the rating bar gets half of that, e.g. an
                // average of 7.4 becomes 3.7 stars.
                float voteScore =  (SelectedMovieActivity.selectedMovie.getVoteAverage() / 2.0f);
                activity.ratingBar.setRating(voteScore);

                if (null != personInfo && personInfo.size() > 0) {
                    for (Person person : personInfo) {
                        if (PersonType.CAST == person.getPersonType()) {
                            if (null != person.getName()) {
                                // Each cast member becomes one line, "Name - Character", or just
                                // "Name" when no character is set.
                                activity.castNames.append(person.getName().trim());
                            }
                            if(null != person.getCharacter()) {
                                activity.castNames.append(" - ");
                                activity.castNames.append(person.getCharacter().trim());
                            }

                            activity.castNames.append("\n");

                        }
                        // Only crew entries whose job is exactly "Director" count; with several,
                        // the last one in the list wins.
                        if( PersonType.CREW == person.getPersonType() && "Director".equals(person.getJob())){
                           activity.directorName = person.getName().trim();
                            Log.v("Director: ", activity.directorName);
                        }
                    }
                }
                activity.actorEdit.setText(activity.castNames.toString());
                activity.directorEdit.setText(activity.directorName);

                //add Plot
                activity.plotEdit.setText(SelectedMovieActivity.selectedMovie.getOverview());

                //add genre(s)
                List<Genre> genres = SelectedMovieActivity.selectedMovie.getGenres();
                for(Genre  genre : genres){
                    if(genre != null && genre.getName() != null && genre.getName().length() > 0) {
                        activity.genreNames.append(genre.getName().trim());
                        activity.genreNames.append(", ");
                    }
                }
                // Every genre was followed by ", ", so trimming the trailing space and cutting the
                // last character removes the final separator: "Drama, Crime, " becomes "Drama,
                // Crime". If nothing was appended, activity.genres keeps its prior value.
                if(activity.genreNames != null && activity.genreNames.length() > 0) {
                    String genreList =  activity.genreNames.toString();
                    if (genreList.endsWith(", ")) {
                        genreList = genreList.trim();
                        activity.genres = genreList.substring(0, genreList.length() - 1);
                    }
                }
                activity.genreEdit.setText(activity.genres);
                // Takes the first four characters of a date such as "1999-03-31", giving "1999"; a
                // null date or one of four characters or fewer yields an empty year.
                if(SelectedMovieActivity.selectedMovie.getReleaseDate() != null && SelectedMovieActivity.selectedMovie.getReleaseDate().length() > 4 ){
                    activity.year = SelectedMovieActivity.selectedMovie.getReleaseDate().substring(0,4);
                }else {
                    activity.year ="";
                }
                activity.yearEdit.setText(activity.year);

                activity.runtimeEdit.setText(""+SelectedMovieActivity.selectedMovie.getRuntime());
                // Defaults to an empty string so the field is cleared rather than set to null when
                // TMDb has no IMDb id.
                String imdbId = "";
                if(SelectedMovieActivity.selectedMovie.getImdbID()!= null) {
                    imdbId = SelectedMovieActivity.selectedMovie.getImdbID();
                }
                activity.imdbEdit.setText(imdbId);



            } catch (MovieDbException e) {
                // A failing image URL call skips the remaining fields, but the duplicate check and
                // the dialog cancel below still run.
                e.printStackTrace();
            }
            // Runs after the fields are filled, and only for a non-null movie.
            activity.warnIfDuplicate(SelectedMovieActivity.selectedMovie.getImdbID());

        }

        // Closed in every case, including a failed load, so the dialog does not stay open after
        // the task ends.
        activity.progressDialog.cancel();
    }
}
