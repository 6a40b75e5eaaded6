package de.dorretra.moviethek;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * One row per search result: the poster, loaded through Picasso, the title and the year.
 */
class SearchResultsAdapter extends ArrayAdapter<String> {

	private final String[] years;
	private final String[] posterUrls;

	SearchResultsAdapter(Context context, String[] titles, String[] years, Drawable[] posters, String[] posterUrls) {
		super(context, R.layout.search_result_row, titles);
		this.years = years;
		this.posterUrls = posterUrls;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.search_result_row, parent, false);
		((TextView) row.findViewById(R.id.resultTitle)).setText(getItem(position));
		((TextView) row.findViewById(R.id.resultYear)).setText(years[position]);
		Picasso.with(getContext()).load(posterUrls[position]).placeholder(R.drawable.loading).error(R.drawable.no_cover)
				.into((ImageView) row.findViewById(R.id.poster));
		return row;
	}
}
