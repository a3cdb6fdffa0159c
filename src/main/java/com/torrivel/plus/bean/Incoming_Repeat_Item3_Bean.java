package com.torrivel.plus.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The custom-interval row of the repeat settings list (item type 3); it shows the stored ShowLongZdy text and carries no data.
 */
public class Incoming_Repeat_Item3_Bean implements MultiItemEntity {

    @Override
    public int getItemType() {
        return 3;
    }
}
