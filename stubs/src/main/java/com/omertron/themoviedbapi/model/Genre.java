// Stand-in for the TMDb client's genre: only its name, read from the stubs catalogue.
package com.omertron.themoviedbapi.model;

public class Genre {
	private final String name;

	public Genre(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
