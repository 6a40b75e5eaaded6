// Stand-in for the TMDb client's TV backdrop image: just its path.
package com.omertron.themoviedbapi.model.tv;

public class TVBackdrops {
	private final String filePath;

	public TVBackdrops(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}
}
