/*
 * Splash screen that counts down five seconds on its skip label and records the time it was shown
 * in preferences. When the countdown ends or the label is tapped, skipToMain opens MainActivity
 * only if the stored version equals the current version code and user info exists, and it always
 * finishes. Tapping the root area stops the countdown and sets rootClicked. The screen then stays
 * open until the skip label is tapped or a result for request 99 arrives.
 */
package com.torrivel.plus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.torrivel.plus.R;
import com.torrivel.plus.util.AppUtil;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.SpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.ads_loading)
public class Ads_Activity extends BaseFragmentActivity {

    /**
     * The callback returns false and handles no messages. The handler is used only to post
     * countdown ticks on the main thread, where the activity creates it.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });
    TextView skipButton;
    // 配置总倒计时时长
    private final int totalSeconds = 5;
    // 记录当前已倒计的秒数
    private int elapsedSeconds = 0;
    // 保存 Runnable 引用，便于移除
    private Runnable countdownRunnable;
    // 标记 rel_root 是否被点击过
    private boolean rootClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initViews3();
        // Stored as text in "yyyy-MM-dd HH:mm:ss" form each time the screen is created.
        SpHelper.putString(activity, "AdsShowTime", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
    }


    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        skipButton = findViewById(R.id.tv_jump);
    }

    @Override
    public void initListeners() {
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToMain();
            }
        });

        // 初始化倒计时显示
        skipButton.setText(totalSeconds + "s 跳过");
        // 定义 countdownRunnable，便于后续移除
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick adds one second. The first tick shows "4s 跳过", and the fifth shows "0s
                // 跳过" and stops re-posting.
                elapsedSeconds++;
                skipButton.setText((totalSeconds - elapsedSeconds) + "s 跳过");
                if (elapsedSeconds >= totalSeconds) {
                    // A root tap also removes the pending tick, so this check only matters for a
                    // tick that was already running when the tap came.
                    if (!rootClicked) {
                        skipToMain();
                    }
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // 启动倒计时
        handler.postDelayed(countdownRunnable, 1000);
    }

    @Event({R.id.rel_root})
    private void setClick(View v) {
        switch (v.getId()) {
            case R.id.rel_root:
                try {
                    // Stops the countdown, leaving the label at its last value.
                    handler.removeCallbacks(countdownRunnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rootClicked = true;
                break;
            default:
        }
    }

    private void skipToMain() {
        try {
            // Removing the pending tick here keeps it from calling skipToMain a second time after
            // a tap on the skip label.
            handler.removeCallbacks(countdownRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both conditions must hold. Otherwise the activity finishes without opening anything.
        if (SpHelper.getInt2(activity, "App_Version") == AppUtil.getVersionCode(activity) && SpHelper.hasUserInfo(activity)) {
            openActivity(MainActivity.class);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request 99 leads on, whatever the result code.
        if (requestCode == 99) {
            skipToMain();
        }
    }

    public void initViews3() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks that would update the label after the activity is destroyed.
        handler.removeCallbacks(countdownRunnable);
    }

}
