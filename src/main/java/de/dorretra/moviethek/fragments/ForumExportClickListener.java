/*
 * Forwards clicks on the forum export button to ImportExportFragment.onForumExportClick, which
 * starts the forum list export.
 */
package de.dorretra.moviethek.fragments;

import android.view.View;

class ForumExportClickListener implements View.OnClickListener {

    final ImportExportFragment fragment;

    ForumExportClickListener(ImportExportFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onForumExportClick(v);
    }
}
