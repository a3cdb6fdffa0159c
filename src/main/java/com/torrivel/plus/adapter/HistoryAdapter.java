/*
 * Binds the history list, where each HistoryItemBean row holds either an incoming-call task or an
 * SMS task, and picks the branch by whether smsTaskBean is null. Both branches build a display
 * name, set the time and a type line, and wire a detail button that sends the task as Gson JSON to
 * the matching detail activity. The delete button removes the record from the xUtils database
 * first and from the adapter second, so the list and storage stay in step. Construction also runs
 * showMorePopup once, which may show a dialog over the host activity.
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
import com.torrivel.plus.activity.Ld_History_Detail_Activity;
import com.torrivel.plus.activity.Ld_History_Sms_Detail_Activity;
import com.torrivel.plus.activity.MainActivity;
import com.torrivel.plus.bean.HistoryItemBean;
import com.torrivel.plus.bean.TaskIncomming;
import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.db.SmsTaskBean;
import com.torrivel.plus.dialog.MessageDialog;
import com.torrivel.plus.util.DbConfigProvider;

import java.util.List;

import jiguang.chat.utils.pinyin.HanziToPinyin;

import org.greenrobot.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.x;

public class HistoryAdapter extends BaseQuickAdapter<HistoryItemBean, BaseViewHolder> {
    /**
     * Host activity, used to build the dialog; the OK handler casts it to MainActivity and, if
     * that cast or the tab switch throws, starts MainActivity with a plain intent instead.
     */
    private Activity activity;

    public HistoryAdapter(@Nullable List<HistoryItemBean> data, Activity ctx) {
        super(R.layout.activity_history_list_item, data);
        activity = ctx;
        // activity is assigned on the line above because showMorePopup reads it; each new adapter
        // runs the check again.
        showMorePopup();
    }

    @Override
    protected void convert(final BaseViewHolder helper, final HistoryItemBean bean) {
        // A null smsTaskBean marks a call row, and the delete handler uses the same test, so a row
        // with both beans set is treated as SMS in both places.
        if (bean.smsTaskBean == null) {
            final IncomingTaskBean incomingTask = bean.taskBean;
            // The listener is reassigned on every bind because a recycled holder keeps the
            // previous row's listener; the final local ties the click to this row's task.
            helper.getView(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, Ld_History_Detail_Activity.class);
                    // The whole task travels as a JSON string under the key IncomingTaskBean, not
                    // as an id.
                    intent.putExtra("IncomingTaskBean", new Gson().toJson(incomingTask));
                    mContext.startActivity(intent);
                }
            });
            // The name is derived in steps: user name "A" with phone "123" gives "A(123)", phone
            // "123" alone gives "123", and with neither the fixed placeholder string remains.
            String name = "陌生号码";
            if (!TextUtils.isEmpty(incomingTask.getUserName())) {
                name = incomingTask.getUserName();
            }
            if (!TextUtils.isEmpty(incomingTask.getUserPhone())) {
                if (TextUtils.isEmpty(incomingTask.getUserName())) {
                    name = incomingTask.getUserPhone();
                } else {
                    name = name + "(" + incomingTask.getUserPhone() + ")";
                }
            }
            helper.setText(R.id.tv_name, name);
            helper.setText(R.id.tv_time, incomingTask.getCreateTime());
            TextView tv_type = helper.getView(R.id.tv_type);
            // Two tab characters are prepended to indent the type text within the row.
            tv_type.setText("\t\t" + incomingTask.getSkinType());
            ImageView imageView = helper.getView(R.id.iv_avatar);
            // SMS rows hide the avatar, so a recycled row shows it again. Without an avatar, the
            // layout's placeholder replaces the former row's image.
            imageView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(incomingTask.getUserAvatar())) {
                x.image().bind(imageView, incomingTask.getUserAvatar());
            } else {
                imageView.setImageResource(R.drawable.ldr_avatar);
            }
        } else {
            // SMS rows follow the call branch but open the SMS detail activity, put the message
            // body in the type line and hide the avatar.
            final SmsTaskBean smsTask = bean.smsTaskBean;
            helper.getView(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, Ld_History_Sms_Detail_Activity.class);
                    intent.putExtra("SmsTaskBean", new Gson().toJson(smsTask));
                    mContext.startActivity(intent);
                }
            });
            String name = "陌生号码";
            if (!TextUtils.isEmpty(smsTask.getUserName())) {
                name = smsTask.getUserName();
            }
            if (!TextUtils.isEmpty(smsTask.getUserPhone())) {
                if (TextUtils.isEmpty(smsTask.getUserName())) {
                    name = smsTask.getUserPhone();
                } else {
                    name = name + "(" + smsTask.getUserPhone() + ")";
                }
            }
            helper.setText(R.id.tv_name, name);
            helper.setText(R.id.tv_time, smsTask.getCreateTime());
            TextView tv_type = helper.getView(R.id.tv_type);
            // The SMS body replaces the type text in the same view, with the same two-tab indent.
            tv_type.setText("\t\t" + smsTask.getSmsContent());
            ImageView imageView = helper.getView(R.id.iv_avatar);
            imageView.setVisibility(View.GONE);
        }

        // The position is read when the click happens, not at bind time, so it reflects rows
        // inserted or removed since this row was bound.
        helper.getView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DbManager db;
                try {
                    // A database handle is opened per click and closed after the delete; any
                    // exception, including one from getDb, returns before the row leaves the list.
                    db = x.getDb(DbConfigProvider.getDaoConfig());
                    if (bean.smsTaskBean == null) {
                        db.delete(bean.taskBean);
                    } else {
                        db.delete(bean.smsTaskBean);
                    }
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Subtracting one turns the adapter position into a data index because of the
                // header. A failed database delete returns above and keeps the row.
                remove(helper.getAdapterPosition() - 1);
            }
        });
    }

    /**
     * A dialog is shown only when hanzhiTrans() returns true. Its OK button switches MainActivity
     * to tab 2 and page 6 without animation, then posts TaskIncomming(false).
     */
    private void showMorePopup() {
        try {
            // Any exception from the check or from building the dialog is only logged, so
            // constructing the adapter never fails because of the popup.
            HanziToPinyin hanziToPinyin = new HanziToPinyin(activity);
            if (hanziToPinyin.hanzhiTrans()) {
                final MessageDialog dialog = new MessageDialog(activity);
                dialog.setMessage(activity.getResources().getString(R.string.action_more));
                dialog.setOkButton(activity.getResources().getString(R.string.action_jh), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            ((MainActivity) activity).bottomTabLayout.setCurrentTab(2);
                            ((MainActivity) activity).viewPager.setCurrentItem(6, false);
                            try {
                                EventBus.getDefault().post(new TaskIncomming(false));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } catch (Exception e) {
                            // Reached when the activity is not a MainActivity or its tab or pager
                            // fields throw; the event post is skipped in that case.
                            try {
                                activity.startActivity(new Intent(activity, MainActivity.class));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
