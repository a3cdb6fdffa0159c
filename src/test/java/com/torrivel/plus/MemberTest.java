/*
 * Drives the member page of MainActivity, and the screens and dialogs it opens, under Robolectric.
 * It checks activation, the QR payment dialogs, the shop link and offer countdown,
 * customer-service chat, sharing and feedback. Most tests start from page(). It serves a fixed PNG
 * from a local HttpServer, stores a server config whose image fields point at that server, opens
 * the page and drains the activities started so far; stop() shuts the server after each test.
 * Clicks go through press(), and effects are read back as started intents, clipboard text, toasts
 * and dialogs. Some tests build Pay_Activity directly after storing a smaller config.
 */
package com.torrivel.plus;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.AVException;
import com.sun.net.httpserver.HttpServer;
import com.torrivel.plus.activity.MainActivity;
import com.torrivel.plus.activity.Pay_Activity;
import com.torrivel.plus.activity.Question_Activity;
import com.torrivel.plus.activity.UserInfoFragment;
import com.torrivel.plus.dialog.PayDialog;
import com.torrivel.plus.util.SpHelper;
import com.torrivel.plus.widget.CustomDigitalClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import jiguang.chat.activity.ChatActivity;
import jiguang.chat.utils.SharePreferenceManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Page 6 (UserInfoFragment) and what it opens: activation, paying, service, share, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    /**
     * The image every QR URL returns; the save test compares the stored file with these exact
     * bytes.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAAAAABX3VL4AAAAC0lEQVR4nGNgAAEAAAYAAf6MZ8gAAAAASUVORK5CYII=");
    /**
     * Set only by page(); tests that never call page() leave it null, which stop() allows for.
     */
    HttpServer server;
    /**
     * The activity page() opened; next() reads the screens a click started from its shadow.
     */
    MainActivity main;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The server's AppConfig, its QR images served by a local HTTP server; then page 6. */
    UserInfoFragment page() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the image
        // URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers with the same image, so wx.png, ali.png and kefu.png all load
        // identical bytes.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, PNG.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(PNG);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Keys and values in turn. The image and download fields point at the local server, so the
        // pay dialogs load from it and the shared link ends with its "app" path.
        AppStartTest.appConfig("myprice", "9.9", "oldprice", "99", "pricedes", "限时特价", "priceEndtime", "1",
                "wximg", url + "wx.png", "aliimg", url + "ali.png", "alikefu", url + "kefu.png",
                "taobaoUrl", "https://shop.example/item.htm?id=1", "taopw", "￥TAO1￥", "qqservice", "10001",
                "wxservice", "wx01", "jgname", "kefu01", "downloadurl", url + "app", "jhshow", "输入订单号");
        main = AppStartTest.main();
        UserInfoFragment page = (UserInfoFragment) AppStartTest.page(main, "激活会员", UserInfoFragment.class);
        while (next(main) != null) ; // page 5 beside it asks for the battery whitelist
        return page;
    }

    /**
     * Looks the id up in the fragment's view, so the page must already be created, then taps it
     * the same way press() does.
     */
    static void click(Fragment page, int id) throws Exception {
        press(page.getView().findViewById(id));
    }

    static void press(View view) {
        // Every tap in this class is preceded by the same idle step.
        Ui.idle(301);
        Ui.tap(view);
    }


    /** The offer countdown as the page shows it: the hour view holds its own colon. */
    static String countdown(Fragment page) {
        View v = page.getView();
        // For example, hour "01:", minute "02" and second "03" give "01:02:03", the shape
        // taobaoLinkCodeAndOfferCountdown matches.
        return ((TextView) v.findViewById(R.id.tv_ms_hour)).getText() + "" + ((TextView) v.findViewById(R.id.tv_ms_min))
                .getText() + ":" + ((TextView) v.findViewById(R.id.tv_ms_sec)).getText();
    }

    static Intent next(MainActivity main) {
        // Each call removes one started intent, oldest first, and returns null once none are left.
        // The order of clicks therefore matches the order of reads.
        return shadowOf(main).getNextStartedActivity();
    }

    static String clip() {
        Context app = RuntimeEnvironment.getApplication();
        // Reads the first item of the primary clip; if nothing was copied, getPrimaryClip()
        // returns null and this throws.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with the shadow package manager so the app's installed-package
        // checks find it. Tests click once before and once after this, to see both branches.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Three inputs get three different answers: empty, a five-digit code, then a 14-character code
     * the backend has no order for. The last leaves no stored user info and the ordinary-member
     * label unchanged.
     */
    @Test
    public void activationRefusesShortAndUnknownOrders() throws Exception {
        UserInfoFragment page = page();
        EditText code = page.getView().findViewById(R.id.et_name);
        click(page, R.id.tv_jihuo);
        assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
        code.setText("12345");
        click(page, R.id.tv_jihuo);
        assertEquals("请输入正确的激活码", ShadowToast.getTextOfLatestToast());
        code.setText("T2024000001234");
        click(page, R.id.tv_jihuo);
        assertNotNull(Ui.find(Ui.dialog(), "激活有点问题哦,如有疑问请联系客服"));
        assertFalse(SpHelper.hasUserInfo(main));
        assertEquals("普通用户", ((TextView) page.getView().findViewById(R.id.tv_hynum)).getText().toString());
    }

    @Test
    public void payDialogsShowTheQrAndSaveItThenOpenThePaymentApp() throws Exception {
        // Granted before the page opens, so the dialog's save step may write to external storage.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoFragment page = page();
        click(page, R.id.btn_wx_pay);
        View dialog = Ui.dialog();
        ImageView qr = dialog.findViewById(R.id.iv_showPay);
        // The QR comes over HTTP from the local server, so the test waits for the drawable instead
        // of checking at once.
        Ui.await(() -> qr.getDrawable() != null);
        assertTrue(Ui.texts(dialog).contains("需支付金额￥9.9"));
        Ui.click(dialog, "保存二维码支付");
        Ui.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("com.tencent.mm", next(main).getComponent().getPackageName());
        // Exactly one file must exist under DCIM, named with the wei_xin_ prefix and byte-for-byte
        // equal to the served image.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("wei_xin_"));
        assertArrayEquals(PNG, java.nio.file.Files.readAllBytes(saved[0].toPath()));

        // The second pay button shows the same dialog layout; btn_ali_con then shows the
        // add-friend dialog in its place.
        click(page, R.id.btn_ali_pay);
        ImageView aliQr = Ui.dialog().findViewById(R.id.iv_showPay);
        Ui.await(() -> aliQr.getDrawable() != null);
        assertTrue(Ui.texts(Ui.dialog()).contains("支付宝扫一扫"));
        click(page, R.id.btn_ali_con);
        assertNotNull(Ui.find(Ui.dialog(), "保存二维码加好友"));
    }

    @Test
    public void taobaoLinkCodeAndOfferCountdown() throws Exception {
        UserInfoFragment page = page();
        String before = countdown(page);
        // The countdown text is also the failure message, so a wrong shape shows what was read.
        assertTrue(before, before.matches("\\d\\d:\\d\\d:\\d\\d"));
        Ui.idle(1000);
        // One simulated second later the text must differ, which shows the countdown advances with
        // the looper clock.
        assertFalse(before.equals(countdown(page)));

        // Without the shop app installed, the click opens the link by URL and shows a toast. After
        // install(), the same click targets the app's package.
        click(page, R.id.btn_pay);
        assertEquals("https://shop.example/item.htm?id=1", next(main).getDataString());
        assertEquals("如无法支付请联系客服", ShadowToast.getTextOfLatestToast());
        install("com.taobao.taobao");
        click(page, R.id.btn_pay);
        assertEquals("com.taobao.taobao", next(main).getComponent().getPackageName());

        click(page, R.id.tv_copytao);
        assertEquals("￥TAO1￥", clip());
    }

    /**
     * Builds Pay_Activity on its own, with a config that has no image fields. It checks the price
     * text, the time row, and that each listed id reaches the clipboard, the link or the chat URL.
     */
    @Test
    public void payPageButtonsWorkByTheirListedIds() throws Exception {
        AppStartTest.appConfig("myprice", "9.9", "oldprice", "99", "pricedes", "限时特价", "priceEndtime", "1",
                "taobaoUrl", "https://shop.example/item.htm?id=1", "taopw", "￥TAO1￥", "qqservice", "10001");
        AppStartTest.main();
        // setup() runs create, start and resume, so the views are filled before any lookup.
        Pay_Activity pay = Robolectric.buildActivity(Pay_Activity.class).setup().get();
        assertEquals("￥9.9", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.lin_time).getVisibility());
        Ui.idle(1000);
        // cus_time is a CustomDigitalClock; after one simulated second it has drawn some text.
        assertTrue(((TextView) pay.findViewById(R.id.cus_time)).getText().length() > 0);
        press(pay.findViewById(R.id.tv_copytao));
        assertEquals("￥TAO1￥", clip());
        press(pay.findViewById(R.id.btn_pay));
        assertEquals("https://shop.example/item.htm?id=1", shadowOf(pay).getNextStartedActivity().getDataString());
        install("com.tencent.mobileqq");
        press(pay.findViewById(R.id.btn_contact));
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001",
                shadowOf(pay).getNextStartedActivity().getDataString());
    }

    /**
     * With notifications off, the contact button shows a dialog whose button opens the app's
     * notification settings. With them on, both contact entries open ChatActivity on the
     * configured service account.
     */
    @Test
    public void customerServiceNeedsNotificationsThenOpensTheChat() throws Exception {
        UserInfoFragment page = page();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        click(page, R.id.btn_contact);
        Ui.click(Ui.dialog(), "去设置");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next(main).getAction());

        shadowOf(nm).setNotificationsEnabled(true);
        // btn_contact_zx and rel_contactus must give the same chat: the same title extra, and the
        // jgname value as target.
        for (int id : new int[]{R.id.btn_contact_zx, R.id.rel_contactus}) {
            click(page, id);
            Intent chat = next(main);
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals("虚拟来电客服", chat.getStringExtra("conv_title"));
            assertEquals("kefu01", chat.getStringExtra("targetId"));
        }
        // Opening the chat leaves a registered name stored.
        assertNotNull(SharePreferenceManager.getRegistrName());

        // Without the package the click only toasts. After install() the URL carries the
        // configured qqservice number 10001.
        click(page, R.id.btn_qq_contact);
        assertEquals("请安装QQ", ShadowToast.getTextOfLatestToast());
        install("com.tencent.mobileqq");
        click(page, R.id.btn_qq_contact);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001", next(main).getDataString());
        // tv_wx_hy copies the wxservice value, then opens the app by package.
        click(page, R.id.tv_wx_hy);
        assertEquals("wx01", clip());
        assertEquals("com.tencent.mm", next(main).getComponent().getPackageName());
    }

    /**
     * The share entry picked by its label yields an ACTION_SEND to that package. Its text ends
     * with the configured downloadurl, url + "app", and a success toast follows.
     */
    @Test
    public void shareSendsTheDownloadLinkToThePickedApp() throws Exception {
        UserInfoFragment page = page();
        click(page, R.id.rel_share);
        Ui.click(Ui.dialog(), "微信");
        Intent send = next(main);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/app"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Question_Activity is built from the intent the page started, so it gets whatever extras the
     * click put there.
     */
    @Test
    public void feedbackWantsTwentyCharactersThenIsSaved() throws Exception {
        UserInfoFragment page = page();
        click(page, R.id.rel_question);
        Intent open = next(main);
        Question_Activity question = Robolectric.buildActivity(Question_Activity.class, open).setup().get();
        assertNotNull(Ui.find(question.titleBar, "提交"));
        EditText content = question.findViewById(R.id.et_content);
        content.setText("太短了");
        // The title bar action submits. Text under twenty characters is refused with a toast.
        question.titleBar.getAction().performClick();
        assertEquals("请填写不少于20字的反馈内容", ShadowToast.getTextOfLatestToast());
        content.setText("来电界面很逼真，希望能增加更多的来电铃声选择。");
        question.titleBar.getAction().performClick();
        // After a valid submit the activity finishes. The query then reads back every Feedback
        // object, and exactly one with this content must exist.
        Ui.idle(0);
        assertTrue(question.isFinishing());
        List<String> saved = new ArrayList<>();
        // The callback fills saved on the looper, hence the idle before the assertion.
        new AVQuery<>("Feedback").findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                for (AVObject o : list) saved.add(o.getString("content"));
            }
        });
        Ui.idle(0);
        assertEquals("[来电界面很逼真，希望能增加更多的来电铃声选择。]", saved.toString());
    }

    /**
     * No appConfig here and no page(), so no image URLs are known; clicks on both pay buttons must
     * not show any PayDialog.
     */
    @Test
    public void payButtonsWaitForTheServerConfig() throws Exception {
        main = AppStartTest.main();
        UserInfoFragment page = (UserInfoFragment) AppStartTest.page(main, "激活会员", UserInfoFragment.class);
        click(page, R.id.btn_ali_pay);
        click(page, R.id.btn_wx_pay);
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof PayDialog);
    }

    @Test
    public void customerServiceDropsItsWaitWhenSigningUpFails() throws Exception {
        UserInfoFragment page = page();
        // the chat service has taken every name the page can pick in the coming seconds, from one
        // reading of the clock: reading it for each name leaves a gap wherever it ticks in the loop
        long now = new Date().getTime();
        SharedPreferences.Editor taken = main.getSharedPreferences("jmessage_accounts", Context.MODE_PRIVATE).edit();
        // 30 seconds by 100 suffixes gives 3000 taken names: "u", then the stamp, then 0 to 99.
        // One Editor collects them all.
        for (int second = 0; second < 30; second++)
            for (int n = 0; n < 100; n++)
                taken.putString("u" + new SimpleDateFormat("yy.MM.dd_hh.mm_ss")
                        .format(new Date(now + second * 1000L)) + n, "taken");
        // commit() writes synchronously, so every name is stored before the first click.
        taken.commit();
        // Four tries, and each must close its waiting dialog. Afterwards the page shows the
        // offline toast and has started no chat.
        for (int i = 0; i < 4; i++) {
            click(page, R.id.btn_contact);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals("抱歉客服不在线，请通过微信或QQ联系", ShadowToast.getTextOfLatestToast());
        assertNull(next(main));
    }

    /**
     * Detaching and re-attaching the clock first means three simulated seconds must still give
     * exactly three countdown texts.
     */
    @Test
    public void payPageClockTicksOnceASecondAndLetsGoWhenRemoved() throws Exception {
        AppStartTest.appConfig("myprice", "9.9", "oldprice", "99", "pricedes", "限时特价", "priceEndtime", "1");
        AppStartTest.main();
        Pay_Activity pay = Robolectric.buildActivity(Pay_Activity.class).setup().get();
        CustomDigitalClock clock = pay.findViewById(R.id.cus_time);
        ViewGroup parent = (ViewGroup) clock.getParent();
        parent.removeView(clock);
        parent.addView(clock);
        int[] ticks = {0};
        clock.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable text) {
                // Counts only texts containing the 天 mark, so other text updates are not counted
                // as ticks.
                if (text.toString().contains("天")) ticks[0]++;
            }
        });
        AppStartTest.seconds(3);
        assertEquals(3, ticks[0]);
        // Observers on Settings.System just before the clock leaves the view tree; taking it out
        // must drop exactly two.
        int observers = shadowOf(pay.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size();
        parent.removeView(clock);
        // the platform clock's own observer and this one's
        assertEquals(observers - 2, shadowOf(pay.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());
    }
}
