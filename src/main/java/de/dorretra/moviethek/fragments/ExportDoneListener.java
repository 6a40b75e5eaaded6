/*
 * Closes the dialog shown after a full export when its OK button is pressed; nothing else happens.
 */
package de.dorretra.moviethek.fragments;

import android.content.DialogInterface;

class ExportDoneListener implements
        DialogInterface.OnClickListener {

    private final ExportTask exportTask;

    ExportDoneListener(ExportTask exportTask) {
        this.exportTask = exportTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
