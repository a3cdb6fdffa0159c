/*
 * Fills skin rows by setting each row's image from the item's seconds field, used as a drawable
 * resource id, and its name text from myitem.
 */
package com.torrivel.plus.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torrivel.plus.R;
import com.torrivel.plus.bean.ListSampleItem;

import java.util.List;

public class SkinAdapter extends BaseQuickAdapter<ListSampleItem, BaseViewHolder> {

    public SkinAdapter(@Nullable List<ListSampleItem> data) {
        // Every row inflates the skin_item layout.
        super(R.layout.skin_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ListSampleItem item) {
        ((ImageView)helper.getView(R.id.iv_skin)).setImageResource(item.seconds);
        helper.setText(R.id.tv_name, item.myitem);
    }
}
