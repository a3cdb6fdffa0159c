/*
 * Single-layout list adapter for choosing a ringtone. Each List_Incoming_Ring_Item row shows its
 * name, its mlength text and a check mark that is visible only when the item is checked.
 */
package com.torrivel.plus.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torrivel.plus.R;
import com.torrivel.plus.bean.List_Incoming_Ring_Item;

import java.util.List;

/**
 * 来电任务选择铃声
 */
public class IncomingRingAdapter extends BaseQuickAdapter<List_Incoming_Ring_Item, BaseViewHolder> {

    public IncomingRingAdapter(@Nullable List<List_Incoming_Ring_Item> data) {
        super(R.layout.incoming_ring_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, List_Incoming_Ring_Item item) {
        helper.setText(R.id.tv_show, item.name);
        // mlength is shown as given, with no formatting applied here.
        helper.setText(R.id.tv_time, item.mlength);
        if (item.checked) {
            helper.getView(R.id.iv_check).setVisibility(View.VISIBLE);
        } else {
            // The hidden mark keeps its space, so checked and unchecked rows keep the same layout.
            helper.getView(R.id.iv_check).setVisibility(View.INVISIBLE);
        }
    }

}
