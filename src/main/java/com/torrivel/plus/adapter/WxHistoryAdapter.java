/*
 * Lists saved WxBean chat records and lets the user open, delete or mark one as default. Opening
 * first asks TaskReminderHelper.isEnabledFor(3); on false the host MainActivity shows its
 * activation page, otherwise Wchat_Activity starts for result with code 77 and the bean as Gson
 * JSON. The row at adapter position 1 is drawn as the current default, and other rows stamp a
 * fresh change time into the database before notifying the OnSetDefaultListener. Delete removes
 * the record from the database and the row from the list.
 */
package com.torrivel.plus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.torrivel.plus.R;
import com.torrivel.plus.activity.MainActivity;
import com.torrivel.plus.activity.Wchat_Activity;
import com.torrivel.plus.areachoice.wheel.reminder.TaskReminderHelper;
import com.torrivel.plus.db.WxBean;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.DbConfigProvider;
import com.torrivel.plus.util.ToastUtils;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class WxHistoryAdapter extends BaseQuickAdapter<WxBean, BaseViewHolder>{

    /**
     * Called without a null check by both set-default handlers, so setListener has to run before
     * the user can tap those buttons.
     */
    private OnSetDefaultListener listener;
    Activity activity;


    public WxHistoryAdapter(Activity context, @Nullable List<WxBean> data) {
        super(R.layout.wxhis_list_item, data);
        activity = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final WxBean item) {
        helper.getView(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // An exception from the helper is only logged and falls through to opening the
                    // chat, so only an explicit false blocks the page.
                    if (new TaskReminderHelper(activity).isEnabledFor(3)) {
                    } else {
                        ((MainActivity) activity).showActivationPage();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(mContext, Wchat_Activity.class);
                intent.putExtra("WxBean", new Gson().toJson(item));
                // Request code 77 lets the activity's onActivityResult tell this return apart from
                // other results.
                activity.startActivityForResult(intent, 77);
            }
        });
        TextView tv_set_default = helper.getView(R.id.tv_set_default);
        // Adapter position 0 is taken by the header, so position 1 is the first data row; list
        // order alone, not any field on WxBean, decides which row reads as default.
        if (helper.getAdapterPosition() == 1) {
            tv_set_default.setText("默认聊天");
            tv_set_default.setTextColor(activity.getResources().getColor(R.color.app_red));
            // Tapping the current default only notifies the listener and shows a toast; nothing is
            // written to the database.
            helper.getView(R.id.tv_set_default).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSetDefault();
                    ToastUtils.show(activity, "可以用桌面快捷图标启动");
                }
            });
        } else {
            tv_set_default.setText("设为默认");
            tv_set_default.setTextColor(activity.getResources().getColor(R.color.blue_text));
            helper.getView(R.id.tv_set_default).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current time is the only field changed; a failed save is logged and the
                    // listener still fires.
                    item.setChangeTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
                    DbManager db = x.getDb(DbConfigProvider.getDaoConfig());
                    try {
                        //存入数据库
                        db.saveOrUpdate(item);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    listener.onSetDefault();
                }
            });

        }
        helper.setText(R.id.tv_name, item.getHyname());
        helper.setText(R.id.tv_time, item.getCreateTime());
        ImageView imageView = helper.getView(R.id.iv_avatar);

        // Radius 7 with crop gives the avatar rounded corners; the options object is rebuilt on
        // every bind.
        ImageOptions options = new ImageOptions.Builder()
                .setRadius(7)
                .setCrop(true)
                .build();
        if (TextUtils.isEmpty(item.getWxhyavatar())){
            x.image().bind(imageView, "assets://wx_receive_header.jpeg", options);
        }else {
            x.image().bind(imageView, item.getWxhyavatar(), options);
        }
        helper.getView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DbManager db;
                try {
                    db = x.getDb(DbConfigProvider.getDaoConfig());
                    db.delete(item);
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Subtracting one skips the header, so adapter position 3 removes data item 2.
                remove(helper.getAdapterPosition() - 1);

            }
        });

    }

    public void setListener(OnSetDefaultListener l) {
        listener = l;

    }

    /**
     * Fired after a set-default tap, both on the current default row and after a new change time
     * is saved.
     */
    public interface OnSetDefaultListener {
        void onSetDefault();
    }
}
