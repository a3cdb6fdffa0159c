/*
 * Static checks that tell a pull-to-refresh container whether a child view sits at the top or
 * bottom of its content. canChildScrollUp and canChildScrollDown answer through
 * ViewCompat.canScrollVertically, with list geometry and scrollY fallbacks below API 14. The
 * isXxxToTop and isXxxToBottom methods read AbsListView and RecyclerView positions directly,
 * handling LinearLayoutManager and StaggeredGridLayoutManager. The RecyclerView top check takes
 * the item decoration inset from getRecyclerViewItemTopInset, which uses reflection. No state is
 * kept; every method is static.
 */
package com.lcodecore.tkrefreshlayout.utils;

import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.AbsListView;

import java.lang.reflect.Field;

public class ScrollingUtil {

    /**
     * Whether the view can still scroll up (i.e. is not at the top).
     * Replaces 'canScrollVertically(-1)' below API 14.
     *
     * @return true: can pull down, false: cannot pull down
     */
    public static boolean canChildScrollUp(View view) {
        if (view == null){
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Below API 14 a list with children can scroll up when its first visible position is
            // past 0 or its first child's top sits above the top padding; for example, top 5 with
            // padding 10 means it can still scroll up.
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                // Other views also count a positive scrollY as room to scroll up.
                return ViewCompat.canScrollVertically(view, -1) || view.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(view, -1);
        }
    }

    /**
     * Whether the view can still scroll down (i.e. is not at the bottom).
     * Replaces 'canScrollVertically(1)' below API 14.
     *
     * @return true: can pull up, false: cannot pull up
     */
    public static boolean canChildScrollDown(View view) {
        // Unlike canChildScrollUp(View), there is no null guard here, so callers must pass a view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                // Below API 14, an AbsListView with children counts as scrollable down unless its
                // last visible position is at least childCount - 1 and the last child's bottom is
                // within the list's height less getPaddingBottom().
                return absListView.getChildCount() > 0
                        && !((absListView.getLastVisiblePosition() >= absListView.getChildCount() - 1)
                        && (absListView.getChildAt(absListView.getChildCount() - 1)
                        .getBottom() <= absListView.getHeight() - absListView.getPaddingBottom()));
            } else {
                // Mirror of the up check: a negative scrollY counts as room to scroll down.
                return ViewCompat.canScrollVertically(view, 1) || view.getScrollY() < 0;
            }
        } else {
            return ViewCompat.canScrollVertically(view, 1);
        }
    }

    /**
     * Whether the list is at the top.
     */
    public static boolean isAbsListViewToTop(AbsListView view) {
        if (view != null) {
            // Offset stays 0 for an empty list, so a list at position 0 with no children counts as
            // at the top. With children, the first child's top must equal the top padding exactly;
            // for example, top 12 with padding 12 gives offset 0.
            int offset = 0;
            if (view.getChildCount() > 0) {
                View firstVisibleChild = view.getChildAt(0);
                offset = firstVisibleChild.getTop() - view.getPaddingTop();
            }
            return view.getFirstVisiblePosition() == 0 && offset == 0;
        }
        return false;
    }

    /**
     * Whether the RecyclerView is at the top of its list.
     */
    public static boolean isRecyclerViewToTop(RecyclerView view) {
        if (view == null){
            return false;
        }
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        // With no layout manager, or with no items below, there is nothing to scroll, so the view
        // counts as at the top.
        if (layoutManager == null) {
            return true;
        }
        if (layoutManager.getItemCount() == 0) {
            return true;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            int offset = 0;
            if (view.getChildCount() > 0) {
                View firstVisibleChild = view.getChildAt(0);
                // A first child shorter than the RecyclerView is judged by its position: its top
                // minus its top margin, its decoration inset and the top padding. For example, top
                // 20, margin 8, inset 4 and padding 8 give offset 0. A taller child cannot be
                // judged that way, so the view's own ability to scroll up decides.
                if (firstVisibleChild == null
                        || firstVisibleChild.getMeasuredHeight() < view.getMeasuredHeight()) {
                    View child = view.getChildAt(0);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
                    offset = child.getTop() - params.topMargin
                            - getRecyclerViewItemTopInset(params) - view.getPaddingTop();
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        return !ViewCompat.canScrollVertically(view, -1)
                                && view.getScrollY() <= 0;
                    } else {
                        return !ViewCompat.canScrollVertically(view, -1);
                    }
                }
            }
            // At the top only when the first completely visible item is position 0, or none (-1),
            // and the offset is exactly 0.
            return linearManager.findFirstCompletelyVisibleItemPosition() < 1 && offset == 0;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredManager = (StaggeredGridLayoutManager) layoutManager;
            // Passing null makes the manager allocate one entry per span; only the first span's
            // entry is checked.
            int[] visiblePositions = staggeredManager.findFirstCompletelyVisibleItemPositions(null);
            if (visiblePositions[0] < 1) {
                return true;
            }
        }
        // Layout managers of other types are reported as not at the top.
        return false;
    }

    // Reads the hidden decoration top inset of a child via reflection.
    private static int getRecyclerViewItemTopInset(RecyclerView.LayoutParams params) {
        Field field;
        int val = 0;
        try {
            // A failure anywhere in the reflective read is printed and 0 is returned, so the
            // offset then leaves out decorations.
            field = RecyclerView.LayoutParams.class.getDeclaredField("mDecorInsets");
            field.setAccessible(true);
            Rect r = (Rect) field.get(params);
            val = r.top;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Whether the list is at the bottom.
     */
    public static boolean isAbsListViewToBottom(AbsListView view) {
        if (view != null && view.getAdapter() != null) {
            // Needs an adapter and children. The last visible position must be the adapter's last
            // item, and that child's bottom must not pass the measured height; for example, bottom
            // 800 within height 800 counts as the bottom.
            if (view.getChildCount() > 0
                    && view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
                final View bottomChild = view.getChildAt(view.getChildCount() - 1);
                return bottomChild.getBottom() <= view.getMeasuredHeight();
            }
        }
        return false;
    }

    /**
     * Whether the RecyclerView is at the bottom of its list.
     */
    public static boolean isRecyclerViewToBottom(RecyclerView view) {
        if (view == null){
            return false;
        }
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        // An empty or unmanaged RecyclerView is never at the bottom, which is the reverse of the
        // top check's answer for the same cases.
        if (layoutManager == null || layoutManager.getItemCount() == 0) {
            return false;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            // The last attached child stands for the bottom. When that child is at least as tall
            // as the view, positions cannot tell, so the answer is whether the view can no longer
            // scroll down.
            View bottomChild = view.getChildAt(view.getChildCount() - 1);
            if (bottomChild != null
                    && bottomChild.getMeasuredHeight() >= view.getMeasuredHeight()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    return !ViewCompat.canScrollVertically(view, 1)
                            && view.getScrollY() >= 0;
                } else {
                    return !ViewCompat.canScrollVertically(view, 1);
                }
            }

            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            // Otherwise the view is at the bottom when the last completely visible item is the
            // adapter's last item, for example item 19 of 20.
            int lastPosition = linearManager.findLastCompletelyVisibleItemPosition();
            if (lastPosition == linearManager.getItemCount() - 1) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredManager = (StaggeredGridLayoutManager) layoutManager;
            // With staggered spans, a single span whose last completely visible item is the final
            // position is enough.
            int[] lastPositions = staggeredManager.findLastCompletelyVisibleItemPositions(null);
            int lastPosition = staggeredManager.getItemCount() - 1;
            for (int position : lastPositions) {
                if (position == lastPosition) {
                    return true;
                }
            }
        }
        return false;
    }
}
