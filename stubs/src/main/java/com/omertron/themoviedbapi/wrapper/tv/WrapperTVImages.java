// Stand-in for the TMDb client's image list of a TV show or season: backdrops and posters.
package com.omertron.themoviedbapi.wrapper.tv;

import com.omertron.themoviedbapi.model.tv.TVBackdrops;
import com.omertron.themoviedbapi.model.tv.TVPosters;

import java.util.List;

public class WrapperTVImages {
	private final List<TVBackdrops> backdrops;
	private final List<TVPosters> posters;

	public WrapperTVImages(List<TVBackdrops> backdrops, List<TVPosters> posters) {
		this.backdrops = backdrops;
		this.posters = posters;
	}

	public List<TVBackdrops> getBackdrops() {
		return backdrops;
	}

	public List<TVPosters> getPosters() {
		return posters;
	}
}
