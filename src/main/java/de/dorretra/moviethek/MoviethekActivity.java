package de.dorretra.moviethek;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dm.zbar.android.scanner.ZBarScannerActivity;

/**
 * The start: the movie list, on extra large screens beside the detail pane. Its fragments ask it
 * for the search dialog (10) and the info dialog (20).
 */
public class MoviethekActivity extends Activity {

	String searchType = "searchTypeMovie";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showContent();
	}

	void showContent() {
		setContentView(R.layout.moviethek);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 20) {
			return new AlertDialog.Builder(this).setTitle(R.string.info).setMessage(R.string.info_text)
					.setPositiveButton(android.R.string.ok, null).create();
		}
		final View view = getLayoutInflater().inflate(R.layout.search_dialog, null);
		final EditText titleEdit = (EditText) view.findViewById(R.id.searchTitle);
		final RadioButton movieButton = (RadioButton) view.findViewById(R.id.radioMovie);
		view.findViewById(R.id.scanButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog(10);
				searchType = movieButton.isChecked() ? "searchTypeMovie" : "searchTypeTv";
				Intent intent = new Intent(MoviethekActivity.this, ZBarScannerActivity.class);
				intent.putExtra("SCAN_MODES", new int[] { 13, 8 });
				startActivityForResult(intent, 40);
			}
		});
		return new AlertDialog.Builder(this).setTitle(R.string.search_dialog_title).setView(view)
				.setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(MoviethekActivity.this, SearchResultsActivity.class);
						intent.putExtra("searchTitle", titleEdit.getText().toString());
						intent.putExtra("searchType", movieButton.isChecked() ? "searchTypeMovie" : "searchTypeTv");
						startActivity(intent);
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 40 && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, EanSearchActivity.class);
			intent.putExtra("searchEAN", data.getStringExtra("SCAN_RESULT"));
			intent.putExtra("searchType", searchType);
			startActivity(intent);
		}
	}
}
