/*
 * The decoration keeps the gaps in a grid's cells the same width. getItemOffsets works out a left,
 * right and top offset for each item from its adapter position and the span count. onDraw then
 * fills the four strips between each child's decorated bounds and its own bounds with the paint
 * set up in the constructor. Each item is treated as covering exactly one span.
 */
package com.torrivel.plus.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps of the given size in pixels between the cells of a grid, painted in the given colour. The
 * outer edges get no gap; every column gets the same width.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * The total gap in pixels between two neighbouring cells, and also the height of the gap above
     * every row after the first.
     */
    private int size;
    private Paint paint;

    public GridDividerDecoration(int size, int color) {
        this.size = size;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        // A layout manager that is not a grid counts as one column, so every item gets left 0 and
        // right size - size = 0, and only the top gap applies.
        return 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int position = parent.getChildAdapterPosition(view);
        // Items that are not yet bound to an adapter position keep an empty offset rect.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The column index is only correct when every item takes one span; items with a wider span
        // would shift it.
        int column = position % spanCount;
        // Splits each gap between its two neighbours, so all cells lose the same width.
        outRect.left = column * size / spanCount;
        outRect.right = size - (column + 1) * size / spanCount;
        // Items in the first row (positions 0 to spanCount - 1) get no top gap, so the top edge of
        // the grid stays flush.
        if (position >= spanCount) {
            outRect.top = size;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int left = layoutManager.getDecoratedLeft(child);
            int top = layoutManager.getDecoratedTop(child);
            int right = layoutManager.getDecoratedRight(child);
            int bottom = layoutManager.getDecoratedBottom(child);
            // The four rectangles cover exactly the offset area: a strip above and below the child
            // at full decorated width, then strips to its left and right at the child's height.
            // They are drawn in onDraw, so they sit under the items.
            c.drawRect(left, top, right, child.getTop(), paint);
            c.drawRect(left, child.getBottom(), right, bottom, paint);
            c.drawRect(left, child.getTop(), child.getLeft(), child.getBottom(), paint);
            c.drawRect(child.getRight(), child.getTop(), right, child.getBottom(), paint);
        }
    }
}
