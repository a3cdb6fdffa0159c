/*
 * Robolectric tests for the setting pages behind the 电话 page of MainActivity: caller and location,
 * avatar, delay, ring and vibration, recorded voice, repeat, and skin. Each test opens a page by
 * clicking its row with `open`, drives the page's views, hands its result back with `back`, then
 * checks the draft from SpHelper and the home page's texts. Rows stands in for the contacts and
 * media providers through a static map of rows per Uri prefix, which IncomingRunTest shares.
 * lookupServer runs a local HTTP server that the location lookup is pointed at. DeviceRecorder
 * makes stopping a recorder fail while its file is still empty. tearDown stops the server and
 * drops the task database.
 */
package com.torrivel.plus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torrivel.plus.activity.BaseFragmentActivity;
import com.torrivel.plus.activity.MainActivity;
import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.dialog.InputDialog;
import com.torrivel.plus.util.DbConfigProvider;
import com.torrivel.plus.util.SpHelper;
import com.torrivel.plus.util.StorageUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Setting up a fake incoming call from MainActivity's 电话 page: caller, delay, ring, voice, repeat, skin. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall screen: the pages' lists show all their rows
public class IncomingSetupTest {
    /** Android's providers: the rows the test gives per Uri prefix; keeps what is inserted. */
    public static class Rows extends ContentProvider {
        /**
         * Keys are an authority plus an optional path, matched as a prefix of the query Uri; the
         * map is static, so entries stay from earlier tests until they are replaced.
         */
        static final Map<String, List<Map<String, Object>>> ROWS = new HashMap<>();
        /**
         * Every ContentValues passed to insert, in order; tests clear it themselves.
         */
        static final List<ContentValues> INSERTED = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // A Uri matching no key yields an empty list, so the cursor has no rows.
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> entry : ROWS.entrySet())
                if (uri.toString().startsWith("content://" + entry.getKey())) rows = entry.getValue();
            // With no projection the columns come from the first row's keys, so such a query needs
            // at least one row.
            String[] cols = projection != null ? projection : rows.get(0).keySet().toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(cols);
            for (Map<String, Object> row : rows) {
                // A Uri ending in digits selects only the row whose _id has that text, e.g.
                // …/media/5 keeps the row with _id "5"; String.valueOf lets an int _id match the
                // same way.
                if (uri.getLastPathSegment().matches("\\d+") && !uri.getLastPathSegment().equals(String.valueOf(row.get("_id")))) continue;
                Object[] values = new Object[cols.length];
                // A projected column in double quotes is a literal: every row gets that text
                // without its quotes instead of a stored value.
                for (int i = 0; i < cols.length; i++) values[i] = cols[i].startsWith("\"") ? cols[i].replace("\"", "") : row.get(cols[i]);
                cursor.addRow(values);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Records the values and returns the request Uri unchanged; nothing is stored for later
         * queries.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { INSERTED.add(values); return uri; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Takes alternating keys and values, e.g. row("_id", "7", "display_name", name) gives two
     * entries; an odd count throws ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> row(Object... kv) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) row.put((String) kv[i], kv[i + 1]);
        return row;
    }

    MainActivity main;
    View home;
    HttpServer server;

    @Before
    public void setUp() {
        // Granted before MainActivity is built, so that its pages skip their permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.VIBRATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle(500);
        // The home fragment's view is the root that `open` clicks rows under and that the text
        // assertions read.
        home = main.homeFragment.getView();
    }

    @After
    public void tearDown() throws Exception {
        // Only tests that called lookupServer have a server; stop(0) closes it at once.
        if (server != null) server.stop(0);
        dropTasks();
    }

    /** xUtils keeps the first test's database for all tests: each test starts with none. */
    static void dropTasks() throws Exception {
        // Dropping the database and then closing it makes the next getDb open an empty one.
        x.getDb(DbConfigProvider.getDaoConfig()).dropDb();
        x.getDb(DbConfigProvider.getDaoConfig()).close();
    }

