/*
 * Exercises the fake chat end to end under Robolectric: the set-up page on MainActivity's fourth
 * tab, Wchat_Activity's composer and rows, the saved-chat list and the pinned launcher shortcut.
 * Chats are seeded straight into the xUtils database through chat(). They are read back after the
 * screens write them, so the tests follow the app's WxBean and Wx_Sms JSON layout. Camera,
 * gallery, crop and background results are answered by hand: the test writes a small JPEG where
 * the app looks for it and then calls receiveResult. freshProcess runs before each test, because
 * xUtils and FileProvider keep static state between Robolectric's per-test Applications.
 */
package com.torrivel.plus;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torrivel.plus.activity.MainActivity;
import com.torrivel.plus.activity.Wchat_Activity;
import com.torrivel.plus.bean.Wx_Sms;
import com.torrivel.plus.db.WxBean;
import com.torrivel.plus.dialog.RedPacketInputDialog;
import com.torrivel.plus.dialog.TransferInputDialog;
import com.torrivel.plus.gif.GifSpan;
import com.torrivel.plus.imagebrowser.ImagePagerActivity;
import com.torrivel.plus.util.DbConfigProvider;
import com.torrivel.plus.util.SpHelper;
import com.torrivel.plus.util.StorageUtils;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fake WeChat chat: its set-up page (MainActivity's 微聊 page), the chat screen, the saved chats
 * and the launcher shortcut, run as a new user (not activated, no free uses).
 */
@RunWith(RobolectricTestRunner.class)
public class WxChatTest {

    /**
     * Robolectric gives each test its own Application; freshProcess points xUtils at this one.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A fresh process: a former test's statics would keep xUtils on that test's Application (and
     * its database) and FileProvider on that test's folders.
     */
    @Before
    public void freshProcess() throws Exception {
        // Closes the handle the previous test opened, before the Application under xUtils is
        // swapped.
        db().close();
        // The field is private, so it is set by reflection to this test's Application.
        Field xApp = x.Ext.class.getDeclaredField("app");
        xApp.setAccessible(true);
        xApp.set(null, app);
        // Clearing FileProvider's cached path roots makes it build them again from this test's
        // folders on next use.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static DbManager db() {
        // The app's own DaoConfig, so the tests read and write the same tables as Wchat_Activity
        // and the set-up page.
        return x.getDb(DbConfigProvider.getDaoConfig());
    }

    /** A chat saved as the chat screen saves it. */
    private static WxBean chat(String name, String changeTime, Wx_Sms... messages) throws Exception {
        WxBean bean = new WxBean();
        bean.setHyname(name);
        // The change time is also used as the create time; the saved list orders by it, newest
        // first, as savedChats shows.
        bean.setCreateTime(changeTime);
        bean.setChangeTime(changeTime);
        // backwx true makes the chat screen's back start another app, which chatScreen asserts.
        bean.setBackwx(true);
        // Messages are stored as a Gson JSON array string; with no messages this is an empty
        // array.
        bean.setWxsmslist(new Gson().toJson(Arrays.asList(messages)));
        db().saveOrUpdate(bean);
        return bean;
    }

    private static Wx_Sms sms(int type, String content, String time, String redtype) {
        // type becomes the row's itemType; content, time and redtype stay null when the caller
        // passes null.
        Wx_Sms sms = new Wx_Sms(type);
        sms.myContent = content;
        sms.mytime = time;
        sms.redtype = redtype;
        return sms;
    }

    /** The Intent the launcher shortcut carries (WxSettingFragment.createShortcut). */
    private Intent shortcutIntent() {
        // With no chat extra, the screen opens the newest saved chat (see shortcut), or closes if
        // none is saved (see chatErrors).
        return new Intent(app, Wchat_Activity.class).setAction("com.torrivel.plus.activity.Wchat_Activity");
    }

    private static Wchat_Activity open(Intent intent) {
        Wchat_Activity chat = Robolectric.buildActivity(Wchat_Activity.class, intent).setup().get();
        // 300 ms on the main looper lets posted set-up work and any first toast happen before
        // assertions.
        Ui.idle(300);
        return chat;
    }

    private MainActivity wxPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 3 is WxSettingFragment in StartTest's PAGES; false skips the scroll, and the 500
        // ms let the page fill its list.
        main.viewPager.setCurrentItem(3, false);
        Ui.idle(500);
        return main;
    }

    private static void click(View root, int id) {
        // Ui.tap already waits 310 ms to pass the 300 ms press filter; the extra idle runs the
        // delayed work the press posted.
        Ui.tap(root, id);
        Ui.idle(300);
    }

    private static String rows(RecyclerView list) {
        // Laying out row 0 lays out the whole list on the 8000 px tall screen, so every bound row
        // is there before its texts are read.
        Ui.row(list, 0);
        return Ui.texts(list);
    }

    /** A picture file, as the camera, the gallery or the crop screen leaves one. */
    private static File picture(File file) throws Exception {
        // An 8x8 JPEG is enough for decoding to give a bitmap; parent folders are made because the
        // target folder may not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void assertNoChat(ShadowActivity shadow) {
        // Drains every recorded start, so a later getNextStartedActivity sees none of these.
        for (Intent started; (started = shadow.getNextStartedActivity()) != null; )
            assertFalse(String.valueOf(started.getComponent()).contains("Wchat_Activity"));
    }

    /** Answers the crop screen (request 69) with its cropped file; true when the avatar shows it. */
    private static boolean cropShown(ShadowActivity shadow, ImageView avatar) throws Exception {
        // Pops the next start-for-result, which must be the crop request that the previous result
        // caused.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The cropped file is written first, so the app finds a real file when the result arrives.
        picture(new File(cropped.getPath()));
        // -1 is Activity.RESULT_OK.
        shadow.receiveResult(crop.intent, -1, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        // The avatar loads asynchronously: up to 50 rounds of 100 ms, about 5 s, idling the looper
        // each round until a BitmapDrawable is set.
        for (int i = 0; i < 50 && !(avatar.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(100);
            Ui.idle(0);
        }
        return avatar.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void setupPage() throws Exception {
        // Granted first, so pressing 拍照 starts the camera request rather than a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = wxPage();
        View root = main.getWindow().getDecorView();
        ShadowActivity shadow = shadowOf(main);
        // With an empty name the start stops at the name check.
        click(root, R.id.btn_start_wx);
        assertEquals("请填写好友姓名", ShadowToast.getTextOfLatestToast());

        // the friend's avatar: camera (51), crop (69), shown
        click(root, R.id.rel_wx_avatar);
        Ui.click(Ui.dialog(), "拍照");
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(51, camera.requestCode);
        // The test writes the picture into the photo folder under the last segment of the output
        // URI it was given.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(StorageUtils.getPhotoDir(), photo.getLastPathSegment()));
        // A null data Intent, as from a camera that only wrote to EXTRA_OUTPUT.
        shadow.receiveResult(camera.intent, -1, null);
        assertTrue(cropShown(shadow, (ImageView) root.findViewById(R.id.iv_wx_avatar_hy)));
        // my avatar: gallery (52), crop, shown
        click(root, R.id.rel_wx_avatar_mine);
        Ui.click(Ui.dialog(), "从相册选择");
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(52, gallery.requestCode);
        File picked = picture(new File(app.getFilesDir(), "picked.jpg"));
        // The gallery answers with a file URI in its data.
        shadow.receiveResult(gallery.intent, -1, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(cropShown(shadow, (ImageView) root.findViewById(R.id.iv_wx_avatar_my)));

        click(root, R.id.sw_back_wx);
        assertEquals("退出聊天不会进入微信", ShadowToast.getTextOfLatestToast());

        // a new user: the check refuses and counts nothing, the activation page opens
        ((EditText) root.findViewById(R.id.et_wx_name)).setText("小红");
        // With a name filled in, the start reaches the activation check, which for a new user
        // shows a toast and moves the pager to page 6.
        click(root, R.id.btn_start_wx);
        assertTrue(ShadowToast.showedToast("试用已结束，激活后使用"));
        assertEquals(6, main.viewPager.getCurrentItem());
        // No PermissionBean is stored, so the refused check leaves no saved result.
        assertTrue(TextUtils.isEmpty(SpHelper.getString2(main, "PermissionBean")));
        assertNoChat(shadow);
    }

    @Test
    public void chatScreen() throws Exception {
        chat("小明", "2024-01-01 10:00:00");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Wchat_Activity chat = open(shortcutIntent());
        View root = chat.getWindow().getDecorView();
        ShadowActivity shadow = shadowOf(chat);
        RecyclerView list = root.findViewById(R.id.lv_list);
        EditText input = root.findViewById(R.id.et_input);
        assertEquals("小明", Ui.text(root, R.id.tv_name));

        // my text with a face from the panel
        click(root, R.id.image_face);
        // The face panel's ViewPager holds grids of faces; item 1 of the first grid is stored as
        // the f_static_001 token asserted below.
        GridView faces = (GridView) ((ViewPager) root.findViewById(R.id.face_viewpager)).getChildAt(0);
        faces.performItemClick(faces.getChildAt(1), 1, 1);
        input.append("你好");
        click(root, R.id.tv_send);
        // the friend's text
        click(root, R.id.iv_change_mode);
        assertEquals("切换到接收模式", ShadowToast.getTextOfLatestToast());
        input.setText("在吗");
        click(root, R.id.tv_send);
        // a time row through the picker
        click(root, R.id.iv_more);
        Ui.click(Ui.dialog(), "确定");
        // itemType 3 is the time row; reading the stored JSON here shows messages are saved as
        // they are added.
        assertTrue(db().findFirst(WxBean.class).getWxsmslist().contains("\"itemType\":3"));
        // a camera picture (51), then a gallery picture (52)
        click(root, R.id.lin_camera);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(51, camera.requestCode);
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(StorageUtils.getPhotoDir(), photo.getLastPathSegment()));
        shadow.receiveResult(camera.intent, -1, null);
        click(root, R.id.lin_photo);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(52, gallery.requestCode);
        File picked = picture(new File(app.getFilesDir(), "picked.jpg"));
        shadow.receiveResult(gallery.intent, -1, new Intent().setData(Uri.fromFile(picked)));
        // The gallery picture is decoded after the result, so the looper runs before the next
        // dialog is opened.
        Ui.idle(300);
        // a red packet, already taken
        click(root, R.id.lin_red);
        View red = Ui.dialog();
        ((CheckBox) red.findViewById(R.id.cb_ysq)).setChecked(true);
        Ui.click(red, "确定");
        // a transfer: no amount is refused; then 88, taken, with the other side's 已收钱
        click(root, R.id.lin_zz);
        View zz = Ui.dialog();
        // An empty amount is refused with a toast, and the dialog stays open for the retry.
        Ui.click(zz, "确定");
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        ((EditText) zz.findViewById(R.id.et_input)).setText("88");
        // cb_ysq is left untouched here, unlike in transfer(), which clears it; this step saves a
        // 4 followed by a 5.
        Ui.click(zz, "已被领取");
        Ui.click(zz, "确定");

        // long press: copy, then delete the friend's text
        Ui.row(list, 1).performLongClick();
        Ui.idle(300);
        Ui.click(Ui.dialog(), "复制");
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("在吗", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Row 1 again, because copying leaves the list unchanged.
        Ui.row(list, 1).performLongClick();
        Ui.idle(300);
        Ui.click(Ui.dialog(), "删除");
        // a tap on a picture opens it
        Ui.row(list, 3).findViewById(R.id.iv_rec).performClick();
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(picked.getPath(), browser.getStringArrayExtra("image_urls")[0]);
        // Building the browser checks that it opens with that array of image paths.
        Robolectric.buildActivity(ImagePagerActivity.class, browser).setup();
        // the chat background (62)
        click(root, R.id.lin_mine_sc);
        Ui.click(Ui.dialog(), "设置聊天背景");
        ShadowActivity.IntentForResult background = shadow.getNextStartedActivityForResult();
        assertEquals(62, background.requestCode);
        // The chosen background is saved on the chat, as the wxbgpath check below shows.
        shadow.receiveResult(background.intent, -1, new Intent().setData(Uri.fromFile(picked)));
        // back: to WeChat, as this chat's backwx asks
        String shown = rows(list);
        click(root, R.id.iv_back);
        // The chat's backwx makes back start the package named here and finish the screen.
        assertEquals("com.tencent.mm", shadow.getNextStartedActivity().getComponent().getPackageName());
        assertTrue(chat.isFinishing());

        WxBean saved = db().findFirst(WxBean.class);
        assertEquals(picked.getPath(), saved.getWxbgpath());
        List<Wx_Sms> messages = Arrays.asList(new Gson().fromJson(saved.getWxsmslist(), Wx_Sms[].class));
        // Seven messages remain: my text, the time row, two pictures, the red packet and the
        // transfer's pair; the friend's text was deleted.
        assertEquals(7, messages.size());
        int[] types = {2, 3, 8, 8, 6, 4, 5};
        for (int i = 0; i < types.length; i++) assertEquals(types[i], messages.get(i).getItemType());
        // The face picked from the panel is stored as a token in front of the typed text.
        assertEquals("#[face/png/f_static_001.png]#你好", messages.get(0).myContent);
        // reopened by the shortcut: the same rows on the chosen background
        Wchat_Activity again = open(shortcutIntent());
        assertEquals(shown, rows((RecyclerView) again.findViewById(R.id.lv_list)));
        ImageView shownBackground = again.findViewById(R.id.iv_setbg);
        // The background loads asynchronously; await polls for up to 10 s.
        Ui.await(() -> shownBackground.getDrawable() != null);
    }

    @Test
    public void savedChats() throws Exception {
        chat("老王", "2024-01-01 10:00:00");
        chat("小李", "2024-02-01 10:00:00");
        MainActivity main = wxPage();
        View root = main.getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.lv_list_wx);
        // newest first, the first one is the default
        assertEquals("小李", Ui.text(Ui.row(list, 1), R.id.tv_name));
        assertEquals("默认聊天", Ui.text(Ui.row(list, 1), R.id.tv_set_default));
        assertEquals("设为默认", Ui.text(Ui.row(list, 2), R.id.tv_set_default));
        // 设为默认 stamps the chat, which moves to the top and fills the form
        Ui.row(list, 2).findViewById(R.id.tv_set_default).performClick();
        Ui.idle(300);
        assertEquals("老王", Ui.text(Ui.row(list, 1), R.id.tv_name));
        assertEquals("默认聊天", Ui.text(Ui.row(list, 1), R.id.tv_set_default));
        assertEquals("老王", Ui.text(root, R.id.et_wx_name));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_using_default).getVisibility());
        WxBean stamped = db().selector(WxBean.class).where("hyname", "=", "老王").findFirst();
        // Times in yyyy-MM-dd HH:mm:ss compare as text in time order, so a positive compareTo
        // means the new stamp is later than 小李's.
        assertTrue(stamped.getChangeTime().compareTo("2024-02-01 10:00:00") > 0);
        // delete removes 小李 from the list and the table
        Ui.row(list, 2).findViewById(R.id.btn_delete).performClick();
        Ui.idle(300);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, db().selector(WxBean.class).count());
        // 打开 is behind the same check: the activation page opens
        Ui.row(list, 1).findViewById(R.id.tv_detail).performClick();
        Ui.idle(300);
        assertEquals(6, main.viewPager.getCurrentItem());
        assertTrue(ShadowToast.showedToast("试用已结束，激活后使用"));
        assertNoChat(shadowOf(main));
    }

    @Test
    public void shortcut() throws Exception {
        chat("老王", "2024-01-01 10:00:00", sms(1, "早", null, null));
        chat("小李", "2024-02-01 10:00:00", sms(2, "晚上好", null, null));
        MainActivity main = wxPage();
        // Robolectric's ShortcutManager records the pin request, so the pinned list below holds
        // the new shortcut.
        click(main.getWindow().getDecorView(), R.id.tv_set_default_wx);
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("一键微聊", pinned.get(0).getShortLabel().toString());
        // the shortcut opens the newest saved chat
        Wchat_Activity chat = open(pinned.get(0).getIntent());
        assertEquals("小李", Ui.text(chat.getWindow().getDecorView(), R.id.tv_name));
        assertTrue(rows((RecyclerView) chat.findViewById(R.id.lv_list)).contains("晚上好"));
    }

    @Test
    public void messageRows() throws Exception {
        // A real file, so the picture rows of types 8 and 9 have something to load.
        String picture = picture(new File(app.getFilesDir(), "p.jpg")).getPath();
        Wx_Sms transfer = sms(4, "转账给小明", null, "待领取");
        transfer.redmoney = "￥5";
        // One message of each type 1 to 9, in order, so row i holds type i + 1.
        WxBean bean = chat("小明", "2024-01-01 10:00:00",
                sms(1, "#[face/png/f_static_000.png]#早#[face/png/f_static_01.png]#", "昨天 10:00", null),
                sms(2, "好", null, null), sms(3, null, "10:05", null), transfer,
                sms(5, "已收钱", null, "已收钱"), sms(6, "恭喜发财，大吉大利", null, "已被领取"),
                sms(7, "红包", null, "待领取"), sms(8, picture, null, null), sms(9, picture, null, null));
        // opened as a saved chat's 打开 opens it
        Wchat_Activity chat = open(new Intent(app, Wchat_Activity.class).putExtra("WxBean", new Gson().toJson(bean)));
        // Rows are read in adapter order, matching the nine messages above.
        RecyclerView list = chat.findViewById(R.id.lv_list);

        // 1: the friend's text; a face token of three digits becomes a picture, others stay text
        View received = Ui.row(list, 0);
        // The received row's text is a Spanned, because face tokens are turned into spans.
        Spanned content = (Spanned) ((TextView) received.findViewById(R.id.tv_content_r)).getText();
        GifSpan[] faces = content.getSpans(0, content.length(), GifSpan.class);
        // Only the three-digit token f_static_000 becomes a GifSpan; f_static_01 stays plain text.
        assertEquals(1, faces.length);
        assertEquals(0, content.getSpanStart(faces[0]));
        assertEquals("#[face/png/f_static_000.png]#".length(), content.getSpanEnd(faces[0]));
        // The first token is 29 characters and 早 makes 30, so no span of any kind starts at or
        // after the two-digit token.
        assertEquals(0, content.getSpans(30, content.length(), Object.class).length);
        assertEquals("昨天 10:00", Ui.text(received, R.id.tv_show_time_r));
        // 2: my text, without a time label
        assertEquals("好", Ui.text(Ui.row(list, 1), R.id.tv_content_s));
        // Type 2 was given no time, so its label is hidden.
        assertEquals(View.GONE, Ui.row(list, 1).findViewById(R.id.tv_show_time_s).getVisibility());
        assertEquals("10:05", Ui.text(Ui.row(list, 2), R.id.tv_show_time));
        // 4, 5: transfers, waiting and received
        assertEquals("￥5", Ui.text(Ui.row(list, 3), R.id.tv_red_money));
        // The shadow tells the two backgrounds apart by the resource id they were created from.
        assertEquals(R.drawable.wx_send_item1_bg,
                shadowOf(Ui.row(list, 3).findViewById(R.id.rel_redstate).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.wx_rec_item2_bg,
                shadowOf(Ui.row(list, 4).findViewById(R.id.rel_redstate_rec).getBackground()).getCreatedFromResId());
        // 6, 7: red packets, taken and waiting
        assertEquals("小明领取了你的", Ui.text(Ui.row(list, 5), R.id.tv_rec_content));
        // The taken red packet shows both the taker's line and the finished-state label.
        assertEquals(View.VISIBLE, Ui.row(list, 5).findViewById(R.id.tv_state_over).getVisibility());
        // A waiting red packet hides the taken line.
        assertEquals(View.GONE, Ui.row(list, 6).findViewById(R.id.lin_rec).getVisibility());
        assertEquals("红包", Ui.text(Ui.row(list, 6), R.id.tv_red_content));
        // 8, 9: pictures
        assertTrue(Ui.row(list, 7).findViewById(R.id.iv_rec) != null && Ui.row(list, 7).findViewById(R.id.iv_header_r) != null);
        assertTrue(Ui.row(list, 8).findViewById(R.id.iv_send) != null && Ui.row(list, 8).findViewById(R.id.iv_header_s) != null);
    }

    /** Fills the transfer dialog and presses 确定: who sent it, its state, its note. */
    private static void transfer(View root, boolean mine, String state, String note) throws Exception {
        // Each call adds one transfer of 10 to the open chat.
        click(root, R.id.lin_zz);
        View dialog = Ui.dialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("10");
        // Picks the sender before the state, by their labels in the dialog.
        Ui.click(dialog, mine ? "我转出的" : "对方转来的");
        Ui.click(dialog, state);
        if (note != null) ((EditText) dialog.findViewById(R.id.et_input_intr)).setText(note);
        ((CheckBox) dialog.findViewById(R.id.cb_ysq)).setChecked(false);
        Ui.click(dialog, "确定");
    }

    @Test
    public void transferAndRedPacketStates() throws Exception {
        chat("小明", "2024-01-01 10:00:00");
        Wchat_Activity chat = open(shortcutIntent());
        View root = chat.getWindow().getDecorView();
        // Both senders and all three states; the other side's transfer is saved as type 5 with the
        // text 转账给你.
        transfer(root, false, "待领取", null);
        transfer(root, true, "待领取", null);
        transfer(root, true, "已被领取", "房租");
        transfer(root, true, "已收钱", null);
        // the friend's red packet, not taken, with no note
        click(root, R.id.lin_red);
        Ui.click(Ui.dialog(), "对方发出的");
        Ui.click(Ui.dialog(), "确定");

        // A note with 已被领取 is stored as state-note; with no note the text depends on the sender.
        Wx_Sms[] saved = new Gson().fromJson(db().findFirst(WxBean.class).getWxsmslist(), Wx_Sms[].class);
        String[] expected = {"5 转账给你 待领取", "4 转账给小明 待领取", "4 已被领取-房租 已被领取",
                "4 已收钱 已收钱", "7 恭喜发财，大吉大利 待领取"};
        assertEquals(expected.length, saved.length);
        for (int i = 0; i < saved.length; i++)
            assertEquals(expected[i], saved[i].getItemType() + " " + saved[i].myContent + " " + saved[i].redtype);
    }

    @Test
    public void chatErrors() throws Exception {
        // the shortcut with no saved chat closes the screen
        Wchat_Activity empty = open(shortcutIntent());
        // With no saved chat, the shortcut launch shows a toast and finishes.
        assertTrue(ShadowToast.showedToast("请添加聊天"));
        assertTrue(empty.isFinishing());
        // a gallery answer that is no local file adds nothing
        chat("小明", "2024-01-01 10:00:00");
        Wchat_Activity chat = open(shortcutIntent());
        click(chat.getWindow().getDecorView(), R.id.lin_photo);
        ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
        // A content URI with no local file behind it.
        shadowOf(chat).receiveResult(gallery.intent, -1, new Intent().setData(Uri.parse("content://nowhere/1")));
        assertEquals("图片在本地不存在", ShadowToast.getTextOfLatestToast());
        // The refused picture adds no row.
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.lv_list)).getAdapter().getItemCount());
    }

    @Test
    public void backClosesTheOpenPanelFirst() throws Exception {
        chat("小明", "2024-01-01 10:00:00");
        Wchat_Activity chat = open(shortcutIntent());
        click(chat.getWindow().getDecorView(), R.id.image_face);
        View panel = chat.findViewById(R.id.panel_root);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Back is sent as a down and up pair, the way a key press arrives.
        chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void inputDialogsShowAgainAfterDismiss() throws Exception {
        chat("小明", "2024-01-01 10:00:00");
        Wchat_Activity chat = open(shortcutIntent());
        RedPacketInputDialog red = new RedPacketInputDialog(chat);
        red.show();
        red.dismiss();
        // Shows the same instance again after dismiss.
        red.show();
        assertTrue(red.isShowing());
        TransferInputDialog transfer = new TransferInputDialog(chat);
        transfer.show();
        transfer.dismiss();
        transfer.show();
        assertTrue(transfer.isShowing());
    }

    @Test
    public void useDefaultKeepsBackToWeChatOffOnTheTestChannel() throws Exception {
        // A testchannel that equals the build's channel.
        SpHelper.putString(app, "AdsInfo", "{\"testchannel\":\"" + BaseApplication.channel + "\"}");
        chat("老王", "2024-01-01 10:00:00");
        MainActivity main = wxPage();
        View root = main.getWindow().getDecorView();
        // Set as default first, so the using-default control is shown.
        Ui.row((RecyclerView) root.findViewById(R.id.lv_list_wx), 1).findViewById(R.id.tv_set_default).performClick();
        Ui.idle(300);
        click(root, R.id.tv_using_default);
        // On that channel, using the default chat leaves the back switch off.
        assertFalse(((CompoundButton) root.findViewById(R.id.sw_back_wx)).isChecked());
    }
}
