// Stand-in for the TMDb client's film artwork: one image path and whether it is a poster or a backdrop.
package com.omertron.themoviedbapi.model;

public class Artwork {
	private final ArtworkType artworkType;
	private final String filePath;

	public Artwork(ArtworkType artworkType, String filePath) {
		this.artworkType = artworkType;
		this.filePath = filePath;
	}

	public ArtworkType getArtworkType() {
		return artworkType;
	}

	public String getFilePath() {
		return filePath;
	}
}