    /** Clicks the view with that id under root and builds the page it starts. */
    @SuppressWarnings("unchecked")
    static Activity open(Activity from, View root, int id) throws Exception {
        root.findViewById(id).performClick();
        Ui.idle(0);
        // peekNextStartedActivity leaves the intent queued, so that `back` can take it with
        // getNextStartedActivity to match the result to its request.
        Intent next = shadowOf(from).peekNextStartedActivity();
        // The page's class is read from the started intent, and the same intent is passed on so
        // that the page sees its extras.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    /** Hands page's result back to from, as Android does when page finishes. */
    void back(Activity from, Activity page) {
        // A page that has not finished would return no result; its result code and data are then
        // delivered to `from`.
        assertTrue(page.isFinishing());
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Ui.idle(0);
    }


    /** A lookup server on this machine, answering every number with 北京移动 and that status; the setting points at it. */
    void lookupServer(Activity page, int status) throws Exception {
        // Port 0 lets the system pick a free port, which GsdHost then names.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dianhua_api/open/location", ex -> {
            // The query is "tel=<number>", so dropping the prefix leaves the number, which the
            // JSON echoes as its key.
            String tel = ex.getRequestURI().getQuery().replace("tel=", "");
            byte[] body = ("{\"response\":{\"" + tel + "\":{\"detail\":{\"province\":\"北京\",\"operator\":\"移动\"},\"location\":\"北京移动\"}}}").getBytes("UTF-8");
            // The same body is sent under any status, so a status of 500 tests the app's reaction
            // to the status alone.
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        server.start();
        SpHelper.putString(page, "GsdHost", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Presses the title bar's 保存. */
    void save(Activity page) {
        Ui.click(((BaseFragmentActivity) page).titleBar, "保存");
    }

    @Test
    public void callerIsTypedOrTakenFromContacts() throws Exception {
        Activity page = open(main, home, R.id.rel_phone_ldr_setting);
        View v = page.getWindow().getDecorView();
        lookupServer(page, 200);
        ((TextView) v.findViewById(R.id.et_phone)).setText("13800138000");
        save(page);
        assertEquals("请输入归属地", ShadowToast.getTextOfLatestToast());
        Ui.tap(v.findViewById(R.id.btn_get_gsd));
        Ui.await(() -> Ui.text(v, R.id.et_gsd).length() > 0);
        save(page);
        back(main, page);
        // no name: the page shows the number instead
        assertEquals("13800138000", Ui.text(home, R.id.tv_ldr));
        assertEquals("北京移动", SpHelper.getTaskBean(main).getShowGsd());

        // The provider is registered again because the earlier part of the test ran without a
        // contacts row.
        Robolectric.setupContentProvider(Rows.class, ContactsContract.AUTHORITY);
        Rows.ROWS.put(ContactsContract.AUTHORITY, Collections.singletonList(row("_id", "7",
                "display_name", "王五", "data1", "13912345678", "has_phone_number", "1")));
        Activity page2 = open(main, home, R.id.rel_phone_ldr_setting);
        View v2 = page2.getWindow().getDecorView();
        ((TextView) v2.findViewById(R.id.et_gsd)).setText("");
        Ui.tap(v2.findViewById(R.id.lin_suiji));
        Ui.await(() -> Ui.text(v2, R.id.et_gsd).length() > 0);
        // With a single contact row, the random pick is that contact: its name and number are
        // filled in, then the location from the still-running server.
        assertEquals("王五 13912345678 北京移动", Ui.text(v2, R.id.et_name) + " " + Ui.text(v2, R.id.et_phone) + " " + Ui.text(v2, R.id.et_gsd));

        Rows.ROWS.put(ContactsContract.AUTHORITY, Collections.singletonList(row("_id", "8",
                "display_name", "赵六", "data1", "13700001111", "has_phone_number", "1")));
        Ui.tap(v2.findViewById(R.id.lin_choice_contact));
        Intent pick = shadowOf(page2).getNextStartedActivity();
        // The picked Uri ends in 8, so Rows returns only the row with _id "8".
        shadowOf(page2).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8")));
        assertEquals("赵六 13700001111", Ui.text(v2, R.id.et_name) + " " + Ui.text(v2, R.id.et_phone));
        save(page2);
        back(main, page2);
        assertEquals("赵六", Ui.text(home, R.id.tv_ldr));
    }

    @Test
    public void locationLookupFails() throws Exception {
        Activity page = open(main, home, R.id.rel_phone_ldr_setting);
        View v = page.getWindow().getDecorView();
        // Without a number the lookup never starts; it only shows 请输入电话号码.
        Ui.tap(v.findViewById(R.id.btn_get_gsd));
        assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
        // With status 500 the lookup shows the network toast and leaves the location empty.
        lookupServer(page, 500);
        ((TextView) v.findViewById(R.id.et_phone)).setText("13800138000");
        Ui.tap(v.findViewById(R.id.btn_get_gsd));
        Ui.await(() -> "网络不给力，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("", Ui.text(v, R.id.et_gsd));
    }

    static void picture(OutputStream out) throws Exception {
        // A 40×40 JPEG, just large enough to give the cropper and the image loader a non-empty
        // picture; the stream is closed here.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    @Test
    public void avatarFromCameraOrGalleryIsCropped() throws Exception {
        Activity page = open(main, home, R.id.rel_phone_ldr_setting);
        View v = page.getWindow().getDecorView();
        for (String from : new String[]{"拍照", "从相册选择"}) {
            Ui.tap(v.findViewById(R.id.rel_phone_ldsj));
            Ui.click(Ui.dialog(), from);
            Intent get = shadowOf(page).getNextStartedActivity();
            Intent answer = null;
            if (from.equals("拍照")) {
                // the camera writes the photo where EXTRA_OUTPUT points: a file of the photo folder
                Uri photo = get.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                picture(new FileOutputStream(new File(StorageUtils.getPhotoDir(), photo.getLastPathSegment())));
            } else {
                File file = new File(page.getCacheDir(), "gallery.jpg");
                picture(new FileOutputStream(file));
                // The gallery answer is a media Uri ending in 5, which Rows resolves to the row
                // whose _data is the picture's path.
                Robolectric.setupContentProvider(Rows.class, "media");
                Rows.ROWS.put("media/external/images", Collections.singletonList(row("_id", "5", "_data", file.getPath())));
                answer = new Intent().setData(Uri.parse("content://media/external/images/media/5"));
            }
            // The camera path returns null data; the page must use the file it asked for.
            shadowOf(page).receiveResult(get, Activity.RESULT_OK, answer);
            Intent crop = shadowOf(page).getNextStartedActivity();
            assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
            Uri in = crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI), out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            // Either source gives UCrop a non-empty input; the test writes the crop's output file
            // itself and returns its Uri as UCrop would.
            assertTrue(new File(in.getPath()).length() > 0);
            picture(new FileOutputStream(out.getPath()));
            shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
            // The avatar stored in the draft is the crop output path.
            assertEquals(out.getPath(), SpHelper.getTaskBean(page).getUserAvatar());
            ImageView avatar = v.findViewById(R.id.iv_avatar);
            // The image is loaded asynchronously, so the test waits until a bitmap is set.
            Ui.await(() -> avatar.getDrawable() instanceof BitmapDrawable);
            assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
        }
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the runtime class itself, not those
        // inherited.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void delayFromPresetMinutesOrDate() throws Exception {
        Activity page = open(main, home, R.id.rel_phone_ldsj);
        // The 10秒后 preset stores 10 seconds and names the delay the same way on the home page.
        Ui.click(page.getWindow().getDecorView(), "10秒后");
        back(main, page);
        assertEquals(10, SpHelper.getTaskBean(main).getDelayTime());
        assertEquals("10秒后", Ui.text(home, R.id.tv_delaytime));

        page = open(main, home, R.id.rel_phone_ldsj);
        View v = page.getWindow().getDecorView();
        // An empty entry and a fraction are both refused with 请输入分钟数: only whole minutes are
        // accepted.
        for (String typed : new String[]{"", "1.5"}) {
            ((TextView) v.findViewById(R.id.et_zdytime)).setText(typed);
            v.findViewById(R.id.tv_zdyok).performClick();
            assertEquals("请输入分钟数", ShadowToast.getTextOfLatestToast());
        }
        ((TextView) v.findViewById(R.id.et_zdytime)).setText("15");
        v.findViewById(R.id.tv_zdyok).performClick();
        back(main, page);
        // 15 minutes are stored as 15 × 60 = 900 seconds.
        assertEquals(900, SpHelper.getTaskBean(main).getDelayTime());
        assertEquals("15分钟后", Ui.text(home, R.id.tv_delaytime));

        page = open(main, home, R.id.rel_phone_ldsj);
        page.findViewById(R.id.rel_date).performClick();
        Ui.idle(0);
        // the picker's first moment: two minutes from now
        Ui.click(Ui.dialog(), "确定");
        back(main, page);
        IncomingTaskBean bean = SpHelper.getTaskBean(main);
        // The picker starts two minutes ahead, i.e. about 120 seconds; the 60 to 180 range covers
        // rounding to the minute and time spent in the test.
        assertTrue(bean.getDelayTime() + "", bean.getDelayTime() >= 60 && bean.getDelayTime() <= 180);
        assertEquals(bean.getDelayTimeName(), Ui.text(home, R.id.tv_delaytime));
    }

    @Test
    public void ringFromSystemListOrFileAndVibrate() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Robolectric.setupContentProvider(Rows.class, "media");
        // Two ringtones in the internal media store; the _id values are ints, which Rows compares
        // as text.
        Rows.ROWS.put("media/internal", Arrays.asList(row("_id", 1, "title", "Alpha", "title_key", "alpha"),
                row("_id", 2, "title", "Beta", "title_key", "beta")));
        // the phone's ring volume is up
        ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Activity page = open(main, home, R.id.rel_phone_ldls);
        View v = page.getWindow().getDecorView();
        // Choosing Beta plays it and stores its _id as ringPath and its title as ringName.
        Ui.click(v, "Beta");
        assertTrue(((Ringtone) field(page, "currentRingtone")).isPlaying());
        IncomingTaskBean bean = SpHelper.getTaskBean(page);
        assertEquals("2 Beta", bean.getRingPath() + " " + bean.getRingName());

        v.findViewById(R.id.sw_vibrate).performClick();
        Ui.idle(0);
        assertTrue(SpHelper.getTaskBean(page).isVibration());

        // A local file replaces the system ringtone: its path becomes ringPath, and ringName is
        // the file name prefixed with (本地); vibration stays on.
        v.findViewById(R.id.rel_local_audio).performClick();
        Intent get = shadowOf(page).getNextStartedActivity();
        File file = new File(page.getCacheDir(), "ring.mp3");
        new FileOutputStream(file).close();
        shadowOf(page).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        bean = SpHelper.getTaskBean(page);
        assertEquals(file.getPath() + " (本地)ring.mp3", bean.getRingPath() + " " + bean.getRingName());
        assertTrue(bean.isVibration());
        // `back` requires a finishing page, so the page is finished first.
        page.finish();
        back(main, page);
        assertEquals("(本地)ring.mp3", Ui.text(home, R.id.tv_ldls));
    }

    static void amr(String path, byte... frames) throws Exception {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            out.write(frames);
        }
    }

    @Test
    public void voiceIsRecordedInPartsMergedAndChosen() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        String dir = StorageUtils.getRecordDir(main);
        // A recording named after a timestamp is listed under that time as yyyy/MM/dd, tab,
        // HH:mm:ss.
        amr(dir + "/20240102030405.amr", (byte) 1, (byte) 2);
        Activity page = open(main, home, R.id.rel_virtual_voice);
        View v = page.getWindow().getDecorView();
        // The title view sits two levels below its list row, which holds the play button.
        ImageView play = ((View) Ui.find(v, "2024/01/02\t03:04:05").getParent().getParent()).findViewById(R.id.iv_play);
        play.performClick();
        // Playing a recording switches its button to record_lz2.
        assertEquals(R.drawable.record_lz2, shadowOf(play.getDrawable()).getCreatedFromResId());

        Activity record = open(page, v, R.id.rel_start_record);
        ImageView button = record.findViewById(R.id.iv_start_record);
        // Two segments, with bytes 10,10 and 11,11: each tap on the button starts a segment, the
        // test writes its audio into the recorder's output file, and the next tap ends it.
        for (byte frame = 10; frame < 12; frame++) {
            Ui.tap(button);
            // the microphone's sound goes to the recorder's file
            amr(shadowOf((MediaRecorder) field(record, "recorder")).getOutputPath(), frame, frame);
            // More than a second per segment, since a segment saved too soon is not kept (see the
            // later test).
            Thread.sleep(1100);
            Ui.tap(button);
            }
        // Saving and confirming merges the segments into one new recording and returns to the list
        // page.
        Ui.tap(record.findViewById(R.id.iv_save));
        Ui.click(Ui.dialog(), "确定");
        back(page, record);
        String merged = null;
        // The merged file is the only one not named like the seeded recording, and the folder
        // holds exactly one more file than before.
        for (File file : new File(dir).listFiles()) if (!file.getName().startsWith("2024")) merged = file.getName();
        assertEquals(1, new File(dir).listFiles().length - 1);
        // The merge keeps one header and appends each segment's frames in the order they were
        // recorded.
        assertArrayEquals(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 10, 10, 11, 11}, Files.readAllBytes(new File(dir, merged).toPath()));
        // The list title is built from the first 14 characters of the name, split as
        // year/month/day, tab, hour:minute:second.
        String title = merged.substring(0, 4) + "/" + merged.substring(4, 6) + "/" + merged.substring(6, 8) + "\t"
                + merged.substring(8, 10) + ":" + merged.substring(10, 12) + ":" + merged.substring(12, 14);
        // Clicking a recording's title chooses it and finishes the page, so its path and title
        // reach the draft and the home page.
        Ui.click(v, title);
        assertTrue(page.isFinishing());
        back(main, page);
        IncomingTaskBean bean = SpHelper.getTaskBean(main);
        assertEquals(new File(dir, merged).getPath(), bean.getRecordPath());
        assertEquals(title, Ui.text(home, R.id.tv_record_name));
    }

