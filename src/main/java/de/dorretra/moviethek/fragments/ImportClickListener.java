/*
 * Forwards clicks on the import button to ImportExportFragment.onImportClick, which opens the
 * warning dialog first.
 */
package de.dorretra.moviethek.fragments;

import android.view.View;

class ImportClickListener implements View.OnClickListener {

    final ImportExportFragment fragment;

    ImportClickListener(ImportExportFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onImportClick(v);
    }
}
