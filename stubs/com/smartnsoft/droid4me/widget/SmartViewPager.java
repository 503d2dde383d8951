/* Stand-in for droid4me's SmartViewPager, written from the app's calls: a support ViewPager
   inflated from layouts. */
package com.smartnsoft.droid4me.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class SmartViewPager extends ViewPager {

    public SmartViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
