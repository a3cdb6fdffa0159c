package com.torrivel.plus.adapter2;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Helper class for {@link com.torrivel.plus.adapter2.FooterAdapter} to have footers that fill the entire width of the
 * screen when used with a {@link GridLayoutManager}.
 */
public class GridSpanHelper {

    /**
     * Wraps the span lookup only for a GridLayoutManager; other layout managers are left as they
     * are.
     */
    public static void attachSpanLookup(RecyclerView.Adapter wrappedAdapter, RecyclerView recyclerView, final SpanSizeCallback spanSizeCallback) {
        // Let the wrapped adapter attach first so it can install its own span size lookup
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
        // Wrap the current span size lookup of a GridLayoutManager with the callback
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            // The earlier lookup is captured once and handed to the callback. Attaching again
            // wraps this wrapper, so the lookups nest.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return spanSizeCallback.resolveSpanSize(gridLayoutManager, spanSizeLookup, position);
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    /**
     * Decides the span for a position. It receives the earlier lookup so rows other than the
     * footer can keep their own sizes.
     */
    public interface SpanSizeCallback {
        int resolveSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup spanSizeLookup, int position);
    }

}
