/*
 * Loads one TV show season from TMDb on a background thread and fills the form of
 * SelectedTVShowSeasonActivity. doInBackground makes four calls in turn: show details, the
 * season's episodes, credits and external ids. It stores the show-level results (name, genres,
 * runtime, vote score, cast, IMDb id) directly in activity fields and returns only the episode
 * list. onPostExecute, on the UI thread, combines those fields with the season's poster, name,
 * episodes and air date, then closes the progress dialog and runs the duplicate check. A
 * MovieDbException in any call skips the calls after it, so the form may show only part of the
 * data.
 */
package de.dorretra.moviethek;

import android.os.AsyncTask;

import com.omertron.themoviedbapi.MovieDbException;
import com.omertron.themoviedbapi.TheMovieDbApi;
import com.omertron.themoviedbapi.model.Genre;
import com.omertron.themoviedbapi.model.tv.TVCast;
import com.omertron.themoviedbapi.model.tv.TVEpisodeBasic;
import com.omertron.themoviedbapi.model.tv.TVExternalIds;
import com.omertron.themoviedbapi.wrapper.tv.WrapperTV;
import com.omertron.themoviedbapi.wrapper.tv.WrapperTVCredits;
import com.omertron.themoviedbapi.wrapper.tv.WrapperTVEpisodes;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.List;

public class SeasonDetailsTask extends AsyncTask<Integer, Void, WrapperTVEpisodes>{
    final SelectedTVShowSeasonActivity activity;
    public SeasonDetailsTask(final SelectedTVShowSeasonActivity activity){
        super();
        this.activity = activity;
    }

    // Both the first and the second argument are passed to searchTvEpisodes, and the first also
    // identifies the show for the other calls.
    @Override
    protected WrapperTVEpisodes doInBackground(Integer... params) {

        // Stays null when getTv or searchTvEpisodes throws, which makes onPostExecute only close
        // the dialog.
        WrapperTVEpisodes season = null;
        try {
            // Replaces the shared static client, which onPostExecute uses for image URLs.
            SelectedTVShowSeasonActivity.movieDbApi = new TheMovieDbApi("YOUR_TMDB_API_KEY");
            final WrapperTV tvdb = SelectedTVShowSeasonActivity.movieDbApi.getTv(params[0], SelectedTVShowSeasonActivity.language);

            season = SelectedTVShowSeasonActivity.movieDbApi.searchTvEpisodes(params[0], params[1], SelectedTVShowSeasonActivity.language);

            final WrapperTVCredits credits = SelectedTVShowSeasonActivity.movieDbApi.getTvCredits("" + params[0]);
            final TVExternalIds extId = SelectedTVShowSeasonActivity.movieDbApi.getTvExternalIds("" + params[0]);

            // Show-level values are written into activity fields here, on the background thread,
            // and read back by onPostExecute.
            if( tvdb != null){
                activity.showName = tvdb.getName();
                List<Genre> genres = tvdb.getGenres();
                // The genre text opens with the series label from R.string.filter_series, so it is
                // never empty once the show loads; the label plus Drama gives "label, Drama, "
                // before onPostExecute cuts the trailing separator.
                activity.genreText.append(activity.getResources().getString( R.string.filter_series)+", ");
                for(Genre genre : genres){
                    if(genre != null && genre.getName() != null && genre.getName().length() > 0) {
                        activity.genreText.append(genre.getName().trim());
                        activity.genreText.append(", ");

                    }
                }
                if(tvdb.getEpisodeRuntime() != null ){
                    List<Integer> runTimes = tvdb.getEpisodeRuntime();

                    if(runTimes != null && runTimes.size() > 0) {
                        // Only the first listed episode runtime is kept; an empty list leaves
                        // episodeRuntime at its prior value.
                        activity.episodeRuntime = runTimes.get(0);
                    }
                }
                // Halves the 0 to 10 TMDb average for the rating bar, e.g. 8.2 becomes 4.1.
                activity.voteScore =  (tvdb.getVoteAverage() / 2.0f);
            }

            if(credits != null){
                List<TVCast> actorlist = credits.getCast();
                if( actorlist != null && actorlist.size() > 0){
                    for(TVCast actor : actorlist){
                        if(actor.getName() != null){
                            // One line per cast member, "Name - Character", or "Name" alone when
                            // no character is set.
                            activity.castText.append(actor.getName().trim());
                        }
                        if(actor.getCharacter() != null) {
                            activity.castText.append(" - ");
                            activity.castText.append(actor.getCharacter().trim());
                        }
                        activity.castText.append("\n");
                    }
                }
            }

            if(extId != null){
                // This is the IMDb id of the whole show, not of the season, and it is what
                // onPostExecute puts in the IMDb field.
                activity.showImdbId = extId.getImdb_id();
            }
        } catch (MovieDbException e) {
            e.printStackTrace();
        }

        return season;
    }

