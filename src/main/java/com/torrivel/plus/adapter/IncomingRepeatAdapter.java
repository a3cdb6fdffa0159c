/*
 * Multi-type RecyclerView adapter for the repeat options. The constructor maps item types 1 to 4
 * to four layouts. convert binds by the holder's view type: types 1 and 4 cast the entity to their
 * bean and show its title with a check mark, type 3 shows the ShowLongZdy string stored through
 * SpHelper, and type 2 binds nothing.
 */
package com.torrivel.plus.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torrivel.plus.R;
import com.torrivel.plus.bean.Incoming_Repeat_Item1_Bean;
import com.torrivel.plus.bean.Incoming_Repeat_Item4_Bean;
import com.torrivel.plus.util.SpHelper;

import java.util.List;

/**
 * 来电任务高级设置重复
 */
public class IncomingRepeatAdapter extends BaseMultiItemQuickAdapter<com.chad.library.adapter.base.entity.MultiItemEntity, BaseViewHolder> {

    public IncomingRepeatAdapter(List<com.chad.library.adapter.base.entity.MultiItemEntity> data) {
        super(data);
        // An entity's item type must match one of these four keys to get its layout.
        addItemType(1, R.layout.incoming_repeat_item);
        addItemType(2, R.layout.incoming_repeat_item2);
        addItemType(3, R.layout.incoming_repeat_item3);
        addItemType(4, R.layout.incoming_repeat_item4);
    }

    @Override
    protected void convert(BaseViewHolder helper, com.chad.library.adapter.base.entity.MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 1:
                // The cast assumes that type 1 entities are Incoming_Repeat_Item1_Bean, just as
                // type 4 assumes Incoming_Repeat_Item4_Bean.
                final Incoming_Repeat_Item1_Bean countBean = (Incoming_Repeat_Item1_Bean) item;
                helper.setText(R.id.tv_show, countBean.getTitle());
                if (countBean.isChecked()) {
                    helper.getView(R.id.iv_check).setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the check mark's space, so the row layout
                    // does not shift as the selection changes.
                    helper.getView(R.id.iv_check).setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                // The value is read again on every bind, so a notify after saving a new value
                // shows it.
                helper.setText(R.id.tv_showLong, SpHelper.getString2(mContext, "ShowLongZdy"));
                break;
            case 4:
                final Incoming_Repeat_Item4_Bean intervalBean = (Incoming_Repeat_Item4_Bean) item;
                helper.setText(R.id.tv_show, intervalBean.getTitle());
                if (intervalBean.isChecked()) {
                    helper.getView(R.id.iv_check).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.iv_check).setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }

}
