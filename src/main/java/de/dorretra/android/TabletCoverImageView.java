/*
 * An ImageView that, like the phone cover view, sizes its height from its measured width, here
 * adding 120 pixels; the constructors only pass their arguments through.
 */
package de.dorretra.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TabletCoverImageView extends ImageView {
    public TabletCoverImageView(Context context) {
        super(context);
    }

    public TabletCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabletCoverImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A measured width of 300 yields 300 by 420, whatever height the parent allowed.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() + 120);
    }
}
