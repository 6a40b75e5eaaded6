/*
 * An ImageView whose measured height is always its measured width plus 90 pixels, whatever height
 * the parent offered; the three constructors only pass their arguments to ImageView.
 */
package de.dorretra.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CoverImageView extends ImageView {
    public CoverImageView(Context context) {
        super(context);
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width from ImageView's own measuring is kept, so a measured width of 200 gives
        // 200 by 290; the 90 is raw pixels and is not scaled by screen density.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() + 90);
    }
}
