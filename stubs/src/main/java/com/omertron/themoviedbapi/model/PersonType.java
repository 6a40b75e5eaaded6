// Stand-in for the TMDb client's person type: whether a credit is a cast or a crew entry.
package com.omertron.themoviedbapi.model;

public enum PersonType {
	CAST,
	CREW
}
