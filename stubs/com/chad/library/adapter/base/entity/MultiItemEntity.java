/*
 * Stand-in for com.chad.library.adapter.base.entity.MultiItemEntity of the
 * BaseRecyclerViewAdapterHelper library (not served by any registry): an item that tells a
 * BaseMultiItemQuickAdapter which of its registered layouts it takes.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    /** The view type this item is shown with; it selects the layout given to addItemType. */
    int getItemType();
}
