package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the camera barcode scanner (a device that can't be had here): a plain activity
 * where the code is typed. "OK" returns it as the extra SCAN_RESULT with RESULT_OK, as the scanner
 * does; Back returns RESULT_CANCELED.
 */
public class ZBarScannerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText codeEdit = new EditText(this);
		codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeEdit.setHint("EAN");
		Button okButton = new Button(this);
		okButton.setText("OK");
		okButton.setOnClickListener(v -> {
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", codeEdit.getText().toString()));
			finish();
		});
		layout.addView(codeEdit);
		layout.addView(okButton);
		setContentView(layout);
	}
}
