// Stand-in for the TMDb client's full TV show record (genres, episode runtimes, rating, seasons),
// filled from one entry of "tv" in the stubs catalogue.
package com.omertron.themoviedbapi.wrapper.tv;

import com.omertron.themoviedbapi.model.Genre;
import com.omertron.themoviedbapi.model.tv.TVSeasonBasic;
import com.omertron.themoviedbapi.model.tv.TVSeriesBasic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WrapperTV extends TVSeriesBasic {
	private final List<Genre> genres = new ArrayList<Genre>();
	private final List<Integer> episodeRuntime = new ArrayList<Integer>();
	private final float voteAverage;
	private final List<TVSeasonBasic> seasons = new ArrayList<TVSeasonBasic>();

	public WrapperTV(JSONObject json) {
		super(json);
		this.voteAverage = (float) json.optDouble("vote_average", 0);
		JSONArray names = json.optJSONArray("genres");
		for (int i = 0; names != null && i < names.length(); i++) {
			genres.add(new Genre(names.optString(i)));
		}
		JSONArray runtimes = json.optJSONArray("episode_run_time");
		for (int i = 0; runtimes != null && i < runtimes.length(); i++) {
			episodeRuntime.add(runtimes.optInt(i));
		}
		JSONArray seasonList = json.optJSONArray("seasons");
		for (int i = 0; seasonList != null && i < seasonList.length(); i++) {
			seasons.add(new TVSeasonBasic(seasonList.optJSONObject(i)));
		}
	}

	public List<Genre> getGenres() {
		return genres;
	}

	public List<Integer> getEpisodeRuntime() {
		return episodeRuntime;
	}

	public float getVoteAverage() {
		return voteAverage;
	}

	public List<TVSeasonBasic> getSeasons() {
		return seasons;
	}
}
