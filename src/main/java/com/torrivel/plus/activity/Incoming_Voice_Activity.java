/*
 * Lets the user choose the voice recording for the saved incoming-call task, using a two-group
 * expandable list. loadVoiceList rebuilds the whole list each time it runs. Group 0 is a
 * pick-from-phone entry with no children, and group 1 lists the .mp3, .amr and .mp4 files in the
 * record directory, checking the one whose path equals the task's saved record path. The header's
 * start-record button asks for RECORD_AUDIO and opens Record_Activity with request code 1, while
 * pickAudio asks for storage access and opens a system audio picker with request code 3.
 * onActivityResult reloads the list after either one, first saving the path of a picked file into
 * the task.
 */
package com.torrivel.plus.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import io.reactivex.functions.Consumer;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.torrivel.plus.R;
import com.torrivel.plus.adapter.IncomingVoiceAdapter;
import com.torrivel.plus.bean.Incoming_Voice_Level1_Bean;
import com.torrivel.plus.bean.Incoming_Voice_Level2_Bean;
import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.util.CameraHelper;
import com.torrivel.plus.util.FileNameComparator;
import com.torrivel.plus.util.SpHelper;
import com.torrivel.plus.util.StorageUtils;
import com.torrivel.plus.util.ToastUtils;
import com.torrivel.plus.util.UriUtil;
import com.torrivel.plus.util.UsageTipDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_incoming_voice)
public class Incoming_Voice_Activity extends BaseFragmentActivity {

    /**
     * Recreated on every loadVoiceList call, together with a fresh header view.
     */
    IncomingVoiceAdapter adapter;
    View startRecordView;

    @ViewInject(R.id.lv_list)
    RecyclerView voiceList;


