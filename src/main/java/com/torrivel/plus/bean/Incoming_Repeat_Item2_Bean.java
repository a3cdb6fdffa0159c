package com.torrivel.plus.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A fixed row of the repeat settings list between the count rows and the interval rows (item type 2); it carries no data.
 */
public class Incoming_Repeat_Item2_Bean implements MultiItemEntity {

    @Override
    public int getItemType() {
        return 2;
    }
}
