/* Stand-in for droid4me's SmartPageIndicator, written from the app's calls: a row of dots, one per
   page, the selected page's dot in the selected state. */
package com.smartnsoft.droid4me.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SmartPageIndicator extends LinearLayout {

    public SmartPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * @param dotDrawable   the dot drawable (a selector on the selected state)
     * @param dotSpacingPx  the space between two dots, in pixels
     */
    public void setPagesCount(int count, int dotDrawable, int dotSpacingPx) {
        removeAllViews();
        for (int index = 0; index < count; index++) {
            final ImageView dot = new ImageView(getContext());
            dot.setImageResource(dotDrawable);
            final LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(index == 0 ? 0 : dotSpacingPx, 0, 0, 0);
            addView(dot, layoutParams);
        }
    }

    public void setSelection(int position) {
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).setSelected(index == position);
        }
    }
}
