/*
 * Places a message into the system SMS store when it receives a broadcast, then alerts with a
 * notification, the default notification sound and optional vibration. The task comes from JSON in
 * the "SmsTaskBean" extra when "sysMessage" is true. Otherwise it comes from the database row with
 * the given createTime, or from the last row returned when createTime is empty. insertSms sets the
 * timestamps and the inbox or sent type, and handleSms runs the alerts.
 */
package com.torrivel.plus.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Telephony;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrivel.plus.R;
import com.torrivel.plus.db.SmsTaskBean;
import com.torrivel.plus.fragment.SmsTaskFragment;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.DbConfigProvider;
import com.torrivel.plus.util.SpHelper;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public class Show_Sms_Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            // The task travels inside the intent as JSON, so no database lookup is needed on this
            // path.
            if (intent.getBooleanExtra("sysMessage", false)) {

                Gson gson = new Gson();
                SmsTaskBean task = gson.fromJson(intent.getStringExtra("SmsTaskBean"), SmsTaskBean.class);

                insertSms(context, task);
                handleSms(context, task);
            } else {
                try {

                    String createTime = intent.getStringExtra("createTime");
                    DbManager db = x.getDb(DbConfigProvider.getDaoConfig());

                    List<SmsTaskBean> list = null;
                    if (TextUtils.isEmpty(createTime)) {

                        list = db.selector(SmsTaskBean.class).findAll();
                        //如果大于1,,则把最新的设置为第一条
                        if (list != null && list.size() > 1) {
                            // Overwrites slot 0 with the last row so that list.get(0) below picks
                            // it. For example, [A, B, C] becomes [C, B, C].
                            list.set(0, list.get(list.size() - 1));
                        }
                    } else {
                        list = db.selector(SmsTaskBean.class).where("createTime", "=", createTime).findAll();
                    }

                    if (list != null && list.size() > 0) {


                        SmsTaskBean item = list.get(0);

                        insertSms(context, item);

                        handleSms(context, item);
                    } else {
                        Toast.makeText(context, "请先设置短信信息", Toast.LENGTH_LONG).show();
                    }

                    // The handle is closed after each lookup; it is skipped only when an exception
                    // jumps to the catch.
                    db.close();//每次查询完一次就把数据库关闭了
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void handleSms(Context context, SmsTaskBean item) {
        String phone = item.getUserPhone();
        String name = item.getUserName();
        // Falls back to the phone number, so the notification title is never the empty name.
        if (TextUtils.isEmpty(name)) {
            name = phone;
        }
        showSmsNotification(context, name, item.getSmsContent());
        playRingtone(context);
        if (item.isVibration()) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 500 ms, but only for tasks with vibration turned on.
            vibrator.vibrate(500);
        }
    }

    private void insertSms(Context context, SmsTaskBean task) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, task.getUserPhone());
        values.put(Telephony.Sms.PERSON, task.getUserPhone());

        // DATE_SENT is always 5 seconds before DATE. With the current-time label, DATE = now and
        // DATE_SENT = now - 5000. Otherwise the stored text is parsed with the "yyyy年MM月dd日 HH:mm"
        // pattern, DATE takes that instant, and DATE_SENT takes it minus 5000.
        long dateSent = System.currentTimeMillis() - 5000;
        if (task.getSmsTime().equals(SmsTaskFragment.currentTimeLabel)) {
            //如果还是当前时间
            values.put(Telephony.Sms.DATE, System.currentTimeMillis());//自定义时间戳
        } else {
            dateSent = DateUtils.parseDate("yyyy年MM月dd日 HH:mm", task.getSmsTime()).getTime();
            values.put(Telephony.Sms.DATE, dateSent);//自定义时间戳

            dateSent = dateSent - 5000;
        }

        values.put(Telephony.Sms.DATE_SENT, dateSent);
        values.put(Telephony.Sms.BODY, task.getSmsContent());

        // "接收" files the message in the inbox as read, seen and complete; any other type files it
        // as sent, unread and unseen, with no status.
        if (task.getSmsType().equals("接收")) {


            values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);   //1是收件箱    2是发件箱
            values.put(Telephony.Sms.READ, true);

            values.put(Telephony.Sms.SEEN, true);
            values.put(Telephony.Sms.Outbox.STATUS, Telephony.Sms.STATUS_COMPLETE);
        } else {


            values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_SENT);   //1是收件箱    2是发件箱
            values.put(Telephony.Sms.READ, false);

            values.put(Telephony.Sms.SEEN, false);
            values.put(Telephony.Sms.Outbox.STATUS, Telephony.Sms.STATUS_NONE);
        }

        // The inserted row's id is parsed and logged only when the provider returns a URI.
        Uri uri = contentResolver.insert(Telephony.Sms.CONTENT_URI, values);
        if (uri != null) {
            long id = ContentUris.parseId(uri);
            System.out.println("uriId " + id);

        }
    }

    private void showSmsNotification(Context context, String name, String content) {
        // 获取NotificationManager实例
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notifyBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel id must match the one passed to the builder below; an existing channel
            // keeps its settings.
            NotificationChannel channel = new NotificationChannel("channel_ldmnshow", "myldmnshow", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);


            channel.enableLights(true);
            notifyManager.createNotificationChannel(channel);
            notifyBuilder = new Notification.Builder(context, "channel_ldmnshow");
        } else {
            notifyBuilder = new Notification.Builder(context);
        }

        Notification mNotification = notifyBuilder
                .setContentTitle(name)//设置通知栏的标题文字
                .setContentText(content)//设置通知的内容
                .setTicker(name + ":" + content)//设置状态栏显示的提示文字
                .setSmallIcon(R.mipmap.notification_sms_small)//设置通知的小图标
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.notification_sms))//设置通知的大图标
                .setPriority(Notification.PRIORITY_HIGH)//sdk16以上才有效
                .build();
        // A tap opens the launch activity of the package name stored under "SysDefaultSmsPackage";
        // FLAG_ONE_SHOT lets the PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                context.getPackageManager().getLaunchIntentForPackage(SpHelper.getString2(context, "SysDefaultSmsPackage")),
                PendingIntent.FLAG_ONE_SHOT);
        mNotification.contentIntent = pendingIntent;
        // DEFAULT_ALL requests the default sound, vibration and lights, in addition to the
        // ringtone that handleSms plays separately.
        mNotification.defaults = Notification.DEFAULT_ALL;//使用默认的声音、振动和灯光
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        // A fixed id of 33 makes each new message notification replace the previous one.
        notifyManager.notify(33, mNotification);
    }

    public void playRingtone(Context context) {
        try {
            // Plays the default notification sound; any failure to get or play it is logged and
            // ignored.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(context, notification);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
