/*
 * Closes the import warning dialog when its cancel button is pressed, so no file picker opens and
 * nothing is imported.
 */
package de.dorretra.moviethek.fragments;

import android.content.DialogInterface;

class ImportCancelListener implements DialogInterface.OnClickListener {

    final ImportExportFragment fragment;

    ImportCancelListener(ImportExportFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
