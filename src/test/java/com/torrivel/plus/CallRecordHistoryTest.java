/*
 * Robolectric tests cover the call-record set-up on the 通话 page and the history lists of the 电话,
 * 短信 and 通话 pages. Each test saves beans to the xUtils database or to SpHelper, then builds
 * MainActivity with start(page) and reads views through that page's fragment. Detail pages are
 * built from the intent that a row's 详情 starts. Their reuse button writes the task back as the
 * SpHelper draft, and the page shows it. The field main is shared state, so start must run before
 * any helper that uses it. Pages 0, 1 and 2 are the three history pages, and 6 is the activation
 * page.
 */
package com.torrivel.plus;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torrivel.plus.activity.Ld_History_Detail_Activity;
import com.torrivel.plus.activity.Ld_History_Sms_Detail_Activity;
import com.torrivel.plus.activity.Ld_History_Thjl_Detail_Activity;
import com.torrivel.plus.activity.Ldr_Setting_Activity;
import com.torrivel.plus.activity.MainActivity;
import com.torrivel.plus.adapter.FragmentPageAdapter;
import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.db.SmsTaskBean;
import com.torrivel.plus.db.ThjlTaskBean;
import com.torrivel.plus.util.DbConfigProvider;
import com.torrivel.plus.util.SpHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 通话 page's call record set-up and add, the history lists of the 电话, 短信 and 通话 pages, and
 * their detail pages' re-use, run in MainActivity as a new user meets them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class CallRecordHistoryTest {
    /**
     * start sets this field, and root, list, row and detail all read from it.
     */
    private MainActivity main;

    /** xUtils keeps the first test's app and DbManager for the whole run: each test starts empty. */
    @After
    public void dropDb() throws Exception {
        db().dropDb();
    }

    /**
     * The activity is built on page 0 first, then moved to the requested page without animation.
     */
    private void start(int page) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle(300);
        main.viewPager.setCurrentItem(page, false);
        Ui.idle(300);
    }

    private View root(int page) {
        // The page's view is taken from the fragment that the pager adapter returns for that
        // index, so it is null until that page has been created.
        Fragment fragment = ((FragmentPageAdapter) main.viewPager.getAdapter()).getItem(page);
        return fragment.getView();
    }

    private <T extends View> T view(int page, int id) {
        return root(page).findViewById(id);
    }

    private RecyclerView list(int page) {
        return find((ViewGroup) root(page));
    }

    /**
     * The search is depth-first in child order and returns the first RecyclerView found, or null
     * if the tree has none.
     */
    private static RecyclerView find(ViewGroup group) {
        if (group instanceof RecyclerView) return (RecyclerView) group;
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i) instanceof ViewGroup) {
                RecyclerView found = find((ViewGroup) group.getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** The first history row (the set-up header is adapter position 0). */
    private View row(int page) {
        return list(page).findViewHolderForAdapterPosition(1).itemView;
    }


    private static DbManager db() {
        return x.getDb(DbConfigProvider.getDaoConfig());
    }

    /** Clicks the first row's 详情 and returns the Intent it starts. */
    private Intent detail(int page) {
        // The row must already be bound, since row() asks for the view holder at adapter position
        // 1. The result is the next intent started by main.
        Ui.tap(row(page).findViewById(R.id.tv_detail));
        return shadowOf(main).getNextStartedActivity();
    }

    private static int count(Class<?> table) throws Exception {
        List<?> rows = db().findAll(table);
        // findAll may give null for an empty table, and that counts as zero rows.
        return rows == null ? 0 : rows.size();
    }

    private int listed(int page) {
        // The adapter's data does not include the header: after the only row is deleted, the tests
        // expect 0 here.
        return ((BaseQuickAdapter<?, ?>) list(page).getAdapter()).getData().size();
    }

    /**
     * Each field set here is checked as shown text on the list row or the detail page.
     */
    private static IncomingTaskBean call() {
        IncomingTaskBean bean = new IncomingTaskBean();
        bean.setUserName("张三");
        bean.setUserPhone("10010");
        bean.setCreateTime("2024-05-01 10:00:00");
        bean.setSkinType("华为");
        bean.setDelayTimeName("30秒后");
        return bean;
    }

    private static SmsTaskBean sms() {
        SmsTaskBean bean = new SmsTaskBean();
        bean.setUserPhone("10086");
        bean.setSmsContent("你好");
        bean.setCreateTime("2024-05-02 11:00:00");
        bean.setSmsTime("2024年05月02日 11:00");
        return bean;
    }

    /**
     * The type code decides the text on the row and detail page: "2" shows 去电 and "3" shows 未接.
     * The duration is in seconds, so 125 shows as "2 分5 秒" (2×60+5) and 75 as "1 分15 秒".
     */
    private static ThjlTaskBean record(String type, int seconds) {
        ThjlTaskBean bean = new ThjlTaskBean();
        bean.setUserPhone("10000");
        bean.setCreateTime("2024-05-03 12:00:00");
        bean.setThjlTime("2024年05月03日 12:00");
        bean.setThjlType(type);
        bean.setMyduration(seconds);
        return bean;
    }

    private void grant() {
        // Both permissions are granted before each tap on btn_add_thjl, so the add flow gets past
        // its permission step.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CONTACTS);
    }

    // Job 1: contact, time (picker and reset), minutes and seconds, type and read flag.
    @Test
    public void callRecordSetUp() {
        start(2);
        Ui.tap(view(2, R.id.rel_thjl_lxr_setting));
        Intent pick = shadowOf(main).getNextStartedActivity();
        // The contact picker opened from the 通话 page carries 3 as its bundleData extra.
        assertEquals(3, pick.getIntExtra("bundleData", 0));
        Ldr_Setting_Activity ldr = Robolectric.buildActivity(Ldr_Setting_Activity.class, pick).setup().get();
        ((EditText) ldr.findViewById(R.id.et_phone)).setText("13800138000");
        Ui.tap(ldr.titleBar.getAction());
        assertTrue(ldr.isFinishing());
        // Handing the result to main makes the page read the new number back from the saved draft,
        // so the label and SpHelper agree.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals("13800138000", Ui.text(root(2), R.id.tv_thjl_ldr));
        assertEquals("13800138000", SpHelper.getThjlTaskBean(main).getUserPhone());

        Ui.tap(view(2, R.id.rel_thjl_time_setting));
        Ui.idle(0);
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("month_day_hour_minute");
        Ui.click(picker.getDialog().getWindow().getDecorView(), "确定");
        String time = Ui.text(root(2), R.id.tv_thjl_time);
        // The picker's confirm writes a time such as "yyyy年MM月dd日 HH:mm" to both the label and the
        // draft.
        assertTrue(time, time.matches("\\d{4}年\\d\\d月\\d\\d日 \\d\\d:\\d\\d"));
        assertEquals(time, SpHelper.getThjlTaskBean(main).getThjlTime());
        Ui.tap(view(2, R.id.tv_delete_thjl_time));
        // Deleting the time resets it to 当前时间 in the view and in the saved draft.
        assertEquals("当前时间", Ui.text(root(2), R.id.tv_thjl_time));
        assertEquals("当前时间", SpHelper.getThjlTaskBean(main).getThjlTime());

        Ui.tap(view(2, R.id.rad_weijie));
        // Choosing the missed-call type relabels the length as 响铃时长 and fills 1 minute and 1
        // second.
        assertEquals("响铃时长", Ui.text(root(2), R.id.tv_thjl_header_show));
        assertEquals("1", Ui.text(root(2), R.id.et_minute));
        assertEquals("1", Ui.text(root(2), R.id.et_second));
        // An incoming record of zero length is refused with its message.
        Ui.tap(view(2, R.id.rad_rec));
        assertEquals("通话时长", Ui.text(root(2), R.id.tv_thjl_header_show));
        ((EditText) view(2, R.id.et_minute)).setText("0");
        ((EditText) view(2, R.id.et_second)).setText("");
        grant();
        Ui.tap(view(2, R.id.btn_add_thjl));
        Ui.idle(0);
        // A received record with 0 minutes and no seconds is refused with this toast and no page
        // change.
        assertEquals("请填写时长", ShadowToast.getTextOfLatestToast());
        assertEquals(2, main.viewPager.getCurrentItem());
    }

    // Job 2: a new user's add is refused by isUsable(5) and the activation page opens.
    @Test
    public void addRefusedForNewUser() throws Exception {
        ThjlTaskBean draft = new ThjlTaskBean();
        draft.setUserPhone("10086");
        // The draft is saved before MainActivity starts, so the 通话 page loads its number when it
        // is created.
        SpHelper.saveThjlTaskBean(RuntimeEnvironment.getApplication(), draft);
        start(2);
        ((EditText) view(2, R.id.et_minute)).setText("2");
        grant();
        Ui.tap(view(2, R.id.btn_add_thjl));
        Ui.idle(0);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.syjs_jhhsy)));
        assertEquals(6, main.viewPager.getCurrentItem());
        assertEquals(0, count(ThjlTaskBean.class));
        // The refused add saves nothing to the table and leaves the draft's create time unset.
        assertNull(SpHelper.getThjlTaskBean(main).getCreateTime());
    }

    // The zero-length rule follows the type chosen, not the draft's: after a missed draft an incoming
    // record of zero length shows the message; a missed one goes on to the check, which refuses.
    @Test
    public void zeroLengthFollowsChosenType() {
        // A missed-type draft of zero length is saved before start, and the page restores that
        // type and a "0" seconds field from it.
        SpHelper.saveThjlTaskBean(RuntimeEnvironment.getApplication(), record("3", 0));
        start(2);
        assertTrue(((CompoundButton) view(2, R.id.rad_weijie)).isChecked());
        assertEquals("0", Ui.text(root(2), R.id.et_second));
        grant();
        Ui.tap(view(2, R.id.rad_rec));
        Ui.tap(view(2, R.id.btn_add_thjl));
        Ui.idle(0);
        // Switching to the received type applies the zero-length rule to the chosen type, even
        // though the draft stays missed.
        assertEquals("请填写时长", ShadowToast.getTextOfLatestToast());
        Ui.tap(view(2, R.id.rad_weijie));
        ((EditText) view(2, R.id.et_minute)).setText("0");
        ((EditText) view(2, R.id.et_second)).setText("0");
        Ui.tap(view(2, R.id.btn_add_thjl));
        Ui.idle(0);
        // With the missed type chosen, 0 minutes and 0 seconds pass the length rule and reach the
        // usage check, which opens page 6.
        assertEquals(6, main.viewPager.getCurrentItem());
    }

    // Job 3: the 电话 and 短信 history rows: shown, opened, deleted.
    @Test
    public void callAndSmsHistory() throws Exception {
        db().save(call());
        db().save(sms());
        start(0);
        View row = row(0);
        // The name column joins the name and the phone as name(phone).
        assertEquals("张三(10010)", Ui.text(row, R.id.tv_name));
        assertEquals("2024-05-01 10:00:00", Ui.text(row, R.id.tv_time));
        // The type column is prefixed with two tab characters.
        assertEquals("\t\t华为", Ui.text(row, R.id.tv_type));
        Intent open = detail(0);
        assertEquals(Ld_History_Detail_Activity.class.getName(), open.getComponent().getClassName());
        // The detail intent carries the whole bean as a string extra, so its create time appears
        // in it.
        assertTrue(open.getStringExtra("IncomingTaskBean").contains("2024-05-01 10:00:00"));
        Ui.tap(row.findViewById(R.id.btn_delete));
        assertEquals(0, count(IncomingTaskBean.class));
        // Delete removes the row from both the database table and the adapter data.
        assertEquals(0, listed(0));

        main.viewPager.setCurrentItem(1, false);
        Ui.idle(300);
        row = row(1);
        assertEquals("10086", Ui.text(row, R.id.tv_name));
        assertEquals("2024-05-02 11:00:00", Ui.text(row, R.id.tv_time));
        assertEquals("\t\t你好", Ui.text(row, R.id.tv_type));
        open = detail(1);
        assertEquals(Ld_History_Sms_Detail_Activity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("SmsTaskBean").contains("2024-05-02 11:00:00"));
        Ui.tap(row.findViewById(R.id.btn_delete));
        assertEquals(0, count(SmsTaskBean.class));
        assertEquals(0, listed(1));
    }

    // Job 4: the 通话 history rows: shown, opened, deleted.
    @Test
    public void callRecordHistory() throws Exception {
        db().save(record("2", 125));
        start(2);
        View row = row(2);
        assertEquals("10000", Ui.text(row, R.id.tv_name));
        assertEquals("2024-05-03 12:00:00", Ui.text(row, R.id.tv_time));
        // 125 seconds shows as 2 minutes and 5 seconds.
        assertEquals("2 分5 秒", Ui.text(row, R.id.tv_duration));
        assertEquals("\t\t去电", Ui.text(row, R.id.tv_type));
        Intent open = detail(2);
        assertEquals(Ld_History_Thjl_Detail_Activity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("ThjlTaskBean").contains("2024-05-03 12:00:00"));
        Ui.tap(row.findViewById(R.id.btn_delete));
        assertEquals(0, count(ThjlTaskBean.class));
        assertEquals(0, listed(2));
    }

    // Job 5: each detail page shows its task; its button makes it the draft and the page shows it.
    @Test
    public void reuseRefreshesPages() throws Exception {
        db().save(call());
        db().save(sms());
        ThjlTaskBean unread = record("3", 75);
        // The read flag "1" is restored later as the unlooked radio being checked.
        unread.setIslooked("1");
        db().save(unread);
        start(0);
        Activity page = Robolectric.buildActivity(Ld_History_Detail_Activity.class, detail(0)).setup().get();
        View shown = page.getWindow().getDecorView();
        assertEquals("张三", Ui.text(shown, R.id.tv_ldr));
        assertEquals("30秒后", Ui.text(shown, R.id.tv_delaytime));
        assertEquals("华为", Ui.text(shown, R.id.tv_skin_type));
        Ui.tap(shown.findViewById(R.id.btn_start_phone));
        Ui.idle(0);
        assertTrue(page.isFinishing());
        // The reuse button finishes the detail page and stores the task as the phone draft with
        // its create time.
        assertEquals("2024-05-01 10:00:00", SpHelper.getTaskBean(main).getCreateTime());
        assertEquals("张三", Ui.text(root(0), R.id.tv_ldr));
        assertEquals("30秒后", Ui.text(root(0), R.id.tv_delaytime));

        main.viewPager.setCurrentItem(1, false);
        Ui.idle(300);
        // a 接收 task re-used after 发送 was chosen shows 接收
        Ui.tap(view(1, R.id.rad_send));
        page = Robolectric.buildActivity(Ld_History_Sms_Detail_Activity.class, detail(1)).setup().get();
        shown = page.getWindow().getDecorView();
        assertEquals("10086", Ui.text(shown, R.id.tv_sms_ldr));
        assertEquals("你好", Ui.text(shown, R.id.tv_sms_content));
        assertEquals("接收", Ui.text(shown, R.id.tv_sms_type));
        assertEquals("2024年05月02日 11:00", Ui.text(shown, R.id.tv_sms_time));
        Ui.tap(shown.findViewById(R.id.btn_start_sms));
        Ui.idle(0);
        assertEquals("2024-05-02 11:00:00", SpHelper.getSmsTaskBean(main).getCreateTime());
        assertEquals("10086", Ui.text(root(1), R.id.tv_sms_ldr));
        assertEquals("你好", Ui.text(root(1), R.id.tv_sms_content));
        assertEquals("2024年05月02日 11:00", Ui.text(root(1), R.id.tv_sms_time));
        // Reuse restores the task's own 接收 type even though 发送 was chosen just before.
        assertTrue(((CompoundButton) view(1, R.id.rad_receive)).isChecked());

        main.viewPager.setCurrentItem(2, false);
        Ui.idle(300);
        page = Robolectric.buildActivity(Ld_History_Thjl_Detail_Activity.class, detail(2)).setup().get();
        shown = page.getWindow().getDecorView();
        assertEquals("10000", Ui.text(shown, R.id.tv_thjl_ldr));
        assertEquals("2024年05月03日 12:00", Ui.text(shown, R.id.tv_thjl_time));
        assertEquals("1 分15 秒", Ui.text(shown, R.id.tv_thjl_sc));
        assertEquals("未接", Ui.text(shown, R.id.tv_thjl_type));
        // The 通话 detail page reuses the btn_start_sms id for its reuse button.
        Ui.tap(shown.findViewById(R.id.btn_start_sms));
        Ui.idle(0);
        assertEquals("2024-05-03 12:00:00", SpHelper.getThjlTaskBean(main).getCreateTime());
        assertEquals("10000", Ui.text(root(2), R.id.tv_thjl_ldr));
        assertEquals("2024年05月03日 12:00", Ui.text(root(2), R.id.tv_thjl_time));
        assertTrue(((CompoundButton) view(2, R.id.rad_weijie)).isChecked());
        assertTrue(((CompoundButton) view(2, R.id.rad_unlooked)).isChecked());
        // The 75-second record comes back split as 1 minute and 15 seconds in the edit fields.
        assertEquals("1", Ui.text(root(2), R.id.et_minute));
        assertEquals("15", Ui.text(root(2), R.id.et_second));
    }

    // Job 3: a call row re-used for a call without an avatar drops the former avatar.
    @Test
    public void reusedCallRowShowsThePlaceholder() throws Exception {
        IncomingTaskBean withAvatar = call();
        // An 8×8 PNG is written to the app's files directory so the first call row has a real
        // avatar file to load.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        withAvatar.setUserAvatar(picture.getPath());
        db().save(withAvatar);
        IncomingTaskBean without = call();
        // The second bean differs only in create time and has no avatar; the test expects it at
        // adapter position 2, after the avatar row at position 1.
        without.setCreateTime("2024-04-01 10:00:00");
        db().save(without);
        start(0);
        RecyclerView.ViewHolder holder = list(0).findViewHolderForAdapterPosition(1);
        ImageView avatar = holder.itemView.findViewById(R.id.iv_avatar);
        Ui.await(() -> avatar.getDrawable() instanceof BitmapDrawable);
        // Binding position 2 into the holder that showed the avatar repeats what RecyclerView does
        // when it reuses a view.
        list(0).getAdapter().bindViewHolder(holder, 2);
        // The reused row must no longer show the first row's bitmap.
        assertFalse(avatar.getDrawable() instanceof BitmapDrawable);
    }
}
