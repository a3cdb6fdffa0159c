/*
 * Shows a full-screen simulated incoming call built from a stored IncomingTaskBean, then lets the
 * user answer or refuse it. initListeners loads the task by the "createTime" extra, updates its
 * run count, reschedules or cancels repeats, inflates the skin layouts into the two containers,
 * and starts ringtone, vibration and labels. The shared fields (task, ringtone, vibrator,
 * mediaPlayer, the views) are set there, read by answerCall, toggleMianTi and recordCallLog, and
 * released in onDestroy. The answered flag links answering to the 30-second timeout posted in
 * initViews, which otherwise closes the screen without writing a call log.
 */
package com.torrivel.plus.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrivel.plus.R;
import com.torrivel.plus.areachoice.wheel.reminder.TaskReminderHelper;
import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.util.AudioRouter;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.DbConfigProvider;
import com.torrivel.plus.util.NetworkUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_incoming)
public class Incoming_Activity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// These flags let the window appear over the lock screen, dismiss the keyguard, turn the
		// screen on and keep it on while the fake call rings.
		getWindow().addFlags(//
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | //
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | //
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | //
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON //
		);
		setStatusBarFlags();
		setupHook();
        try {
            // On API 29 and above, notification 1133 is cancelled once this screen is showing;
            // failures are only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNM.cancel(1133);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the activity is already running and gets a new intent, it only wakes the screen.
        // ACQUIRE_CAUSES_WAKEUP turns the display on at acquire time, so the lock can be released
        // at once. The new intent is not read, so the loaded task is unchanged.
        PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!mPowerManager.isScreenOn()) {
            PowerManager.WakeLock mWakeLock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getPackageName() + "mywakelocktag");
            mWakeLock.acquire();
            mWakeLock.release();
        }
    }

    @Override
    public void initViews() {
        // Auto-dismiss after 30 seconds unless answerCall has set answered. This path calls finish
        // directly and records no call log, unlike the refuse and hang-up buttons.
        noopHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!answered) {
                    finish();
                }
            }
        }, 30000);
    }

    @Override
    public void onClick(View v) {
        // Only the speaker controls and the in-call hang-up button are routed here. Refuse and
        // answer on the ringing view have their own listeners in inflateSkinViews.
        switch (v.getId()) {
            case R.id.tv_mianti:
            case R.id.view_mianti:
                toggleMianTi();
                break;
            case R.id.iv_answer_close:
                // Hang-up after answering: logged as an incoming call with the chronometer's
                // elapsed time.
                recordCallLog(false);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * refuse chooses MISSED_TYPE, otherwise INCOMING_TYPE; both are passed as strings. Nothing is
     * written unless the task has isAddThjl set. The duration is parsed from the chronometer's
     * displayed text, so a refusal before answering logs whatever parseDuration makes of the
     * unstarted timer.
     */
    private void recordCallLog(boolean refuse) {
        if (task.isAddThjl()) {
            String type;
            if (refuse) {
                type = CallLog.Calls.MISSED_TYPE + "";
            } else {
                type = CallLog.Calls.INCOMING_TYPE + "";
            }
            insertCallLog(task.getUserPhone(), parseDuration(callTimer) + "", type);
        }
    }

    private void toggleMianTi() {

        // Branches on the current audio mode. In MODE_NORMAL it switches to the receiver and shows
        // the unselected look; in any other mode it switches to the speaker and shows the
        // highlighted look. The 微信语音通话 skin changes a background drawable, and the other skins
        // recolour the text.
        if (AudioRouter.getInstance().getMode() == AudioManager.MODE_NORMAL) {
            if (task.getSkinType().equals("微信语音通话")) {
                answerView.findViewById(R.id.fra_mianti).setBackgroundResource(R.drawable.wx_ring_lb);
            } else {
                mianTiText.setTextColor(activity.getResources().getColor(R.color.app_white));
            }

            AudioRouter.getInstance().switchToReceiver();
        } else {
            if (task.getSkinType().equals("微信语音通话")) {
                answerView.findViewById(R.id.fra_mianti).setBackgroundResource(R.drawable.wx_ring_lb2);
            } else {
                mianTiText.setTextColor(activity.getResources().getColor(R.color.incom_blue_text));
            }
            AudioRouter.getInstance().switchToSpeaker();
        }
    }

    private MediaPlayer mediaPlayer = null;

    /**
     * Order matters here. Vibration is stopped first, and answered is set before the timeout can
     * fire. The ringing layout is swapped for the in-call layout, and the chronometer is reset to
     * now so the duration counts from answering. Each cancel is wrapped on its own because
     * vibrator is null when the task has vibration off.
     */
    private void answerCall() {
        try {
            vibrator.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        answered = true;
        if (task.getSkinType().equals("QQ语音通话")) {
            showQqAnswerState();
        } else if (task.getSkinType().equals("微信语音通话")) {
            hideWxShow();
        } else {
            // Clearing the background of the skin's root view marks the answered state for the
            // non-chat skins.
            mainView.setBackgroundResource(0);
        }
        incomingLayout.setVisibility(View.GONE);
        answerLayout.setVisibility(View.VISIBLE);
        callTimer.setVisibility(View.VISIBLE);
        callTimer.setBase(SystemClock.elapsedRealtime());
        callTimer.start();
        try {
            ringtone.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A recorded voice, if configured, starts after the ringtone stops and plays through the
        // receiver, like a real earpiece call.
        if (!TextUtils.isEmpty(task.getRecordPath())) {
            AudioRouter.getInstance().switchToReceiver();
            playRecord(task.getRecordPath());// 播放录音
        }

    }

    private void showQqAnswerState() {

        // Hides the QQ skin's waiting texts and shows the in-call phone icon and the two side
        // images.
        incomingView.findViewById(R.id.tv_qq_state).setVisibility(View.GONE);
        incomingView.findViewById(R.id.tv_qq_show).setVisibility(View.GONE);
        incomingView.findViewById(R.id.iv_qq_phone).setVisibility(View.VISIBLE);

        incomingView.findViewById(R.id.iv_qqtleft).setVisibility(View.VISIBLE);
        incomingView.findViewById(R.id.iv_qqtright).setVisibility(View.VISIBLE);
    }

    private void hideWxShow() {
        // Removing all callbacks and messages ends the self-rescheduling dots loop; otherwise
        // dotsHandler would keep posting every 500 ms.
        wxShowLayout.setVisibility(View.GONE);
        dotsHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initListeners() {

        // The audio router is initialised with the application context and reset before any
        // ringtone plays. onDestroy resets it again.
        AudioRouter.getInstance().init(activity.getApplicationContext());
        AudioRouter.getInstance().resetAudioMode();
        /**
         * 1根据传入的创建时间查询来电任务
         */
        try {
            Intent intent = getIntent();
            String createTime = intent.getStringExtra("createTime");


            DbManager db = x.getDb(DbConfigProvider.getDaoConfig());// daoConfig是你的数据库配置信息
            List<IncomingTaskBean> list;
            // With a createTime extra, only the matching task is used. Without one, all tasks are
            // read and the last row is copied into index 0. For example, with three rows the row
            // at index 2 becomes list.get(0).
            if (!TextUtils.isEmpty(createTime)) {
                list = db.selector(IncomingTaskBean.class).where("createTime", "=", createTime).findAll();
            } else {
                list = db.selector(IncomingTaskBean.class).findAll();
                if (list != null && list.size() > 1) {
                    list.set(0, list.get(list.size() - 1));// 未指定时取最后一条
                }
            }
            if (list != null && list.size() > 0) {
                task = list.get(0);
                /*******************更新进入次数以及最近进入时间*********************/
                task.setExecuteCount(task.getExecuteCount() + 1);
                task.setLastExecuteTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
                db.saveOrUpdate(task);
                /*********************************************************************/
                handleRepeat();// 处理是否重复执行
                inflateSkinViews();// 加载皮肤

                // The two chat skins always use their bundled raw sounds and ignore the task's
                // ring settings.
                if (task.getSkinType().equals("微信语音通话")) {
                    ringtone = RingtoneManager.getRingtone(getApplicationContext(), //
                            Uri.parse("android.resource://" + getPackageName() + File.separator + R.raw.wx));
                    enableLooping(ringtone);
                    ringtone.play();
                } else if (task.getSkinType().equals("QQ语音通话")) {

                    ringtone = RingtoneManager.getRingtone(getApplicationContext(), //
                            Uri.parse("android.resource://" + getPackageName() + File.separator + R.raw.qq));
                    enableLooping(ringtone);
                    ringtone.play();
                } else {

                    if (task.getRingName().equals("手机默认铃声")) {
                        try {
                            playDefaultRingtone();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // A ring name with the "(本地)" prefix stores a full URI in ringPath.
                        // Otherwise ringPath holds a 1-based position in the system ringtone list.
                        if (task.getRingName().startsWith("(本地)")) {
                            ringtone = RingtoneManager.getRingtone(getApplicationContext(), //
                                    Uri.parse(task.getRingPath()));
                        } else {
                            RingtoneManager ringtoneManager = new RingtoneManager(activity);
                            ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
                            // getCursor loads the ringtone list that getRingtone(int) reads, so it
                            // must run before the lookup. For example, ringPath "3" selects cursor
                            // position 2.
                            ringtoneManager.getCursor();

                            try {
                                int pos = Integer.parseInt(task.getRingPath())-1;
                                ringtone = ringtoneManager.getRingtone(pos);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        // No ringtone when the stored position is not a number or out of range.
                        if (ringtone != null) {
                            enableLooping(ringtone);
                            ringtone.play();
                        }
                    }


                }

                // The name label shows the contact name if set, otherwise the number; with
                // neither, the layout's own text stays.
                if (!TextUtils.isEmpty(task.getUserName())) {
                    nameText.setText(task.getUserName());
                } else if (!TextUtils.isEmpty(task.getUserPhone())) {
                    nameText.setText(task.getUserPhone());
                }


                // Two tabs are put before each carrier name so the region and carrier appear
                // apart. For example, "北京联通" becomes "北京\t\t联通".
                if (!TextUtils.isEmpty(task.getShowGsd())) {
                    String gsd = task.getShowGsd();
                    gsd = gsd.replace("联通", "\t\t联通");
                    gsd = gsd.replace("移动", "\t\t移动");
                    gsd = gsd.replace("电信", "\t\t电信");
                    phoneTypeText.setText(gsd);
                }
                if (!TextUtils.isEmpty(task.getUserAvatar())) {
                    // Only the QQ skin crops the avatar to a circle.
                    if (task.getSkinType().equals("QQ语音通话")) {
                        ImageOptions imageOptions = new ImageOptions.Builder().setCircular(true).setCrop(true).build();
                        x.image().bind(avatarView, task.getUserAvatar(), imageOptions);
                    } else {
                        x.image().bind(avatarView, task.getUserAvatar());
                    }
                }

            } else {
                // With no stored task the activity finishes, but the code below still runs with
                // task null. The later try blocks catch and print the resulting exceptions.
                Toast.makeText(activity, "请先设置来电信息", Toast.LENGTH_LONG).show();
                db.close();
                activity.finish();
            }

            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        /**
         * 2请求振动
         */
        try {
            if (task.isVibration()) {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Repeat index 0 loops the whole pattern: wait 1000 ms, vibrate 800 ms, wait 1000
                // ms, vibrate 800 ms, then start again until cancel() is called.
                long[] pattern = {1000, 800, 1000, 800}; // 停止 开启 停止 开启
                vibrator.vibrate(pattern, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        /**
         * 3 刷新通知栏状态
         */
        try {
            // Asks AAABg_Service to refresh its notification through the "refreshNoti" extra.
            Intent request = new Intent(activity, AAABg_Service.class);
            request.putExtra("refreshNoti", true);
            startService(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void playDefaultRingtone() {
        // Uses the system default ringtone URI, loops it and plays it. Any exception is handled by
        // the caller in initListeners.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(activity, uri);
        enableLooping(ringtone);
        ringtone.play();
    }

    /**
     * Ringtone has no public looping switch here, so its private mLocalPlayer MediaPlayer is read
     * by reflection and set to loop. If the field is missing or null, the exception is printed and
     * the ringtone plays once.
     */
    private void enableLooping(Ringtone ringtone) {
        try {
            Field mLocalPlayer;
            mLocalPlayer = Ringtone.class.getDeclaredField("mLocalPlayer");
            mLocalPlayer.setAccessible(true);
            MediaPlayer mp = (MediaPlayer) mLocalPlayer.get(ringtone);
            mp.setLooping(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 活动销毁的时候清理 1取消振动 2 取消铃声 3 重置音频模式
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each cleanup step has its own try, so a null vibrator (vibration off) or a null ringtone
        // does not skip stopping the recording or the dots loop.
        try {
            try {
                vibrator.cancel();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (ringtone.isPlaying()) {
                    ringtone.stop();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            /*****录音播放***********/
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            dotsHandler.removeCallbacksAndMessages(null);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The audio mode is reset outside the try block, so it runs even if a cleanup step throws.
        AudioRouter.getInstance().resetAudioMode();
    }

    private String playingPath;

    public void playRecord(String path) {
        // Paths containing "(例)" skip the file check. All other paths must name an existing file
        // with more than 0 bytes, or nothing plays.
        if (!path.contains("(例)") && (path == null || !new File(path).exists() || new File(path).length() <= 0)) {
            return;
        }
        // An earlier player is stopped and released only while it is playing; otherwise the field
        // is simply replaced.
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            // prepare() is synchronous, so start() below can follow directly. If setDataSource or
            // prepare fails, the error is only printed and start() then fails inside the next try,
            // which releases the player.
            mediaPlayer.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 播放完毕的操作
                mediaPlayer.release();
                mediaPlayer = null;
            }
        });
        try {
            // The recording loops at half volume on both channels until onDestroy stops and
            // releases it. playingPath records the source that is playing now.
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            mediaPlayer.setVolume(0.5f, 0.5f);
            playingPath = path;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Picks the ringing layout by skin type. Only the QQ and 微信语音通话 skins bring their own in-call
     * layout, and all other skins fall back to the shared answer layout below. Any unknown skin
     * type uses the activity_incoming_mi layout.
     */
    private void inflateSkinViews() {
        /**
         * 分类别 加载皮肤
         */
        if (task.getSkinType().equals("华为")) {
            incomingView = View.inflate(activity, R.layout.activity_incoming_huawei, null);
        } else if (task.getSkinType().equals("vivo")) {
            incomingView = View.inflate(activity, R.layout.activity_incoming_vivo, null);
        } else if (task.getSkinType().equals("oppo")) {
            incomingView = View.inflate(activity, R.layout.activity_incoming_oppo, null);
        } else if (task.getSkinType().equals("QQ语音通话")) {
            answerView = View.inflate(activity, R.layout.activity_incoming_answer_qq, null);
            incomingView = View.inflate(activity, R.layout.activity_incoming_qq, null);
            TextView qqState = incomingView.findViewById(R.id.tv_qq_state);
            // When getNetworkType returns 1, the first status text is shown; any other value shows
            // the second.
            if (NetworkUtils.getNetworkType(activity) == 1) {
                qqState.setText("你正使用WiFi网络，通话免费。");
            } else {
                qqState.setText("当前为非WiFi网络，将使用少量手机流量。");
            }

        } else if (task.getSkinType().equals("微信语音通话")) {
            answerView = View.inflate(activity, R.layout.activity_incoming_answer_wx, null);
            incomingView = View.inflate(activity, R.layout.activity_incoming_wx, null);
            wxShowText = incomingView.findViewById(R.id.tv_wx_show);
            wxShowLayout = incomingView.findViewById(R.id.lin_wx_show);
            // Starts the waiting-dots animation after 500 ms. The handler then reschedules itself
            // every 500 ms, until the call is answered or the screen is destroyed.
            dotsHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dotsHandler.sendEmptyMessage(0);
                }
            }, 500);
        } else {
            incomingView = View.inflate(activity, R.layout.activity_incoming_mi, null);
        }
        // answerView starts as null, so this fallback applies only when neither chat skin set it.
        if (answerView == null) {
            answerView = View.inflate(activity, R.layout.activity_incoming_answer, null);
        }
        try {
            // Containers are cleared before adding so that a second inflation does not stack
            // skins.
            answerContainer.removeAllViews();
            answerContainer.addView(answerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**
         * 抽取内部View
         */
        mainView = incomingView.findViewById(R.id.activity_main);


        try {
            incomingContainer.removeAllViews();
            incomingContainer.addView(incomingView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**
         * 两个重要的布局
         */
        answerLayout = answerView.findViewById(R.id.lin_answer);

        mianTiText = answerView.findViewById(R.id.tv_mianti);
        mianTiView = answerView.findViewById(R.id.view_mianti);// 免提
        closeView = answerView.findViewById(R.id.iv_answer_close);

        avatarView = incomingView.findViewById(R.id.iv_avatar);
        nameText = incomingView.findViewById(R.id.tv_show_phone);
        phoneTypeText = incomingView.findViewById(R.id.tv_phone_type);
        callTimer = incomingView.findViewById(R.id.mchronometer);

        incomingLayout = incomingView.findViewById(R.id.lin_incoming);

        /***
         * 呼叫中的挂断来电
         */
        incomingView.findViewById(R.id.iv_refuse).setOnClickListener(new View.OnClickListener() {
            // Refusing while ringing logs a missed call (subject to isAddThjl) and closes the
            // screen.
            @Override
            public void onClick(View v) {
                recordCallLog(true);
                finish();
            }
        });
        incomingView.findViewById(R.id.iv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerCall();
            }
        });

        /***
         * 通话的免提点击
         */
        mianTiText.setOnClickListener(this);
        closeView.setOnClickListener(this);
        if (mianTiView != null) {// 部分皮肤没有该视图
            mianTiView.setOnClickListener(this);
        }

    }

    /**
     * Runs only when repeat is enabled. With repeatCount 3, runs 1 to 3 schedule the next alarm,
     * and run 4 (count 4 > 3) cancels the alarm and stops the task identified by its createTime.
     */
    private void handleRepeat() {
        if (task.isRepeatOpen()) {
            if (task.getExecuteCount() > task.getRepeatCount()) {
                new TaskReminderHelper(activity).cancelIncomingAlarm();
                new TaskReminderHelper(activity).stopIncomingTask(task.getCreateTime());
            } else {
                scheduleRepeat(task);// 再次安排任务
            }
        }
    }

    private void scheduleRepeat(IncomingTaskBean bean) {
        new TaskReminderHelper(activity).scheduleIncomingAlarm(bean, true);
    }

    /**
     * 设置系统栏显示
     */
    protected void setStatusBarFlags() {
        try {
            // API 12 to 18 get one visibility call on the decor view. KitKat and later hide the
            // navigation bar in immersive mode, with a stable layout so content does not jump when
            // the bars appear.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                View v = activity.getWindow().getDecorView();
                v.setSystemUiVisibility(View.GONE);
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //for new api versions.
                View decorView = activity.getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION     //隐藏Android底部虚拟按键
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(uiOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void initData() {

    }

    public void setupHook() {

    }


    /**
     * ==========装载
     */
    View answerView = null;
    View incomingView = null;
    //============================
    @ViewInject(R.id.lin_container)
    LinearLayout incomingContainer;
    @ViewInject(R.id.lin_container_answer)
    LinearLayout answerContainer;

    LinearLayout answerLayout;

    TextView nameText;
    TextView mianTiText;// 免提
    View mianTiView;// 免提
    View closeView;
    TextView phoneTypeText;


    ImageView avatarView;
    public Chronometer callTimer;
    LinearLayout incomingLayout;
    View mainView;

    Vibrator vibrator; // 震动
    Ringtone ringtone;
    TextView wxShowText;
    LinearLayout wxShowLayout;
    IncomingTaskBean task;
    private boolean answered = false;
    /**
     * 处理关闭活动的时间间隔控制
     */
    Handler noopHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * 微信皮肤等待动画的点数
     */
    private int dotCount = 0;
    /**
     * dotCount cycles 0, 1, 2 to show ".", "..", "...". At 3 it resets and shows "." again, so the
     * text repeats every three ticks. Each message posts the next one 500 ms later, and the loop
     * runs until removeCallbacksAndMessages is called.
     */
    Handler dotsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (dotCount == 0) {
                wxShowText.setText(".");
            } else if (dotCount == 1) {
                wxShowText.setText("..");
            } else if (dotCount == 2) {
                wxShowText.setText("...");
            } else {
                dotCount = 0;
                wxShowText.setText(".");
            }
            dotCount++;

            dotsHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dotsHandler.sendEmptyMessage(0);
                }
            }, 500);
            return false;
        }
    });


    /**
     * Converts the chronometer text to seconds by its length. "0:01:05" (7 characters) gives
     * 0*3600 + 1*60 + 5 = 65, and "01:05" (5 characters) gives 65. Any other length, such as
     * "10:00:00", or a parse failure returns 0.
     */
    public int parseDuration(Chronometer chronometer) {
        try {
            String dur = chronometer.getText().toString();


            if (dur.length() == 7) {//0:00:00
                String[] parts = dur.split(":");
                return Integer.parseInt(parts[0]) * 60 * 60 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
            } else if (dur.length() == 5) {
                String[] parts = dur.split(":");
                return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }


    /**
     * 添加通话记录
     *
     * @param phone    号码
     * @param duration 通话时长（秒）
     * @param type     通话类型
     */
    private void insertCallLog(String phone, String duration, String type) {
        try {
            // No entry is written for an empty number.
            if (TextUtils.isEmpty(phone)) {
                return;
            }
            long timeMillis = System.currentTimeMillis();
            String name = "";
            String sql = Phone.DATA1 + "=?";
            // The contact name is looked up by exact match on the phone number column. With no
            // match, CACHED_NAME stays empty.
            Cursor query = getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME}, sql, new String[]{phone}, null);
            int nameIndex = query.getColumnIndex(Phone.DISPLAY_NAME);
            if (query.getCount() > 0) {
                query.moveToFirst();
                name = query.getString(nameIndex);
            }
            query.close();
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.CACHED_NAME, name);
            values.put(CallLog.Calls.NUMBER, phone);
            values.put(CallLog.Calls.DATE, timeMillis);
            values.put(CallLog.Calls.DURATION, duration);
            values.put(CallLog.Calls.TYPE, type);
            // NEW 0 stores the entry as already seen.
            values.put(CallLog.Calls.NEW, 0);//这是已读未读
            // requestPermissions is asynchronous, so the insert below runs before the user
            // answers. Without WRITE_CALL_LOG the insert throws, and the catch only prints the
            // error.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALL_LOG}, 1000);
            }
            getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
