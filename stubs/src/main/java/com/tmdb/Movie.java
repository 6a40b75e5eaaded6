package com.tmdb;

/**
 * Stand-in for the type com.tmdb.Movie of an outside TMDb library that no registry serves. The app
 * only declares fields of this type and never fills them, so the type alone is enough.
 */
public class Movie {
}
