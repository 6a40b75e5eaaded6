// Stand-in for the TMDb client (com.omertron.themoviedbapi.TheMovieDbApi, a custom client version).
// The TMDb service can't be reached, so every lookup and search answers from the catalogue file that
// stubs/ ships: stubs/tmdb/catalogue.json, or the file named by the system property "tmdb.catalogue".
// The API key is not checked. Image addresses point at image.tmdb.org, which the local web stand-in
// (stubs.web.StubWebServer) answers.
package com.omertron.themoviedbapi;

import com.omertron.themoviedbapi.model.Artwork;
import com.omertron.themoviedbapi.model.ArtworkType;
import com.omertron.themoviedbapi.model.MovieDb;
import com.omertron.themoviedbapi.model.Person;
import com.omertron.themoviedbapi.model.PersonType;
import com.omertron.themoviedbapi.model.Videos;
import com.omertron.themoviedbapi.model.tv.TVBackdrops;
import com.omertron.themoviedbapi.model.tv.TVCast;
import com.omertron.themoviedbapi.model.tv.TVExternalIds;
import com.omertron.themoviedbapi.model.tv.TVPosters;
import com.omertron.themoviedbapi.model.tv.TVSeriesBasic;
import com.omertron.themoviedbapi.wrapper.WrapperVideos;
import com.omertron.themoviedbapi.wrapper.tv.WrapperTV;
import com.omertron.themoviedbapi.wrapper.tv.WrapperTVCredits;
import com.omertron.themoviedbapi.wrapper.tv.WrapperTVEpisodes;
import com.omertron.themoviedbapi.wrapper.tv.WrapperTVImages;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TheMovieDbApi {

	private static final String CATALOGUE_PROPERTY = "tmdb.catalogue";
	private static final String DEFAULT_CATALOGUE = "stubs/tmdb/catalogue.json";
	private static final String IMAGE_BASE = "http://image.tmdb.org/t/p/";

	// The catalogue is read once per file name and kept for every client.
	private static String loadedPath;
	private static JSONObject loadedCatalogue;

	public TheMovieDbApi(String apiKey) {
		// Any key is accepted; the catalogue needs none.
	}

	/** The film with this TMDb id, or null when the catalogue has none. The language is ignored. */
	public MovieDb getMovieInfo(int movieId, String language) throws MovieDbException {
		JSONObject movie = findMovie(movieId);
		return movie == null ? null : new MovieDb(movie);
	}

	/** The film with this IMDb id ("tt..."), or null when the catalogue has none. The language is ignored. */
	public MovieDb getMovieInfoImdb(String imdbId, String language) throws MovieDbException {
		for (JSONObject movie : objects(catalogue().optJSONArray("movies"))) {
			if (imdbId != null && imdbId.trim().equalsIgnoreCase(movie.optString("imdb_id"))) {
				return new MovieDb(movie);
			}
		}
		return null;
	}

	/** The film's cast, then its crew; empty for an unknown id. */
	public List<Person> getMovieCasts(int movieId) throws MovieDbException {
		List<Person> people = new ArrayList<Person>();
		JSONObject movie = findMovie(movieId);
		if (movie != null) {
			for (JSONObject cast : objects(movie.optJSONArray("cast"))) {
				people.add(new Person(PersonType.CAST, cast));
			}
			for (JSONObject crew : objects(movie.optJSONArray("crew"))) {
				people.add(new Person(PersonType.CREW, crew));
			}
		}
		return people;
	}

	/** The film's posters, then its backdrops; empty for an unknown id. The language is ignored. */
	public List<Artwork> getMovieImages(int movieId, String language) throws MovieDbException {
		List<Artwork> artworks = new ArrayList<Artwork>();
		JSONObject movie = findMovie(movieId);
		if (movie != null) {
			for (String path : strings(movie.optJSONArray("posters"))) {
				artworks.add(new Artwork(ArtworkType.POSTER, path));
			}
			for (String path : strings(movie.optJSONArray("backdrops"))) {
				artworks.add(new Artwork(ArtworkType.BACKDROP, path));
			}
		}
		return artworks;
	}

	/**
	 * The film's videos in the given language (a code such as "de"); an empty or null language gives
	 * all of them. An unknown id gives an empty list.
	 */
	public WrapperVideos getMovieTrailers(int movieId, String language) throws MovieDbException {
		List<Videos> videos = new ArrayList<Videos>();
		JSONObject movie = findMovie(movieId);
		if (movie != null) {
			for (JSONObject video : objects(movie.optJSONArray("videos"))) {
				if (language == null || language.length() == 0 || language.equalsIgnoreCase(video.optString("language"))) {
					videos.add(new Videos(video));
				}
			}
		}
		return new WrapperVideos(videos);
	}

	/** Films whose title holds every word of the query (case-insensitive); none for an empty query. */
	public List<MovieDb> searchMovie(String query, String language) throws MovieDbException {
		List<MovieDb> found = new ArrayList<MovieDb>();
		List<String> queryWords = words(query);
		for (JSONObject movie : objects(catalogue().optJSONArray("movies"))) {
			if (!queryWords.isEmpty() && words(movie.optString("title")).containsAll(queryWords)) {
				found.add(new MovieDb(movie));
			}
		}
		return found;
	}

	/** TV shows whose name holds every word of the query (case-insensitive); none for an empty query. */
	public List<TVSeriesBasic> searchTv(String query, String language) throws MovieDbException {
		List<TVSeriesBasic> found = new ArrayList<TVSeriesBasic>();
		List<String> queryWords = words(query);
		for (JSONObject show : objects(catalogue().optJSONArray("tv"))) {
			if (!queryWords.isEmpty() && words(show.optString("name")).containsAll(queryWords)) {
				found.add(new TVSeriesBasic(show));
			}
		}
		return found;
	}

	/** The TV show with its seasons, or null for an unknown id. The language is ignored. */
	public WrapperTV getTv(int tvId, String language) throws MovieDbException {
		JSONObject show = findShow(tvId);
		return show == null ? null : new WrapperTV(show);
	}

	/** One season of a show with its episodes, or null when the show or the season is unknown. */
	public WrapperTVEpisodes searchTvEpisodes(int tvId, int seasonNumber, String language) throws MovieDbException {
		JSONObject season = findSeason(findShow(tvId), seasonNumber);
		return season == null ? null : new WrapperTVEpisodes(season);
	}

	/** The show's cast, or null for an unknown or non-numeric id. */
	public WrapperTVCredits getTvCredits(String tvId) throws MovieDbException {
		JSONObject show = findShow(number(tvId));
		if (show == null) {
			return null;
		}
		List<TVCast> cast = new ArrayList<TVCast>();
		for (JSONObject actor : objects(show.optJSONArray("cast"))) {
			cast.add(new TVCast(actor));
		}
		return new WrapperTVCredits(cast);
	}

	/** The show's IMDb id, or null for an unknown or non-numeric id. */
	public TVExternalIds getTvExternalIds(String tvId) throws MovieDbException {
		JSONObject show = findShow(number(tvId));
		return show == null ? null : new TVExternalIds(show.optString("imdb_id", null));
	}

	/** The show's backdrops and posters, or null for an unknown or non-numeric id. */
	public WrapperTVImages getTvImages(String tvId) throws MovieDbException {
		JSONObject show = findShow(number(tvId));
		if (show == null) {
			return null;
		}
		List<TVBackdrops> backdrops = new ArrayList<TVBackdrops>();
		for (String path : strings(show.optJSONArray("backdrops"))) {
			backdrops.add(new TVBackdrops(path));
		}
		List<TVPosters> posters = new ArrayList<TVPosters>();
		for (String path : strings(show.optJSONArray("posters"))) {
			posters.add(new TVPosters(path));
		}
		return new WrapperTVImages(backdrops, posters);
	}

	/** The posters of one season (no backdrops), or null when the show or the season is unknown. */
	public WrapperTVImages getTvSeasonImages(String tvId, String seasonNumber) throws MovieDbException {
		JSONObject season = findSeason(findShow(number(tvId)), number(seasonNumber));
		if (season == null) {
			return null;
		}
		List<TVPosters> posters = new ArrayList<TVPosters>();
		for (String path : strings(season.optJSONArray("posters"))) {
			posters.add(new TVPosters(path));
		}
		return new WrapperTVImages(new ArrayList<TVBackdrops>(), posters);
	}

	/**
	 * The image.tmdb.org address of an image path in a size such as "w342" or "original". The path is
	 * appended as it is, so a null path gives ".../w342null", which the web stand-in answers with 404.
	 */
	public URL createImageUrl(String imagePath, String requiredSize) throws MovieDbException {
		try {
			return new URL(IMAGE_BASE + requiredSize + imagePath);
		} catch (MalformedURLException e) {
			throw new MovieDbException("No image URL for " + imagePath, e);
		}
	}

	private static synchronized JSONObject catalogue() throws MovieDbException {
		String path = System.getProperty(CATALOGUE_PROPERTY, DEFAULT_CATALOGUE);
		if (!path.equals(loadedPath)) {
			try {
				loadedCatalogue = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
				loadedPath = path;
			} catch (IOException | JSONException e) {
				throw new MovieDbException("Cannot read the TMDb catalogue " + path, e);
			}
		}
		return loadedCatalogue;
	}

	private static JSONObject findMovie(int movieId) throws MovieDbException {
		for (JSONObject movie : objects(catalogue().optJSONArray("movies"))) {
			if (movie.optInt("id") == movieId) {
				return movie;
			}
		}
		return null;
	}

	private static JSONObject findShow(Integer tvId) throws MovieDbException {
		if (tvId == null) {
			return null;
		}
		for (JSONObject show : objects(catalogue().optJSONArray("tv"))) {
			if (show.optInt("id") == tvId) {
				return show;
			}
		}
		return null;
	}

	private static JSONObject findSeason(JSONObject show, Integer seasonNumber) {
		if (show == null || seasonNumber == null) {
			return null;
		}
		for (JSONObject season : objects(show.optJSONArray("seasons"))) {
			if (season.optInt("season_number") == seasonNumber) {
				return season;
			}
		}
		return null;
	}

	/** The number in an id string, or null when there is none (null, empty or not a number). */
	private static Integer number(String text) {
		if (text == null) {
			return null;
		}
		try {
			return Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Lower-case words of a text, split at everything that is not a letter or a digit. */
	private static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		if (text != null) {
			for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
				if (word.length() > 0) {
					words.add(word);
				}
			}
		}
		return words;
	}

	private static List<JSONObject> objects(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	private static List<String> strings(JSONArray array) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}
}
