/*
 * Starts the import after the warning dialog is confirmed, asking a file picker for a zip archive
 * and falling back to the default export archive when no picker app exists.
 */
package de.dorretra.moviethek.fragments;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

class ImportStartListener implements DialogInterface.OnClickListener {

    final ImportExportFragment fragment;

    ImportStartListener(ImportExportFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        try {
            //let a file manager pick the zip file
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/zip");
            // Starting from the fragment delivers the result to its onActivityResult, which
            // handles request code 1 only.
            fragment.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException ex) {
            //No Filemanager found, use default directory
            String filePath = Environment.getExternalStorageDirectory()
                    + "/Moviethek/moviethek_export.zip";
            de.keyboardsurfer.android.widget.crouton.Crouton.makeText(fragment.getActivity(), "no Filemanager found. Import will try default Directory: " + filePath,
                    de.keyboardsurfer.android.widget.crouton.Style.INFO).show();

            // Imports directly without a picked path; importFromPath still checks that the default
            // archive exists.
            fragment.importFromPath(filePath);
        }
    }
}
