package de.dorretra.moviethek.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;

import de.dorretra.moviethek.R;
import de.dorretra.moviethek.data.Movie2;
import de.dorretra.moviethek.data.MovieDao;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The lint check is silenced because the DetailFragment, id and movie come in through a
 * constructor rather than an arguments bundle. A fragment recreated through the no-argument
 * constructor takes them from its target, the DetailFragment.
 */
@SuppressLint("ValidFragment")
public class WatchedDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private long movieId;
	private Movie2 movie;
	private MovieDao database;
	DetailFragment detailFragment;


	public WatchedDatePickerFragment() {
	}

	public WatchedDatePickerFragment(DetailFragment fragment, long movieId, Movie2 movie) {
		this.detailFragment = fragment;
		this.movieId = movieId;
		this.movie = movie;
		setTargetFragment(fragment, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current date as the default date in the picker
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, like the month DatePickerDialog takes and hands back to
		// onDateSet.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}



	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		if (detailFragment == null) {
			detailFragment = (DetailFragment) getTargetFragment();
			movieId = detailFragment.movieId;
			movie = detailFragment.movie;
		}
		// Do something with the date chosen by the user
		saveWatchedDate(year, month, day);

		// Update ui
		Long watchDate = movie.getWatchDate();
		if(watchDate != null && watchDate != 0){
			Date printDate = new Date(watchDate);
			String watchedDate = DateFormat.getDateInstance().format(printDate);
			detailFragment.watchedDateView.setText(getActivity().getString(R.string.watched)+" "+watchedDate);
		}else{
			detailFragment.watchedDateView.setText("");
		}

	}

	public void saveWatchedDate(int year, int month, int day){
		// Open the database
		database = new MovieDao(getActivity());

		// Set watched date to the chosen date, at midnight in the local time zone it is shown in
		movie.setWatchDate(new GregorianCalendar(year, month, day).getTimeInMillis());
		Log.v("Date zum speichern:", String.valueOf(android.text.format.DateFormat.format("MMMM dd, yyyy ", movie.getWatchDate())));


		// The movie is written back in full under movieId, not only its watch date.
		database.open();
		int returncode = database.update(movieId, movie);
		Log.v("DatePickerFragment","Update database - returncode: "+returncode);
		database.close();
	}

}
