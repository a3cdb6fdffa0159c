/*
 * Stand-in for com.chad.library.adapter.base.entity.IExpandable of the
 * BaseRecyclerViewAdapterHelper library (not served by any registry): an item whose sub items a
 * BaseQuickAdapter shows under it while it is expanded.
 */
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    /** The sub items, in the order they are shown under this item; may be null when it has none. */
    List<T> getSubItems();
}
