/*
 * Handles a scheduled incoming-call broadcast. It looks up the IncomingTaskBean whose createTime
 * matches the intent extra and asks TaskReminderHelper for its status. Status 0 unregisters the
 * time-tick receiver held statically by AAABg_Service, status 2 does nothing, and any other status
 * launches Incoming_Activity. On Android 10 and later it also posts a high-priority call
 * notification built from a RemoteViews layout with answer and refuse buttons. A fresh database
 * handle is opened for each broadcast and closed once the lookup is handled.
 */
package com.torrivel.plus.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.torrivel.plus.R;
import com.torrivel.plus.areachoice.wheel.reminder.TaskReminderHelper;
import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.util.DbConfigProvider;
import com.torrivel.plus.util.SpHelper;

import java.io.File;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public class Show_Incoming_Receiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("执行后台", "执行后台广播，定时任务=" + intent.getBooleanExtra("bgservice", false) + "");


        try {
            String createTime = intent.getStringExtra("createTime");
            // Gets a database handle for this one broadcast; it is closed before this method
            // returns normally.
            DbManager db = x.getDb(DbConfigProvider.getDaoConfig());

            // createTime serves as the key; when several rows match, only the first one is used.
            List<IncomingTaskBean> list = db.selector(IncomingTaskBean.class).where("createTime", "=", createTime).findAll();

            if (list != null && list.size() > 0) {


                {
                    IncomingTaskBean task = list.get(0);

                    // Only getTaskStatus is called, so the helper is built with a null argument.
                    TaskReminderHelper helper = new TaskReminderHelper(null);
                    int status = helper.getTaskStatus(task);
                    // Status 0 unregisters the shared tick receiver and nulls the static field, so
                    // a later broadcast does not unregister it twice. Status 2 returns quietly.
                    // Every other value falls through to show the call.
                    if (status == 0) {

                        try {
                            {
                                System.out.println("删除后台任务，定时任务=" + intent.getBooleanExtra("bgservice", false) + "");
                                // The tick receiver AAABg_Service registered on the application context.
                                if (AAABg_Service.timeTickReceiver != null) {
                                    context.getApplicationContext().unregisterReceiver(AAABg_Service.timeTickReceiver);
                                    AAABg_Service.timeTickReceiver = null;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        db.close();
                        return;
                    } else if (status == 2) {
                        db.close();
                        return;
                    }
                }

                try {
                    // Android 10 restricts starting activities from the background, so on those
                    // versions a notification is posted as well as the direct start below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        showIncomingNotification(context);
                    }

                    Intent callIntent = new Intent(context, Incoming_Activity.class);
                    callIntent.putExtra("createTime", createTime);
                    // NEW_TASK is required to start an activity from a receiver's non-activity
                    // context.
                    callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(callIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {

                // No stored task matches this createTime, so the user is asked to set up call
                // details first.
                Toast.makeText(context, "请先设置来电信息", Toast.LENGTH_LONG).show();
            }

            db.close();//每次查询完一次就把数据库关闭了
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示来电通知
     */
    private void showIncomingNotification(Context context) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel id must match the builder's id below. Recreating an existing channel
                // on each call is allowed, and the existing channel keeps its settings.
                NotificationChannel channel = new NotificationChannel("channel_ldmnshow_incom", "myldmnshowincom", NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);


                channel.enableLights(true);

                manager.createNotificationChannel(channel);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_ldmnshow_incom");
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                builder.setCategory(NotificationCompat.CATEGORY_CALL);

                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), (R.layout.notification_incomming));

                // The caller details come from the task bean kept by SpHelper, not from the
                // database row looked up in onReceive.
                IncomingTaskBean item = SpHelper.getTaskBean(context);

                try {
                    String userName = item.getUserName();
                    // A blank name falls back to the fixed label, and a blank phone falls back to
                    // an empty line.
                    if (TextUtils.isEmpty(userName)) {
                        //判断该位置是否有内容
                        userName = "陌生人";
                    }

                    String userPhone = item.getUserPhone();
                    if (TextUtils.isEmpty(userPhone)) {
                        //判断该位置是否有内容
                        userPhone = "";
                    }
                    remoteViews.setTextViewText(R.id.tv_incomming_show, userName + "来电");
                    remoteViews.setTextViewText(R.id.tv_incomming_show2, userPhone);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {

                    // The avatar is drawn only when the stored path is non-empty and the file
                    // exists; otherwise the layout's default image remains.
                    if (!TextUtils.isEmpty(item.getUserAvatar())) {

                        File file = new File(item.getUserAvatar());
                        if (file.exists()) {

                            {
                                remoteViews.setImageViewBitmap(R.id.iv_header, BitmapFactory.decodeFile(item.getUserAvatar()));
                            }
                        }
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {


                    // The answer button opens Incoming_Activity in a cleared new task. Request
                    // code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
                    // extras.
                    Intent btnIntent = new Intent(context, Incoming_Activity.class);
                    btnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent confirmIntent = PendingIntent.getActivity(context,1,btnIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT );
                    //设置监听
                    remoteViews.setOnClickPendingIntent(R.id.iv_ok, confirmIntent);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                {


                    try {
                        // The refuse button sends a broadcast. From Android 8, implicit broadcasts
                        // do not reach manifest receivers, so the component is set explicitly.
                        Intent btnIntent = new Intent("com.torrivel.plus.activity.DeleteNotifiReceiver");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            ComponentName componentName = new ComponentName(context.getPackageName(),
                                    "com.torrivel.plus.activity.DeleteNotifiReceiver");
                            btnIntent.setComponent(componentName);
                        }
                        // Request code 6 with FLAG_CANCEL_CURRENT replaces any earlier refuse
                        // PendingIntent each time the notification is built.
                        PendingIntent cancelIntent = PendingIntent.getBroadcast(context, 6,
                                btnIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                        //设置监听
                        remoteViews.setOnClickPendingIntent(R.id.iv_refuse_notifi, cancelIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }


                // The custom layout replaces the standard content; a small icon is still required
                // for the notification to be posted.
                builder.setContent(remoteViews).setSmallIcon(R.drawable.hw_green);
                Notification notification = builder.build();

                // Assigning the flags replaces any flags the builder set, leaving only
                // auto-cancel, so a tap dismisses the notification.
                notification.flags = Notification.FLAG_AUTO_CANCEL;

                // A fixed id of 1133 means each new call notification replaces the previous one.
                manager.notify(1133, notification);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
