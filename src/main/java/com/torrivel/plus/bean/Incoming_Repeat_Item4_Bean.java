/*
 * Holds the title and selected state of one row of a multi-type list, and reports the fixed item
 * type that picks its row layout.
 */
package com.torrivel.plus.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A repeat-interval row of the repeat settings list (item type 4).
 */
public class Incoming_Repeat_Item4_Bean implements MultiItemEntity {
    private String title;
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int getItemType() {
        // The list adapter picks the layout by this number, so it must stay distinct from types 1,
        // 2 and 3.
        return 4;
    }
}
