/*
 * Binds stored call records to list rows, showing a name, the creation time, a type label and a
 * formatted duration. Each row's detail button sends the record as JSON to the detail screen. Its
 * delete button removes the record from the xUtils database and then from the adapter's list.
 */
package com.torrivel.plus.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.torrivel.plus.R;
import com.torrivel.plus.activity.Ld_History_Thjl_Detail_Activity;
import com.torrivel.plus.db.ThjlTaskBean;
import com.torrivel.plus.util.DbConfigProvider;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * 电话聊天历史纪录
 */
public class CallRecordAdapter extends BaseQuickAdapter<ThjlTaskBean, BaseViewHolder> {

    public CallRecordAdapter(@Nullable List<ThjlTaskBean> data) {
        // Every row uses the same item layout.
        super(R.layout.activity_thjl_list_item, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ThjlTaskBean bean) {
        helper.getView(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, Ld_History_Thjl_Detail_Activity.class);
                Gson gson = new Gson();
                // The record is passed as JSON text under the "ThjlTaskBean" extra, not as a
                // Parcelable.
                intent.putExtra("ThjlTaskBean", gson.toJson(bean));
                mContext.startActivity(intent);
            }
        });

        // A missing or empty user name makes the row show the phone number instead.
        if(TextUtils.isEmpty(bean.getUserName())){
            helper.setText(R.id.tv_name, bean.getUserPhone());
        }else{
            helper.setText(R.id.tv_name, bean.getUserName());
        }

        helper.setText(R.id.tv_time, bean.getCreateTime());
        TextView tvType = helper.getView(R.id.tv_type);
        TextView tvDuration = helper.getView(R.id.tv_duration);

        String type = "";
        // Type codes "1", "2" and "3" each map to their own label. Any other code leaves the label
        // empty.
        if (bean.getThjlType().equals("1"))
            type = "\u6765\u7535";
        else if (bean.getThjlType().equals("2"))
            type = "\u53bb\u7535";
        else if (bean.getThjlType().equals("3"))
            type = "\u672a\u63a5";

        int duration = bean.getMyduration();
        String dura = "";

        // The duration is in seconds. 45 shows as 45 with the second unit. 125 gives 2 with the
        // minute unit followed by 5 with the second unit. 120 shows minutes only, because a zero
        // remainder drops the seconds part.
        if (duration < 60) {
            dura = duration + " \u79d2";

        } else {
            int sec = duration % 60;
            String second = "";

            if (sec > 0)
                second = sec + " \u79d2";

            dura = duration / 60 + " \u5206" + second;
        }
        tvDuration.setText(dura);
        tvType.setText("\t\t" + type);

        helper.getView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the delete fails, the error is only logged and the row is still taken out of
                // the displayed list below.
                try {
                    DbManager db = x.getDb(DbConfigProvider.getDaoConfig());
                    db.delete(bean);
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                remove(helper.getAdapterPosition() - 1);
            }
        });
    }
}
