/*
 * Shows and manages one scheduled fake incoming-call task in a screen built from a list header and
 * a history list. onViewCreated binds the header views, wires their clicks, fills them from the
 * task bean kept in SpHelper, and loads the saved IncomingTaskBean rows into a HistoryAdapter with
 * that header on top. Starting a task goes through a MainActivity taskStopped check, a runtime
 * permission request and an activation check. It then saves the bean to SpHelper and the database,
 * schedules an alarm and starts AAABg_Service. updateCountdown finds the row whose createTime
 * matches the stored bean and drives the chronometer and the start button label, and
 * toggleSimulation reads that label to choose between starting and deleting.
 */
package com.torrivel.plus.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.torrivel.plus.R;
import com.torrivel.plus.adapter.HistoryAdapter;
import com.torrivel.plus.activity.AAABg_Service;
import com.torrivel.plus.activity.About_Us_Activity;
import com.torrivel.plus.activity.Incoming_Activity;
import com.torrivel.plus.activity.Incoming_Repeat_Activity;
import com.torrivel.plus.activity.Incoming_Ring_Activity;
import com.torrivel.plus.activity.Incoming_Voice_Activity;
import com.torrivel.plus.activity.Ldr_Setting_Activity;
import com.torrivel.plus.activity.MainActivity;
import com.torrivel.plus.activity.Phone_Time_Activity;
import com.torrivel.plus.activity.Skin_Activity;
import com.torrivel.plus.areachoice.wheel.reminder.TaskReminderHelper;
import com.torrivel.plus.bean.AdsInfo;
import com.torrivel.plus.bean.HistoryItemBean;
import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.dialog.QQDialog;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.DbConfigProvider;
import com.torrivel.plus.util.ShareUtils;
import com.torrivel.plus.util.SpHelper;
import com.torrivel.plus.util.ToastUtils;
import com.torrivel.plus.util.UsageTipDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class IncomingCallFragment extends BaseFragment implements View.OnClickListener {
    TextView createShortcutView;
    TextView checkPermView;
    TextView ldrView;
    TextView delayTimeView;
    TextView ringView;
    TextView repeatView;
    TextView recordNameView;
    Switch addCallLogSwitch;
    public TextView skinTypeView;
    Button startButton;
    View headerView;
    HistoryAdapter adapter;
    TextView headerShowView;
    TextView endShowView;
    TextView noTaskShowView;
    View tipView;
    public Chronometer chronometer;
    /**
     * Unlike the other views, this one is not found in headerView, and it must be set before
     * loadHistory gives it a layout manager and adapter.
     */
    @ViewInject(R.id.lv_list)
    RecyclerView listView;
/**
 * Seconds until the next launch plus one, set by updateCountdown. The tick listener subtracts
 * tickCount from it to get the value it displays. It is reset to 0 at the start of every
 * updateCountdown call, so a stale countdown never carries over.
 */
int remainingSeconds = 0;
/**
 * Number of chronometer ticks since the current countdown began. It is reset to 0 each time a new
 * countdown is started.
 */
private int tickCount;
    /**
     * Set before permissions are requested. startSimulation clears it once the activation check
     * passes, so a second granted result from the same requestEach call does not save and schedule
     * the task again.
     */
    private boolean pendingPermission = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_xndh_fragment1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // bindViews must run first: setListeners, refreshView and loadHistory all use the header
        // fields it assigns.
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        setListeners();
        refreshView();
        loadHistory();
        afterInit();
        // First-run usage tip. The flag is stored before the dialog is built, so the tip is not
        // offered again even if showing it throws.
        if (!SpHelper.getBoolean2(activity, "ShowPerNewUser")) {
            SpHelper.putBoolean(activity, "ShowPerNewUser", true);
            try {
                UsageTipDialog dialog = new UsageTipDialog(activity);
                dialog.showUsageTip();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only on API 23 and later, and only when the app is not yet exempt from battery
     * optimizations. It opens the system exemption request with request code 13 on the given
     * activity. Any exception is printed and ignored, and older releases do nothing.
     */
    public void requestBatteryWhitelist(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent();
                String packageName = activity.getPackageName();
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    activity.startActivityForResult(intent, 13);
                    ToastUtils.showToast(getActivity(), "请允许后台运行，以便定时来电执行");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads every IncomingTaskBean row sorted on createTime and wraps each row as a
     * HistoryItemBean labelled "来电". findAll can return null, which is guarded, so an empty table
     * still yields an adapter with an empty list. If anything throws, no adapter is set, and since
     * headerView reaches the screen only through the adapter, the header controls stay hidden.
     */
    private void loadHistory() {
        DbManager dbManager = x.getDb(DbConfigProvider.getDaoConfig());
        listView.setLayoutManager(new LinearLayoutManager(activity));
        try {
            final List<HistoryItemBean> allData = new ArrayList<>();
            List<IncomingTaskBean> all = dbManager.selector(IncomingTaskBean.class).orderBy("createTime", true).findAll();
            if (all != null) {
                for (IncomingTaskBean bean : all) {
                    allData.add(new HistoryItemBean("来电", bean.getCreateTime(), bean, null));
                }
            }
            adapter = new HistoryAdapter(allData, getActivity());
            // All task controls live in this header, so the header is the top row of the list
            // rather than a separate layout.
            adapter.addHeaderView(headerView);
            // Keeps the header visible together with the empty view when there are no history
            // rows.
            adapter.setHeaderAndEmpty(true);
            View emptyView = getLayoutInflater().inflate(R.layout.aa_list_nodata, null);//加载没有数据的view
            adapter.setEmptyView(emptyView);
            listView.setAdapter(adapter);
            // Closed only on the success path; an exception skips this close.
            dbManager.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The header is inflated without a parent because the adapter attaches it later. Every control
     * field comes from it, and setListeners dereferences these fields, so it would throw if they
     * were still null.
     */
    public void bindViews() {
        headerView = getLayoutInflater().inflate(R.layout.main_xndh_fragment1_header, null);
        createShortcutView = headerView.findViewById(R.id.tv_create_shortcut);
        checkPermView = headerView.findViewById(R.id.tv_check_per);
        ldrView = headerView.findViewById(R.id.tv_ldr);
        delayTimeView = headerView.findViewById(R.id.tv_delaytime);
        ringView = headerView.findViewById(R.id.tv_ldls);
        repeatView = headerView.findViewById(R.id.tv_repeat);
        recordNameView = headerView.findViewById(R.id.tv_record_name);
        skinTypeView = headerView.findViewById(R.id.tv_skin_type);
        startButton = headerView.findViewById(R.id.btn_start_phone);
        addCallLogSwitch = headerView.findViewById(R.id.sw_xndh_thjl);
        headerShowView = headerView.findViewById(R.id.tv_header_show);
        endShowView = headerView.findViewById(R.id.tv_end_show);
        noTaskShowView = headerView.findViewById(R.id.tv_notask_show);
        chronometer = headerView.findViewById(R.id.mchronometer_phone);
        tipView = headerView.findViewById(R.id.tv_laidian_shuoming);
        headerView.findViewById(R.id.tv_yscl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, About_Us_Activity.class));
            }
        });
        // Called last because it needs tipView, which is assigned above.
        updateTipVisibility();
    }

    /**
     * The tip is hidden when no AdsInfo is stored or when TaskReminderHelper reports the test
     * channel. It is shown in every other case, and errors leave the visibility unchanged.
     */
    public void updateTipVisibility() {
        try {
            AdsInfo adsInfo = SpHelper.getAdsInfo(activity);
            if (adsInfo == null) {
                tipView.setVisibility(View.GONE);
            } else {
                TaskReminderHelper helper = new TaskReminderHelper(activity);
                if (helper.isTestChannel()) {
                    tipView.setVisibility(View.GONE);
                } else {
                    tipView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListeners() {
        // Each of these clicks goes to onClick, which dispatches on the view id.
        checkPermView.setOnClickListener(this);
        createShortcutView.setOnClickListener(this);
        startButton.setOnClickListener(this);
        headerView.findViewById(R.id.rel_ld_skin).setOnClickListener(this);
        headerView.findViewById(R.id.rel_virtual_voice).setOnClickListener(this);
        headerView.findViewById(R.id.rel_phone_ldsj).setOnClickListener(this);
        headerView.findViewById(R.id.rel_phone_ldls).setOnClickListener(this);
        headerView.findViewById(R.id.rel_phone_cfld).setOnClickListener(this);
        headerView.findViewById(R.id.rel_phone_ldr_setting).setOnClickListener(this);
        addCallLogSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only switching on asks for permissions; switching off does nothing here.
                // showBeanInfo's setChecked(true) also fires this listener, so restoring a checked
                // state requests permissions too. The switch value itself is read in
                // startSimulation.
                if (isChecked) {
                    requestCallPermissions();
                }
            }
        });
    }

    /**
     * 申请写通话记录和读取联系人权限
     */
    private void requestCallPermissions() {
        // Makes a request only when READ_CONTACTS or WRITE_CALL_LOG is missing, and then asks for
        // both. requestEach reports each permission separately, so each denied one gets its own
        // toast. A denial with no rationale to show, meaning permanently denied, also opens the
        // usage tip dialog. Granted results need no action.
        try {
            RxPermissions rxPermissions = new RxPermissions(getActivity());
            boolean contactsGranted = rxPermissions.isGranted(Manifest.permission.READ_CONTACTS);
            boolean callLogGranted = rxPermissions.isGranted(Manifest.permission.WRITE_CALL_LOG);
            if (!contactsGranted || !callLogGranted) {
                ToastUtils.showTip(activity, "此功能需点击“允许”,为软件授权");
                rxPermissions.requestEach(Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CONTACTS).subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (!permission.granted) {
                            if (permission.shouldShowRequestPermissionRationale) {
                                LogUtil.e("testRxPermission CallBack onPermissionsDenied() : " + permission.name + "request denied");
                                ToastUtils.showToast(activity, "权限被拒绝，请到使用帮助授权");
                            } else {
                                LogUtil.e("testRxPermission CallBack onPermissionsDenied() : this " + permission.name + " is denied and never ask again");
                                UsageTipDialog dialog = new UsageTipDialog(activity);
                                dialog.showUsageTip();
                                ToastUtils.showToast(activity, "权限被拒绝，请到使用帮助授权");
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Runs before the dispatch on every tap, so on the task channel each click also shows the
        // ad dialog.
        showAdDialog();
        switch (v.getId()) {
            case R.id.rel_phone_ldsj:
                // Settings pages are opened with request code 1. onActivityResult ignores the code
                // and redraws the header from the stored bean.
                openPageForResult(Phone_Time_Activity.class, 1);
                break;
            case R.id.rel_virtual_voice:
                openPageForResult(Incoming_Voice_Activity.class, 1);
                break;
            case R.id.btn_start_phone:
                toggleSimulation();
                break;
            case R.id.rel_ld_skin:
                openPageForResult(Skin_Activity.class, 1);
                break;
            // Casts the host to MainActivity and moves its pager to item 5 and its bottom tab to
            // index 1.
            case R.id.tv_check_per:
                ((MainActivity) getActivity()).viewPager.setCurrentItem(5);
                ((MainActivity) getActivity()).bottomTabLayout.setCurrentTab(1);
                break;
            case R.id.rel_phone_ldls:
                openIntentForResult(new Intent(activity, Incoming_Ring_Activity.class), 1);
                break;
            case R.id.rel_phone_cfld:
                openIntentForResult(new Intent(activity, Incoming_Repeat_Activity.class), 1);
                break;
            case R.id.rel_phone_ldr_setting:
                Intent intent = new Intent(activity, Ldr_Setting_Activity.class);
                // Started with the fragment's own startActivityForResult so the result comes back
                // to onActivityResult here. The page receives bundleData = 1.
                intent.putExtra("bundleData", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_delete:
                final QQDialog deleteDialog = new QQDialog(activity);
                deleteDialog.setMessage("您确定要删除当前模拟任务吗？");
                deleteDialog.setOkButton("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        deleteSimulation();
                        ToastUtils.showToast(activity, "删除成功");
                    }
                });
                deleteDialog.setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.show();
                break;
            case R.id.tv_create_shortcut:
                // If notifications are allowed, AAABg_Service is started with refreshNoti = true
                // and a success explanation is shown. Otherwise a dialog offers to open the
                // notification settings. Exceptions are printed and ignored.
                try {
                    TaskReminderHelper helper = new TaskReminderHelper(activity);
                    if (helper.isNotificationEnabled()) {
                        Intent creatNotiIntent = new Intent(activity, AAABg_Service.class);
                        creatNotiIntent.putExtra("refreshNoti", true);
                        getActivity().startService(creatNotiIntent);
                        showDialog(true, "知道了", "添加通知栏成功",
                                "您可以通过点击通知栏中的“电话图标”直接启动最近一次的任务，" +
                                        "包括启动来电界面、添加短信和打开聊天。（如果通知栏中没有电话图标，需要您在使用帮助中按照提示给软件授权。" +
                                        "然后再点击此按钮）");
                    } else {
                        final QQDialog dialog = new QQDialog(activity);
                        dialog.setMessage("请先设置允许通知栏权限。\n允许后再点击添加。");
                        dialog.setOkButton("去设置", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                TaskReminderHelper settingsHelper = new TaskReminderHelper(activity);
                                settingsHelper.openNotificationSettings();
                            }
                        });
                        dialog.setCancelButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void toggleSimulation() {
        // The label is the only record of state here. updateCountdown and the tick listener set it
        // to "开始模拟" whenever no countdown is running, so that text means start and any other text
        // means confirm deletion.
        if (startButton.getText().equals("开始模拟")) {
            requestSimulationPermissions();
        } else {
            final QQDialog dialog = new QQDialog(activity);
            dialog.setMessage("您确定要删除当前模拟吗？");
            dialog.setOkButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    deleteSimulation();
                    ToastUtils.showToast(activity, "模拟已删除");
                    // Re-reads the row keyed by the stored createTime, so the header shows
                    // whatever state stopIncomingTask left in the database.
                    updateCountdown(SpHelper.getTaskBean(activity).getCreateTime());
                }
            });
            dialog.setCancelButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    public void refreshView() {
        showBeanInfo();
    }

    /**
     * Redraws for any request code and result, so returning from any settings page refreshes the
     * header.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showBeanInfo();
    }

    /**
     * The caller label falls back from name to phone to "陌生号码". The delay, ring and record labels
     * change only when the bean value is non-empty, so an empty value keeps the previous text. Any
     * exception, such as a null bean, skips all remaining steps, including the countdown refresh.
     */
    public void showBeanInfo() {
        try {
            IncomingTaskBean bean = SpHelper.getTaskBean(activity);
            if (!TextUtils.isEmpty(bean.getUserName())) {
                ldrView.setText(bean.getUserName());
            } else if (!TextUtils.isEmpty(bean.getUserPhone())) {
                ldrView.setText(bean.getUserPhone());
            } else {
                ldrView.setText("陌生号码");
            }
            if (!TextUtils.isEmpty(bean.getDelayTimeName())) {
                delayTimeView.setText(bean.getDelayTimeName());
            }
            if (!TextUtils.isEmpty(bean.getRingName())) {
                ringView.setText(bean.getRingName());
            }
            if (!TextUtils.isEmpty(bean.getRecordName())) {
                recordNameView.setText(bean.getRecordName());
            }
            if (!TextUtils.isEmpty(bean.getSkinType())) {
                String str = "";
                // The two voice-call skin names get the "(默认铃声)" suffix. On the test channel the
                // bean's skin is instead replaced with "华为" and saved back, and the label shows
                // "华为" with no suffix.
                if (bean.getSkinType().equals("微信语音通话")||bean.getSkinType().equals("QQ语音通话")) {
                    str = "(默认铃声)";
                    TaskReminderHelper helper = new TaskReminderHelper(activity);
                    if (helper.isTestChannel()) {
                        try {
                             str = "";
                            bean.setSkinType("华为");
                            SpHelper.saveTaskBean(activity, bean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                skinTypeView.setText(bean.getSkinType() + str);
            }
            if (bean.isRepeatOpen()) {
                // For example, repeatCount 3 and interval name "5分钟" display "3次，间隔5分钟".
                repeatView.setText(bean.getRepeatCount() + "次，间隔" + bean.getRepeatIntervalName());
            } else {
                repeatView.setText("");
            }
            if (bean.isAddThjl()) {
                addCallLogSwitch.setChecked(true);
            } else {
                addCallLogSwitch.setChecked(false);
            }
            updateCountdown(bean.getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the countdown from the current clock each time the fragment returns, so time
        // spent away is taken into account.
        updateCountdown(SpHelper.getTaskBean(activity).getCreateTime());
    }

    /**
     * First resets the header to the idle state: chronometer hidden, no-task text shown and button
     * set to "开始模拟". It switches to the running state only when the matching row is in a task and
     * positive time remains. The lookup compares the createTime string for equality, so time must
     * use the same format that startSimulation saves.
     */
    private void updateCountdown(String time) {
        try {
            remainingSeconds  = 0;
            DbManager dbManager = x.getDb(DbConfigProvider.getDaoConfig());
            List<IncomingTaskBean> lists = dbManager.selector(IncomingTaskBean.class).where("createTime", "=", time).findAll();
            chronometer.setVisibility(View.GONE);
            headerShowView.setVisibility(View.GONE);
            endShowView.setVisibility(View.GONE);
            noTaskShowView.setVisibility(View.VISIBLE);
            endShowView.setText("后启动");
            startButton.setText("开始模拟");
            // When nothing is stored under execount, saves the Base64 text of the current
            // timestamp. Later calls keep the first value.
            String execount=SpHelper.getString2(getContext(),"execount");
            if(TextUtils.isEmpty(execount)){
                execount=Base64.encodeToString(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss").getBytes(),Base64.DEFAULT);
                SpHelper.putString(getContext(),"execount",execount);
            }
            if (lists != null && lists.size() > 0) {
                // Only the first row with this createTime is used.
                IncomingTaskBean taskBean = lists.get(0);
                if (taskBean.isInTask()) {
                    if (taskBean.isRepeatOpen()) {
                        // executeCount counts runs so far, so runs left = repeatCount -
                        // executeCount + 1. For example, repeatCount 2 with executeCount 0 shows
                        // 3. Once executeCount passes repeatCount, remainingSeconds stays 0 and
                        // the header stays idle.
                        if (taskBean.getExecuteCount() <= taskBean.getRepeatCount()) {
                            endShowView.setText("后启动,剩余执行次数" + (taskBean.getRepeatCount() - taskBean.getExecuteCount() + 1));
                            if (taskBean.getExecuteCount() == 0) {
                                // The result is treated as seconds elapsed since creation. For
                                // example, delay 60 with creation 20 s ago leaves 40. If the delay
                                // has already passed, remainingSeconds stays 0.
                                int elapsed = DateUtils.secondsBetween("yyyy-MM-dd HH:mm:ss", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), taskBean.getCreateTime());
                                int remaining = taskBean.getDelayTime() - elapsed;
                                if (remaining>0) {
                                    remainingSeconds=remaining;
                                }
                            } else {
                                // After the first run the wait is measured from lastExecuteTime. A
                                // negative result is advanced by whole intervals to the next slot.
                                // For example, interval 30 with elapsed 70 gives -40, then -10,
                                // then 20.
                                int elapsed = DateUtils.secondsBetween("yyyy-MM-dd HH:mm:ss", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), taskBean.getLastExecuteTime());
                                int remaining = taskBean.getRepeatInterval() - elapsed;
                                remainingSeconds= remaining;
                                while (remainingSeconds < 0) {
                                    remainingSeconds= remainingSeconds+ taskBean.getRepeatInterval();
                                }
                            }
                        }
                    } else {
                        // Without repeats, a countdown appears only before the first run; after
                        // that the header stays idle.
                        if (taskBean.getExecuteCount() == 0) {
                            int elapsed = DateUtils.secondsBetween("yyyy-MM-dd HH:mm:ss", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), taskBean.getCreateTime());
                            int remaining = taskBean.getDelayTime() - elapsed;
                            if (remaining>0) {
                                remainingSeconds= remaining;
                            }
                        }
                    }

                    if (remainingSeconds>0) {
                        // Offsets the first tick, which already increments tickCount to 1. For
                        // example, 40 becomes 41, the first tick shows 40, and tick 41 reaches
                        // zero.
                        remainingSeconds++;
                        tickCount=0;
                        // 每次时钟跳动时更新文本
                        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                            @Override
                            public void onChronometerTick(Chronometer chronometer) {
                                tickCount++;
                                if ((remainingSeconds-tickCount )>0) {
                                    chronometer.setText(ShareUtils.formatDuration((remainingSeconds-tickCount)));
                                } else {
                                    // At zero the header returns to the idle state and the label
                                    // resets, so the next tap on the start button starts a new
                                    // task.
                                    chronometer.setText("");
                                    IncomingCallFragment.this.chronometer.setVisibility(View.GONE);
                                    headerShowView.setVisibility(View.GONE);
                                    endShowView.setVisibility(View.GONE);
                                    noTaskShowView.setVisibility(View.VISIBLE);
                                    startButton.setText("开始模拟");
                                }
                            }
                        });
                        IncomingCallFragment.this.chronometer.setVisibility(View.VISIBLE);
                        headerShowView.setVisibility(View.VISIBLE);
                        endShowView.setVisibility(View.VISIBLE);
                        noTaskShowView.setVisibility(View.GONE);
                        IncomingCallFragment.this.chronometer.start();
                        startButton.setText("取消模拟");

                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void afterInit() {

    }
    /**
     * Shown only when TaskReminderHelper reports the task channel. taskshow is split on "_" into
     * title and message, so "A_B" gives title A and message B. A null adsInfo or a taskshow
     * without "_" throws, the outer catch prints it, and no dialog appears. The dialog cannot be
     * cancelled and is dismissed only if opening recommend_url fails.
     */
    public void showAdDialog() {
        try {
            final AdsInfo adsInfo = SpHelper.getAdsInfo(activity);
            TaskReminderHelper helper = new TaskReminderHelper(activity);
            if (helper.isTaskChannel()) {
                final QQDialog dialog = new QQDialog(activity);
                dialog.setDialogTitle(adsInfo.taskshow.split("_")[0]);
                dialog.setMessage(adsInfo.taskshow.split("_")[1]);
                dialog.setOkButton(adsInfo.recommend_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Uri uri = Uri.parse(adsInfo.recommend_url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            dialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 申请模拟功能所需权限
     */
    private void requestSimulationPermissions(){

try {
    // If MainActivity reports taskStopped, moves to bottom tab 2 and pager item 6 without
    // animation and aborts the start. A failed cast is printed and the request continues.
    if(((MainActivity)getActivity()).taskStopped){
        ((MainActivity)getActivity()).bottomTabLayout.setCurrentTab(2);
        ((MainActivity)getActivity()).viewPager.setCurrentItem(6,false);
        return;
    }
}catch (Exception e){
    e.printStackTrace();
}
        pendingPermission=true;
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        // requestEach emits one Permission per requested name. Each granted one may call
        // startSimulation while pendingPermission is still true. A denial shows a toast, and a
        // permanent denial (no rationale) also shows the usage tip.
        rxPermissions.requestEach(Manifest.permission.DISABLE_KEYGUARD,Manifest.permission.MODIFY_AUDIO_SETTINGS).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) {
                if(permission.granted) {
                    if(pendingPermission){
                        startSimulation();
                    }
                }else if (permission.shouldShowRequestPermissionRationale) {
                    ToastUtils.showToast(activity, "权限被拒绝，请到使用帮助授权");
                } else {
                    UsageTipDialog dialog = new UsageTipDialog(activity);
                    dialog.showUsageTip();
                    ToastUtils.showToast(activity, "权限被拒绝，请到使用帮助授权");
                }
            }
        });
    }

    /**
     * 启动模拟
     */
    private void startSimulation(){
        TaskReminderHelper helper = new TaskReminderHelper(activity);
        // Without activation for 1, nothing is saved, pendingPermission stays set and MainActivity
        // shows its activation page instead.
        if (helper.isEnabledFor(1)) {
            pendingPermission=false;
            DbManager dbManager = x.getDb(DbConfigProvider.getDaoConfig());
            IncomingTaskBean taskBean = SpHelper.getTaskBean(activity);
            // The new createTime, with one-second resolution, becomes the key that updateCountdown
            // and deleteSimulation use to find this task. executeCount restarts at 0 so the first
            // countdown is measured from the configured delay.
            taskBean.setCreateTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
            taskBean.setInTask(true);
            taskBean.setExecuteCount(0);
            taskBean.setAddThjl(addCallLogSwitch.isChecked());
            // The bean is stored in SpHelper before the database insert, so the header reads the
            // new createTime even if the insert throws.
            SpHelper.saveTaskBean(activity, taskBean);
            try {
                dbManager.save(taskBean);
                // "立即执行" launches the call screen right away in a fresh task, and scheduling still
                // follows. A null delay name throws here after the save, which skips scheduling
                // and the dialog.
                if (taskBean.getDelayTimeName().equals("立即执行")) {
                    Intent callIntent = new Intent(getActivity(), Incoming_Activity.class);
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(callIntent);
                }
                scheduleTask(taskBean);
                // Refreshes the header against the newly saved row so the countdown and the cancel
                // label appear.
                updateCountdown(taskBean.getCreateTime());
                final QQDialog dialog = new QQDialog(activity);
                dialog.setMessage("模拟添加成功");
                dialog.setOkButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dbManager.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ((MainActivity) activity).showActivationPage();
        }
    }

    /**
     * 安排定时来电任务，并申请忽略电池优化
     */
    private void scheduleTask(IncomingTaskBean taskBean){
        // Registers the alarm through TaskReminderHelper, then starts AAABg_Service with the
        // task's createTime. Finally asks the host activity to exempt the app from battery
        // optimizations.
        TaskReminderHelper helper = new TaskReminderHelper(activity);
        helper.scheduleIncomingAlarm(taskBean,false);
        // "initTime" makes AAABg_Service register its minute tick, which resends the task.
        Intent keepAlive = new Intent(activity, AAABg_Service.class);
        keepAlive.putExtra("initTime", taskBean.getCreateTime());
        activity.startService(keepAlive);
        requestBatteryWhitelist(getActivity());
    }

    /**
     * 删除模拟
     */
    private void deleteSimulation(){
        // Cancels the alarm, then stops the task keyed by the stored bean's createTime, using a
        // separate TaskReminderHelper for each step.
        new TaskReminderHelper(activity).cancelIncomingAlarm();
        new TaskReminderHelper(activity).stopIncomingTask(SpHelper.getTaskBean(activity).getCreateTime());
    }
}
