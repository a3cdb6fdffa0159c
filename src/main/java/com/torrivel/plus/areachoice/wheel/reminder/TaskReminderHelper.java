package com.torrivel.plus.areachoice.wheel.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.torrivel.plus.BaseApplication;
import com.torrivel.plus.bean.AdsInfo;
import com.torrivel.plus.bean.PermissionBean;
import com.torrivel.plus.bean.UserInfo;
import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.db.SmsTaskBean;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.DbConfigProvider;
import com.torrivel.plus.util.SpHelper;

import java.util.List;
import java.util.UUID;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * Channel checks, the free-use gate of the features, and the alarms of the call and SMS tasks.
 * getTaskStatus and getRemainingRuns need no Context, so it may be null for them.
 */
public class TaskReminderHelper {

    private static final String INCOMING_ACTION = "com.torrivel.plus.activity.Show_Incoming_Receiver";
    private static final String SMS_ACTION = "com.torrivel.plus.activity.Show_Sms_Receiver";
    /**
     * Preference key of the PermissionBean JSON holding the free uses made so far.
     */
    private static final String PERMISSION_KEY = "PermissionBean";

    private Context context;

    public TaskReminderHelper(Context context) {
        this.context = context;
    }

    /**
     * True when this build's channel is AdsInfo.testchannel.
     */
    public boolean isTestChannel() {
        AdsInfo adsInfo = SpHelper.getAdsInfo(context);
        return adsInfo != null && BaseApplication.channel.equals(adsInfo.testchannel);
    }

    /**
     * True when this build's channel is AdsInfo.taskchannel.
     */
    public boolean isTaskChannel() {
        AdsInfo adsInfo = SpHelper.getAdsInfo(context);
        return adsInfo != null && BaseApplication.channel.equals(adsInfo.taskchannel);
    }

