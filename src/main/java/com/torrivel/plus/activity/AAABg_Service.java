/*
 * Keeps a foreground notification that shows how many runs the stored task has left, with shortcut
 * buttons, and sends the task refresh broadcast on every start. onStartCommand checks the start
 * extras in order. "initTime" registers the minute-tick receiver, "deleteCurrentTask" cancels the
 * task alarm and marks the stored task inactive, and "refreshNoti" only rebuilds the notification.
 * Each of these branches rebuilds the notification through updateNotification before
 * startForeground reads the notification field. The static timeTickReceiver and the
 * deleteTaskReceiver field each keep their receiver registered only once.
 */
package com.torrivel.plus.activity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.torrivel.plus.R;
import com.torrivel.plus.areachoice.wheel.reminder.TaskReminderHelper;
import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.util.DbConfigProvider;
import com.torrivel.plus.util.SpHelper;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public class AAABg_Service extends Service {
    private String packageName;
    /**
     * Set only by updateNotification after a full build, so a rebuild that throws earlier leaves
     * the previous notification in place for startForeground.
     */
    private Notification notification;
    /**
     * The minute-tick receiver, registered once on the application context, so that
     * Show_Incoming_Receiver can unregister it when the task is over.
     */
    static AAABgReceiver timeTickReceiver;
    /**
     * Registered on the service context the first time updateNotification runs. It is reused on
     * later rebuilds.
     */
    private DeleteTaskReceiver deleteTaskReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        packageName = getPackageName();
        // A START_STICKY service restarted by the system gets a null intent, and then only the
        // broadcast at the end is sent.
        if (intent != null) {
            // The extras are checked in this order, so an intent that carries "initTime" never
            // reaches the delete or refresh branches.
            if (intent.getStringExtra("initTime") != null) {
                registerTimeTickReceiver(intent);
                updateNotification();
                startForeground(1, notification);
            } else if (intent.getBooleanExtra("deleteCurrentTask", false)) {//删除当前任务
                cancelAlarm();
                // The stored task's createTime is the key used to find its database row.
                deactivateTask(SpHelper.getTaskBean(this).getCreateTime());
                updateNotification();
                // The notification is rebuilt after the row is updated, so the remaining-run count
                // and the delete button reflect the deactivated task.
                startForeground(1, notification);
            } else if (intent.getBooleanExtra("refreshNoti", false)) {
                updateNotification();
                startForeground(1, notification);
            }
        }
        // Runs for every start, including null intents and intents whose extras match no branch.
        sendTaskBroadcast();
        // START_STICKY asks the system to recreate the service after it is killed, which is why a
        // null intent is handled above.
        return START_STICKY;
    }


    //取消来电任务闹钟
    public void cancelAlarm() {
        // The alarm is matched by action, package and request code 101, so these must equal the
        // ones used when the alarm was scheduled. Intent extras play no part in the match.
        Intent intent = new Intent("com.torrivel.plus.activity.Show_Incoming_Receiver");
        intent.setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm.cancel(pendingIntent);
    }

    /**
     * Looks the task up by createTime and clears the inTask flag on the first match only. When
     * there are no rows, nothing is written and the lookup returns quietly.
     */
    public void deactivateTask(String createTime) {
        try {
            DbManager db = x.getDb(DbConfigProvider.getDaoConfig());
            List<IncomingTaskBean> result = db.selector(IncomingTaskBean.class).where("createTime", "=", createTime).findAll();
            if (result != null && result.size() > 0) {
                IncomingTaskBean task = result.get(0);
                task.setInTask(false);
                db.saveOrUpdate(task);
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    /**
     * Sends the refresh broadcast to this app's package only. createTime tells the receiver which
     * task to refresh, and "bgservice" marks the broadcast as coming from this service. Nothing is
     * sent when no task is stored.
     */
    private void sendTaskBroadcast() {
        System.out.println("后台定时任务发广播");
        Intent intentTask = new Intent("com.torrivel.plus.activity.Show_Incoming_Receiver");
        intentTask.setPackage(getPackageName());
        IncomingTaskBean task = SpHelper.getTaskBean(this);
        if (task != null) {
            intentTask.putExtra("createTime", task.getCreateTime());//刷新任务显示识别字段
            intentTask.putExtra("bgservice", true);
            sendBroadcast(intentTask);
        }

    }


    /**
     * ACTION_TIME_TICK reaches only receivers registered at runtime, so a manifest entry would not
     * do. Registering on the application context lets the receiver outlive this service instance.
     * The static null check keeps it to one registration per process even when "initTime" arrives
     * repeatedly.
     */
    private void registerTimeTickReceiver(Intent intent) {
        try {
            if (intent != null && intent.getStringExtra("initTime") != null) {
                try {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_TIME_TICK);
                    if (timeTickReceiver == null) {
                        timeTickReceiver = new AAABgReceiver();
                        getApplicationContext().registerReceiver(timeTickReceiver, intentFilter);//注册后台定时任务唤醒广播
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the notification from the notification_control layout. On Android O and later it
     * first creates a low-importance channel and switches to a builder bound to that channel. If
     * creating the channel throws, the builder without a channel is kept.
     */
    private void updateNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder mBuilder = new Notification.Builder(this);;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                try {
                    //通知渠道的id
                    String id = "channel_ldmnshow_task";
                    // 用户可以看到的通知渠道的名字.
                    CharSequence name = "myldmnshowtask";
                    // 构建通知渠道
                    NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
                    notificationChannel.enableLights(false);//如果使用中的设备支持通知灯，则说明此通知通道是否应显示灯
                    notificationChannel.enableVibration(false);//是否应该为此通知通道启用震动
                    notificationChannel.enableLights(false);   //是否应该为此通知通道启用呼吸灯或其他通知灯
                    notificationManager.createNotificationChannel(notificationChannel);
                    mBuilder = new Notification.Builder(this, id);

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_control);
             /*---------------------------------刷新任务数开始---------------------------------*/
            IncomingTaskBean task = SpHelper.getTaskBean(this);
            // Stays 0 when no task is stored, no row matches, or the lookup throws. Any of these
            // cases shows the no-task text and hides the delete button.
            int remainingRuns = 0;
            if (task != null) {
                try {
                    DbManager db = x.getDb(DbConfigProvider.getDaoConfig());
                    List<IncomingTaskBean> taskList = db.selector(IncomingTaskBean.class).where("createTime", "=", task.getCreateTime()).findAll();
                    if (taskList != null && taskList.size() > 0) {
                        IncomingTaskBean bean = taskList.get(0);
                        // For example, a result of 3 sets the text to "3个任务" and makes the delete
                        // button visible.
                        remainingRuns = new TaskReminderHelper(null).getRemainingRuns(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (remainingRuns == 0) {
                mRemoteViews.setTextViewText(R.id.tv_taskshow, "暂无任务");
                mRemoteViews.setViewVisibility(R.id.tv_deletetask, View.GONE);
            } else {
                mRemoteViews.setTextViewText(R.id.tv_taskshow, remainingRuns + "个任务");//刷新任务个数
                mRemoteViews.setViewVisibility(R.id.tv_deletetask, View.VISIBLE);
            }
             /*---------------------------------刷新任务数结束---------------------------------*/
            //电话按钮
            try {
                Intent notificationIntent = new Intent(this, Incoming_Activity.class);
                // NEW_TASK is needed to start an activity from a service context.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Each shortcut button uses its own request code, 1 to 4. FLAG_UPDATE_CURRENT
                // refreshes the extras of an existing PendingIntent with the same identity.
                PendingIntent pendingIntentPhone = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mRemoteViews.setOnClickPendingIntent(R.id.iv_phone, pendingIntentPhone);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //短信按钮
            try {
                Intent smsIntent = new Intent(this, Sms_AppChange_Activity.class);
                smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntentSms = PendingIntent.getActivity(this, 2, smsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mRemoteViews.setOnClickPendingIntent(R.id.iv_sms, pendingIntentSms);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //微信按钮
            try {
                Intent wechatIntent = new Intent(this, Wchat_Activity.class);
                wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntentWechat = PendingIntent.getActivity(this, 3, wechatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mRemoteViews.setOnClickPendingIntent(R.id.iv_wx, pendingIntentWechat);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //QQ按钮
            try {
                Intent qqIntent = new Intent(this, Qchat_Activity.class);
                qqIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntentQQ = PendingIntent.getActivity(this, 4, qqIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mRemoteViews.setOnClickPendingIntent(R.id.iv_qq, pendingIntentQQ);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //删除任务按钮
            try {
                // The delete broadcast carries only an action, so it reaches just this
                // runtime-registered receiver while the service process is alive. It is registered
                // once, so one tap deletes once.
                if (deleteTaskReceiver == null) {
                    deleteTaskReceiver = new DeleteTaskReceiver();
                    IntentFilter ift = new IntentFilter();
                    ift.addAction("com.torrivel.plus.activity.DeleteTaskReceiver");
                    registerReceiver(deleteTaskReceiver, ift);
                }

                Intent notificationIntentDelete = new Intent("com.torrivel.plus.activity.DeleteTaskReceiver");
                // Request code 5 keeps this broadcast PendingIntent apart from the activity ones
                // above.
                PendingIntent pendingIntentDelete = PendingIntent.getBroadcast(this, 5, notificationIntentDelete, PendingIntent.FLAG_UPDATE_CURRENT);
                mRemoteViews.setOnClickPendingIntent(R.id.tv_deletetask, pendingIntentDelete);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // Tapping the body of the notification outside the buttons opens MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            mBuilder.setContent(mRemoteViews)
                    .setSmallIcon(R.drawable.logo100)
                    .setContentIntent(pendingIntent);
            // The flags are added after build because they are set on the Notification object, not
            // on the builder.
            notification = mBuilder.build();
            notification.flags |= Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
            notification.flags |= Notification.FLAG_NO_CLEAR; // 表明在点击了通知栏中的"清除通知"后，此通知不清除，经常与FLAG_ONGOING_EVENT一起使用

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
