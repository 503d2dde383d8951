/*
 * Stand-in for ChipsLayoutManager, written from the app's calls (recycler/HomeRecycler.java:
 * ChipsLayoutManager.newBuilder(activity).setScrollingEnabled(false).build(), then
 * RecyclerView.setLayoutManager). Lays every chip out left to right, measured at its own size,
 * and starts a new row when the next chip does not fit in the width left. The list does not
 * scroll: a wrap_content RecyclerView takes the height of all rows.
 */
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class ChipsLayoutManager extends RecyclerView.LayoutManager {

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {

        private Builder() {
        }

        /** Only false is served: the chips never scroll. */
        public Builder setScrollingEnabled(boolean scrollingEnabled) {
            // ChipsLayoutManager itself accepts true and scrolls its chips. This builder throws
            // instead.
            if (scrollingEnabled) {
                throw new UnsupportedOperationException("Scrolling chips are not supported");
            }
            return this;
        }

        public ChipsLayoutManager build() {
            return new ChipsLayoutManager();
        }
    }

    private ChipsLayoutManager() {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        final int left = getPaddingLeft();
        // With no width limit (UNSPECIFIED) the chips stay on one row.
        final int right = getWidthMode() == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int position = 0; position < state.getItemCount(); position++) {
            final View chip = recycler.getViewForPosition(position);
            addView(chip);
            measureChildWithMargins(chip, 0, 0);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) chip.getLayoutParams();
            final int width = getDecoratedMeasuredWidth(chip) + params.leftMargin + params.rightMargin;
            final int height = getDecoratedMeasuredHeight(chip) + params.topMargin + params.bottomMargin;
            if (x > left && x + width > right) {
                x = left;
                y += rowHeight;
                rowHeight = 0;
            }
            layoutDecoratedWithMargins(chip, x, y, x + width, y + height);
            x += width;
            rowHeight = Math.max(rowHeight, height);
        }
    }
}
