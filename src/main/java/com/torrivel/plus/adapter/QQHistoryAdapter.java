/*
 * Lists saved chat contacts with name, creation time and rounded avatar, and lets each row be
 * opened, deleted or made the default chat. Opening first asks TaskReminderHelper whether feature
 * 4 is enabled; if not, it sends the host MainActivity to its activation page. The row at adapter
 * position 1 is shown as the current default. Choosing any other row stamps it with the current
 * time, saves it and notifies the registered listener.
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
import com.torrivel.plus.activity.Qchat_Activity;
import com.torrivel.plus.areachoice.wheel.reminder.TaskReminderHelper;
import com.torrivel.plus.db.QQBean;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.DbConfigProvider;
import com.torrivel.plus.util.ToastUtils;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class QQHistoryAdapter extends BaseQuickAdapter<QQBean, BaseViewHolder> {

    /**
     * When the feature check fails this is cast to MainActivity, so the host must be that type. It
     * also starts the chat screen for a result.
     */
    Activity activity;

    public QQHistoryAdapter(Activity activity, @Nullable List<QQBean> data) {
        super(R.layout.qqhis_list_item, data);
        this.activity = activity;
    }

    public interface OnDefaultChangedListener {
        void onDefaultChanged();
    }

    /**
     * Both set-default buttons call this without a null check, so setListener must run before a
     * user can tap them.
     */
    private OnDefaultChangedListener listener;

    public void setListener(OnDefaultChangedListener listener) {
        this.listener = listener;
    }


    @Override
    protected void convert(final BaseViewHolder helper, final QQBean qqBean) {
        helper.getView(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This local helper shadows the view holder parameter inside the listener.
                    TaskReminderHelper helper = new TaskReminderHelper(activity);
                    boolean isEnabled = helper.isEnabledFor(4);
                    if (!isEnabled) {
                        ((MainActivity) activity).showActivationPage();
                        return;
                    }
                } catch (Exception e) {
                    // If the check throws, the error is logged and the chat opens anyway.
                    e.printStackTrace();
                }

                Intent intent = new Intent(mContext, Qchat_Activity.class);
                intent.putExtra("QQBean", new Gson().toJson(qqBean));
                // Request code 99 lets the activity recognise the chat screen's result.
                activity.startActivityForResult(intent, 99);

            }
        });

        TextView tvDefaultBt = helper.getView(R.id.tv_set_default);
        // Only the row at adapter position 1 is labelled as the default, in red. Its click just
        // notifies the listener and shows a toast.
        if(helper.getAdapterPosition()==1){
            tvDefaultBt.setText("\u9ed8\u8ba4\u804a\u5929");
            tvDefaultBt.setTextColor(activity.getResources().getColor(R.color.app_red));
            helper.getView(R.id.tv_set_default).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDefaultChanged();
                    ToastUtils.show(activity,"\u53ef\u4ee5\u7528\u684c\u9762\u5feb\u6377\u56fe\u6807\u542f\u52a8");
                }
            });
        }else{
            tvDefaultBt.setText("\u8bbe\u4e3a\u9ed8\u8ba4");
            tvDefaultBt.setTextColor(activity.getResources().getColor(R.color.blue_text));
            helper.getView(R.id.tv_set_default).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qqBean.setChangeTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
                    DbManager db = x.getDb(DbConfigProvider.getDaoConfig());
                    //调整时间这个字段。设置为更改时间
                    try {
                        // saveOrUpdate inserts or updates the bean. If it fails, the error is
                        // logged and the listener is still notified.
                        db.saveOrUpdate(qqBean);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    listener.onDefaultChanged();
                }
            });
        }


        // 名称
        helper.setText(R.id.tv_name, qqBean.getHyname());

        // 时间
        helper.setText(R.id.tv_time, qqBean.getCreateTime());

        // 头像
        ImageView ivAvatar = helper.getView(R.id.iv_avatar);
        // Avatars get a corner radius of 7 and fall back to the bundled receive avatar when the
        // URL is empty.
        ImageOptions options = new ImageOptions.Builder()
                .setRadius(7)
                .setCrop(true)
                .build();
        if (TextUtils.isEmpty(qqBean.getQqhyavatar()))
            x.image().bind(ivAvatar, "assets://wx_receive_header.jpeg", options);
        else
            x.image().bind(ivAvatar, qqBean.getQqhyavatar(), options);

        helper.getView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the delete fails, the error is only logged and the row is still removed from
                // the displayed list.
                try {
                    DbManager db = x.getDb(DbConfigProvider.getDaoConfig());
                    db.delete(qqBean);
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                remove(helper.getAdapterPosition() - 1);
            }
        });
    }
}
