/*
 * Records microphone audio as a series of AMR-NB segment files, lets the user pause and resume
 * with one button, and then joins the kept segments into one file that can be played back. Each
 * start opens a new segment file. Each pause stops that segment and either adds its path to
 * segmentPaths or deletes it, when stop failed or the segment was shorter than minDuration. Saving
 * first closes any running segment. It then writes the first segment whole and every later segment
 * without its 6-byte header into outputPath, and deletes the segments. The chronometer keeps
 * counting across pauses through elapsedTime until resetTimer zeroes it.
 */
package com.torrivel.plus.activity;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.Toast;

import com.torrivel.plus.R;
import com.torrivel.plus.dialog.MessageDialog;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_record)
public class Record_Activity extends BaseFragmentActivity {

    @ViewInject(R.id.iv_start_record)
    public ImageView recordButton;

    @ViewInject(R.id.chronometer)
    public Chronometer chronometer;

    /**
     * True while no segment is being recorded; toggleRecording, saveRecording, playRecording and
     * confirmExit all branch on this flag.
     */
    private boolean idle = true;
    /**
     * Static directory set in initListeners; every segment path and merged output path is built by
     * prefixing it.
     */
    private static String saveDir = "";

    private String currentFilePath = null;
    private MediaRecorder recorder = null;
    /**
     * Minimum segment length in milliseconds, measured from startTime to the moment stop is
     * called; a shorter segment is deleted instead of kept.
     */
    private long minDuration = 1000;
    /**
     * Set only after recorder.start succeeds, so it always belongs to the segment currently
     * running.
     */
    private long startTime;

    /**
     * Kept segment files in recording order, which is also the order they are merged in; emptied
     * by deleteSegments or by a failed merge.
     */
    private ArrayList<String> segmentPaths = new ArrayList<>();
    /**
     * Milliseconds already shown on the chronometer at the last pause. For example, after a pause
     * at 5000, startTimer sets base = now - 5000, so the display resumes at 0:05 instead of 0:00.
     */
    private long elapsedTime = 0;

    /**
     * Set only by saveRecording; playRecording refuses to play until this names a non-empty file.
     */
    private String outputPath;//最终文件路径

