// Stand-in for the TMDb client's TV cast entry (actor and character), from a show's "cast" in the stubs catalogue.
package com.omertron.themoviedbapi.model.tv;

import org.json.JSONObject;

public class TVCast {
	private final String name;
	private final String character;

	public TVCast(JSONObject json) {
		this.name = json.optString("name", null);
		this.character = json.optString("character", null);
	}

	public String getName() {
		return name;
	}

	public String getCharacter() {
		return character;
	}
}