    @Test
    public void sampleRecordingPlays() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Files named with the (例) prefix are samples and can be played like recordings.
        String sample = StorageUtils.getRecordDir(main) + "/(例)问候.amr";
        amr(sample, (byte) 1, (byte) 2);
        Activity page = open(main, home, R.id.rel_virtual_voice);
        View v = page.getWindow().getDecorView();
        ((View) Ui.find(v, "问候.amr").getParent().getParent()).findViewById(R.id.iv_play).performClick();
        // Playback of a list item runs on the adapter's own MediaPlayer, not on the activity.
        MediaPlayer player = (MediaPlayer) field(((RecyclerView) v.findViewById(R.id.lv_list)).getAdapter(), "mediaPlayer");
        assertEquals(DataSource.toDataSource(sample), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    /** Opens the recording page from the voice page. */
    Activity recordPage() throws Exception {
        Activity page = open(main, home, R.id.rel_virtual_voice);
        return open(page, page.getWindow().getDecorView(), R.id.rel_start_record);
    }

    @Test
    public void recordingThatIsNotMergedIsNotShownAsSaved() throws Exception {
        Activity record = recordPage();
        ImageView button = record.findViewById(R.id.iv_start_record);
        // saved at once: the segment is too short to keep
        Ui.tap(button);
        // Saving is refused with 请先录音, since there is no kept segment.
        Ui.tap(record.findViewById(R.id.iv_save));
        assertEquals("请先录音", ShadowToast.getTextOfLatestToast());
        // a segment whose file the recorder never wrote cannot be merged
        Ui.tap(button);
        Thread.sleep(1100);
        Ui.tap(button);
        Ui.tap(record.findViewById(R.id.iv_save));
        // The merge fails with its error toast and leaves no file in the record folder.
        assertEquals("录音合成出错，请重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(StorageUtils.getRecordDir(main)).listFiles().length);
    }

    /** A device's recorder: stop() throws while no audio has reached its file. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // An empty output file stands for a device that captured no audio; otherwise the
            // default shadow stop runs.
            if (new File(getOutputPath()).length() == 0) throw new RuntimeException("stop failed.");
            super.stop();
        }
    }

    @Test
    @Config(shadows = DeviceRecorder.class)
    public void pauseOrSaveBeforeAnyAudioIsCaptured() throws Exception {
        Activity record = recordPage();
        ImageView button = record.findViewById(R.id.iv_start_record);
        // A start immediately followed by a pause makes stop throw; the page still reports 暂停录音.
        Ui.tap(button);
        Ui.tap(button);
        assertEquals("暂停录音", ShadowToast.getTextOfLatestToast());
        Ui.tap(button);
        Ui.tap(record.findViewById(R.id.iv_save));
        assertEquals("请先录音", ShadowToast.getTextOfLatestToast());
        // With no segment kept, saving is refused and nothing is written to the record folder.
        assertEquals(0, new File(StorageUtils.getRecordDir(main)).listFiles().length);
    }

    @Test
    public void repeatOnOffCountAndInterval() throws Exception {
        Activity page = open(main, home, R.id.rel_phone_cfld);
        View v = page.getWindow().getDecorView();
        // The 6次 and 1分钟 options turn repeat on, with count 6 and an interval of 60 seconds.
        Ui.click(v, "6次");
        Ui.click(v, "1分钟");
        IncomingTaskBean bean = SpHelper.getTaskBean(page);
        assertEquals("true 6 60 1分钟", bean.isRepeatOpen() + " " + bean.getRepeatCount() + " " + bean.getRepeatInterval() + " " + bean.getRepeatIntervalName());

        v.findViewById(R.id.rel_zdy_count).performClick();
        Ui.idle(0);
        View dialog = Ui.dialog();
        // Confirming an empty count is refused with 请输入次数; the same dialog then accepts 3.
        Ui.click(dialog, "确定");
        assertEquals("请输入次数", ShadowToast.getTextOfLatestToast());
        ((InputDialog) ShadowDialog.getLatestDialog()).editText.setText("3");
        Ui.click(dialog, "确定");
        assertEquals(3, SpHelper.getTaskBean(page).getRepeatCount());

        Ui.click(v, "自定义间隔");
        dialog = Ui.dialog();
        // An empty custom interval is refused with 请输入时间; 8 is stored as an 8-second interval and
        // shown as 8秒.
        Ui.click(dialog, "确定");
        assertEquals("请输入时间", ShadowToast.getTextOfLatestToast());
        ((InputDialog) ShadowDialog.getLatestDialog()).editText.setText("8");
        Ui.click(dialog, "确定");
        assertEquals("8秒", Ui.text(v, R.id.tv_showLong));
        // Switching repeat off keeps the count and interval; the home page's repeat text is then
        // empty.
        v.findViewById(R.id.sw_repeat).performClick();
        assertFalse(SpHelper.getTaskBean(page).isRepeatOpen());
        page.onBackPressed();
        back(main, page);
        assertEquals("", Ui.text(home, R.id.tv_repeat));
        page = open(main, home, R.id.rel_phone_cfld);
        // Switching it on again restores 3 repeats at 8 seconds, shown as 3次，间隔8秒.
        page.findViewById(R.id.sw_repeat).performClick();
        page.onBackPressed();
        back(main, page);
        assertEquals("3次，间隔8秒", Ui.text(home, R.id.tv_repeat));
    }

    @Test
    public void skinIsChosen() throws Exception {
        Activity page = open(main, home, R.id.rel_ld_skin);
        // Choosing a skin stores its name in the draft and shows it on the home page.
        Ui.click(page.getWindow().getDecorView(), "华为");
        back(main, page);
        assertEquals("华为", SpHelper.getTaskBean(main).getSkinType());
        assertEquals("华为", Ui.text(home, R.id.tv_skin_type));
    }
}
