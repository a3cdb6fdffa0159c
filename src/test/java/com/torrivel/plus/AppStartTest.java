/*
 * Robolectric tests start the app's activities and check start-up behaviour end to end. appConfig
 * saves an AppConfig object before a new MainActivity reads it into SpHelper's AdsInfo and may
 * show a recommend dialog. The help and about pages are checked by the intents they start, and the
 * splash page by its countdown text. main() sets up a fresh MainActivity, shown() finds a shown
 * dialog by its text, and page() switches bottom tabs by label and returns the fragment of the
 * given class.
 */
package com.torrivel.plus;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.torrivel.plus.activity.About_Us_Activity;
import com.torrivel.plus.activity.Ads_Activity;
import com.torrivel.plus.activity.Loading_Activity;
import com.torrivel.plus.activity.MainActivity;
import com.torrivel.plus.activity.PermissionSettingFragment;
import com.torrivel.plus.bean.AdsInfo;
import com.torrivel.plus.util.SpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app's own start-up jobs: remote configuration, help page, about page, splash ad page. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Puts the server's AppConfig into the LeanCloud stand-in's store (no free uses). */
    static void appConfig(Object... fields) {
        // freeCount is put first, so a "freeCount" pair among the fields overwrites it.
        AVObject config = new AVObject("AppConfig");
        config.put("freeCount", 0);
        // Fields are read as name/value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // on the missing value, and a name that is not a String throws ClassCastException.
        for (int i = 0; i < fields.length; i += 2) config.put((String) fields[i], fields[i + 1]);
        config.saveInBackground(null);
        Ui.idle(0);
    }

    static MainActivity main() {
        // setup() takes the activity through create, start and resume before the returned instance
        // is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle(500);
        return main;
    }

    @Test
    public void remoteConfigIsKeptAndRecommendsOncePerInterval() {
        MainActivity first = main();
        // Before any AppConfig is saved, start-up stores no AdsInfo and shows no dialog with the
        // recommend button.
        assertNull(SpHelper.getAdsInfo(first));
        assertNull(shown("去看看"));

        appConfig("recommend_version", 5, "recommendInterval", 60, "updateInterval", 0,
                "recommend_title", "新版本", "recommend_content", "更好用了", "recommend_button", "去看看",
                "recommend_url", "http://127.0.0.1/app", "myprice", "9.9", "qqservice", "10001");
        MainActivity main = main();
        // The second MainActivity sees the saved config, so the price and service fields come back
        // through SpHelper exactly as put.
        AdsInfo ads = SpHelper.getAdsInfo(main);
        assertEquals("9.9", ads.myprice);
        assertEquals("10001", ads.qqservice);
        Ui.click(shown("更好用了").getWindow().getDecorView(), "去看看");
        // Clicking the recommend button starts a view intent whose data is the configured
        // recommend_url.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals("http://127.0.0.1/app", view.getDataString());

        // Clearing the list of shown dialogs means the next check sees only dialogs from the third
        // start, which must not show the recommend dialog again within the interval.
        ShadowDialog.reset();
        main();
        assertNull(shown("去看看"));
    }

    @Test
    public void forcedRecommendCannotBeClosed() {
        appConfig("recommend_version", 5, "recommendInterval", 60, "isforce", 1, "recommend_content", "请更新",
                "recommend_button", "更新", "recommend_url", "http://127.0.0.1/app");
        MainActivity main = main();
        Dialog dialog = shown("请更新");
        // A forced recommend offers no close button and cannot be cancelled with back.
        assertNull(Ui.find(dialog.getWindow().getDecorView(), "关闭"));
        assertFalse(shadowOf(dialog).isCancelable());
        Ui.click(dialog.getWindow().getDecorView(), "更新");
        assertEquals("http://127.0.0.1/app", shadowOf(main).getNextStartedActivity().getDataString());
        // After the update button starts its intent, the dialog stays open, so the user cannot get
        // past it.
        assertTrue(dialog.isShowing());
    }

    /** Lets the seconds pass one by one, so that each tick can post the next. */
    static void seconds(int n) {
        for (int i = 0; i < n; i++) Ui.idle(1000);
    }

    /** The shown dialog with that text, or null (the usage tip may show before or after it). */
    static Dialog shown(String text) {
        // Each shown dialog's decor view is searched, and the first match is returned, whatever
        // the order in which the dialogs opened.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (Ui.find(dialog.getWindow().getDecorView(), text) != null) return dialog;
        return null;
    }

    static Fragment page(MainActivity main, String tab, Class<?> type) {
        ((View) Ui.find(main.bottomTabLayout, tab).getParent()).performClick();
        Ui.idle(0);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return fragment;
        // The test fails if no attached fragment has the requested class after the tab switch.
        throw new AssertionError("no page " + tab);
    }

    @Test
    public void helpPageShowsTheNoticeAndOpensTheAppSettings() throws Exception {
        MainActivity main = main();
        Fragment help = page(main, "使用帮助", PermissionSettingFragment.class);
        WebView web = help.getView().findViewById(R.id.webView_ad);
        // The help page fills its WebView from a string with a base URL, and that string must
        // contain the permission notice heading.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("设置权限说明"));
        while (shadowOf(main).getNextStartedActivity() != null) ; // the battery whitelist request
        MemberTest.press(help.getView().findViewById(R.id.btn_detail));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's own package Uri, as the details-settings screen
        // expects.
        assertEquals("package:com.torrivel.plus", settings.getDataString());
    }

    @Test
    public void aboutPageHasAgreeAndRefuseOnlyFromTheConsentDialog() throws Exception {
        Loading_Activity loading = Robolectric.buildActivity(Loading_Activity.class).setup().get();
        Ui.idle(300);
        Ui.click(Ui.dialog(), "协议及政策");
        // The intent started from the consent dialog's policy link is built twice below, so agree
        // and refuse are each tried on a fresh page.
        Intent fromConsent = shadowOf(loading).getNextStartedActivity();
        About_Us_Activity about = Robolectric.buildActivity(About_Us_Activity.class, fromConsent).setup().get();
        View root = about.getWindow().getDecorView();
        assertTrue(Ui.texts(root).contains("虚拟来电聊天用户协议及隐私政策"));
        MemberTest.press(Ui.find(root, "同意"));
        // Agreeing starts MainActivity and finishes the about page.
        assertEquals(MainActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
        about = Robolectric.buildActivity(About_Us_Activity.class, fromConsent).setup().get();
        MemberTest.press(Ui.find(about.getWindow().getDecorView(), "不同意"));
        assertTrue(about.isFinishing());
        // Refusing only finishes the page and starts nothing.
        assertNull(shadowOf(about).getNextStartedActivity());

        MainActivity main = main();
        main.findViewById(R.id.tv_yscl).performClick();
        Intent fromPhonePage = shadowOf(main).getNextStartedActivity();
        assertEquals(About_Us_Activity.class.getName(), fromPhonePage.getComponent().getClassName());
        about = Robolectric.buildActivity(About_Us_Activity.class, fromPhonePage).setup().get();
        // Opened from MainActivity's tv_yscl link, the about page hides its bottom agree/refuse
        // bar.
        assertEquals(View.GONE, about.findViewById(R.id.lin_bottom).getVisibility());
    }

    @Test
    public void splashCountsDownThenLeavesWithoutMainForANewUser() throws Exception {
        Ads_Activity ads = Robolectric.buildActivity(Ads_Activity.class).setup().get();
        TextView skip = ads.findViewById(R.id.tv_jump);
        // The countdown text starts at 5 seconds and drops by one per 1000 ms tick.
        assertEquals("5s 跳过", skip.getText().toString());
        Ui.idle(1000);
        assertEquals("4s 跳过", skip.getText().toString());
        seconds(4);
        assertTrue(ads.isFinishing());
        // After the fifth second the page finishes and starts nothing, because a new user has no
        // next screen here.
        assertNull(shadowOf(ads).getNextStartedActivity());

        ads = Robolectric.buildActivity(Ads_Activity.class).setup().get();
        // Pressing the ad area stops the automatic exit, so after six seconds the page is still
        // open and only the skip text closes it.
        MemberTest.press(ads.findViewById(R.id.rel_root));
        seconds(6);
        assertFalse(ads.isFinishing());
        Ui.click(ads.getWindow().getDecorView(), ((TextView) ads.findViewById(R.id.tv_jump)).getText().toString());
        assertTrue(ads.isFinishing());
    }

    @Test
    public void splashLeftWithBackStopsItsCountdown() throws Exception {
        ActivityController<Ads_Activity> controller = Robolectric.buildActivity(Ads_Activity.class).setup();
        TextView skip = controller.get().findViewById(R.id.tv_jump);
        Ui.idle(1000);
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        seconds(5);
        // Once the page has been left and destroyed, the skip text stays at 4s, which shows that
        // no tick ran after destruction.
        assertEquals("4s 跳过", skip.getText().toString());
    }
}
