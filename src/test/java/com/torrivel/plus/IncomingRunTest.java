/*
 * Robolectric tests for the run of a fake call and the rules behind it. `task` stores a call the
 * way the page keeps it: a draft, a database row and an alarm. `fire` sends that alarm's
 * PendingIntent and returns the screen it starts, so the tests can drive Incoming_Activity's ring,
 * voice, speaker and call-log entry. Further tests cover the repeat schedule, the foreground
 * notification of AAABg_Service, its time-tick receiver and TaskReminderHelper's status rules. The
 * static Rows provider is shared with IncomingSetupTest: it serves the contact's name and collects
 * call-log inserts. tearDown drops the xUtils database so that no task outlives its test.
 */
package com.torrivel.plus;

import static org.junit.Assert.*;
import static com.torrivel.plus.IncomingSetupTest.field;
import static com.torrivel.plus.IncomingSetupTest.row;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.torrivel.plus.IncomingSetupTest.Rows;
import com.torrivel.plus.activity.AAABgReceiver;
import com.torrivel.plus.activity.AAABg_Service;
import com.torrivel.plus.activity.DeleteTaskReceiver;
import com.torrivel.plus.activity.Incoming_Activity;
import com.torrivel.plus.activity.MainActivity;
import com.torrivel.plus.activity.Qchat_Activity;
import com.torrivel.plus.activity.Sms_AppChange_Activity;
import com.torrivel.plus.activity.Wchat_Activity;
import com.torrivel.plus.areachoice.wheel.reminder.TaskReminderHelper;
import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.fragment.IncomingCallFragment;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.DbConfigProvider;
import com.torrivel.plus.util.SpHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** Starting and cancelling a fake call, the call firing and its screen, the control notification, and TaskReminderHelper's rules. */
@RunWith(RobolectricTestRunner.class)
public class IncomingRunTest {
    /**
     * Set fresh in setUp for every test; alarms is the shadowed AlarmManager that task schedules
     * into and fire reads from.
     */
    Application app;
    AlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // ShadowMediaPlayer rejects a data source it has no media info for, so every source is
        // reported as 60 seconds long; otherwise the voice playback in Incoming_Activity could not
        // start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the phone's ring volume is up
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // the contacts know the caller; the call log keeps what is written to it
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CALL_LOG);
        // Both authorities are served by Rows, but ROWS is static and keyed by authority, so the
        // contacts entry is put again here and the call log answers from whatever entry matches
        // its prefix.
        Robolectric.setupContentProvider(Rows.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Rows.class, CallLog.AUTHORITY);
        Rows.ROWS.put(ContactsContract.AUTHORITY, Collections.singletonList(row("display_name", "张三")));
        // Cleared before each test so that INSERTED.get(0) is this test's first call-log write and
        // get(1) its second.
        Rows.INSERTED.clear();
    }

    @After
    public void tearDown() throws Exception {
        IncomingSetupTest.dropTasks();
    }

    /** A call task as IncomingCallFragment.startSimulation keeps it past the activation check: draft, database row, alarm. */
    IncomingTaskBean task(Consumer<IncomingTaskBean> edit) throws Exception {
        // Starts from the saved draft, so the page's defaults apply unless edit overrides them.
        IncomingTaskBean bean = SpHelper.getTaskBean(app);
        // createTime is the key `stored` looks rows up by, to the second; two tasks made in the
        // same second share it.
        bean.setCreateTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        bean.setInTask(true);
        edit.accept(bean);
        // The draft, the database row and the alarm are written in that order, the same state the
        // start button leaves behind.
        SpHelper.saveTaskBean(app, bean);
        DbManager db = x.getDb(DbConfigProvider.getDaoConfig());
        db.save(bean);
        db.close();
        new TaskReminderHelper(app).scheduleIncomingAlarm(bean, false);
        return bean;
    }

    /**
     * Returns null when no row has that createTime; callers dereference the result, so a missing
     * row fails the test there.
     */
    IncomingTaskBean stored(String createTime) throws Exception {
        DbManager db = x.getDb(DbConfigProvider.getDaoConfig());
        IncomingTaskBean bean = db.selector(IncomingTaskBean.class).where("createTime", "=", createTime).findFirst();
        db.close();
        return bean;
    }

    /** The alarm goes off: its broadcast reaches Show_Incoming_Receiver. Returns the screen it starts, or null. */
    Intent fire() throws Exception {
        // getNextScheduledAlarm removes the alarm from the shadow's list, unlike
        // peekNextScheduledAlarm, so each fire uses up one alarm and throws when none is
        // scheduled.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Ui.idle(0);
        // Null when the broadcast started no activity; several tests assert exactly that.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newUserIsRefusedAndSentToActivation() throws Exception {
        // These permissions get MainActivity past its own checks, so that the start button reaches
        // the free-use check.
        shadowOf(app).grantPermissions(Manifest.permission.DISABLE_KEYGUARD, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle(500);
        main.homeFragment.getView().findViewById(R.id.btn_start_phone).performClick();
        Ui.idle(0);
        // The refused user is switched to page 6 of the view pager and shown the activation toast;
        // no alarm and no task row are created.
        assertEquals(6, main.viewPager.getCurrentItem());
        assertEquals(main.getString(R.string.syjs_jhhsy), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        DbManager db = x.getDb(DbConfigProvider.getDaoConfig());
        assertNull(db.findFirst(IncomingTaskBean.class));
        // no free uses for a new user, whatever the feature; nothing is counted
        TaskReminderHelper helper = new TaskReminderHelper(app);
        // Feature types 1 to 4 and usage type 5 are all refused; the PermissionBean preference
        // stays the empty string, so the refusal counted nothing.
        for (int type = 1; type <= 4; type++) assertFalse(helper.isEnabledFor(type));
        assertFalse(helper.isUsable(5));
        assertEquals("", SpHelper.getString2(app, "PermissionBean"));
    }

    @Test
    public void runningTaskIsCancelledFromThePage() throws Exception {
        IncomingTaskBean bean = task(b -> b.setDelayTime(600));
        // A delay of 600 seconds puts the trigger 600000 ms after now; 3 seconds of slack cover
        // the time spent in setup.
        assertTrue(Math.abs(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis() - 600000) < 3000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle(500);
        View home = main.homeFragment.getView();
        // With a running task, the same button reads 取消模拟; confirming the dialog deletes the task
        // and turns it back to 开始模拟.
        assertEquals("取消模拟", Ui.text(home, R.id.btn_start_phone));
        home.findViewById(R.id.btn_start_phone).performClick();
        Ui.click(Ui.dialog(), "确定");
        assertEquals("模拟已删除", ShadowToast.getTextOfLatestToast());
        assertEquals("开始模拟", Ui.text(home, R.id.btn_start_phone));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // The row stays in the database with inTask false; only the alarm is removed.
        assertFalse(stored(bean.getCreateTime()).isInTask());
    }

    @Test
    public void callFiresRingsIsAnsweredAndLogged() throws Exception {
        // The ring file is empty and the voice file holds only an AMR header and two bytes; the
        // media-info provider lets both play anyway.
        File ring = new File(app.getCacheDir(), "ring.mp3"), voice = new File(app.getCacheDir(), "voice.amr");
        new FileOutputStream(ring).close();
        try (FileOutputStream out = new FileOutputStream(voice)) { out.write("#!AMR\n..".getBytes()); }
        IncomingTaskBean bean = task(b -> {
            b.setDelayTime(0);
            b.setSkinType("华为");
            b.setUserName("张三");
            b.setUserPhone("13800138000");
            b.setShowGsd("北京移动");
            b.setRingName("(本地)ring.mp3");
            b.setRingPath(ring.getPath());
            b.setRecordPath(voice.getPath());
            b.setVibration(true);
            b.setAddThjl(true);
        });
        // A delay of 0 makes the alarm due at once, so the broadcast opens the call screen.
        Intent call = fire();
        assertEquals(Incoming_Activity.class.getName(), call.getComponent().getClassName());
        Incoming_Activity screen = Robolectric.buildActivity(Incoming_Activity.class, call).setup().get();
        View v = screen.getWindow().getDecorView();
        v.dispatchWindowVisibilityChanged(View.VISIBLE); // Robolectric does not tell the views that the window shows
        // The 华为 skin sets a plain ColorDrawable on the root layout, so the color can be read back
        // directly.
        assertEquals(0xFF1A237E, ((ColorDrawable) v.findViewById(R.id.activity_main).getBackground()).getColor());
        // The stored location 北京移动 is shown split into its two parts with two tabs between them,
        // next to the caller's name.
        assertEquals("张三 北京\t\t移动", Ui.text(v, R.id.tv_show_phone) + " " + Ui.text(v, R.id.tv_phone_type));
        // `field` reads the activity's private ringtone by reflection; vibration follows from
        // setVibration(true).
        assertTrue(((Ringtone) field(screen, "ringtone")).isPlaying());
        assertTrue(shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Answering stops the ringtone and plays the task's recordPath through the activity's own
        // MediaPlayer.
        v.findViewById(R.id.iv_ok).performClick();
        assertFalse(((Ringtone) field(screen, "ringtone")).isPlaying());
        MediaPlayer player = (MediaPlayer) field(screen, "mediaPlayer");
        assertEquals(DataSource.toDataSource(voice.getPath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Each press of tv_mianti flips the speakerphone, so two presses return it to off.
        v.findViewById(R.id.tv_mianti).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        v.findViewById(R.id.tv_mianti).performClick();
        assertFalse(audio.isSpeakerphoneOn());

        // Advancing 3500 ms makes the logged duration "3": the call log keeps whole seconds.
        Ui.idle(3500);
        v.findViewById(R.id.iv_answer_close).performClick();
        assertTrue(screen.isFinishing());
        // Hanging up finishes the screen and, with addThjl set, writes an incoming-type row with
        // number, name and duration.
        ContentValues entry = Rows.INSERTED.get(0);
        assertEquals("13800138000 张三 3 " + CallLog.Calls.INCOMING_TYPE, entry.getAsString(CallLog.Calls.NUMBER) + " "
                + entry.getAsString(CallLog.Calls.CACHED_NAME) + " " + entry.getAsString(CallLog.Calls.DURATION) + " " + entry.getAsString(CallLog.Calls.TYPE));

        // the single run is done: the task is over and the alarm's broadcast no longer opens the screen
        assertEquals(1, stored(bean.getCreateTime()).getExecuteCount());
        new TaskReminderHelper(app).scheduleIncomingAlarm(bean, false);
        assertNull(fire());

        // refusing: a missed call
        Incoming_Activity again = Robolectric.buildActivity(Incoming_Activity.class).setup().get();
        again.findViewById(R.id.iv_refuse).performClick();
        assertEquals(CallLog.Calls.MISSED_TYPE + "", Rows.INSERTED.get(1).getAsString(CallLog.Calls.TYPE));
    }

    @Test
    public void repeatingTaskSchedulesItsNextRun() throws Exception {
        // Repeat count 1 with a 30-second interval: two runs in all, the first due at once.
        IncomingTaskBean bean = task(b -> {
            b.setDelayTime(0);
            b.setRepeatOpen(true);
            b.setRepeatCount(1);
            b.setRepeatInterval(30);
        });
        // Showing the first run schedules the next alarm 30000 ms from now, within 3 seconds.
        Incoming_Activity screen = Robolectric.buildActivity(Incoming_Activity.class, fire()).setup().get();
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
        assertTrue(Math.abs(next.triggerAtTime - System.currentTimeMillis() - 30000) < 3000);
        // not due before the interval has passed
        assertNull(fire());
        screen.findViewById(R.id.iv_refuse).performClick();
        // This refusal wrote no call-log row.
        assertTrue(Rows.INSERTED.isEmpty());
        // the last repeat: the task stops
        Robolectric.buildActivity(Incoming_Activity.class, new Intent().putExtra("createTime", bean.getCreateTime())).setup();
        assertFalse(stored(bean.getCreateTime()).isInTask());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void notificationShowsRunsOpensScreensAndDeletes() throws Exception {
        // Repeat count 2 with nothing executed leaves 1 + 2 = 3 runs, shown as 3个任务.
        IncomingTaskBean bean = task(b -> {
            b.setDelayTime(600);
            b.setRepeatOpen(true);
            b.setRepeatCount(2);
        });
        // the 电话 page's "添加到通知栏" starts the service
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.homeFragment.getView().findViewById(R.id.tv_create_shortcut).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        // startId 1 is the first start; the later onStartCommand calls use 2 and 3 as Android
        // would.
        AAABg_Service service = Robolectric.buildService(AAABg_Service.class, start).create().startCommand(0, 1).get();
        // pressed again: the refresh adds no second delete receiver, so one tap deletes once
        Supplier<Long> deleteReceivers = () -> shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver instanceof DeleteTaskReceiver).count();
        long registered = deleteReceivers.get();
        service.onStartCommand(start, 0, 2);
        assertEquals(registered, (long) deleteReceivers.get());
        // The notification's RemoteViews are inflated into real views so that their text and click
        // intents can be checked.
        View v = shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
        assertEquals("3个任务", Ui.text(v, R.id.tv_taskshow));
        // The buttons and screens are matched by index: each button starts the screen at the same
        // position.
        int[] buttons = {R.id.iv_phone, R.id.iv_sms, R.id.iv_wx, R.id.iv_qq};
        Class<?>[] screens = {Incoming_Activity.class, Sms_AppChange_Activity.class, Wchat_Activity.class, Qchat_Activity.class};
        for (int i = 0; i < buttons.length; i++) {
            v.findViewById(buttons[i]).performClick();
            Ui.idle(0);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // The delete button starts the service with deleteCurrentTask; passing that intent to
        // onStartCommand stops the task, removes its alarm and redraws the notification as 暂无任务.
        v.findViewById(R.id.tv_deletetask).performClick();
        Ui.idle(0);
        Intent delete = shadowOf(app).getNextStartedService();
        assertTrue(delete.getBooleanExtra("deleteCurrentTask", false));
        service.onStartCommand(delete, 0, 3);
        assertFalse(stored(bean.getCreateTime()).isInTask());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        v = shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
        assertEquals("暂无任务", Ui.text(v, R.id.tv_taskshow));

        // the call notification's refuse button clears it (DeleteNotifiReceiver); another createTime
        // than the deleted task's, which may fall in the same second
        task(b -> {
            b.setDelayTime(0);
            b.setCreateTime("2024-01-01 00:00:00");
        });
        assertNotNull(fire());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clicking the refuse view of call notification 1133 runs its PendingIntent, which removes
        // that notification.
        shadowOf(manager).getNotification(1133).contentView.apply(app, null).findViewById(R.id.iv_refuse_notifi).performClick();
        Ui.idle(0);
        assertNull(shadowOf(manager).getNotification(1133));
    }

    @Test
    public void startedTaskStartsTheKeepAliveTick() throws Exception {
        IncomingTaskBean bean = task(b -> b.setDelayTime(600));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // past the free-use check, which a new user does not pass
        Method schedule = IncomingCallFragment.class.getDeclaredMethod("scheduleTask", IncomingTaskBean.class);
        schedule.setAccessible(true);
        schedule.invoke(main.homeFragment, bean);
        Intent start = shadowOf(app).getNextStartedService();
        // The service is started with the task's createTime as initTime; once running it registers
        // exactly one AAABgReceiver for ACTION_TIME_TICK.
        assertEquals(bean.getCreateTime(), start.getStringExtra("initTime"));
        Robolectric.buildService(AAABg_Service.class, start).create().startCommand(0, 1);
        long ticks = shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver instanceof AAABgReceiver
                && r.intentFilter.hasAction(Intent.ACTION_TIME_TICK)).count();
        assertEquals(1, ticks);

        // the task is stopped: its next broadcast removes the tick
        new TaskReminderHelper(app).stopIncomingTask(bean.getCreateTime());
        // The broadcast for the stopped task reaches the receiver, which unregisters the tick
        // instead of opening a screen.
        fire();
        assertFalse(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver instanceof AAABgReceiver
                && r.intentFilter.hasAction(Intent.ACTION_TIME_TICK)));
    }

    @Test
    public void weChatDotsStopWhenAnsweredOrClosed() throws Exception {
        task(b -> {
            b.setDelayTime(0);
            b.setSkinType("微信语音通话");
        });
        Intent call = fire();
        // Both endings run on fresh screens built from the same intent: answering, then destroying
        // the activity.
        for (boolean answer : new boolean[]{true, false}) {
            ActivityController<Incoming_Activity> screen = Robolectric.buildActivity(Incoming_Activity.class, call).setup();
            TextView dots = screen.get().findViewById(R.id.tv_wx_show);
            Ui.idle(600);
            // After 600 ms the WeChat skin has drawn its first dot.
            assertEquals(".", dots.getText().toString());
            if (answer) screen.get().findViewById(R.id.iv_ok).performClick();
            else screen.pause().stop().destroy();
            // The text is cleared so that any later tick of the animation would show; after 1100
            // ms more it must still be empty.
            dots.setText("");
            Ui.idle(1100);
            assertEquals("", dots.getText().toString());
        }
    }

    @Test
    public void taskStatusAndRemainingRuns() {
        // getTaskStatus and getRemainingRuns read only the bean, so a null context is enough here.
        TaskReminderHelper helper = new TaskReminderHelper(null);
        IncomingTaskBean b = new IncomingTaskBean();
        Function<IncomingTaskBean, String> rule = t -> helper.getTaskStatus(t) + " " + helper.getRemainingRuns(t);
        b.setCreateTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        // With inTask false the status is 0 and no runs remain, whatever the other fields hold.
        assertEquals("0 0", rule.apply(b)); // stopped
        b.setInTask(true);
        b.setDelayTime(60);
        // A 60-second delay not yet reached gives status 2 (waiting) with 1 run left; a delay of 0
        // gives status 1 (due).
        assertEquals("2 1", rule.apply(b));
        b.setDelayTime(0);
        assertEquals("1 1", rule.apply(b));
        b.setExecuteCount(1);
        // A task without repeat has one run, so an executeCount of 1 ends it.
        assertEquals("0 0", rule.apply(b)); // its one run done
        b.setRepeatOpen(true);
        b.setRepeatCount(3);
        b.setRepeatInterval(30);
        b.setLastExecuteTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        // Repeat count 3 allows 1 + 3 = 4 runs; after 1 run, 3 remain, and a last run just now is
        // still inside the 30-second interval, so the status is 2.
        assertEquals("2 3", rule.apply(b));
        b.setLastExecuteTime(DateUtils.formatTimestamp("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis() - 31000));
        // A last run 31 seconds ago is past the 30-second interval, so the task is due again
        // (status 1).
        assertEquals("1 3", rule.apply(b));
        b.setExecuteCount(4);
        // An executeCount of 4 equals the 4 allowed runs, so the task counts as done.
        assertEquals("0 0", rule.apply(b)); // all repeats done
    }
}
