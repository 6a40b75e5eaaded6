/*
 * Restores a backup off the UI thread: it unpacks the chosen archive into the covers folder,
 * parses the moviethekexport.xml found there and, only when parsing set no error, deletes every
 * movie and inserts the parsed ones. The fragment supplies the archive through importPath and
 * reports failure through hasError, both read here after importFromPath and parseMovieXml set
 * them. A parse failure cancels the task, so onCancelled reports it with the database untouched;
 * otherwise onPostExecute reports success and refreshes the import button. The shared
 * progressDialog is created in onPreExecute and dismissed by whichever of the two runs.
 */
package de.dorretra.moviethek.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import de.dorretra.moviethek.R;

import java.io.File;

class ImportZipTask extends AsyncTask<String[], Integer, Long> {

    final ImportExportFragment fragment;

    /**
     * Running total of published steps, used to choose the dialog message; it reaches 100 on the
     * success path.
     */
    private int progress = 0;

    ImportZipTask(ImportExportFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    protected void onPreExecute() {
        fragment.progressDialog = new ProgressDialog(fragment.getActivity());
        fragment.progressDialog.setMessage(fragment.getString(R.string.message_importing_data));
        fragment.progressDialog
                .setTitle(fragment.getString(R.string.message_import_all_data));
        fragment.progressDialog.setCancelable(false);
        fragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        fragment.progressDialog.show();
    }

    @Override
    protected Long doInBackground(String[]... params) {

        this.publishProgress(10);

        // unpack the chosen archive into the cover dir
        fragment.unzipArchive(fragment.importPath);
        // Steps are 10, 20, 30, 20 and 20, adding up to 100 on success and to 60 when parsing
        // fails.
        this.publishProgress(20);
        // now read data from the xml data file
        File importFile = new File(Environment.getExternalStorageDirectory()
                + "/Moviethek/covers/moviethekexport.xml");
        // get the parsed data
        fragment.parseMovieXml(importFile);
        this.publishProgress(30);
        if (fragment.hasError) {
            // The database is left as it was.
            this.cancel(true);
        } else {
            // and write them to the database
            // first delete all rows in the table so we have no duplicates
            fragment.deleteMovies();
            this.publishProgress(20);
            fragment.insertMovies();
            this.publishProgress(20);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Long result) {
        if (fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }


        // Crouton
        de.keyboardsurfer.android.widget.crouton.Crouton
                .makeText(fragment.getActivity(), R.string.message_import_finished,
                        de.keyboardsurfer.android.widget.crouton.Style.INFO).show();

        fragment.refreshExportState();
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        // The progress dialog is dismissed here as in onPostExecute, which does not run for a
        // cancelled task.
        if (fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }

        // Crouton
        de.keyboardsurfer.android.widget.crouton.Crouton
                .makeText(fragment.getActivity(), R.string.message_import_failed,
                        de.keyboardsurfer.android.widget.crouton.Style.ALERT).show();

        // Toast
        Toast.makeText(fragment.getActivity(),
                        R.string.message_import_failed, Toast.LENGTH_SHORT)
                .show();
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Messages follow the running total after each step: 10 and 30 show the unzip message, 60
        // the delete message, 80 and 100 the write message.
        progress += values[0];

        if (progress < 10) {
            fragment.progressDialog.setMessage(fragment.getActivity().getString(
                    R.string.progress_import_open));
        } else if (progress >= 10 && progress < 50) {
            fragment.progressDialog.setMessage(fragment.getActivity().getString(
                    R.string.progress_import_unzip));
        } else if (progress >= 50 && progress < 80) {
            fragment.progressDialog.setMessage(fragment.getActivity().getString(
                    R.string.progress_import_delete_db));
        } else if (progress >= 80 && progress <= 100) {
            fragment.progressDialog.setMessage(fragment.getActivity().getString(
                    R.string.progress_import_write_db));
        }
        // The bar moves by each step's own size, not by the running total.
        fragment.progressDialog.incrementProgressBy(values[0]);
    }
}