    /**
     * Null whenever nothing is loaded; it is released and nulled on completion, on a stop tap, on
     * an error and in onPause.
     */
    private MediaPlayer player = null;//播放器


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        this.initView();
    }

    @Override
    public void initData() {
        titleBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
    }

    @Event(value = {R.id.iv_save, R.id.iv_start_record, R.id.iv_play})
    private void setClick(View view) {

        switch (view.getId()) {
            case R.id.iv_start_record:
                toggleRecording();

                break;

            case R.id.iv_play:

                playRecording();
                break;

            case R.id.iv_save:

                saveRecording();

                break;
        }

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

        // Resolves the directory that toggleRecording and saveRecording prefix onto each file
        // name.
        saveDir = StorageUtils.getRecordDir(activity);


    }

    /**
     * 开始，暂停录音
     */
    public void toggleRecording() {

        if (idle) {
            // 开始录制
            idle = false;
            // Each segment gets its own file named after the current time to the second; the .amr
            // extension matches the AMR_NB format set below.
            currentFilePath = saveDir + File.separator + DateUtils.formatNow("yyyyMMddHHmmss") + ".amr";
            showToast("正在录音");
            startTimer();
            recordButton.setImageResource(R.drawable.record_lz2);

            // MediaRecorder needs the source, then the output format, then the file and encoder
            // set before prepare, so these calls must stay in this order.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); //输出格式
            recorder.setOutputFile(this.currentFilePath);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); // 音频编码
            try {
                // If prepare fails, the recorder is released and nulled so the check below skips
                // start. idle is already false and the timer is running, so the next tap goes to
                // pauseRecording, which finds no recorder and only resets the UI and timer.
                recorder.prepare();
            } catch (Exception e1) {
                Toast.makeText(this, "录音器启动失败，请返回重试！", Toast.LENGTH_LONG).show();
                recorder.release();
                recorder = null;
            }
            if (recorder != null) {
                recorder.start();
                // 记录本段开始时间,用于判断录制时长
                startTime = System.currentTimeMillis();
            }

        } else {
            // 暂停
            pauseRecording();
        }
    }

    /**
     * Ends the running segment. The UI and timer are updated first, then the recorder is stopped
     * and the segment is kept or discarded.
     */
    private void pauseRecording(){


        idle = true;
        showToast("暂停录音");
        pauseTimer();
        recordButton.setImageResource(R.drawable.record_lz1);
        if (recorder != null) {
            // stop() throws when no audio has been captured yet; that segment is deleted too.
            boolean stopped = true;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                stopped = false;
            }
            recorder.release();
            recorder = null;

            // Keep-or-discard rule: with minDuration 1000, a stop 800 ms after startTime deletes
            // the file, while a stop at 1500 ms appends the path.
            if (!stopped || System.currentTimeMillis() - startTime < minDuration) {
                File file = new File(currentFilePath);
                if (this.currentFilePath != null && file.exists()) {
                    //如果录制时间不足,删除该文件
                    file.delete();
                }
            } else {
                if (this.currentFilePath != null && segmentPaths != null) {
                    segmentPaths.add(this.currentFilePath);
                }
            }
        }

    }

    /**
     * 保存整段录音
     */
    public void saveRecording() {
        try {
            // Saving is refused while the merged file is being played back.
            if (player != null && player.isPlaying()) {
                showToast("正在试听");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Refused when idle with no segments. While recording, the running segment is
            // closed below and then merged.
            if (idle && (segmentPaths == null || segmentPaths.size() == 0)) {
                showToast("请先录音");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes a segment still running with the same stop, keep-or-delete steps as
        // pauseRecording, but without its toast.
        if (!idle) {
            idle = true;
            pauseTimer();
            recordButton.setImageResource(R.drawable.record_lz1);
            if (recorder != null) {
                boolean stopped = true;
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    stopped = false;
                }
                recorder.release();
                recorder = null;

             if (!stopped || System.currentTimeMillis() - startTime < minDuration) {
                    File file = new File(currentFilePath);
                    if (this.currentFilePath != null && file.exists()) {
                        //如果录制时间不足,删除该文件
                        file.delete();
                    }

                } else {
                    if (this.currentFilePath != null && segmentPaths != null) {
                        segmentPaths.add(this.currentFilePath);
                    }
                }
            }
        }

        // A running segment shorter than minDuration was deleted above: nothing to merge.
        if (segmentPaths.size() == 0) {
            showToast("请先录音");
            return;
        }

        // Zeroes elapsedTime so that the next recording session counts from 0 on the chronometer.
        resetTimer();
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }

        // The merged file gets a new timestamped name in the same directory as the segments.
        outputPath = saveDir + "/" + DateUtils.formatNow("yyyyMMddHHmmss") + ".amr";

        FileOutputStream outStream = null;
        FileInputStream inputStream = null;
        try {
            // If the file cannot be opened, outStream stays null, so the first write in the loop
            // throws and the catch below handles the failure.
            outStream = new FileOutputStream(outputPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            int i = 0;
            while (i < segmentPaths.size()) {

                File file = new File(segmentPaths.get(i));

                inputStream = new FileInputStream(file);
                // Each segment is read through a buffer sized from available(), which is the
                // file's byte count for a local file.
                byte[] buf = new byte[inputStream.available()];
                int len = buf.length;

                // The first segment keeps its AMR header, so the output begins as a valid AMR
                // file. Later segments add only their frames, which works because every segment
                // uses the same AMR_NB settings.
                if (i == 0) {
                    while (inputStream.read(buf) != -1) {
                        outStream.write(buf, 0, len);
                    }
                } else {
                    // 后续分段跳过6字节的AMR文件头
                    while (inputStream.read(buf) != -1) {
                        outStream.write(buf, 6, len - 6);
                    }
                }
                // Each input is closed before the next segment is opened; the finally block closes
                // only the last one.
                inputStream.close();

                i++;
            }


        } catch (Exception e) {
            // The segments are deleted here as well, so a failed merge cannot be retried from
            // them. The incomplete output is deleted, and no success is shown.
            e.printStackTrace();
            Toast.makeText(this, "录音合成出错，请重试！", Toast.LENGTH_LONG).show();


            //录制合成出错，则把原来的文件删除
            int i = 0;
            while (i < segmentPaths.size()) {

                File file = new File(segmentPaths.get(i));
                if (file.exists()) {
                    file.delete();
                }

                i++;
            }
            segmentPaths.clear();
            new File(outputPath).delete();
            return;

        } finally {
            // Runs after success and also before the return in the catch, so the output stream is
            // flushed and closed either way.
            try {
                if (outStream != null) {
                    outStream.flush();
                    outStream.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //合成结束后,删除分段录音文件
        deleteSegments();
        showToast("保存成功");


        {
            // OK leaves the screen. "Continue recording" only closes the dialog, so a new session
            // starts with an empty segment list.
            MessageDialog dialog = new MessageDialog(activity);
            dialog.setMessage("保存成功");
            dialog.setOkButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finishWithAnimation();
                }
            });

            dialog.setCancelButton("继续录音", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * 删除所有分段录音,主要用在合成,删除
     */
    private void deleteSegments() {
        // Deletes every listed segment file that still exists, then empties the list, so later
        // merges never see stale paths.
        int i = 0;
        while (i < segmentPaths.size()) {

            File file = new File(segmentPaths.get(i));
            if (file.exists()) {
                file.delete();
            }

            i++;
        }

        //再清空集合
        segmentPaths.clear();
    }

    /**
     * 启动计时器
     */
    public void startTimer() {

        // Moving the base back by elapsedTime makes the display continue from the last pause.
        chronometer.setBase(SystemClock.elapsedRealtime() - elapsedTime);
        chronometer.start();

    }

    public void pauseTimer() {


        // Stopping the chronometer does not freeze its base, so elapsedTime is recomputed from the
        // base on each pause. For example, a base set 2000 ms back and a pause 3000 ms later gives
        // 5000.
        chronometer.stop();

        //每次均需要重新算值
        elapsedTime = SystemClock.elapsedRealtime() -
                chronometer.getBase();



    }

    public void resetTimer() {

        //计时清零
        elapsedTime = 0;
        // Base = now with elapsedTime 0 puts the display back to 0:00.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.stop();

    }


    /**
     * 播放录音,正在播放时则停止
     */
    public void playRecording() {

        // Playback needs a merged file that exists and is not empty.
        if (outputPath == null || !new File(outputPath).exists() || new File(outputPath).length() <= 0) {
            showToast("请先录音");
            return;
        }

        if (!idle) {
            showToast("正在录音中");
            return;
        }

        // A tap during playback stops it and returns, so the play button toggles. An idle leftover
        // player is released before a new one is created.
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                    player.release();
                    player = null;
                    return;
                } else {
                    player.release();
                    player = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        player = new MediaPlayer();
        // Releasing on completion leaves player null, so the next tap starts fresh instead of
        // hitting the stop branch.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                player.release();
                player = null;
            }
        });
        try {

            player.setDataSource(outputPath);
            player.prepare();
            player.start();

        } catch (Exception e) {
            e.printStackTrace();
            // A failed load or start frees the player so the next tap can try again.
            if (player != null) {
                player.release();
                player = null;
            }

            Toast.makeText(this, "播放失败,可返回重试！", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here so that a running recording goes through confirmExit instead of
        // closing the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            confirmExit();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void confirmExit(){
        try {
            // The running segment is paused first, so it is kept or discarded before the user
            // chooses. Save merges the kept segments; Cancel deletes them.
            if (!idle) {
                pauseRecording();

                {
                    MessageDialog dialog = new MessageDialog(activity);
                    dialog.setMessage("正在录音中，是否保存录音");
                    dialog.setOkButton("保存", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            saveRecording();
                            finishWithAnimation();
                        }
                    });

                    dialog.setCancelButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //删除所有录制的文件
                            deleteSegments();
                            finishWithAnimation();
                        }
                    });

                    dialog.show();
                }

            } else {

                finishWithAnimation();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only active playback is stopped when the screen pauses; a recording keeps running.
        try {
            //暂停时,应停掉播放器
            if (player != null && player.isPlaying()) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // A recording still running frees the microphone.
        if (recorder != null) {
            // Released without stop, so the unfinished segment is not added to segmentPaths.
            recorder.release();
            recorder = null;
        }

        super.onDestroy();
    }

    public void initView() {

    }
}
