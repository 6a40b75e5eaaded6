/*
 * Forwards clicks on the full-export button to ImportExportFragment.onExportClick, passing the
 * clicked view.
 */
package de.dorretra.moviethek.fragments;

import android.view.View;

class ExportClickListener implements View.OnClickListener {

    final ImportExportFragment fragment;

    ExportClickListener(ImportExportFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onExportClick(v);
    }
}
