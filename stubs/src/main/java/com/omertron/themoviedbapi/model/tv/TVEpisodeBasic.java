// Stand-in for the TMDb client's episode summary, filled from one entry of a season's "episodes" in the
// stubs catalogue.
package com.omertron.themoviedbapi.model.tv;

import org.json.JSONObject;

public class TVEpisodeBasic {
	private final int episodeNumber;
	private final String name;
	private final String overview;

	public TVEpisodeBasic(JSONObject json) {
		this.episodeNumber = json.optInt("episode_number");
		this.name = json.optString("name", null);
		this.overview = json.optString("overview", null);
	}

	public int getEpisodeNumber() {
		return episodeNumber;
	}

	public String getName() {
		return name;
	}

	public String getOverview() {
		return overview;
	}
}
