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
 * The lint check is suppressed because this fragment takes its collaborators through a non-default
 * constructor instead of an arguments bundle. A fragment recreated through the no-argument
 * constructor takes them from its target, the detail fragment.
 */
@SuppressLint("ValidFragment")
public class WatchedDatePickerFragment2 extends DialogFragment
implements DatePickerDialog.OnDateSetListener {
	MovieDetailFragment detailFragment;
	private MovieDao database;
	private Movie2 movie;
	private long movieId;

	public WatchedDatePickerFragment2() {
	}

	public WatchedDatePickerFragment2(MovieDetailFragment detailFragment, long movieId,
			Movie2 movie) {
		this.detailFragment = detailFragment;
		this.movieId = movieId;
		this.movie = movie;
		setTargetFragment(detailFragment, 0);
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
		if (detailFragment == null) {
			detailFragment = (MovieDetailFragment) getTargetFragment();
			movieId = detailFragment.movieId;
			movie = detailFragment.movie;
		}
		// Saving first stores the new date on movie, so the read below shows what was just picked.
		saveWatchedDate(year, month, day);

		String watchedDateText;
		Long watchDate = movie.getWatchDate();
		// A null or zero date clears the label. In the UTC zone, picking 1 January 1970 gives 0,
		// which also clears it.
		if (watchDate != null && watchDate.longValue() != 0L) {
			Date date = new Date(watchDate);
			DateFormat format = DateFormat.getDateInstance();
			watchedDateText = format.format(date);

			detailFragment.watchedDateView.setText(getActivity().getString(R.string.watched) + " " + watchedDateText);

		} else {
			detailFragment.watchedDateView.setText("");
		}
	}

	public void saveWatchedDate(int year, int month, int day) {
		database = new MovieDao(getActivity());
		// Midnight in the local time zone, the zone the date is shown in. DatePicker gives a
		// zero-based month, as GregorianCalendar takes it.
		long date = new GregorianCalendar(year, month, day).getTimeInMillis();

		movie.setWatchDate(date);
		Log.v("Date zum speichern:",
				String.valueOf(android.text.format.DateFormat.format("MMMM dd, yyyy ", date)));
		database.open();
		long returncode = database.update(movieId, movie);
		Log.v("DatePickerFragment", "Update database - returncode: " + returncode);
		database.close();
	}

}
