// Stand-in for the TMDb client's season summary (number, air date, poster), filled from one entry of a
// show's "seasons" in the stubs catalogue.
package com.omertron.themoviedbapi.model.tv;

import org.json.JSONObject;

public class TVSeasonBasic {
	private final int seasonNumber;
	private final String airDate;
	private final String posterPath;

	public TVSeasonBasic(JSONObject json) {
		this.seasonNumber = json.optInt("season_number");
		this.airDate = json.optString("air_date", null);
		this.posterPath = json.optString("poster_path", null);
	}

	public int getSeasonNumber() {
		return seasonNumber;
	}

	public String getAirDate() {
		return airDate;
	}

	public String getPosterPath() {
		return posterPath;
	}
}
