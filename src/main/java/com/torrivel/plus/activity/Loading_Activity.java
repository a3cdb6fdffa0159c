/*
 * Splash screen that, 200 ms after initListeners runs, goes on to MainActivity or first shows a
 * privacy consent dialog. A delayed Runnable posted on the activity's Handler calls
 * checkPrivacyAndNavigate, which reads the stored "ShowPerNewUser" flag. While that flag is false,
 * a dialog offers agree, view the policy or leave, and each choice finishes this screen. onDestroy
 * removes the pending Runnable so it cannot fire after the screen is gone.
 */
package com.torrivel.plus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torrivel.plus.R;
import com.torrivel.plus.dialog.MessageDialog;
import com.torrivel.plus.util.SpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_loading)
public class Loading_Activity extends BaseFragmentActivity {
    Runnable navigateTask;
    /**
     * Used only to post the delayed task; handleMessage adds nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public void initView() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        navigateTask = new Runnable() {
            @Override
            public void run() {
                checkPrivacyAndNavigate();
            }
        };
        try {
            handler.postDelayed(navigateTask, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkPrivacyAndNavigate() {
        try {
            handler.removeCallbacks(navigateTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This class only reads the flag; agreeing here writes nothing to it.
        if (!SpHelper.getBoolean2(activity, "ShowPerNewUser")) {
            final MessageDialog dialog = new MessageDialog(activity);
            dialog.setDialogTitle("用户协议及隐私政策");
            dialog.setMessage("虚拟来电聊天软件重视您的隐私。您同意继续使用本软件，表明您允许我们按照《用户协议及隐私政策》收集、使用、储存您的设备信息");
            dialog.setOkButton("同意", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, MainActivity.class));
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.setNeutralButton("协议及政策", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The policy screen opens with the "loading" extra set to true, and this
                    // screen finishes behind it.
                    Intent intent = new Intent(activity, About_Us_Activity.class);
                    intent.putExtra("loading", true);
                    activity.startActivity(intent);
                    finish();
                }
            });
            dialog.setCancelButton("暂不使用", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            // Not cancellable, so the back key or a tap outside cannot dismiss it without a
            // choice.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            startActivity(new Intent(activity, MainActivity.class));
            try {
                activity.overridePendingTransition(R.anim.aa_enter_alpha_animation, R.anim.aa_exit_alpha_animation);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(navigateTask);
    }

    @Event({R.id.tv_privacy})
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.tv_privacy:
                break;
        }
    }
}
