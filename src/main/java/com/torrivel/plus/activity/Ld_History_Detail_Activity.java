/*
 * Shows a stored incoming-call task read-only and lets the user make it the current task again.
 * initListeners parses the JSON in the "IncomingTaskBean" extra with Gson, and bindTask fills the
 * views from it. The start button saves that same object through SpHelper, broadcasts a refresh to
 * the main fragment and closes the screen.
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
import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.util.SpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ld_history_detail)
public class Ld_History_Detail_Activity extends BaseFragmentActivity {

    @ViewInject(R.id.tv_ldr) TextView nameView;
    @ViewInject(R.id.tv_delaytime) TextView delayTimeView;
    @ViewInject(R.id.tv_ldls) TextView ringNameView;
    @ViewInject(R.id.tv_repeat) TextView repeatView;
    @ViewInject(R.id.tv_record_name) TextView recordNameView;
    @ViewInject(R.id.tv_skin_type) TextView skinTypeView;
    @ViewInject(R.id.sw_xndh_thjl) Switch addThjlSwitch;

    /**
     * Set from the intent extra in initListeners and reused unchanged by the start button, so the
     * task saved is exactly the one shown.
     */
    IncomingTaskBean task;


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
        task = new Gson().fromJson(getIntent().getStringExtra("IncomingTaskBean"), IncomingTaskBean.class);
        bindTask(task);
    }

    @Override
    public void initData() {

    }

    public void initLayout() {

    }

    @Event(value = {R.id.btn_start_phone})
    private void setClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_phone:
                //保存任务
                SpHelper.saveTaskBean(activity, task);

                // Receivers of "Refresh_Main_Fragment" use the action extra to pick which refresh
                // to run; here it is Main_Xndh_Fragment_Refresh.
                Intent broadcastIntent = new Intent("Refresh_Main_Fragment");
                broadcastIntent.putExtra("action", "Main_Xndh_Fragment_Refresh");
                sendBroadcast(broadcastIntent);

                finishWithAnimation();

                break;
            default:
                break;
        }
    }


    private void bindTask(IncomingTaskBean task) {
        // The name falls back to the phone number; when both are empty the view keeps its layout
        // text, as the other fields below do.
        if (!TextUtils.isEmpty(task.getUserName())) {
            nameView.setText(task.getUserName());
        } else if (!TextUtils.isEmpty(task.getUserPhone())) {
            nameView.setText(task.getUserPhone());
        }
        if (!TextUtils.isEmpty(task.getDelayTimeName())) {
            delayTimeView.setText(task.getDelayTimeName());
        }
        if (!TextUtils.isEmpty(task.getRingName())) {
            ringNameView.setText(task.getRingName());
        }
        if (!TextUtils.isEmpty(task.getRecordName())) {
            recordNameView.setText(task.getRecordName());
        }
        if (!TextUtils.isEmpty(task.getSkinType())) {
            skinTypeView.setText(task.getSkinType());
        }

        if (task.isRepeatOpen()) {
            // For example, a repeat count of 3 gives "3次，间隔" followed by the interval name; with
            // repeat off the field is cleared.
            repeatView.setText(task.getRepeatCount() + "次，间隔" + task.getRepeatIntervalName());
        } else {
            repeatView.setText("");
        }

        addThjlSwitch.setChecked(task.isAddThjl());
        // Disabled so that the switch only reflects the stored flag and can't change it.
        addThjlSwitch.setEnabled(false);
    }
}
