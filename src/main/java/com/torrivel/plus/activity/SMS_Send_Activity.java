/*
 * Edits the content of a stored SMS task. When the title-bar action is tapped, non-empty text
 * replaces the content in the SmsTaskBean that SpHelper keeps, and the screen closes. The field is
 * pre-filled from the "bundleData" intent extra when that extra is non-empty.
 */
package com.torrivel.plus.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torrivel.plus.R;
import com.torrivel.plus.db.SmsTaskBean;
import com.torrivel.plus.util.SpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sms_send)
public class SMS_Send_Activity extends BaseFragmentActivity {

    @ViewInject(R.id.et_content)
    EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        this.initView();
    }

    @Override
    public void initViews() {

    }


    @Override
    public void initData() {

        // Empty text is rejected. Otherwise the stored bean is read, only its content is replaced,
        // and it is saved back before finishing.
        titleBar.getAction().setOnClickListener(v -> {


            if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                showToast("请输入短信内容");
                return;
            }

            SmsTaskBean smsTaskBean = SpHelper.getSmsTaskBean(activity);
            smsTaskBean.setSmsContent(contentEdit.getText().toString());
            SpHelper.saveSmsTaskBean(activity, smsTaskBean);

            finish();


        });
    }

    @Event(value = {R.id.tv_clear_sms})
    private void setClick(View view) {
        switch (view.getId()) {

            case R.id.tv_clear_sms:
                // Clears only the field; the stored bean changes only when the action is tapped.
                contentEdit.setText("");
                break;


        }

    }

    @Override
    protected void onPause() {



        super.onPause();

        // Hides the soft keyboard whenever the screen loses the foreground.
        hideSoftKeyboard();

    }

    @Override
    public void initListeners() {

        // Pre-fills the editor so an existing message can be changed instead of retyped.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("bundleData"))) {

            contentEdit.setText(getIntent().getStringExtra("bundleData"));

        }
    }

    public void initView() {

    }


}
