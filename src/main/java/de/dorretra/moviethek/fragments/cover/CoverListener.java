/*
 * Callbacks reporting that a cover load started, was cancelled, or finished.
 */
package de.dorretra.moviethek.fragments.cover;

public interface CoverListener {
	void onCoverLoadStarted();
    void onCoverLoadCancelled();
    void onCoversLoaded(String[] covers);
}
