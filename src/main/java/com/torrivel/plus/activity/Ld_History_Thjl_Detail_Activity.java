/*
 * Shows a stored call-log task read-only and lets the user make it current again. initListeners
 * parses the "ThjlTaskBean" extra with Gson, and bindTask turns the type code and the duration
 * into labels. The button bound by the btn_start_sms id saves the task with saveThjlTaskBean,
 * broadcasts Main_Thjl_Fragment_Refresh and closes the screen.
 */
package com.torrivel.plus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torrivel.plus.R;
import com.torrivel.plus.db.ThjlTaskBean;
import com.torrivel.plus.util.SpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ld_history_thjl_detail)
public class Ld_History_Thjl_Detail_Activity extends BaseFragmentActivity {

    @ViewInject(R.id.tv_thjl_ldr) TextView nameView;
    @ViewInject(R.id.tv_thjl_time) TextView timeView;
    @ViewInject(R.id.tv_thjl_sc) TextView durationView;
    @ViewInject(R.id.tv_thjl_type) TextView typeView;

    /**
     * Parsed from the intent extra and saved unchanged when the button is pressed.
     */
    ThjlTaskBean task;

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
        task = new Gson().fromJson(getIntent().getStringExtra("ThjlTaskBean"), ThjlTaskBean.class);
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
                SpHelper.saveThjlTaskBean(activity, task);

                Intent broadcastIntent = new Intent("Refresh_Main_Fragment");
                broadcastIntent.putExtra("action", "Main_Thjl_Fragment_Refresh");
                sendBroadcast(broadcastIntent);

                finishWithAnimation();

                break;

            default:
                break;
        }
    }


    private void bindTask(ThjlTaskBean task) {
        // Falls back to the phone whenever the name is empty, even when the phone is empty too.
        if (TextUtils.isEmpty(task.getUserName())) {
            nameView.setText(task.getUserPhone());
        } else {
            nameView.setText(task.getUserName());
        }
        String typeName = "";
        // Type codes are strings: "1" means incoming, "2" outgoing and "3" missed; any other value
        // leaves the label empty.
        if (task.getThjlType().equals("1")) {
            typeName = "来电";
        } else if (task.getThjlType().equals("2")) {
            typeName = "去电";
        } else if (task.getThjlType().equals("3")) {
            typeName = "未接";
        }
        String durationName = "";
        int duration = task.getMyduration();
        // The duration is split into minutes and seconds: 45 gives "45 秒", 125 gives 2 and 5,
        // shown as "2 分5 秒", and 120 gives "2 分" because zero seconds are left out.
        if (duration < 60) {
            durationName = duration + " 秒";
        } else {
            int second = 0, minute = 0;

            minute = duration / 60;
            second = duration % 60;

            durationName = minute + " 分" + (second>0?(second + " 秒"):"");
        }

        durationView.setText(durationName);
        typeView.setText(typeName);
        // The time string is shown as stored, without formatting.
        timeView.setText(task.getThjlTime());
    }
}
