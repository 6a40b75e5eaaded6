// Stand-in for the TMDb client's answer to a film's video (trailer) query: the list of videos.
package com.omertron.themoviedbapi.wrapper;

import com.omertron.themoviedbapi.model.Videos;

import java.util.List;

public class WrapperVideos {
	private final List<Videos> videos;

	public WrapperVideos(List<Videos> videos) {
		this.videos = videos;
	}

	public List<Videos> getVideos() {
		return videos;
	}
}