    /**
     * A null season, from a failed load, only closes the progress dialog and leaves the form empty.
     * Otherwise closes the dialog and checks for a duplicate import only after the fields are filled.
     */
    @Override
    protected void onPostExecute(WrapperTVEpisodes season){
        if(season == null){
            activity.progressDialog.cancel();
            return;
        }

        try {
            // posterUrl always uses w342 for display; the coverUrl chosen below follows
            // useOriginalCover.
            URL poster = null;

            if(season.getPosterPath() != null) {
                poster = SelectedTVShowSeasonActivity.movieDbApi.createImageUrl(season.getPosterPath(), "w342");
            }
            if(poster != null){
                activity.posterUrl = poster.toString();
                // Picasso shows the loading drawable while fetching and no_cover on failure;
                // without a poster path no_cover is loaded directly.
                Picasso.with(activity).load(activity.posterUrl).placeholder(R.drawable.loading).error(R.drawable.no_cover).into(activity.coverView);
            } else {
                Picasso.with(activity).load(R.drawable.no_cover).placeholder(R.drawable.loading).error(R.drawable.no_cover).into(activity.coverView);
            }
            // The title combines the show name from doInBackground with the season name.
            activity.titleEdit.setText(activity.showName+" - "+season.getName());


            URL coverImageUrl = null;
            if(season.getPosterPath() != null){
                if(activity.useOriginalCover){
                    coverImageUrl = SelectedTVShowSeasonActivity.movieDbApi.createImageUrl(season.getPosterPath(),"original");
                } else {
                    coverImageUrl = SelectedTVShowSeasonActivity.movieDbApi.createImageUrl(season.getPosterPath(),"w342");
                }
            }

            if(coverImageUrl!= null) {

                activity.coverUrl = coverImageUrl.toExternalForm();
                // getFile gives the URL path with any query string; both fields stay unchanged
                // when the season has no poster.
                activity.coverPath = coverImageUrl.getFile();
            }

            activity.ratingBar.setRating( activity.voteScore);


            activity.actorsEdit.setText(activity.castText.toString());
            activity.directorEdit.setText(activity.director);

            List<TVEpisodeBasic> episodes = season.getEpisode();

            // Collects every episode as a header line such as "Episode : 3 - Name", its overview
            // and a blank spacer line; the buffer grows past its initial 100 characters as needed.
            StringBuffer epText = new StringBuffer(100);
            for(TVEpisodeBasic episode : episodes){
                epText.append("Episode : "+episode.getEpisodeNumber()+" - "+episode.getName()+"\n");
                epText.append(episode.getOverview());
                epText.append("\n \n");
            }
            activity.plotEdit.setText(epText.toString());


            if(activity.genreText != null && activity.genreText.length() > 0) {
                String tvGenres = activity.genreText.toString();
                // Trimming drops the trailing space and the substring drops the final comma, so
                // "label, Drama, " becomes "label, Drama".
                if (tvGenres.endsWith(", ")) {
                    tvGenres = tvGenres.trim();
                    activity.genres = tvGenres.substring(0, tvGenres.length() - 1);
                }
            }
            activity.genreEdit.setText(activity.genres);
            // An air date such as "2010-04-17" gives "2010"; a null date or one of four characters
            // or fewer gives an empty year.
            if(season.getAirDate() != null && season.getAirDate().length() > 4 ){
                activity.releaseYear = season.getAirDate().substring(0,4);
            }else {
                activity.releaseYear ="";
            }
            activity.yearEdit.setText(activity.releaseYear);

            activity.runtimeEdit.setText(""+activity.episodeRuntime);
            activity.imdbEdit.setText(activity.showImdbId);

        } catch (MovieDbException e) {
            // A failing image URL call leaves later fields unset, but the dialog is still closed
            // and the duplicate check still runs.
            e.printStackTrace();
        }

        activity.progressDialog.cancel();
        // Runs last, after the dialog is closed, and also runs when an exception cut the filling
        // short.
        activity.checkDuplicateImport();
    }

}