    /**
     * Backing list handed to the adapter; it is cleared and refilled on each load so that repeated
     * reloads do not stack duplicate groups.
     */
    private List<MultiItemEntity> voiceItems = new ArrayList<>();
    /**
     * Request code for the system audio picker, kept apart from code 1, which onActivityResult
     * treats as the return from Record_Activity.
     */
    private int pickRequestCode = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds the list once on creation; refresh and onActivityResult call the same method to
        // rebuild it.
        loadVoiceList();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

    }

    @Event(value = {})
    private void setClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }


    private void loadVoiceList() {
        try {
            // Read again on every load, so the checked item follows the last path saved by
            // onActivityResult.
            final IncomingTaskBean task = SpHelper.getTaskBean(activity);
            voiceItems.clear();
            // A new layout manager is set on each load, replacing the previous one.
            voiceList.setLayoutManager(new LinearLayoutManager(activity));

            // Exactly two passes: i == 0 builds the pick-from-phone group and i == 1 the
            // recordings group, so the pick entry always comes first.
            for (int i = 0; i < 2; i++) {
                Incoming_Voice_Level1_Bean level1Bean = new Incoming_Voice_Level1_Bean();

                File file = null;
                if (i == 1) {
                    level1Bean.setTitle("我录过的语音(请点击选择)");
                    try {
                        // If the record directory can't be resolved, a storage permission check
                        // runs and file stays null, leaving the recordings group with no children.
                        file = new File(StorageUtils.getRecordDir(activity));
                    } catch (Exception e) {
                        CameraHelper.checkStoragePermission(activity);
                        e.printStackTrace();
                    }
                    File[] fs = null;
                    if (file != null) {
                        // listFiles returns null when the path is not a readable directory, and
                        // the null check below turns that into an empty group.
                        fs = file.listFiles();
                    }
                    if (fs != null) {
                        List list = Arrays.asList(fs);
                        // Sorted with FileNameComparator before filtering, so the listed children
                        // keep that order.
                        Collections.sort(list, new FileNameComparator());
                        for (int j = 0; j < list.size(); j++) {
                            // Names without a dot are skipped. The suffix starts at the last dot,
                            // so "a.b.mp3" gives ".mp3".
                            int idx = ((File) list.get(j)).getName().lastIndexOf(".");
                            if (idx >= 0) {
                                String suffix = ((File) list.get(j)).getName().substring(((File) list.get(j)).getName().lastIndexOf("."));
                                // Lower-casing makes the suffix match case-insensitive, so
                                // "REC.AMR" is listed as well.
                                if (suffix.toLowerCase().equals(".mp3")
                                        || suffix.toLowerCase().equals(".amr")
                                        || suffix.toLowerCase().equals(".mp4")) {
                                    Incoming_Voice_Level2_Bean item = new Incoming_Voice_Level2_Bean();
                                    item.setFileName(((File) list.get(j)).getName());
                                    try {
                                        // The match is by the whole path, so a saved path
                                        // "/x/myvoice.mp3" does not mark a file named "voice.mp3". If
                                        // the task is null, the item is still added, just
                                        // unchecked.
                                        if (task.getRecordPath() != null && task.getRecordPath().equals(((File) list.get(j)).getPath())) {
                                            //默认选择了该项
                                            item.setChecked(true);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    item.setVoiceType(1); //我的全部录音
                                    level1Bean.addSubItem(item);
                                }
                            }
                        }
                    }
                }

                if (i == 0) {
                    level1Bean.setTitle("从手机选择录音");
                }

                // Both groups are added even when empty; group 0 never gets children here.
                voiceItems.add(level1Bean);
            }

            adapter = new IncomingVoiceAdapter(this, voiceItems);
            // Inflated without a parent on every load and added as a header before setAdapter.
            View header = LayoutInflater.from(activity).inflate(R.layout.activity_incoming_voice_header, null);
            adapter.addHeaderView(header);

            startRecordView = header.findViewById(R.id.rel_start_record);
            startRecordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击事件
                    requestRecordPermission();
                }
            });

            // expandAll runs after the adapter is attached, so the recordings show without tapping
            // their group.
            voiceList.setAdapter(adapter);
            adapter.expandAll();

        } catch (Exception e) {
            e.printStackTrace();
            showToast("文件不存在");
        }
    }


    /**
     * requestEach emits one Permission per requested name, so with only RECORD_AUDIO the callback
     * runs once per request. Only a grant opens Record_Activity; the two denial branches show the
     * same toast and differ only in their log line.
     */
    private void requestRecordPermission() {
        new RxPermissions(this)
                .requestEach(new String[]{Manifest.permission.RECORD_AUDIO})
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            LogUtil.i("testRxPermission CallBack onPermissionsGranted() : " + permission.name + " request granted , to do something...");
                            openActivityForResult(Record_Activity.class, 1);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            LogUtil.e("testRxPermission CallBack onPermissionsDenied() : " + permission.name + "request denied");
                            ToastUtils.show(activity, "权限被拒绝，请到使用帮助授权");
                        } else {
                            LogUtil.e("testRxPermission CallBack onPermissionsDenied() : this " + permission.name + " is denied and never ask again");
                            ToastUtils.show(activity, "权限被拒绝，请到使用帮助授权");
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Code 1 is handled whatever the resultCode is, so even a cancelled recording reloads
            // the list and prompts the user to choose a recording.
            if (requestCode == 1) {
                showToast("请选择录过的语音");
                loadVoiceList();
            }

            // A picked file counts only on RESULT_OK; a cancelled picker leaves the saved task
            // untouched.
            if (resultCode == RESULT_OK && requestCode == pickRequestCode) {
                // If the URI can't be turned into a path, srcPath is null and new File throws,
                // which the outer catch turns into the missing-file toast.
                String srcPath = UriUtil.getPath(activity, data.getData());

                File audioFile = new File(srcPath);
                if (!audioFile.exists()) {
                    showToast("文件不存在");
                    return;
                }

                //保存音频路径
                try {
                    // A failure here, such as no stored task, skips the save, but the list is
                    // still reloaded below.
                    final IncomingTaskBean task = SpHelper.getTaskBean(activity);
                    task.setRecordPath(srcPath);
                    // The stored name gets a prefix marking it as a local file, e.g.
                    // "(本地)song.mp3".
                    task.setRecordName("(本地)" + audioFile.getName());
                    SpHelper.saveTaskBean(activity, task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After the reload, the picked file is checked only if it sits in the record
                // directory, because only those files are compared with the saved path.
                loadVoiceList();
            }

        } catch (Exception e) {
            showToast("文件不存在");
            e.printStackTrace();
        }
    }

    /**
     * Public entry to the picker flow, just as refresh is the public entry to a plain reload.
     */
    public void pickAudio() {
        requestAudioPick();
    }

    private void requestAudioPick() {
        new RxPermissions(this)
                .requestEach(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            //从手机选择音频文件
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("audio/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);

                            startActivityForResult(intent, pickRequestCode);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            LogUtil.e("testRxPermission CallBack onPermissionsDenied() : " + permission.name + "request denied");
                            ToastUtils.show(activity, "权限被拒绝，请到使用帮助授权");
                        } else {
                            LogUtil.e("testRxPermission CallBack onPermissionsDenied() : this " + permission.name + " is denied and never ask again");
                            // Unlike the recording flow, the never-ask-again case here also shows
                            // the usage tip dialog before the toast.
                            UsageTipDialog dialog = new UsageTipDialog(activity);
                            dialog.showUsageTip();
                            ToastUtils.show(activity, "权限被拒绝，请到使用帮助授权");
                        }
                    }
                });
    }


    public void refresh() {
        loadVoiceList();
    }

}
