/*
 * Sends an app-internal broadcast with the Show_Sms_Receiver action from onCreate and then
 * finishes at once, so the activity serves only as a way to trigger that broadcast.
 */
package com.torrivel.plus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrivel.plus.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 跳转到短信类
 */
@ContentView(R.layout.t_activity_model)
public class Sms_AppChange_Activity extends BaseFragmentActivity {

    @Event(value = {}, type = View.OnClickListener.class)
    private void setClick(View view) {
        int viewId = view.getId();
        switch (viewId) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
        Intent intent = new Intent("com.torrivel.plus.activity.Show_Sms_Receiver");
        // Restricting the intent to this package delivers it only to receivers inside the app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    public void loadData() {

    }
}
