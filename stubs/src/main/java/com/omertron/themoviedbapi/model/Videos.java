// Stand-in for the TMDb client's film video entry (trailer, teaser, ...), read from a film's "videos"
// list in the stubs catalogue. The app builds a YouTube link from the key.
package com.omertron.themoviedbapi.model;

import org.json.JSONObject;

public class Videos {
	private final String key;
	private final String site;
	private final String type;

	public Videos(JSONObject json) {
		this.key = json.optString("key", null);
		this.site = json.optString("site", null);
		this.type = json.optString("type", null);
	}

	public String getKey() {
		return key;
	}

	public String getSite() {
		return site;
	}

	public String getType() {
		return type;
	}
}
