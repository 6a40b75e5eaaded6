// Stand-in for the TMDb client's TV poster image (show or season): just its path.
package com.omertron.themoviedbapi.model.tv;

public class TVPosters {
	private final String filePath;

	public TVPosters(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}
}
