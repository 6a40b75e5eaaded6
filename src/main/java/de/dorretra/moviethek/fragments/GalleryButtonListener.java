/*
 * On touch-down, opens a picker for any image type with request code 20. Before starting,
 * coverUriFor(1) fixes coverName and imageUri, so the handler for code 20 writes the chosen
 * picture to that cover file. Returns false, leaving the touch unconsumed.
 */
package de.dorretra.moviethek.fragments;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

class GalleryButtonListener implements View.OnTouchListener {
	final MovieEditFragment editor;
	GalleryButtonListener(MovieEditFragment editor){
		this.editor = editor;
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
               		Intent intent = new Intent(Intent.ACTION_PICK);
               		intent.setType("image/*");
               		editor.imageUri = editor.coverUriFor(1);
               		intent.putExtra(MediaStore.EXTRA_OUTPUT, editor.imageUri);
               		editor.startActivityForResult(intent, 20);
        }
        return false;
    }
}
