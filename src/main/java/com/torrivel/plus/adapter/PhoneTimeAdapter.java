package com.torrivel.plus.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.a.a.b_2;
import com.chad.library.a.a.c_2;
import com.torrivel.plus.R;
import com.torrivel.plus.bean.ListSampleItem;

import java.util.List;

/**
 * 通话时间类型
 */
public class PhoneTimeAdapter extends b_2<ListSampleItem, c_2> {

    public PhoneTimeAdapter(@Nullable List<ListSampleItem> data) {
        super(R.layout.phone_time_item, data);
    }

    @Override
    protected void a(c_2 helper, ListSampleItem item) {
        helper.a(R.id.tv_show, item.myitem);
        // INVISIBLE keeps the check mark's space, so rows keep the same layout whether checked or
        // not.
        if (item.checked) {
            helper.a(R.id.iv_check).setVisibility(View.VISIBLE);
        } else {
            helper.a(R.id.iv_check).setVisibility(View.INVISIBLE);
        }
    }

}
