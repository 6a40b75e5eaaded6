/*
 * Builds the forum list off the UI thread with the same progress dialog as the full export, held
 * in the fragment's progressDialog. onPreExecute shows it, doInBackground calls exportForumList,
 * and onPostExecute dismisses it, shows a short note naming the output file and refreshes the
 * import button. The fragment's cursor must be loaded before execute, since exportForumList reads
 * it.
 */
package de.dorretra.moviethek.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import de.dorretra.moviethek.R;

class ForumExportTask extends AsyncTask<String[], Integer, Long> {

    final ImportExportFragment fragment;

    ForumExportTask(ImportExportFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    protected void onPreExecute() {
        fragment.progressDialog = new ProgressDialog(fragment.getActivity());
        fragment.progressDialog.setMessage(fragment.getString(R.string.message_exporting_data));
        fragment.progressDialog
                .setTitle(fragment.getString(R.string.message_exporting_data));
        fragment.progressDialog.setCancelable(false);
        fragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        fragment.progressDialog.show();
    }

    @Override
    protected Long doInBackground(String[]... params) {

        // Progress goes up by 10 before the list is written and by 100 afterwards.
        this.publishProgress(10);

        fragment.exportForumList();
        this.publishProgress(100);

        return null;
    }

    @Override
    protected void onPostExecute(Long result) {
        if (fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }

        // Crouton
        de.keyboardsurfer.android.widget.crouton.Crouton.makeText(fragment.getActivity(),
                "List Export erstellt: sdcard/Moviethek/movieforum.txt",
                de.keyboardsurfer.android.widget.crouton.Style.INFO).show();

        // Refreshes the import button and last export time; these depend only on the XML backup
        // file, not on the forum list.
        fragment.refreshExportState();
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        fragment.progressDialog.incrementProgressBy(values[0]);
    }

}
