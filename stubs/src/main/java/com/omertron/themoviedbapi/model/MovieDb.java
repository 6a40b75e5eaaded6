// Stand-in for the TMDb client's film record, filled from one entry of "movies" in the stubs catalogue.
package com.omertron.themoviedbapi.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field is set once from a catalogue JSON entry, with no setters, and a missing
 * original_title falls back to the title.
 */
public class MovieDb {
	private final int id;
	private final String imdbId;
	private final String title;
	private final String originalTitle;
	private final String releaseDate;
	private final int runtime;
	private final String overview;
	private final float voteAverage;
	private final String posterPath;
	private final List<Genre> genres = new ArrayList<Genre>();

	public MovieDb(JSONObject json) {
		this.id = json.optInt("id");
		this.imdbId = json.optString("imdb_id", null);
		this.title = json.optString("title", null);
		this.originalTitle = json.optString("original_title", title);
		this.releaseDate = json.optString("release_date", null);
		this.runtime = json.optInt("runtime");
		this.overview = json.optString("overview", null);
		this.voteAverage = (float) json.optDouble("vote_average", 0);
		this.posterPath = json.optString("poster_path", null);
		JSONArray names = json.optJSONArray("genres");
		for (int i = 0; names != null && i < names.length(); i++) {
			genres.add(new Genre(names.optString(i)));
		}
	}

	public int getId() {
		return id;
	}

	public String getImdbID() {
		return imdbId;
	}

	public String getTitle() {
		return title;
	}

	public String getOriginalTitle() {
		return originalTitle;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public int getRuntime() {
		return runtime;
	}

	public String getOverview() {
		return overview;
	}

	public float getVoteAverage() {
		return voteAverage;
	}

	public String getPosterPath() {
		return posterPath;
	}

	public List<Genre> getGenres() {
		return genres;
	}
}
