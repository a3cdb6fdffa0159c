/*
 * Drives Loading_Activity and MainActivity under Robolectric through the consent dialog, the tab
 * bar and the trial check. Each test builds its activities fresh. launch() runs the main looper
 * for 300 ms so the consent dialog is up before any assertion. The agree path passes the captured
 * Intent to a second buildActivity to open MainActivity. assertShown ties a ViewPager index to an
 * entry of PAGES, so the array order must follow the pager's page order.
 */
package com.torrivel.plus;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torrivel.plus.activity.Loading_Activity;
import com.torrivel.plus.activity.MainActivity;
import com.torrivel.plus.activity.PermissionSettingFragment;
import com.torrivel.plus.activity.UserInfoFragment;
import com.torrivel.plus.adapter.FragmentPageAdapter;
import com.torrivel.plus.fragment.CallRecordFragment;
import com.torrivel.plus.fragment.IncomingCallFragment;
import com.torrivel.plus.fragment.QQFragment;
import com.torrivel.plus.fragment.SmsTaskFragment;
import com.torrivel.plus.fragment.WxSettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start as a new user meets it, and the pages that MainActivity's tabs reach. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Fragment classes by ViewPager position, as assertShown checks them; position 6 is the page
     * that the activation paths below expect.
     */
    private static final Class<?>[] PAGES = {IncomingCallFragment.class, SmsTaskFragment.class,
            CallRecordFragment.class, WxSettingFragment.class, QQFragment.class,
            PermissionSettingFragment.class, UserInfoFragment.class};

    private Loading_Activity launch() {
        Loading_Activity loading = Robolectric.buildActivity(Loading_Activity.class).setup().get();
        Ui.idle(300);
        // Checks the dialog's title text, so every test that starts here fails early if the
        // consent dialog is not the latest one shown.
        assertTrue(Ui.texts(Ui.dialog()).contains("用户协议及隐私政策"));
        return loading;
    }

    @Test
    public void agreeingOpensMainActivityWithItsPages() {
        Loading_Activity loading = launch();
        // Umeng's start shows no error toast
        assertEquals(0, ShadowToast.shownToastCount());
        Ui.click(Ui.dialog(), "同意");
        // Robolectric records started activities rather than running them; the Intent is read back
        // here, checked, and then replayed below.
        Intent next = Shadows.shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Ui.idle(0);
        // Eight labels are checked against seven pages; eachTabShowsItsPage reaches 电话 only after
        // pressing 模拟任务.
        assertEquals(7, main.viewPager.getAdapter().getCount());
        String texts = Ui.texts(main.getWindow().getDecorView());
        // Ui.texts ends each text with a line break, so label plus newline needs a text that ends
        // with the whole label.
        for (String tab : new String[]{"电话", "短信", "通话", "微聊", "扣聊", "模拟任务", "使用帮助", "激活会员"})
            assertTrue(tab + " in\n" + texts, texts.contains(tab + "\n"));
    }

    @Test
    public void refusingFinishesWithoutMainActivity() {
        Loading_Activity loading = launch();
        Ui.click(Ui.dialog(), "暂不使用");
        assertTrue(loading.isFinishing());
        assertNull(Shadows.shadowOf(loading).getNextStartedActivity());
    }

    @Test
    public void eachTabShowsItsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        String[] tabs = {"短信", "通话", "微聊", "扣聊", "电话", "使用帮助", "激活会员"};
        // pages[i] is the pager index expected after pressing tabs[i]; for index 0 (电话), 模拟任务 is
        // pressed first.
        int[] pages = {1, 2, 3, 4, 0, 5, 6};
        for (int i = 0; i < tabs.length; i++) {
            if (pages[i] == 0) Ui.click(root, "模拟任务");
            Ui.click(root, tabs[i]);
            assertShown(main, pages[i]);
        }
        // The title bar's back control opens the activation page too.
        main.viewPager.setCurrentItem(0, false);
        main.titleBar.getBack().performClick();
        Ui.idle(0);
        assertShown(main, 6);
    }

    @Test
    public void overTrialShowsTheActivationDialogAndStopsTasks() {
        // A first use five days back: 5 * 24 * 3600 * 1000L = 432,000,000 ms before now, formatted
        // as a date-time string.
        String firstUse = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA)
                .format(new java.util.Date(System.currentTimeMillis() - 5 * 24 * 3600 * 1000L));
        // Seeded before MainActivity is built, so its trial check sees the elapsed time when the
        // activity is created.
        com.torrivel.plus.util.SpHelper.putString(org.robolectric.RuntimeEnvironment.getApplication(), "execount",
                android.util.Base64.encodeToString(firstUse.getBytes(), android.util.Base64.DEFAULT));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Ui.texts(Ui.dialog()).contains("免费试用已结束"));
        Ui.click(Ui.dialog(), "去激活");
        assertShown(main, 6);
        assertTrue(main.taskStopped);
    }

    /**
     * Checks the index, the class and that the page is attached and shown; isShown also needs
     * every ancestor to be visible.
     */
    private static void assertShown(MainActivity main, int page) {
        assertEquals(page, main.viewPager.getCurrentItem());
        Fragment fragment = ((FragmentPageAdapter) main.viewPager.getAdapter()).getItem(page);
        assertEquals(PAGES[page], fragment.getClass());
        assertTrue(PAGES[page].getSimpleName(), fragment.isAdded() && fragment.getView().isShown());
    }
}
