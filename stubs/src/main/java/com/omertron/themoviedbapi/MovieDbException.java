// Stand-in for the TMDb client's checked exception (com.omertron.themoviedbapi, custom client version).
// The stand-in throws it when the catalogue file cannot be read or an image URL cannot be built.
package com.omertron.themoviedbapi;

public class MovieDbException extends Exception {

	public MovieDbException(String message, Throwable cause) {
		super(message, cause);
	}
}
