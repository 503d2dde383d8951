/*
 * Keeps a typeface and reapplies it to every tab whenever a tab is added or the typeface changes,
 * walking each tab view down to its TextViews.
 */
package com.ixrinor.newsdeck.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A TabLayout whose tabs are added from their labels and drawn with one typeface, which may be set
 * before the tabs exist.
 */
public class CustomTabLayout extends TabLayout {

    /**
     * Null until setTypeface runs; until then applyTypeface leaves the tabs with their default
     * font.
     */
    private Typeface typeface;

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTab(String text) {
        addTab(newTab().setText(text));
        // Called after each addition so the new tab's view gets the stored typeface too.
        applyTypeface();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        applyTypeface();
    }

    private void applyTypeface() {
        // Returns quietly when no typeface is set yet or the layout has no child views to walk.
        if (typeface == null || getChildCount() == 0) {
            return;
        }
        // The first child holds one view per tab.
        final ViewGroup tabStrip = (ViewGroup) getChildAt(0);
        for (int index = 0; index < tabStrip.getChildCount(); index++) {
            applyTypeface(tabStrip.getChildAt(index));
        }
    }

    private void applyTypeface(View view) {
        // Recurses through nested groups, so TextViews at any depth of a tab view are reached.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            for (int index = 0; index < viewGroup.getChildCount(); index++) {
                applyTypeface(viewGroup.getChildAt(index));
            }
        }
    }

}
