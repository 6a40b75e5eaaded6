// Stand-in for the TMDb client's TV show credits; the app reads only the cast.
package com.omertron.themoviedbapi.wrapper.tv;

import com.omertron.themoviedbapi.model.tv.TVCast;

import java.util.List;

public class WrapperTVCredits {
	private final List<TVCast> cast;

	public WrapperTVCredits(List<TVCast> cast) {
		this.cast = cast;
	}

	public List<TVCast> getCast() {
		return cast;
	}
}
