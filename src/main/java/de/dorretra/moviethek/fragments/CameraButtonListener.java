package de.dorretra.moviethek.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import de.dorretra.moviethek.R;

/**
 * On touch-down, asks the camera app to write the photo straight into the cover file; the result
 * comes back as request 10. Without a camera, message_error_no_camera shows as a Crouton alert and no capture
 * starts.
 */
class CameraButtonListener implements View.OnTouchListener {
	final MovieEditFragment editor;
	CameraButtonListener(MovieEditFragment editor){
		this.editor = editor;
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
           	PackageManager pm = editor.getActivity().getPackageManager();       	
        	
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
        		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        		// coverUriFor assigns a coverName if none is set, so the name is fixed before the
        		// capture writes to it.
        		editor.imageUri = editor.coverUriFor(1);
        		intent.putExtra(MediaStore.EXTRA_OUTPUT, editor.imageUri);
        		editor.startActivityForResult(intent, 10);
            } else {
                Crouton.makeText(editor.getActivity(), R.string.message_error_no_camera, Style.ALERT).show();
            }
        }
        return false;
    }
}
