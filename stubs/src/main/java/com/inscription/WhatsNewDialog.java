package com.inscription;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the outside "what's new" dialog library, which no registry serves. show() shows a
 * short note once for each version of the app, remembered in the "whats_new" preferences.
 */
public class WhatsNewDialog {

	private final Context context;

	public WhatsNewDialog(Context context) {
		this.context = context;
	}

	public void show() {
		String version;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = String.valueOf(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences("whats_new", Context.MODE_PRIVATE);
		if (version.equals(prefs.getString("shown_version", null))) {
			return;
		}
		prefs.edit().putString("shown_version", version).commit();
		new AlertDialog.Builder(context).setTitle("What's new")
				.setMessage("Version " + version).setPositiveButton(android.R.string.ok, null).show();
	}
}
