package de.dorretra.moviethek.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.dorretra.moviethek.R;

public class CoverViewFragment extends Fragment{

	Drawable coverDrawable;

	ProgressDialog loadingDialog;

	ImageView coverView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		setRetainInstance(true);
		View rootView = inflater.inflate(R.layout.cover_view, container, false);

		coverView = (ImageView)rootView.findViewById(R.id.coverView);	

		SharedPreferences sp = getActivity().getSharedPreferences("coverUrlSP", Context.MODE_PRIVATE);
		// An empty default means a missing entry takes the local-file branch.
		String coverUrl = sp.getString("coverUrl", "");

		if(coverUrl != null && coverUrl.startsWith("http://")){
			// This dialog stays up until CoverDownloadTask.onPostExecute cancels it.
			loadingDialog = ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true);

			// Cover Download asynchron
			CoverDownloadTask downloadTask = new CoverDownloadTask(this);
			downloadTask.execute(new String[]{coverUrl});		
		}else{
			Bitmap bitmap = BitmapFactory.decodeFile(coverUrl);
			coverView.setImageBitmap(bitmap);
		}
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Returns the activity to sensor-driven orientation when this fragment is destroyed.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}
