/* Stand-in for droid4me's SmartAppCompatImageView, written from the app's calls: an image view
   whose height follows its width times a ratio. */
package com.smartnsoft.droid4me.support.v7.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SmartAppCompatImageView extends AppCompatImageView {

    /** Height / width; 0 or less: the usual measure. */
    private float ratio;

    public SmartAppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            final int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width * ratio));
        }
    }
}
