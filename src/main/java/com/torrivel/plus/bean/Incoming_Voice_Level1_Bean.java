package com.torrivel.plus.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A group row of the voice list (item type 1); its sub items are the recordings it expands to.
 */
public class Incoming_Voice_Level1_Bean extends AbstractExpandableItem<Incoming_Voice_Level2_Bean> implements MultiItemEntity {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
