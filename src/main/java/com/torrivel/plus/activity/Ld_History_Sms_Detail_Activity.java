/*
 * Shows a stored SMS task read-only and lets the user make it current again. initListeners parses
 * the JSON in the "SmsTaskBean" extra with Gson, and bindTask fills the views from it. The start
 * button saves that object with saveSmsTaskBean, sends the refresh broadcast with action
 * Main_Sms_Fragment_Refresh and closes the screen.
 */
package com.torrivel.plus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torrivel.plus.R;
import com.torrivel.plus.db.SmsTaskBean;
import com.torrivel.plus.util.SpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ld_history_sms_detail)
public class Ld_History_Sms_Detail_Activity extends BaseFragmentActivity {

    @ViewInject(R.id.tv_sms_type) TextView smsTypeView;
    @ViewInject(R.id.tv_sms_delaytime) TextView delayTimeView;
    @ViewInject(R.id.tv_sms_time) TextView smsTimeView;
    @ViewInject(R.id.tv_sms_ldr) TextView nameView;
    @ViewInject(R.id.tv_sms_content) TextView contentView;
    @ViewInject(R.id.sw_sms_vibrate) Switch vibrateSwitch;

    /**
     * Parsed from the intent extra and saved as-is by the start button.
     */
    SmsTaskBean task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        //获取传参task
        task = new Gson().fromJson(getIntent().getStringExtra("SmsTaskBean"), SmsTaskBean.class);
        bindTask(task);
    }

    @Override
    public void initData() {

    }

    public void initLayout() {

    }


    @Event(value = {R.id.btn_start_sms})
    private void setClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_sms:

                //保存任务
                SpHelper.saveSmsTaskBean(activity, task);

                // Same broadcast as the other detail screens; only the action extra differs,
                // selecting the SMS fragment's refresh.
                Intent broadcastIntent = new Intent("Refresh_Main_Fragment");
                broadcastIntent.putExtra("action", "Main_Sms_Fragment_Refresh");
                sendBroadcast(broadcastIntent);

                finishWithAnimation();

                break;

            default:
                break;
        }
    }


    private void bindTask(SmsTaskBean task) {
        if (!TextUtils.isEmpty(task.getUserName())) {
            nameView.setText(task.getUserName());
        } else if (!TextUtils.isEmpty(task.getUserPhone())) {
            nameView.setText(task.getUserPhone());
        } else {
            // Unlike the incoming-call detail, a task with neither a name nor a phone shows a
            // fixed unknown-number label instead of keeping the layout text.
            nameView.setText("陌生号码");
        }
        if (!TextUtils.isEmpty(task.getDelayTimeName())) {
            delayTimeView.setText(task.getDelayTimeName());
        }
        if (!TextUtils.isEmpty(task.getSmsTime())) {
            smsTimeView.setText(task.getSmsTime());
        }
        if (!TextUtils.isEmpty(task.getSmsContent())) {
            contentView.setText(task.getSmsContent());
        }

        vibrateSwitch.setChecked(task.isVibration());
        // Display only: the switch reflects the vibration flag but can't be toggled.
        vibrateSwitch.setEnabled(false);

        // Set unconditionally, without the empty check the fields above use.
        smsTypeView.setText(task.getSmsType());

    }
}
