/*
 * Single-layout adapter for the call-time type choices. Each ListSampleItem shows its myitem text
 * and a check mark visible only while it is checked, so a caller marks the choice by setting
 * checked and refreshing.
 */
package com.torrivel.plus.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torrivel.plus.R;
import com.torrivel.plus.bean.ListSampleItem;

import java.util.List;

/**
 * 通话时间类型
 */
public class PhoneTimeAdapter extends BaseQuickAdapter<ListSampleItem, BaseViewHolder> {

    public PhoneTimeAdapter(@Nullable List<ListSampleItem> data) {
        super(R.layout.phone_time_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ListSampleItem item) {
        helper.setText(R.id.tv_show, item.myitem);
        if (item.checked) {
            helper.getView(R.id.iv_check).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the mark's space, so rows do not shift when the selection moves.
            helper.getView(R.id.iv_check).setVisibility(View.INVISIBLE);
        }
    }

}
