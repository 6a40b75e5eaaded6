/*
 * On touch-down, turns the current cover file a quarter turn clockwise. It decodes
 * covers/coverName, rotates it by 90 degrees, writes it back through saveCoverToStorage as JPEG
 * quality 80 and shows it in coverView. When the file cannot be decoded, nothing happens. Returns
 * false, leaving the touch unconsumed.
 */
package de.dorretra.moviethek.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

class RotateButtonListener implements View.OnTouchListener {
	final MovieEditFragment editor;
	RotateButtonListener(MovieEditFragment editor){
		this.editor = editor;
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	
        	Bitmap bitmap = BitmapFactory.decodeFile(editor.coversDir + "/" + editor.coverName);
  	        if(bitmap  != null){
  	        	
  	        	  Matrix mat = new Matrix();
  	        	  mat.postRotate(90);
  	        	  Bitmap pictureToRotate = BitmapFactory.decodeFile(editor.coversDir + "/" + editor.coverName);
  	        	  // Example: a 750×1000 cover becomes 1000×750. Each press recompresses the stored
  	        	  // file.
  	        	  Bitmap rotatedPicture = Bitmap.createBitmap(pictureToRotate, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
  	        	  bitmap.recycle();
  	        	  pictureToRotate.recycle();
  	        	  editor.saveCoverToStorage(rotatedPicture);
  	        	  editor.coverView.setImageBitmap(rotatedPicture);
  	        } 
        }
        return false;
    }
}
