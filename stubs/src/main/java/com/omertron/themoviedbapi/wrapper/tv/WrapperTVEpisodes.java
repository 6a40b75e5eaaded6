// Stand-in for the TMDb client's season record with its episodes, filled from one entry of a show's
// "seasons" in the stubs catalogue.
package com.omertron.themoviedbapi.wrapper.tv;

import com.omertron.themoviedbapi.model.tv.TVEpisodeBasic;
import com.omertron.themoviedbapi.model.tv.TVSeasonBasic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WrapperTVEpisodes extends TVSeasonBasic {
	private final String name;
	private final List<TVEpisodeBasic> episodes = new ArrayList<TVEpisodeBasic>();

	public WrapperTVEpisodes(JSONObject json) {
		super(json);
		this.name = json.optString("name", null);
		JSONArray list = json.optJSONArray("episodes");
		for (int i = 0; list != null && i < list.length(); i++) {
			episodes.add(new TVEpisodeBasic(list.optJSONObject(i)));
		}
	}

	public String getName() {
		return name;
	}

	public List<TVEpisodeBasic> getEpisode() {
		return episodes;
	}
}
