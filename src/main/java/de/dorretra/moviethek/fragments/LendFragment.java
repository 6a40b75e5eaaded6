/*
 * Records that a movie has been lent out. It loads the movie whose id is stored under "movieId" in
 * the "movieSP" preferences and shows its title. The Save action writes the borrower's name and
 * the picked date back to the database, then finishes the hosting activity.
 */
package de.dorretra.moviethek.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import de.dorretra.moviethek.R;
import de.dorretra.moviethek.data.Movie2;
import de.dorretra.moviethek.data.MovieDao;

public class LendFragment extends Fragment {
	public Movie2 movie;
	private MovieDao database;
	private long movieId;
	public EditText lendToEdit;
	public DatePicker datePicker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setRetainInstance(true);
		// The instance is retained across configuration changes, so movieId survives them. The
		// preferences are read only while movieId is still 0, which is also the value used when no
		// id was stored.
		if (movieId == 0l) {
			SharedPreferences sp = getActivity().getSharedPreferences("movieSP", Context.MODE_PRIVATE);
			movieId = sp.getLong("movieId", 0l);
		}
		database = new MovieDao(getActivity().getApplicationContext());
		// The DAO is opened only for this lookup and closed at once; saveLending opens its own.
		database.open();
		movie = database.findById(movieId);
		database.close();
		View view = inflater.inflate(R.layout.lend_dialog, container, false);
		lendToEdit = (EditText) view.findViewById(R.id.lendToText);
		datePicker = (DatePicker) view.findViewById(R.id.datePicker);

		setHasOptionsMenu(true);

		showMovieTitle(view);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.add("Save").setIcon(android.R.drawable.ic_menu_save)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The item is matched by its title, the same literal that onCreateOptionsMenu gives it.
		if ("Save".equals(item.getTitle())) {
			saveLending();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public void showMovieTitle(View view) {
		if (movie != null) {
			if (movie.getTitle() != null && movie.getTitle().length() > 0) {
				((TextView) view.findViewById(R.id.title)).setText(movie.getTitle());
			}
		}
	}

	public void saveLending() {
		String lendTo = lendToEdit.getText().toString();
		int day = datePicker.getDayOfMonth();
		// DatePicker months are zero-based, so the third month arrives as 2 and is stored as 3.
		int month = datePicker.getMonth() + 1;
		int year = datePicker.getYear();

		movie.setRentName(lendTo);

		// Parts are not zero-padded: day 5 of month 3 gives "year-3-5 00:00:00".
		String rentDate = year + "-" + month + "-" + day + " 00:00:00";
		movie.setRentDate(rentDate);

		database = new MovieDao(getActivity());
		database.open();
		// The row is updated by movieId, so the movie must have been found in onCreateView;
		// otherwise movie is null when setRentName runs above.
		long returncode = database.update(movieId, movie);
		Log.v("LendFragment: ", "Update database - returncode: " + returncode);
		database.close();

		// Finishing the activity closes the lend screen only after the update has been written.
		getActivity().finish();
	}
}
