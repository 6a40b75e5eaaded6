// Stand-in for the TMDb client's artwork type: a film image is a poster or a backdrop.
package com.omertron.themoviedbapi.model;

public enum ArtworkType {
	POSTER,
	BACKDROP
}
