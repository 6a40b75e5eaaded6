// Stand-in for the TMDb client's TV show search result, filled from one entry of "tv" in the stubs catalogue.
package com.omertron.themoviedbapi.model.tv;

import org.json.JSONObject;

public class TVSeriesBasic {
	private final int id;
	private final String name;
	private final String firstAirDate;
	private final String posterPath;

	public TVSeriesBasic(JSONObject json) {
		this.id = json.optInt("id");
		this.name = json.optString("name", null);
		this.firstAirDate = json.optString("first_air_date", null);
		this.posterPath = json.optString("poster_path", null);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFirstAirDate() {
		return firstAirDate;
	}

	public String getPosterPath() {
		return posterPath;
	}
}
