/*
 * Sets only the top offset of each item, converting dp to pixels.
 */
package com.ixrinor.newsdeck.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap above every card of a list (8dp).
 */
public class TopPaddingDecoration extends RecyclerView.ItemDecoration {

    private static final int TOP_PADDING_DP = 8;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: at density 2.625, 8 × 2.625 = 21 px; at 1.5, 12 px.
        outRect.top = Math.round(TOP_PADDING_DP * view.getResources().getDisplayMetrics().density);
    }

}
