/*
 * Converts fixed dp gaps to pixels with the screen density and uses them as each item's right and
 * bottom offsets.
 */
package com.ixrinor.newsdeck.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the keyword chips: a gap after each chip (6dp) and below it (4dp) so that wrapped rows
 * stay apart.
 */
public class KeywordDecoration extends RecyclerView.ItemDecoration {

    private static final int HORIZONTAL_SPACING_DP = 6;
    private static final int VERTICAL_SPACING_DP = 4;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final float density = view.getResources().getDisplayMetrics().density;
        // Example: at density 1.5 the right gap is round(9.0) = 9 px and the bottom gap round(6.0)
        // = 6 px; at 2.625 they are round(15.75) = 16 and round(10.5) = 11.
        outRect.right = Math.round(HORIZONTAL_SPACING_DP * density);
        outRect.bottom = Math.round(VERTICAL_SPACING_DP * density);
    }

}
