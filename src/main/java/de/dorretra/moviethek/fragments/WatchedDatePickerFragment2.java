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

/**
 * The lint check is suppressed because this fragment takes its collaborators through a non-default
 * constructor instead of an arguments bundle.
 */
@SuppressLint("ValidFragment")
public class WatchedDatePickerFragment2 extends DialogFragment
implements DatePickerDialog.OnDateSetListener {
	final MovieDetailFragment detailFragment;
	private MovieDao database;
	private Movie2 movie;
	private long movieId;

	public WatchedDatePickerFragment2(MovieDetailFragment detailFragment, long movieId,
			Movie2 movie2) {
		super();
		this.detailFragment = detailFragment;
		this.movieId = movieId;
		movie = movie2;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current date as the default date in the picker
		final Calendar c = Calendar.getInstance();
		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);

		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Saving first stores the new date on movie, so the read below shows what was just picked.
		saveWatchedDate(year, month, day);

		String watchedDateText;
		Long wDate = movie.getWatchDate();
		// A null or zero date clears the label. Picking 1 January 1970 gives Date.UTC(70, 0, 1,
		// ...) = 0, which also clears it.
		if (wDate != null && wDate.longValue() != 0L) {
			Date date = new Date(wDate);
			DateFormat format = DateFormat.getDateInstance();
			watchedDateText = format.format(date);

			detailFragment.watchedDateView.setText(getActivity().getString(R.string.watched) + " " + watchedDateText);

		} else {
			detailFragment.watchedDateView.setText("");
		}
	}

	public void saveWatchedDate(int year, int month, int day) {
		database = new MovieDao(getActivity());
		// Date.UTC takes years since 1900 and a zero-based month, which DatePicker also gives. For
		// example, 2020, 0, 15 yields midnight UTC on 15 January 2020 in epoch milliseconds.
		long date = Date.UTC(year-1900, month, day, 0, 0, 0);

		movie.setWatchDate(date);
		Log.v("Date zum speichern:",
				String.valueOf(android.text.format.DateFormat.format("MMMM dd, yyyy ", Date.UTC(year - 1900, month, day, 0, 0, 0))));
		database.open();
		long returncode = database.update(movieId, movie);
		Log.v("DatePickerFragment", "Update database - returncode: " + returncode);
		database.close();
	}

}
