/*
 * Forwards clicks on the list export button to ImportExportFragment.onListExportClick, which
 * starts the text list export.
 */
package de.dorretra.moviethek.fragments;

import android.view.View;

class ListExportClickListener implements View.OnClickListener {

    final ImportExportFragment fragment;

    ListExportClickListener(ImportExportFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onListExportClick(v);
    }
}