    /**
     * The id this device is activated under. Derived from ANDROID_ID (a random one when the
     * system has none) and kept in the preferences, so it stays the same on every call.
     */
    public String getDeviceUuid() {
        String uuid = SpHelper.getString2(context, "DeviceUuid");
        if (TextUtils.isEmpty(uuid)) {
            String androidId = null;
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(androidId)) {
                uuid = UUID.randomUUID().toString();
            } else {
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
            }
            SpHelper.putString(context, "DeviceUuid", uuid);
        }
        return uuid;
    }

    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens this app's notification settings (the app details page before Android O).
     */
    public void openNotificationSettings() {
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the feature may run now: 1 call, 2 SMS, 3 WeChat, 4 QQ. An activated user always
     * may; anyone else only while free uses are left, and each allowed use is counted.
     */
    public boolean isEnabledFor(int type) {
        return checkAndCount(type);
    }

    /**
     * The same gate for the call record feature (5).
     */
    public boolean isUsable(int type) {
        return checkAndCount(type);
    }

    private boolean checkAndCount(int type) {
        if (isActivated()) {
            return true;
        }
        AdsInfo adsInfo = SpHelper.getAdsInfo(context);
        int freeCount = adsInfo == null ? 0 : adsInfo.freeCount;
        PermissionBean counts = getPermissionBean();
        int used;
        switch (type) {
            case 1:
                used = counts.phoneCount;
                break;
            case 2:
                used = counts.smsCount;
                break;
            case 3:
                used = counts.wchatCount;
                break;
            case 4:
                used = counts.qchatCount;
                break;
            case 5:
                used = counts.thjlCount;
                break;
            default:
                return false;
        }
        if (used >= freeCount) {
            return false;
        }
        switch (type) {
            case 1:
                counts.phoneCount++;
                break;
            case 2:
                counts.smsCount++;
                break;
            case 3:
                counts.wchatCount++;
                break;
            case 4:
                counts.qchatCount++;
                break;
            case 5:
                counts.thjlCount++;
                break;
        }
        SpHelper.putString(context, PERMISSION_KEY, new Gson().toJson(counts));
        return true;
    }

    /**
     * Activated means the stored user was granted (hasper) with an order number.
     */
    private boolean isActivated() {
        UserInfo userInfo = SpHelper.getUserInfo(context);
        return userInfo != null && userInfo.hasper && !TextUtils.isEmpty(userInfo.orderNum);
    }

    private PermissionBean getPermissionBean() {
        PermissionBean bean = null;
        String json = SpHelper.getString2(context, PERMISSION_KEY);
        if (!TextUtils.isEmpty(json)) {
            bean = new Gson().fromJson(json, PermissionBean.class);
        }
        if (bean == null) {
            bean = new PermissionBean();
        }
        return bean;
    }

    /**
     * 0: the task is over (stopped, its single run done, or all repeats done); 2: the next run is
     * not due yet; 1: a run is due now. The times are counted as IncomingCallFragment counts its
     * countdown: the first run delayTime seconds after createTime, each repeat repeatInterval
     * seconds after lastExecuteTime.
     */
    public int getTaskStatus(IncomingTaskBean bean) {
        if (!bean.isInTask()) {
            return 0;
        }
        String now = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
        if (bean.isRepeatOpen()) {
            if (bean.getExecuteCount() > bean.getRepeatCount()) {
                return 0;
            }
            if (bean.getExecuteCount() == 0) {
                int elapsed = DateUtils.secondsBetween("yyyy-MM-dd HH:mm:ss", now, bean.getCreateTime());
                return bean.getDelayTime() - elapsed > 0 ? 2 : 1;
            }
            int elapsed = DateUtils.secondsBetween("yyyy-MM-dd HH:mm:ss", now, bean.getLastExecuteTime());
            return bean.getRepeatInterval() - elapsed > 0 ? 2 : 1;
        }
        if (bean.getExecuteCount() > 0) {
            return 0;
        }
        int elapsed = DateUtils.secondsBetween("yyyy-MM-dd HH:mm:ss", now, bean.getCreateTime());
        return bean.getDelayTime() - elapsed > 0 ? 2 : 1;
    }

    /**
     * Runs still to come: for a repeating task repeatCount - executeCount + 1 (as the header
     * shows it), for a single task 1 until it has run; 0 once the task is stopped or done.
     */
    public int getRemainingRuns(IncomingTaskBean bean) {
        if (!bean.isInTask()) {
            return 0;
        }
        if (bean.isRepeatOpen()) {
            if (bean.getExecuteCount() > bean.getRepeatCount()) {
                return 0;
            }
            return bean.getRepeatCount() - bean.getExecuteCount() + 1;
        }
        return bean.getExecuteCount() == 0 ? 1 : 0;
    }

    /**
     * Sets the alarm that sends Show_Incoming_Receiver the task's createTime: delayTime seconds
     * from now for the first run, repeatInterval seconds from now for a repeat. Request code 101
     * and the action/package match cancelIncomingAlarm and AAABg_Service.cancelAlarm.
     */
    public void scheduleIncomingAlarm(IncomingTaskBean bean, boolean repeat) {
        Intent intent = new Intent(INCOMING_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("createTime", bean.getCreateTime());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        int seconds = repeat ? bean.getRepeatInterval() : bean.getDelayTime();
        setAlarm(System.currentTimeMillis() + seconds * 1000L, pendingIntent);
    }

    public void cancelIncomingAlarm() {
        Intent intent = new Intent(INCOMING_ACTION);
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pendingIntent);
    }

    /**
     * Marks the task with this createTime as no longer running; the row stays for the history.
     */
    public void stopIncomingTask(String createTime) {
        try {
            DbManager db = x.getDb(DbConfigProvider.getDaoConfig());
            List<IncomingTaskBean> result = db.selector(IncomingTaskBean.class).where("createTime", "=", createTime).findAll();
            if (result != null && result.size() > 0) {
                IncomingTaskBean task = result.get(0);
                task.setInTask(false);
                db.saveOrUpdate(task);
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the alarm that sends Show_Sms_Receiver the task's createTime delayTime seconds from
     * now. Request code 102 and the action/package match SmsTaskFragment's cancel.
     */
    public void scheduleSmsAlarm(SmsTaskBean bean) {
        Intent intent = new Intent(SMS_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("createTime", bean.getCreateTime());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 102, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setAlarm(System.currentTimeMillis() + bean.getDelayTime() * 1000L, pendingIntent);
    }

    private void setAlarm(long triggerAt, PendingIntent pendingIntent) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            } else {
                alarm.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            }
        } catch (SecurityException e) {
            // Exact alarms need the user's consent from Android 12 on; without it the alarm is
            // set inexact.
            e.printStackTrace();
            alarm.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }
}
