// Stand-in for the TMDb client's external ids of a TV show; the app reads only the IMDb id.
package com.omertron.themoviedbapi.model.tv;

public class TVExternalIds {
	private final String imdbId;

	public TVExternalIds(String imdbId) {
		this.imdbId = imdbId;
	}

	public String getImdb_id() {
		return imdbId;
	}
}
