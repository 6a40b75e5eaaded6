/*
 * Runs the full backup off the UI thread, using the fragment's shared progressDialog. onPreExecute
 * shows a non-cancelable horizontal progress dialog, doInBackground calls writeExportXml, and
 * onPostExecute dismisses the dialog, shows a finished message and refreshes the import button
 * state. The fragment must load its cursor before execute, because writeExportXml reads it.
 */
package de.dorretra.moviethek.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import de.dorretra.moviethek.R;

class ExportTask extends AsyncTask<String[], Integer, Long> {

    final ImportExportFragment fragment;

    ExportTask(ImportExportFragment _fragment) {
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

        // The bar moves by 10 before the write and by 100 after it, so it reaches its maximum once
        // writeExportXml returns.
        this.publishProgress(10);
        fragment.writeExportXml();
        this.publishProgress(100);

        return null;
    }

    @Override
    protected void onPostExecute(Long result) {
        if (fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.popup_label);
        builder.setMessage(R.string.message_export_finished);
        builder.setNeutralButton(R.string.button_ok,
                new ExportDoneListener(this));
        AlertDialog alert = builder.create();
        alert.show();


        // Enables the import button and shows the export time if the export left an XML file in
        // the covers folder.
        fragment.refreshExportState();
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        fragment.progressDialog.incrementProgressBy(values[0]);
    }

}
