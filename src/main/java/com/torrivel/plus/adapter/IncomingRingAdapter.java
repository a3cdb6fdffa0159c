package com.torrivel.plus.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.a.a.b_2;
import com.chad.library.a.a.c_2;
import com.torrivel.plus.R;
import com.torrivel.plus.bean.List_Incoming_Ring_Item;

import java.util.List;

/**
 * 来电任务选择铃声
 */
public class IncomingRingAdapter extends b_2<List_Incoming_Ring_Item, c_2> {

    public IncomingRingAdapter(@Nullable List<List_Incoming_Ring_Item> data) {
        super(R.layout.incoming_ring_item, data);
    }

    @Override
    protected void a(c_2 helper, List_Incoming_Ring_Item item) {
        helper.a(R.id.tv_show, item.name);
        helper.a(R.id.tv_time, item.mlength);
        // INVISIBLE rather than GONE keeps the check mark's space, so the row layout does not
        // shift when the selection changes.
        if (item.checked) {
            helper.a(R.id.iv_check).setVisibility(View.VISIBLE);
        } else {
            helper.a(R.id.iv_check).setVisibility(View.INVISIBLE);
        }
    }

}
