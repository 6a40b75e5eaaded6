/*
 * Image cell for the cover grid that always measures as a square, taking its height from the width
 * the layout gives it.
 */
package de.dorretra.moviethek.grid;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView whose height is set to its measured width
 */

public class SquareImageView extends ImageView {
	final CoverGridAdapter adapter;
	
    public SquareImageView(CoverGridAdapter adapter, Context context) {
		super(context);
		this.adapter = adapter;
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the width twice, so a width of 240 px yields a 240×240 cell whatever height was
        // offered.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
