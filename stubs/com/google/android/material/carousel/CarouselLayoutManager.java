package com.google.android.material.carousel;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for Material's CarouselLayoutManager, whose resources can't be linked by the aapt here:
 * it lays out no items, and only gives the decoration its bounds.
 */
public class CarouselLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Scrolling stays off here, unlike Material's carousel, which scrolls its items.
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The top of the area the items are laid out in: the parent's top padding.
     */
    public int getParentTop() {
        return getPaddingTop();
    }
}
