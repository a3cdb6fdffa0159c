/*
 * Exercises the fake chat feature under Robolectric: the QQFragment set-up page on MainActivity's
 * page 4, the Qchat_Activity chat screen, chats saved as QQBean rows through xUtils, and the
 * pinned shortcut. Tests save chats straight into the database with saveChat(), then open either
 * the page or the chat screen. They answer the camera, gallery and uCrop screens the app starts by
 * writing solid-colour images where those intents ask, then returning a result. freshDb() runs
 * before each test because the database and FileProvider's path cache are static and outlive a
 * test. Assertions read RecyclerView rows, toasts, started intents and stored rows.
 */
package com.torrivel.plus;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torrivel.plus.activity.MainActivity;
import com.torrivel.plus.activity.Qchat_Activity;
import com.torrivel.plus.bean.Wx_Sms;
import com.torrivel.plus.db.QQBean;
import com.torrivel.plus.fragment.QQFragment;
import com.torrivel.plus.gif.GifSpan;
import com.torrivel.plus.util.DbConfigProvider;
import com.torrivel.plus.util.SpHelper;
import com.torrivel.plus.util.TimeFormatter2;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fake QQ chat: its set-up page (MainActivity page 4), chat screen, saved chats and shortcut. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QQChatTest {

    @Before
    public void freshDb() throws Exception {
        // x.Ext.init keeps the first test's Application, so its database outlives each test
        db().delete(QQBean.class);
        // FileProvider keeps the first test's folders; the camera needs this test's
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static; setAccessible lets the test empty it, so FileProvider
        // looks its paths up again for this test's folders.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Covers an empty name, then both avatars through the pick-and-crop round trip, then a filled
     * form. The new user never reaches the chat: they are moved to page 6 with the activation
     * toast.
     */
    @Test
    public void setUpPageTakesNameAvatarsAndSwitchButNewUserIsSentToActivation() throws Exception {
        MainActivity main = mainOnQqPage();
        ShadowActivity shadow = shadowOf(main);
        View page = qqPage(main);

        Ui.click(page, "开始聊天");
        assertTrue(ShadowToast.showedToast("请填写好友姓名"));

        // friend's avatar from the gallery, cropped
        Ui.tap(page, R.id.rel_wx_avatar);
        Ui.click(Ui.dialog(), "从相册选择");
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery result points at a red file; the app then starts uCrop, and answerCrop()
        // answers it.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(Color.RED))));
        answerCrop(shadow, Color.RED);
        // my avatar from the camera, cropped
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Ui.tap(page, R.id.rel_wx_avatar_mine);
        Ui.click(Ui.dialog(), "拍照");
        Intent camera = shadow.getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // Writing blue to the camera intent's output URI, then returning OK, gives the app a photo
        // at the place it asked.
        writeImage(main.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra("output")), Color.BLUE);
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        answerCrop(shadow, Color.BLUE);
        // Red and blue tell the two avatars apart, so showing them in swapped views fails here.
        waitForColor((ImageView) page.findViewById(R.id.iv_wx_avatar_hy), Color.RED);
        waitForColor((ImageView) page.findViewById(R.id.iv_wx_avatar_my), Color.BLUE);

        Ui.click(page, "退出聊天后打开QQ");
        assertTrue(ShadowToast.showedToast("退出聊天不会进入QQ"));

        ((EditText) page.findViewById(R.id.et_wx_name)).setText("小明");
        ((EditText) page.findViewById(R.id.et_onlinestate)).setText("4G在线");
        Ui.click(page, "开始聊天");
        // startedChat skips other started screens; null means no Qchat_Activity was opened.
        assertNull(startedChat(shadow));
        assertEquals(6, main.viewPager.getCurrentItem());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.syjs_jhhsy)));
    }

    /**
     * Sends a face with text, switches sides for a friend's line, adds a time row, then copies and
     * deletes that line. It adds one photo per side and leaves. It then reopens from the stored
     * bean to find the same four rows.
     */
    @Test
    public void chatScreenSendsTextFacesTimesAndImagesAndSavesThem() throws Exception {
        QQBean saved = saveChat("小红", "4G在线", true, "2024-01-01 10:00:00");
        // The chat screen takes the bean as JSON under the QQBean extra, the same way the reopen
        // below does.
        Activity chat = Robolectric.buildActivity(Qchat_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Qchat_Activity.class)
                        .putExtra("QQBean", new Gson().toJson(saved))).setup().get();
        ShadowActivity shadow = shadowOf(chat);
        View root = chat.getWindow().getDecorView();
        assertEquals("小红", Ui.text(root, R.id.tv_name));
        assertEquals("4G在线", Ui.text(root, R.id.tv_state));

        // a face from the panel, then text, sent by me
        Ui.tap(root, R.id.lin_image_face);
        assertEquals(View.VISIBLE, root.findViewById(R.id.chat_face_container).getVisibility());
        Ui.idle(100);
        GridView faces = (GridView) ((ViewPager) root.findViewById(R.id.face_viewpager)).getChildAt(0);
        // The first face inserts its tag, so the text appended next comes after it in the same
        // message.
        faces.performItemClick(faces.getChildAt(0), 0, 0);
        EditText input = (EditText) root.findViewById(R.id.et_input);
        input.append("你好");
        Ui.tap(root, R.id.tv_send);
        // the friend's line, a time row
        Ui.tap(root, R.id.iv_change_mode);
        assertTrue(ShadowToast.showedToast("切换到接收模式"));
        input.setText("在吗");
        Ui.tap(root, R.id.tv_send);
        Ui.tap(root, R.id.iv_more);
        Ui.click(Ui.dialog(), "确定");
        Ui.idle(100);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.lv_list);
        // Rows are 0: my face and text, 1: the friend's line, 2: the time row.
        assertEquals(3, list.getAdapter().getItemCount());
        TextView face = (TextView) Ui.row(list, 0).findViewById(R.id.tv_content_s);
        assertEquals("#[face/png/f_static_000.png]#你好", face.getText().toString());
        // The raw tag stays in the text, while a GifSpan over its start draws the face.
        assertEquals(1, ((Spanned) face.getText()).getSpans(0, 5, GifSpan.class).length);
        assertEquals("在吗", Ui.text(Ui.row(list, 1), R.id.tv_content_r));
        assertTrue(Ui.text(Ui.row(list, 2), R.id.tv_show_time).matches("\\d\\d:\\d\\d"));

        // long press: copy, then delete
        Ui.row(list, 1).performLongClick();
        Ui.idle(0);
        Ui.click(Ui.dialog(), "复制");
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("在吗", clip.getPrimaryClip().getItemAt(0).getText().toString());
        Ui.row(list, 1).performLongClick();
        Ui.idle(0);
        Ui.click(Ui.dialog(), "删除");
        assertEquals(2, list.getAdapter().getItemCount());

        // the friend's photo from the camera, mine from the gallery
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Ui.tap(root, R.id.lin_camera);
        Intent camera = shadow.getNextStartedActivity();
        writeImage(chat.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra("output")), Color.RED);
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        // The camera photo above came while still on the friend's side; flipping back makes the
        // gallery photo mine.
        Ui.tap(root, R.id.iv_change_mode);
        Ui.tap(root, R.id.lin_photo);
        File picked = image(Color.BLUE);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Ui.idle(100);
        // Face row, time row, friend's photo, my photo.
        assertEquals(4, list.getAdapter().getItemCount());

        Ui.tap(root, R.id.iv_back);
        // This chat was saved with backQq true, so back starts that package and finishes the
        // screen.
        assertEquals("com.tencent.mobileqq", shadow.getNextStartedActivity().getComponent().getPackageName());
        assertTrue(chat.isFinishing());

        // the same messages when it opens again
        QQBean reloaded = db().findById(QQBean.class, saved.getId());
        assertEquals(1, db().selector(QQBean.class).count());
        Activity again = Robolectric.buildActivity(Qchat_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Qchat_Activity.class)
                        .putExtra("QQBean", new Gson().toJson(reloaded))).setup().get();
        Ui.idle(100);
        RecyclerView list2 = (RecyclerView) again.findViewById(R.id.lv_list);
        assertEquals(4, list2.getAdapter().getItemCount());
        assertEquals(face.getText().toString(), Ui.text(Ui.row(list2, 0), R.id.tv_content_s));
        assertEquals(Ui.text(Ui.row(list, 1), R.id.tv_show_time), Ui.text(Ui.row(list2, 1), R.id.tv_show_time));
        // The stored JSON keeps the picked file's path as the fourth message's content.
        assertEquals(picked.getPath(), new Gson().fromJson(reloaded.getQqsmslist(), Wx_Sms[].class)[3].myContent);
        assertEquals(Wx_Sms.RECEIVE_IMG, list2.getAdapter().getItemViewType(2));
        assertEquals(Wx_Sms.SEND_IMG, list2.getAdapter().getItemViewType(3));
    }

    /**
     * Row 0 of the list is the page itself, so saved chats start at row 1. The later changeTime
     * comes first and is labelled as the default.
     */
    @Test
    public void savedChatsListNewestFirstSetAsDefaultFillsPageDeleteAndReopenIsChecked() throws Exception {
        saveChat("老王", "WiFi在线", false, "2024-01-01 10:00:00");
        saveChat("小李", "4G在线", true, "2024-02-01 10:00:00");
        MainActivity main = mainOnQqPage();
        View page = qqPage(main);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.lv_list_qq);
        assertEquals("小李", Ui.text(Ui.row(list, 1), R.id.tv_name));
        assertEquals("默认聊天", Ui.text(Ui.row(list, 1), R.id.tv_set_default));
        assertEquals("老王", Ui.text(Ui.row(list, 2), R.id.tv_name));

        // Setting 老王 as default moves it to row 1 and copies its name, state and switch value
        // (false) into the form.
        Ui.click(Ui.row(list, 2), "设为默认");
        assertEquals("老王", Ui.text(Ui.row(list, 1), R.id.tv_name));
        assertEquals("老王", Ui.text(page, R.id.et_wx_name));
        assertEquals("WiFi在线", Ui.text(page, R.id.et_onlinestate));
        assertFalse(((Switch) page.findViewById(R.id.sw_back_wx)).isChecked());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_using_default).getVisibility());

        // Deleting row 2 removes 小李 from both the database and the list; the item count of 2 still
        // includes row 0.
        Ui.click(Ui.row(list, 2), "删除");
        assertEquals(1, db().selector(QQBean.class).count());
        assertEquals("老王", db().selector(QQBean.class).findFirst().getHyname());
        assertEquals(2, list.getAdapter().getItemCount()); // the page and 老王

        // Opening a saved chat also needs an active member, so it lands on page 6 like the start
        // button.
        Ui.click(Ui.row(list, 1), "打开");
        assertNull(startedChat(shadowOf(main)));
        assertEquals(6, main.viewPager.getCurrentItem());
    }

    /**
     * The two chats differ only in changeTime; the shortcut must open the later one, whose stored
     * list holds one received line.
     */
    @Test
    public void shortcutOpensTheNewestSavedChat() throws Exception {
        saveChat("老王", "", false, "2024-01-01 10:00:00");
        QQBean newest = saveChat("小李", "", false, "2024-02-01 10:00:00");
        Wx_Sms line = new Wx_Sms(Wx_Sms.RECEIVE);
        line.myContent = "明天见";
        newest.setQqsmslist(new Gson().toJson(new Wx_Sms[]{line}));
        // saveOrUpdate writes the message list into the existing row found by the bound id.
        db().saveOrUpdate(newest);
        MainActivity main = mainOnQqPage();
        Ui.click(qqPage(main), "创建桌面快捷方式，一键进入默认聊天");

        List<ShortcutInfo> pinned = main.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("一键Q聊", pinned.get(0).getShortLabel().toString());
        // The pinned shortcut's own intent opens the chat, as a launcher would.
        Activity chat = Robolectric.buildActivity(Qchat_Activity.class, pinned.get(0).getIntent()).setup().get();
        Ui.idle(100);
        assertEquals("小李", Ui.text(chat.getWindow().getDecorView(), R.id.tv_name));
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.lv_list);
        assertEquals("明天见", Ui.text(Ui.row(list, 0), R.id.tv_content_r));

        // a time row added and the message deleted stay so when the shortcut opens it again
        Ui.tap(chat.getWindow().getDecorView(), R.id.iv_more);
        Ui.click(Ui.dialog(), "确定");
        Ui.row(list, 0).performLongClick();
        Ui.idle(0);
        Ui.click(Ui.dialog(), "删除");
        // A second open from the same intent shows only the time row, so both the added row and
        // the deletion were stored.
        Activity again = Robolectric.buildActivity(Qchat_Activity.class, pinned.get(0).getIntent()).setup().get();
        Ui.idle(100);
        RecyclerView list2 = (RecyclerView) again.findViewById(R.id.lv_list);
        assertEquals(1, list2.getAdapter().getItemCount());
        assertTrue(Ui.text(Ui.row(list2, 0), R.id.tv_show_time).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void chatScreenEdges() throws Exception {
        // the shortcut with no saved chat closes the screen
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), Qchat_Activity.class)
                .setAction("com.torrivel.plus.activity.Qchat_Activity");
        // With the table empty, the screen finishes during setup and shows a toast.
        assertTrue(Robolectric.buildActivity(Qchat_Activity.class, shortcut).setup().get().isFinishing());
        assertTrue(ShadowToast.showedToast("请添加聊天"));

        saveChat("小红", "", false, "2024-01-01 10:00:00");
        Activity chat = Robolectric.buildActivity(Qchat_Activity.class, shortcut).setup().get();
        ShadowActivity shadow = shadowOf(chat);
        View root = chat.getWindow().getDecorView();
        // An empty online state hides the state view.
        assertEquals(View.GONE, root.findViewById(R.id.tv_state).getVisibility());
        // the face key takes a whole face tag, then single letters
        Ui.tap(root, R.id.lin_image_face);
        Ui.idle(100);
        GridView faces = (GridView) ((ViewPager) root.findViewById(R.id.face_viewpager)).getChildAt(0);
        EditText input = (EditText) root.findViewById(R.id.et_input);
        // "ab" with the cursor at 2, then a face, gives "ab" plus the whole tag. The first delete
        // removes that tag back to "ab"; the second removes only "b".
        input.setText("ab");
        input.setSelection(2);
        faces.performItemClick(faces.getChildAt(0), 0, 0);
        // The delete key is the last cell of the first face grid.
        int del = faces.getAdapter().getCount() - 1;
        faces.performItemClick(faces.getChildAt(del), del, del);
        faces.performItemClick(faces.getChildAt(del), del, del);
        assertEquals("a", input.getText().toString());
        // a cancelled camera and a picked file that is not there add nothing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Ui.tap(root, R.id.lin_camera);
        // A cancelled camera and an OK result naming a missing file both leave the list empty; the
        // second also shows the missing-file toast.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        Ui.tap(root, R.id.lin_photo);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(chat.getCacheDir(), "gone.jpg"))));
        assertTrue(ShadowToast.showedToast("图片在本地不存在"));
        assertEquals(0, ((RecyclerView) root.findViewById(R.id.lv_list)).getAdapter().getItemCount());
        // without the back-to-QQ switch, back only closes the chat
        Ui.tap(root, R.id.iv_back);
        assertNull(shadow.getNextStartedActivity());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void timeLabelCountsCalendarDaysNotHours() {
        Calendar c = Calendar.getInstance();
        // Seconds and milliseconds keep their current values; only the day boundary matters for
        // the labels checked here.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        // Midnight today shows only the time. One minute earlier is yesterday at 23:59, with the
        // yesterday label.
        assertEquals("00:00", TimeFormatter2.formatTime(c.getTimeInMillis()));
        c.add(Calendar.MINUTE, -1);
        assertEquals("昨天 23:59", TimeFormatter2.formatTime(c.getTimeInMillis()));
        c.add(Calendar.DAY_OF_MONTH, -5);
        // Five more days back (six before today) gives the weekday name in the Chinese locale.
        assertEquals(new SimpleDateFormat("EEEE HH:mm", Locale.CHINA).format(c.getTime()),
                TimeFormatter2.formatTime(c.getTimeInMillis()));
        c.add(Calendar.DAY_OF_MONTH, -1);
        String date = new SimpleDateFormat("M月d日 HH:mm").format(c.getTime());
        // One more day (seven back) switches to month and day. That day can fall in the previous
        // year in early January, when the year is prefixed.
        boolean thisYear = c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(thisYear ? date : c.get(Calendar.YEAR) + "年" + date, TimeFormatter2.formatTime(c.getTimeInMillis()));
        // January 1 at 08:05 of last year is always in another year than now, so the year prefix
        // must appear.
        c.set(c.get(Calendar.YEAR) - 1, Calendar.JANUARY, 1, 8, 5);
        assertEquals(c.get(Calendar.YEAR) + "年1月1日 08:05", TimeFormatter2.formatTime(c.getTimeInMillis()));
    }

    /**
     * When AdsInfo's testchannel equals this build's channel, using a saved chat whose backQq is
     * true still leaves the switch off.
     */
    @Test
    public void useDefaultKeepsBackToQqOffOnTheTestChannel() throws Exception {
        SpHelper.putString(RuntimeEnvironment.getApplication(), "AdsInfo", "{\"testchannel\":\"" + BaseApplication.channel + "\"}");
        saveChat("老王", "", true, "2024-01-01 10:00:00");
        View page = qqPage(mainOnQqPage());
        Ui.tap(Ui.row((RecyclerView) page.findViewById(R.id.lv_list_qq), 1), R.id.tv_set_default);
        Ui.tap(page, R.id.tv_using_default);
        assertFalse(((Switch) page.findViewById(R.id.sw_back_wx)).isChecked());
    }

    // ---- helpers ----

    static DbManager db() {
        // Each call asks x.getDb for the same DaoConfig, so the helpers and the app share one
        // database.
        return x.getDb(DbConfigProvider.getDaoConfig());
    }

    /** A saved chat, as the chat screen stores one. */
    static QQBean saveChat(String name, String state, boolean backQq, String changeTime) throws Exception {
        // Tests set the list order by passing different changeTime strings. saveBindingId stores
        // the bean and binds the new id to it, which findById and saveOrUpdate use later.
        QQBean bean = new QQBean();
        bean.setHyname(name);
        bean.setOnlineState(state);
        bean.setBackqq(backQq);
        bean.setCreateTime(changeTime);
        bean.setChangeTime(changeTime);
        db().saveBindingId(bean);
        return bean;
    }


    /**
     * Page 4 is selected without animation, then the looper gets time for the fragment to build
     * its views.
     */
    static MainActivity mainOnQqPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.viewPager.setCurrentItem(4, false);
        Ui.idle(500);
        return main;
    }

    static View qqPage(MainActivity main) {
        // Searches the support fragments for the QQFragment and fails at once if the pager has not
        // created it.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof QQFragment) return f.getView();
        throw new AssertionError("no QQ page");
    }

    /** A small picture of one colour in the app's cache. */
    static File image(int color) throws Exception {
        // createTempFile gives a unique name, so several images in one test do not overwrite each
        // other.
        File file = File.createTempFile("pic", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        writeImage(file, color);
        return file;
    }

    static void writeImage(File file, int color) throws Exception {
        writeImage(new FileOutputStream(file), color);
    }

    static void writeImage(OutputStream out, int color) throws Exception {
        // A 40 by 40 bitmap, so waitForColor's sample at (20, 20) lies inside it. PNG ignores the
        // quality value of 100.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream is closed here, so the image is complete before any result is delivered.
        out.close();
    }

    /** The chat screen the activity started, if any, passing over the other screens it started. */
    static Intent startedChat(ShadowActivity shadow) {
        // Consumes every started intent up to and including the chat one; screens started before
        // it are dropped.
        for (Intent i; (i = shadow.getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().endsWith("Qchat_Activity")) return i;
        return null;
    }

    /** Answers the uCrop screen the app started: writes the crop where it asked and returns it. */
    static void answerCrop(ShadowActivity shadow, int color) throws Exception {
        Intent crop = shadow.getNextStartedActivity();
        // The app must have started uCrop on an input file that exists. The crop is then written
        // as one colour at the requested output path and returned with RESULT_OK.
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        assertTrue(new File(((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath()).exists());
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        writeImage(new File(out.getPath()), color);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
    }

    static void waitForColor(ImageView view, int color) throws Exception {
        // Up to 100 polls 50 ms apart, about five seconds, since the image may be shown later.
        // Each pass idles the looper so posted updates run.
        for (int i = 0; i < 100; i++) {
            Drawable d = view.getDrawable();
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(20, 20) == color) return;
            Thread.sleep(50);
            Ui.idle(0);
        }
        throw new AssertionError("image not shown: " + view.getDrawable());
    }
}
