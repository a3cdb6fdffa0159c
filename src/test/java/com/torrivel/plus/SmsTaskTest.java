/*
 * Robolectric tests for the fake-SMS feature, covering the MainActivity page, its set-up screens,
 * the start checks, the alarm, delivery into the SMS provider and the one-tap shortcut. main()
 * builds MainActivity and selects pager item 1, and page() returns that fragment's view, where the
 * tests tap controls. opened() takes the Intent the page started and builds that screen with it,
 * and the same Intent is later handed back through receiveResult. Saved state comes from two
 * stores: draft() reads the bean kept by SpHelper, and keep() writes rows to the xUtils database.
 * The @Before method empties that database before each test. deliver() broadcasts to the app's
 * receiver, and inserts() reads back the rows that were written.
 */
package com.torrivel.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torrivel.plus.activity.BaseFragmentActivity;
import com.torrivel.plus.activity.Ldr_Setting_Activity;
import com.torrivel.plus.activity.MainActivity;
import com.torrivel.plus.activity.Phone_Time_Activity;
import com.torrivel.plus.activity.SMS_Send_Activity;
import com.torrivel.plus.activity.Sms_AppChange_Activity;
import com.torrivel.plus.areachoice.wheel.reminder.TaskReminderHelper;
import com.torrivel.plus.db.SmsTaskBean;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.DbConfigProvider;
import com.torrivel.plus.util.SpHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The fake SMS: its set-up on MainActivity's 短信 page, the start, the alarm, the delivery into the
 * SMS provider (Robolectric records the inserts of a provider nobody registered) and the one-tap
 * shortcut. The user is new: not activated, no free uses.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsTaskTest {
    /**
     * Action of the app's own receiver; deliver() sets it together with the app package, so the
     * broadcast is explicit and reaches only this app.
     */
    private static final String SMS_ACTION = "com.torrivel.plus.activity.Show_Sms_Receiver";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() drives the activity through create, start and resume before pager item 1 is chosen,
     * so smsFragment has a view when page() is called.
     */
    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.viewPager.setCurrentItem(1);
        Ui.idle(0);
        return main;
    }

    private static View page(MainActivity main) {
        return main.smsFragment.getView();
    }



    /**
     * Each call reads the bean from SpHelper again, so assertions see whatever the page saved
     * after the latest tap or result.
     */
    private SmsTaskBean draft() {
        return SpHelper.getSmsTaskBean(app);
    }

    /** Starts the screen the page asked for and hands it its Intent. */
    private static <T extends Activity> T opened(MainActivity main, Class<T> type, Intent[] started) {
        // getNextStartedActivity removes the Intent it returns, so successive calls walk through
        // the started screens in order. started[0] keeps the Intent so the caller can pass it to
        // receiveResult afterwards.
        started[0] = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // The started Intent is handed to the new screen, so extras such as bundleData reach it
        // just as they would on a device.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Presses the title bar's 保存. */
    private static void save(Activity screen) {
        Ui.click(((BaseFragmentActivity) screen).titleBar, "保存");
    }

    /** The stored tasks of the database that xUtils keeps open across the tests are dropped. */
    @Before
    public void noStoredTasks() throws Exception {
        // Delivery and the shortcut both pick rows from this table, so clearing it keeps rows from
        // one test out of the next.
        x.getDb(DbConfigProvider.getDaoConfig()).delete(SmsTaskBean.class);
    }

    /**
     * Phone and name are fixed, so tests can compare them with the inserted row and the
     * notification title. createTime is the value a delivery Intent names in its "createTime"
     * extra to pick one row. Delay, vibration and inTask are left at their defaults.
     */
    private static SmsTaskBean task(String createTime, String type, String time, String content) {
        SmsTaskBean bean = new SmsTaskBean();
        bean.setCreateTime(createTime);
        bean.setUserPhone("13800138000");
        bean.setUserName("小王");
        bean.setSmsType(type);
        bean.setSmsTime(time);
        bean.setSmsContent(content);
        return bean;
    }

    /** Stores the task as the app's own database code does. */
    private static SmsTaskBean keep(SmsTaskBean bean) throws Exception {
        DbManager db = x.getDb(DbConfigProvider.getDaoConfig());
        db.save(bean);
        db.close();
        return bean;
    }

    private List<ShadowContentResolver.InsertStatement> inserts() {
        // The list grows in call order within a test, so get(0) is the first insert and size()
        // counts every write.
        return shadowOf(app.getContentResolver()).getInsertStatements();
    }

    private void deliver(Intent intent) {
        // sendBroadcast only queues the broadcast on the main looper, so the receiver runs during
        // the idle that follows, and the assertions come after that.
        app.sendBroadcast(intent.setAction(SMS_ACTION).setPackage(app.getPackageName()));
        Ui.idle(0);
    }

    @Test
    public void setUpFillsTheSmsDraftAndThePage() {
        MainActivity main = main();
        View page = page(main);
        Intent[] started = new Intent[1];

        // The contact screen gets bundleData 2 from this page, and its saved phone number appears
        // in both the draft and the label only after receiveResult.
        Ui.tap(page, R.id.rel_sms_lxr_setting);
        Activity contact = opened(main, Ldr_Setting_Activity.class, started);
        assertEquals(2, started[0].getIntExtra("bundleData", 0));
        ((EditText) contact.findViewById(R.id.et_phone)).setText("13900001111");
        save(contact);
        assertTrue(contact.isFinishing());
        // receiveResult replays the finished screen's result to the page; the draft was already
        // written when 保存 was pressed on the contact screen.
        shadowOf(main).receiveResult(started[0], Activity.RESULT_OK, null);
        assertEquals("13900001111", draft().getUserPhone());
        assertEquals("13900001111", Ui.text(page, R.id.tv_sms_ldr));

        Ui.tap(page, R.id.rel_sms_lxsj);
        Activity delay = opened(main, Phone_Time_Activity.class, started);
        assertEquals(2, started[0].getIntExtra("bundleData", 0));
        // The row is found by its visible text, and choosing it stores 10 as the delay and shows
        // the same text on the page.
        TextView row = Ui.find(delay.getWindow().getDecorView(), "10秒后");
        // The click listener sits on the list item, so the match has to climb from the TextView up
        // to the row.
        clickRow(row);
        assertTrue(delay.isFinishing());
        shadowOf(main).receiveResult(started[0], Activity.RESULT_OK, null);
        assertEquals(10, draft().getDelayTime());
        assertEquals("10秒后", Ui.text(page, R.id.tv_sms_delaytime));

        Ui.tap(page, R.id.rel_sms_send);
        Activity content = opened(main, SMS_Send_Activity.class, started);
        ((EditText) content.findViewById(R.id.et_content)).setText("晚上七点见");
        save(content);
        assertTrue(content.isFinishing());
        shadowOf(main).receiveResult(started[0], Activity.RESULT_OK, null);
        assertEquals("晚上七点见", draft().getSmsContent());
        assertEquals("晚上七点见", Ui.text(page, R.id.tv_sms_content));

        Ui.tap(page, R.id.rel_sms_time_setting);
        View picker = Ui.dialog();
        // The year is set on the first picker in the dialog; after 确定 the stored time starts with
        // "2020年", and the label shows the stored string unchanged.
        firstNumberPicker(picker).setValue(2020);
        Ui.click(picker, "确定");
        assertTrue(draft().getSmsTime().startsWith("2020年"));
        assertEquals(draft().getSmsTime(), Ui.text(page, R.id.tv_sms_time));

        // Each radio tap writes the SMS type at once, and the switch tap sets vibration. Tapping
        // 接收 afterwards unchecks 发送, so only one type is ever checked.
        Ui.tap(page, R.id.rad_send);
        Ui.tap(page, R.id.sw_sms_vibrate);
        assertEquals("发送", draft().getSmsType());
        assertTrue(draft().isVibration());
        Ui.tap(page, R.id.rad_receive);
        assertEquals("接收", draft().getSmsType());
        assertFalse(((CompoundButton) page.findViewById(R.id.rad_send)).isChecked());
    }

    @Test
    public void sendScreenRefusesEmptyTextAndClearsAndTheTimeResets() {
        MainActivity main = main();
        View page = page(main);
        Ui.tap(page, R.id.rel_sms_send);
        Activity content = opened(main, SMS_Send_Activity.class, new Intent[1]);
        EditText edit = content.findViewById(R.id.et_content);
        edit.setText("旧的内容");
        // The clear control empties the field. Saving empty text then only shows a toast: the
        // screen stays open and the draft's content remains null.
        Ui.tap(content.getWindow().getDecorView(), R.id.tv_clear_sms);
        assertEquals("", edit.getText().toString());
        save(content);
        assertEquals("请输入短信内容", ShadowToast.getTextOfLatestToast());
        assertFalse(content.isFinishing());
        assertNull(draft().getSmsContent());

        // The time is written straight into SpHelper, and updateViews() makes the page read it
        // back. The delete control then resets both the draft and the label to "当前时间", the same
        // value task() uses for an immediate send.
        SmsTaskBean bean = draft();
        bean.setSmsTime("2020年01月02日 03:04");
        SpHelper.saveSmsTaskBean(app, bean);
        main.smsFragment.updateViews();
        assertEquals("2020年01月02日 03:04", Ui.text(page, R.id.tv_sms_time));
        Ui.tap(page, R.id.tv_delete_sms_time);
        assertEquals("当前时间", draft().getSmsTime());
        assertEquals("当前时间", Ui.text(page, R.id.tv_sms_time));
    }

    @Test
    public void startIsRefusedForANewUserAndOpensTheActivationPage() {
        MainActivity main = main();
        View page = page(main);
        // Start checks the contact first and the content second, and each failure shows its own
        // toast. This test fills the two in that order to reach the next check.
        Ui.tap(page, R.id.btn_start_sms);
        assertEquals("请设置来信人", ShadowToast.getTextOfLatestToast());
        SmsTaskBean bean = draft();
        bean.setUserPhone("13800138000");
        SpHelper.saveSmsTaskBean(app, bean);
        Ui.tap(page, R.id.btn_start_sms);
        assertEquals("请填写短信息", ShadowToast.getTextOfLatestToast());
        bean.setSmsContent("你好");
        SpHelper.saveSmsTaskBean(app, bean);

        // With both fields set, the user who is not activated sees the string syjs_jhhsy and the
        // pager jumps to item 6. No createTime is stamped, no alarm is set and PermissionBean
        // stays empty.
        Ui.tap(page, R.id.btn_start_sms);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.syjs_jhhsy)));
        assertEquals(6, main.viewPager.getCurrentItem());
        assertNull(draft().getCreateTime());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertEquals("", SpHelper.getString2(app, "PermissionBean"));
    }

    @Test
    public void defaultSmsSwitchAsksForThisAppAndKeepsThePreviousOne() {
        // Android offers only a package with these four as the default SMS app.
        PackageManager pm = app.getPackageManager();
        String pkg = app.getPackageName();
        // The manifest must declare an SMS_DELIVER receiver guarded by BROADCAST_SMS, a
        // WAP_PUSH_DELIVER receiver for MMS, a respond-via-message service guarded by
        // SEND_RESPOND_VIA_MESSAGE and a SENDTO activity, here SMS_Send_Activity.
        assertEquals(Manifest.permission.BROADCAST_SMS, pm.queryBroadcastReceivers(
                new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).setPackage(pkg), 0).get(0).activityInfo.permission);
        assertEquals(1, pm.queryBroadcastReceivers(new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                .setType("application/vnd.wap.mms-message").setPackage(pkg), 0).size());
        assertEquals(Manifest.permission.SEND_RESPOND_VIA_MESSAGE, pm.queryIntentServices(new Intent(
                TelephonyManager.ACTION_RESPOND_VIA_MESSAGE, Uri.parse("smsto:10086")).setPackage(pkg), 0).get(0).serviceInfo.permission);
        assertEquals(SMS_Send_Activity.class.getName(), pm.queryIntentActivities(new Intent(Intent.ACTION_SENDTO,
                Uri.parse("smsto:10086")).setPackage(pkg), 0).get(0).activityInfo.name);

        // The other default is set before MainActivity starts, so the page records it as
        // SysDefaultSmsPackage and offers "设为短信应用".
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        main.viewPager.setCurrentItem(1);
        Ui.idle(0);
        View page = page(main);
        assertEquals("com.android.messaging", SpHelper.getString2(app, "SysDefaultSmsPackage"));
        assertEquals("设为短信应用", Ui.text(page, R.id.tv_set_default_sms));
        Ui.tap(page, R.id.tv_set_default_sms);
        Intent ask = shadowOf(main).getNextStartedActivity();
        // The request asks the system to make this package the default SMS app.
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.getAction());
        assertEquals(app.getPackageName(), ask.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));

        // Refused (request 26 comes back with another default): nothing is saved.
        shadowOf(main).callOnActivityResult(26, Activity.RESULT_CANCELED, null);
        assertEquals("您取消了将本软件设为默认短信应用", ShadowToast.getTextOfLatestToast());

        // Granted: the label turns to restoring, which asks for the kept package.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // Pausing and resuming makes the page read the default package again; it now sees itself
        // and switches the label. The kept package is untouched, so the restore request names it.
        screen.pause().resume();
        assertEquals("恢复系统短信", Ui.text(page, R.id.tv_set_default_sms));
        assertEquals("com.android.messaging", SpHelper.getString2(app, "SysDefaultSmsPackage"));
        Ui.tap(page, R.id.tv_set_default_sms);
        ask = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.messaging", ask.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void smsAlarmDeliversItsTaskAndThePageCancelsIt() throws Exception {
        // "当前时间" with a delay of 10 makes the alarm fire 10 000 ms after scheduling. If before is
        // 1 000 000, the trigger must lie between 1 010 000 and the clock reading taken at the
        // check plus 10 000.
        SmsTaskBean bean = task("2024-05-06 07:08:09", "接收", "当前时间", "闹钟短信");
        bean.setDelayTime(10);
        keep(bean);
        long before = System.currentTimeMillis();
        new TaskReminderHelper(app).scheduleSmsAlarm(bean);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 10000 && alarm.triggerAtTime <= System.currentTimeMillis() + 10000);
        // Sending the PendingIntent runs the same delivery path the alarm would, and the stored
        // row's content becomes the inserted body.
        alarm.operation.send();
        Ui.idle(0);
        assertEquals("闹钟短信", inserts().get(0).getContentValues().getAsString(Telephony.Sms.BODY));

        // Saving the bean as the draft gives the page a task to delete; confirming 删除 leaves no
        // alarm scheduled.
        SpHelper.saveSmsTaskBean(app, bean);
        View page = page(main());
        Ui.tap(page, R.id.tv_delete_sms);
        Ui.click(Ui.dialog(), "删除");
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void countdownFollowsTheSmsDraftAndStartOrDeleteCancelsIt() throws Exception {
        // Run 0 stops the task with the start button and 确定, and run 1 with the delete control and
        // 删除. Both must end the countdown in the same way.
        int[] buttons = {R.id.btn_start_sms, R.id.tv_delete_sms};
        String[] confirms = {"确定", "删除"};
        for (int i = 0; i < buttons.length; i++) {
            // 100 s apart, so each run reads its own row
            SmsTaskBean bean = task(DateUtils.formatTimestamp("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis() - i * 100_000L),
                    "接收", "当前时间", "稍后");
            // A delay of 300 together with inTask makes the page show "取消模拟" and a visible
            // chronometer when it opens.
            bean.setDelayTime(300);
            bean.setInTask(true);
            keep(bean);
            SpHelper.saveSmsTaskBean(app, bean);
            View page = page(main());
            assertEquals("取消模拟", Ui.text(page, R.id.btn_start_sms));
            assertEquals(View.VISIBLE, page.findViewById(R.id.mchronometer_sms).getVisibility());

            Ui.tap(page, buttons[i]);
            Ui.click(Ui.dialog(), confirms[i]);
            assertEquals("开始模拟", Ui.text(page, R.id.btn_start_sms));
            assertEquals(View.GONE, page.findViewById(R.id.mchronometer_sms).getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(R.id.tv_notask_show_sms).getVisibility());
        }
    }

    /**
     * A launcher activity named pkg + ".Main" with a MAIN/LAUNCHER filter is registered so a
     * launch Intent for pkg can resolve. pkg is then stored as the kept default, which the
     * notification's content Intent targets. The checked exception from the shadow is rethrown
     * unchecked.
     */
    private void smsApp(String pkg) {
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        SpHelper.putString(app, "SysDefaultSmsPackage", pkg);
    }

    @Test
    public void storedTaskGoesToTheInboxAtItsTimeAndIsNotified() throws Exception {
        smsApp("com.android.messaging");
        // Only this row's createTime is delivered, so the second row adds no insert and the count
        // stays at 1.
        SmsTaskBean bean = task("2024-05-06 07:08:09", "接收", "2021年03月04日 05:06", "收到了吗");
        bean.setVibration(true);
        keep(bean);
        keep(task("2024-05-06 07:09:00", "发送", "当前时间", "另一条"));
        deliver(new Intent().putExtra("createTime", "2024-05-06 07:08:09"));

        assertEquals(1, inserts().size());
        assertEquals(Telephony.Sms.CONTENT_URI, inserts().get(0).getUri());
        ContentValues sms = inserts().get(0).getContentValues();
        // The task time is parsed with the same pattern used for smsTime. DATE equals it, and
        // DATE_SENT is 5000 ms earlier; for example 1 000 000 gives 995 000.
        long date = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).parse("2021年03月04日 05:06").getTime();
        // A 接收 task is written as an inbox message marked read.
        assertEquals(Telephony.Sms.MESSAGE_TYPE_INBOX, (int) sms.getAsInteger(Telephony.Sms.TYPE));
        assertEquals("13800138000", sms.getAsString(Telephony.Sms.ADDRESS));
        assertEquals("收到了吗", sms.getAsString(Telephony.Sms.BODY));
        assertEquals(date, (long) sms.getAsLong(Telephony.Sms.DATE));
        assertEquals(date - 5000, (long) sms.getAsLong(Telephony.Sms.DATE_SENT));
        assertTrue(sms.getAsBoolean(Telephony.Sms.READ));

        // Notification id 33 carries the stored name as its title and the content as its text.
        // Vibration is on for this bean, giving 500 ms.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(33);
        assertEquals("小王", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("收到了吗", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.android.messaging", shadowOf(n.contentIntent).getSavedIntent().getComponent().getPackageName());
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void givenBeanIsStoredAsSentAtTheCurrentTime() {
        smsApp("com.android.messaging");
        SmsTaskBean bean = new SmsTaskBean();
        bean.setUserPhone("10086");
        bean.setSmsType("发送");
        bean.setSmsContent("我发的");
        long before = System.currentTimeMillis();
        // With sysMessage set, the bean comes from the JSON extra, and the database is empty after
        // @Before. A 发送 bean is stored as a sent, unread message dated at the current time, and
        // without vibration on the bean the device stays still.
        deliver(new Intent().putExtra("sysMessage", true).putExtra("SmsTaskBean", new Gson().toJson(bean)));

        ContentValues sms = inserts().get(0).getContentValues();
        assertEquals(Telephony.Sms.MESSAGE_TYPE_SENT, (int) sms.getAsInteger(Telephony.Sms.TYPE));
        assertFalse(sms.getAsBoolean(Telephony.Sms.READ));
        assertTrue(sms.getAsLong(Telephony.Sms.DATE) >= before);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(33);
        assertEquals("10086", n.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void noStoredTaskAsksToSetOneUp() {
        // With no extras and no stored rows, nothing is inserted and the user is asked to set a
        // message up first.
        deliver(new Intent());
        assertTrue(ShadowToast.showedToast("请先设置短信信息"));
        assertTrue(inserts().isEmpty());
    }

    @Test
    public void shortcutOpensOneTapWhichDeliversTheLastTask() throws Exception {
        smsApp("com.android.messaging");
        keep(task("2024-05-06 07:08:09", "接收", "当前时间", "第一条"));
        keep(task("2024-05-06 07:09:00", "接收", "当前时间", "最后一条"));
        // READ_SMS is granted before the tap that creates the pinned shortcut.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        Ui.tap(page(main()), R.id.tv_create_sms_shortcut);
        List<android.content.pm.ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("一键添加", pinned.get(0).getShortLabel().toString());
        Intent shortcut = pinned.get(0).getIntent();
        // The shortcut labelled 一键添加 opens Sms_AppChange_Activity.
        assertEquals(Sms_AppChange_Activity.class.getName(), shortcut.getComponent().getClassName());

        // The one-tap screen finishes during setup. After idling, exactly one insert exists, and
        // it holds the row stored last, not the first.
        Activity oneTap = Robolectric.buildActivity(Sms_AppChange_Activity.class, shortcut).setup().get();
        assertTrue(oneTap.isFinishing());
        Ui.idle(0);
        assertEquals(1, inserts().size());
        assertEquals("最后一条", inserts().get(0).getContentValues().getAsString(Telephony.Sms.BODY));
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(33));
    }

    private static void clickRow(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        view.performClick();
        Ui.idle(0);
    }

    /**
     * Depth-first search in child order that returns the first NumberPicker found, or null if none
     * exists. In the time dialog that first picker takes the year.
     */
    private static NumberPicker firstNumberPicker(View view) {
        if (view instanceof NumberPicker) return (NumberPicker) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = firstNumberPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
