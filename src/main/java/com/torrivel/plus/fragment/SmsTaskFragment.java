/*
 * Lets the user configure a simulated incoming or outgoing SMS, stored as an SmsTaskBean in
 * SpHelper preferences, and start or cancel it. All the controls sit in a separately inflated
 * header layout that becomes the header of the history RecyclerView, so initViews must run before
 * setListeners, refreshViews and loadHistory. Starting a task saves a timestamped copy of the bean
 * to the xUtils database. It then either broadcasts the Show_Sms_Receiver action at once or
 * schedules an alarm through TaskReminderHelper. Saving normally needs this app to be the default
 * SMS app, and request code 26 carries that check back through onActivityResult. refreshState
 * finds the row by createTime to drive the countdown chronometer and the start/cancel button
 * label, while cancelTask cancels the alarm and marks that row as no longer in task.
 */
package com.torrivel.plus.fragment;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.torrivel.plus.R;
import com.torrivel.plus.activity.Ldr_Setting_Activity;
import com.torrivel.plus.activity.MainActivity;
import com.torrivel.plus.activity.Phone_Time_Activity;
import com.torrivel.plus.activity.SMS_Send_Activity;
import com.torrivel.plus.activity.Sms_AppChange_Activity;
import com.torrivel.plus.adapter.HistoryAdapter;
import com.torrivel.plus.areachoice.wheel.reminder.TaskReminderHelper;
import com.torrivel.plus.bean.AdsInfo;
import com.torrivel.plus.bean.HistoryItemBean;
import com.torrivel.plus.db.SmsTaskBean;
import com.torrivel.plus.dialog.MessageDialog;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.DbConfigProvider;
import com.torrivel.plus.util.ShareUtils;
import com.torrivel.plus.util.ShortcutCreator;
import com.torrivel.plus.util.SpHelper;
import com.torrivel.plus.util.ToastUtils;
import com.torrivel.plus.util.UsageTipDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * One onClick method handles every header control registered in setListeners; the switch, the
 * radio button and the time-delete view have their own listeners.
 */
public class SmsTaskFragment extends BaseFragment implements View.OnClickListener {

    ///////////////////////////////////////////////////////////////////////////
    // Header views
    ///////////////////////////////////////////////////////////////////////////
    public Chronometer chronometer;  private int elapsedSeconds;
    /**
     * While a countdown runs, headerShowView and endShowView are visible and noTaskView is hidden;
     * refreshState and the chronometer tick swap them back for the idle state.
     */
    TextView headerShowView, endShowView, noTaskView;
    /**
     * Its text is also the task state: onClick compares it to the start label to decide between
     * starting and confirming a cancel, so the two labels set in refreshState must match that
     * comparison exactly.
     */
    Button startButton;
    TextView delayTimeView, smsTimeView, deleteTimeView,
            contactView,
            contentView,
            defaultSmsView,
            shortcutView;

    ///////////////////////////////////////////////////////////////////////////
    // Time picker & data
    ///////////////////////////////////////////////////////////////////////////
    TimePickerDialog timePicker;
    /**
     * Written as the stored smsTime when the user clears a chosen time, so the bean holds this
     * label rather than an empty string.
     */
    public static String currentTimeLabel = "当前时间";
    RadioButton sendRadio;
    /**
     * Seconds left before the next send, recomputed by refreshState from stored timestamps; 0
     * means nothing is pending and the header stays idle.
     */
    int remainingSeconds = 0;

    ///////////////////////////////////////////////////////////////////////////
    // History list
    ///////////////////////////////////////////////////////////////////////////
    HistoryAdapter adapter;
    /**
     * Nothing in this class assigns recyclerView; it is filled through xUtils view injection and
     * must be set before loadHistory calls setLayoutManager on it.
     */
    @ViewInject(R.id.lv_list2)
    RecyclerView recyclerView;
    /**
     * Root of the header layout that holds every configuration control; loadHistory attaches it to
     * the adapter as the list header.
     */
    View headerView;
    Switch vibrateSwitch;
    /**
     * Any broadcast it receives re-reads the preference bean and redraws the header and countdown
     * through updateViews.
     */
    BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateViews();
        }
    };

    /**
     * This app's own package, compared with Telephony's default SMS package to tell whether this
     * app is currently the default.
     */
    String packageName;
    /**
     * Set before each permission request and cleared on the first grant, so a single request
     * creates at most one shortcut.
     */
    private boolean waitingPermission = false;
    /**
     * Labels for defaultSmsView: the first is shown while another app is the default, the second
     * while this app is.
     */
    private final String setDefaultLabel = "设为短信应用",
            restoreDefaultLabel = "恢复系统短信";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the list layout is inflated here; the header controls come from a second layout in
        // initViews.
        return inflater.inflate(R.layout.main_xndx_fragment2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: initViews creates headerView, which setListeners, refreshViews and
        // loadHistory all use, and refreshViews fills the header before loadHistory attaches it to
        // the adapter.
        initViews();
        setListeners();
        refreshViews();
        loadHistory();
        placeholder();
    }


    /**
     * Builds the history list from every SmsTaskBean row, ordered by createTime with the
     * descending flag set, so the newest task comes first. Each row is wrapped as an SmsType
     * HistoryItemBean. Any exception is only printed, which leaves the list without an adapter and
     * so without the header.
     */
    private void loadHistory() {
        try {
            DbManager db = x.getDb(DbConfigProvider.getDaoConfig());
            // The layout manager is set before the adapter, which the RecyclerView needs to lay
            // out the items.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));

            List<HistoryItemBean> mList;
            mList = new ArrayList<>();
            List<SmsTaskBean> smslist = db.selector(SmsTaskBean.class).orderBy("createTime", true).findAll();
            // A null result is treated like an empty table: the list stays empty and the empty
            // view shows below the header.
            if (null != smslist) {
                for (SmsTaskBean bean : smslist) {
                    mList.add(new HistoryItemBean(HistoryItemBean.SmsType, bean.getCreateTime(), null, bean));
                }
            }

            adapter = new HistoryAdapter(mList, getActivity());
            adapter.addHeaderView(headerView);
            // Keeps the header visible together with the empty view, so the controls stay usable
            // when there is no history.
            adapter.setHeaderAndEmpty(true);
            adapter.setEmptyView(getLayoutInflater().inflate(R.layout.aa_list_nodata, null));
            recyclerView.setAdapter(adapter);

            // The database is closed only after the adapter is built from the list that has
            // already been read.
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Every view is looked up in headerView rather than in the fragment root, because they belong
     * to the header layout.
     */
    public void initViews() {
        headerView = getLayoutInflater().inflate(R.layout.main_xndx_fragment2_header, null);
        delayTimeView = headerView.findViewById(R.id.tv_sms_delaytime);
        smsTimeView = headerView.findViewById(R.id.tv_sms_time);
        deleteTimeView = headerView.findViewById(R.id.tv_delete_sms_time);
        contactView = headerView.findViewById(R.id.tv_sms_ldr);
        contentView = headerView.findViewById(R.id.tv_sms_content);
        defaultSmsView = headerView.findViewById(R.id.tv_set_default_sms);
        shortcutView = headerView.findViewById(R.id.tv_create_sms_shortcut);
        vibrateSwitch = headerView.findViewById(R.id.sw_sms_vibrate);
        sendRadio = headerView.findViewById(R.id.rad_send);
        startButton = headerView.findViewById(R.id.btn_start_sms);
        headerShowView = headerView.findViewById(R.id.tv_header_show_sms);
        endShowView = headerView.findViewById(R.id.tv_end_show_sms);
        noTaskView = headerView.findViewById(R.id.tv_notask_show_sms);
        chronometer = headerView.findViewById(R.id.mchronometer_sms);

        // Cached before updateDefaultSmsState, which compares it with the system default.
        packageName = getActivity().getPackageName();
        updateDefaultSmsState();
    }

    /**
     * If the system default SMS package equals ours, shows the restore label in red. Otherwise it
     * shows the set label and saves the current default under SysDefaultSmsPackage, so the restore
     * action can hand control back later. The saved value is refreshed only while another app is
     * the default, so it keeps the last default that was not this app. It can be null when the
     * system reports none.
     */
    private void updateDefaultSmsState() {
        try {
            if (null == packageName) {
                packageName = getActivity().getPackageName();
            }
            // The null check comes first so equals is never called on a missing default package.
            if (Telephony.Sms.getDefaultSmsPackage(getActivity()) != null && Telephony.Sms.getDefaultSmsPackage(getActivity()).equals(packageName)) {
                defaultSmsView.setText(restoreDefaultLabel);
                defaultSmsView.setTextColor(getResources().getColor(R.color.app_red));
            } else {
                defaultSmsView.setText(setDefaultLabel);
                defaultSmsView.setTextColor(getResources().getColor(R.color.fc_default));
                SpHelper.putString(activity, "SysDefaultSmsPackage", Telephony.Sms.getDefaultSmsPackage(getActivity()));
            }
        } catch (Exception e) {
            // Any failure falls back to the not-default state, including recording whatever
            // default is reported.
            try {
                defaultSmsView.setText(setDefaultLabel);
                defaultSmsView.setTextColor(getResources().getColor(R.color.fc_default));
                SpHelper.putString(activity, "SysDefaultSmsPackage", Telephony.Sms.getDefaultSmsPackage(getActivity()));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }


    /**
     * The switch and the radio button write straight to the preference bean by read-modify-write,
     * so the stored bean and the header stay in step without a save button.
     */
    public void setListeners() {
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SmsTaskBean bean = SpHelper.getSmsTaskBean(activity);
                bean.setVibration(isChecked);
                SpHelper.saveSmsTaskBean(activity, bean);
            }
        });
        // Only the send radio has a listener: checking it stores the send label, and any uncheck
        // of it, such as when the receive radio is checked, stores the receive label.
        sendRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setSmsType("发送");
                } else {
                    setSmsType("接收");
                }
            }
        });

        // These ids all go to this fragment's onClick.
        headerView.findViewById(R.id.tv_delete_sms).setOnClickListener(this);
        headerView.findViewById(R.id.tv_create_sms_shortcut).setOnClickListener(this);
        headerView.findViewById(R.id.tv_check_notification).setOnClickListener(this);
        headerView.findViewById(R.id.btn_start_sms).setOnClickListener(this);
        headerView.findViewById(R.id.tv_set_default_sms).setOnClickListener(this);

        headerView.findViewById(R.id.rel_sms_send).setOnClickListener(this);
        headerView.findViewById(R.id.rel_sms_lxsj).setOnClickListener(this);
        headerView.findViewById(R.id.rel_sms_time_setting).setOnClickListener(this);
        headerView.findViewById(R.id.rel_sms_lxr_setting).setOnClickListener(this);

        // Clearing the time resets both the shown text and the stored smsTime to currentTimeLabel.
        deleteTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsTimeView.setText(currentTimeLabel);
                try {
                    SmsTaskBean bean = SpHelper.getSmsTaskBean(activity);
                    bean.setSmsTime(currentTimeLabel);
                    SpHelper.saveSmsTaskBean(activity, bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Runs before every click is handled, so the ad dialog can appear on top of whatever the
        // chosen case opens.
        showAdDialog();
        switch (v.getId()) {
            case R.id.rel_sms_lxr_setting:
                // Request code 1 is not handled specially; onActivityResult just calls
                // updateViews, which picks up what the settings screen saved.
                Intent contactIntent = new Intent(activity, Ldr_Setting_Activity.class);
                contactIntent.putExtra("bundleData", 2);
                startActivityForResult(contactIntent, 1);
                break;
            case R.id.rel_sms_lxsj:
                Intent intent = new Intent(activity, Phone_Time_Activity.class);
                intent.putExtra("bundleData", 2);
                openIntentForResult(intent, 1);
                break;

            case R.id.rel_sms_send:
                Intent intentSend = new Intent(activity, SMS_Send_Activity.class);
                try {
                    // The stored content is passed as the starting text only when the header
                    // already shows some; the extra comes from preferences, not from the view.
                    if (!TextUtils.isEmpty(contentView.getText().toString())) {
                        intentSend.putExtra("bundleData", SpHelper.getSmsTaskBean(activity).getSmsContent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivityForResult(intentSend, 1);
                break;

            case R.id.rel_sms_time_setting:
                // The picker allows any date from 1990 on and picks both date and time. The
                // callback stores the formatted year-month-day hour:minute string, not the
                // milliseconds, as smsTime.
                timePicker = new TimePickerDialog.Builder()
                        .setMinMillseconds(DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", "1990-01-01 00:00:00").getTime())
                        .setTitleStringId("设置短信时间")
                        .setCyclic(false)
                        .setThemeColor(getResources().getColor(R.color.colorPrimaryDark))
                        .setType(Type.ALL)
                        .setCallBack(new OnDateSetListener() {
                            @Override
                            public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                                String timeLongStr = DateUtils.formatTimestamp("yyyy年MM月dd日 HH:mm", millseconds);
                                smsTimeView.setText(timeLongStr);
                                try {
                                    SmsTaskBean bean = SpHelper.getSmsTaskBean(activity);
                                    bean.setSmsTime(timeLongStr);
                                    SpHelper.saveSmsTaskBean(activity, bean);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).build();
                timePicker.show(getFragmentManager(), "month_day_hour_minute");
                break;

            case R.id.tv_delete_sms:
                final MessageDialog diag = new MessageDialog(activity);
                diag.setMessage("您确定要删除当前模拟任务吗？");
                diag.setOkButton("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        diag.dismiss();
                        cancelTask();
                        ToastUtils.showShort(activity, "删除成功");
                        // cancelTask has just marked the row as not in task, so refreshState finds
                        // it inactive and resets the header to idle.
                        refreshState(SpHelper.getSmsTaskBean(activity).getCreateTime());
                    }
                });
                diag.setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        diag.dismiss();
                    }
                });
                diag.show();
                break;

            case R.id.tv_create_sms_shortcut:
                // The shortcut is created only after READ_SMS is granted; see
                // requestSmsPermission.
                requestSmsPermission();
                break;

            case R.id.tv_check_notification:
                // Switches MainActivity's pager and tab; the casts and field access are wrapped so
                // a different host activity only logs.
                try {
                    ((MainActivity) activity).viewPager.setCurrentItem(5);
                    ((MainActivity) activity).bottomTabLayout.setCurrentTab(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btn_start_sms:
                // The start label means no task is running, so this path starts a new one; any
                // other label means a countdown is showing and asks before cancelling.
                if (startButton.getText().toString().equals("开始模拟")) {
                    startSimulation();
                } else {
                    final MessageDialog cancelDialog = new MessageDialog(activity);
                    cancelDialog.setMessage("您确定要删除当前模拟吗？");
                    cancelDialog.setOkButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelDialog.dismiss();
                            cancelTask();
                            ToastUtils.showShort(activity, "模拟已删除");
                            refreshState(SpHelper.getSmsTaskBean(activity).getCreateTime()); // 刷新UI
                        }
                    });
                    cancelDialog.setCancelButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelDialog.dismiss();
                        }
                    });
                    cancelDialog.show();
                }
                break;
            // If this app is the default, asks the system to switch back to the package saved in
            // SysDefaultSmsPackage; otherwise asks to make this app the default. No result is
            // awaited, and onResume relabels the button after the system dialog closes.
            case R.id.tv_set_default_sms:

                try {
                    if (Telephony.Sms.getDefaultSmsPackage(getActivity()) != null && Telephony.Sms.getDefaultSmsPackage(getActivity()).equals(packageName)) {
                        //恢复系统默认短信应用
                        Intent restoreIntent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                        restoreIntent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, SpHelper.getString2(activity, "SysDefaultSmsPackage"));
                        startActivity(restoreIntent);
                    } else {
                        //设置自己的软件为默认短信应用
                        Intent intentDefault = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                        intentDefault.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                        startActivity(intentDefault);
                    }
                } catch (Exception e) {
                    // On any failure it falls back to asking for this app as the default.
                    try {
                        Intent intentDefault = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                        intentDefault.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                        startActivity(intentDefault);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    /**
     * First, if MainActivity reports taskStopped, it moves to another page and stops. Next it
     * requires a phone number and content and checks TaskReminderHelper.isEnabledFor(2); if that
     * check fails it opens the activation page. Finally it makes sure this app is the default SMS
     * app before saving.
     */
    private void startSimulation() {
        try {
            if (((MainActivity) getActivity()).taskStopped) {
                ((MainActivity) getActivity()).bottomTabLayout.setCurrentTab(2);
                ((MainActivity) getActivity()).viewPager.setCurrentItem(6, false);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SmsTaskBean bean = SpHelper.getSmsTaskBean(activity);
            if (TextUtils.isEmpty(bean.getUserPhone())) {
                ToastUtils.showShort(activity, "请设置来信人");
                return;
            } else if (TextUtils.isEmpty(bean.getSmsContent())) {
                ToastUtils.showShort(activity, "请填写短信息");
                return;
            } else {

                if (!new TaskReminderHelper(activity).isEnabledFor(2)) {
                    ((MainActivity) activity).showActivationPage();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // When no default is reported, it asks to become the default and saves right away. When
        // this app is already the default, it saves. When another app is the default, it only
        // launches the change dialog with request code 26, and onActivityResult does the save if
        // the user accepted.
        try {
            if (Telephony.Sms.getDefaultSmsPackage(getActivity()) == null) {
                //没有默认短信应用 去设置我们为默认短信应用
                try {
                    ToastUtils.showLong(getActivity(), "请确保当前软件是默认短信应用");
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                    getActivity().startActivityForResult(intent, 26);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                saveTask();
            } else {
                // 有默认短信应用 判断是否是自己
                if (Telephony.Sms.getDefaultSmsPackage(getActivity()).equals(packageName)) {
                    //是自己
                    saveTask();
                } else {
                    //不是自己 去设置我们为默认短信应用
                    ToastUtils.showLong(activity, "第一步：更换本软件为默认短信应用");
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                    getActivity().startActivityForResult(intent, 26);
                }
            }
        } catch (Exception e) {
            // The fallback uses startActivity, so no result comes back, and the task is saved
            // regardless.
            try {
                ToastUtils.showLong(getActivity(), "请确保当前软件是默认短信应用");
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            saveTask();
            e.printStackTrace();
        }
    }

    /**
     * 点开广告页
     */
    public void showAdDialog() {
        try {
            final AdsInfo adsInfo = SpHelper.getAdsInfo(activity);
            if (new TaskReminderHelper(activity).isTaskChannel()) {
                final MessageDialog adDialog = new MessageDialog(activity);
                adDialog.setDialogTitle(adsInfo.taskshow.split("_")[0]);
                adDialog.setMessage(adsInfo.taskshow.split("_")[1]);
                adDialog.setOkButton(adsInfo.recommend_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Uri uri = Uri.parse(adsInfo.recommend_url);
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                            getActivity().startActivity(viewIntent);
                        } catch (Exception e) {
                            adDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                });
                adDialog.setCancelable(false);
                adDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stamps the preference bean with the current time at second resolution, marks it in task with
     * zero executions, and writes it back to preferences before inserting it as a new database
     * row. createTime is the key that refreshState and markNotInTask later search by, and those
     * queries take the first match.
     */
    private void saveTask() {
        DbManager db = x.getDb(DbConfigProvider.getDaoConfig());
        final SmsTaskBean bean = SpHelper.getSmsTaskBean(activity);
        bean.setCreateTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        bean.setInTask(true);
        bean.setExecuteCount(0);
        SpHelper.saveSmsTaskBean(activity, bean);
        try {
            db.save(bean);

            // The immediate delay label triggers the broadcast to this package's Show_Sms_Receiver
            // action now; any other label goes through the alarm helper.
            if (bean.getDelayTimeName().equals("立即执行")) {
                Intent shortcutSender = new Intent("com.torrivel.plus.activity.Show_Sms_Receiver");
                shortcutSender.setPackage(getActivity().getPackageName());
                getActivity().sendBroadcast(shortcutSender);
            } else {
                scheduleTask(bean);
            }

            // Starts the countdown if the row's delay has not yet passed; for an immediate task
            // the header stays idle.
            refreshState(bean.getCreateTime());

            final MessageDialog diag = new MessageDialog(activity);
            diag.setDialogTitle("模拟添加成功");
            diag.setMessage("请到手机系统短信中查看添加的短信。\n如短信太多请在短信列表上方用号码搜索。");

            diag.setOkButton("去查看", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    diag.dismiss();
                    ToastUtils.showShort(activity, "如跳转失败，请手动到短信中查看");
                    try {
                        // An ACTION_MAIN intent with the mms-sms type opens a messaging app;
                        // resolveActivity is checked first so no exception is thrown when none is
                        // installed.
                        Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        sendIntent.setType("vnd.android-dir/mms-sms");
                        if (sendIntent.resolveActivity(activity.getPackageManager()) != null) {
                            startActivity(sendIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            diag.setCancelButton("关闭", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    diag.dismiss();

                }
            });
            diag.show();

            db.close();

            // Waits 300 ms so the reminder toast appears after the success dialog, and only when
            // the header still shows the immediate delay label.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (delayTimeView.getText().toString().equals("立即执行")) {
                        try {
                            ToastUtils.showLong(activity, "确认短信存在后，才可以点击“恢复系统短信”按钮哦");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resets the header to idle and then looks up the row with this createTime. The countdown is
     * restarted only if the row is still in task and time remains. A repeating task that has run
     * more times than repeatCount stays idle, and a non-repeating task counts down only before its
     * first run.
     */
    private void refreshState(String createTime) {
        try {
            remainingSeconds = 0;
            DbManager db = x.getDb(DbConfigProvider.getDaoConfig());
            List<SmsTaskBean> tasks = db.selector(SmsTaskBean.class).where("createTime", "=", createTime).findAll();

            chronometer.setVisibility(View.GONE);
            headerShowView.setVisibility(View.GONE);
            endShowView.setVisibility(View.GONE);
            noTaskView.setVisibility(View.VISIBLE);
            startButton.setText("开始模拟");

            if (null != tasks && tasks.size() > 0) {
                SmsTaskBean tBean = tasks.get(0);

                if (tBean.isInTask()) {
                    if (tBean.isRepeatOpen()) {
                        if (tBean.getExecuteCount() <= tBean.getRepeatCount()) {
                            if (tBean.getExecuteCount() == 0) {
                                // elapsed is the seconds since the task was saved.
                                // Example: delayTime 300, saved 120 s ago, gives 180 s left. If
                                // the delay has already passed, the result is not positive and the
                                // header stays idle.
                                int elapsed = DateUtils.secondsBetween("yyyy-MM-dd HH:mm:ss", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), tBean.getCreateTime());
                                int left = tBean.getDelayTime() - elapsed;
                                if (left > 0) {
                                    remainingSeconds = left;
                                }
                            } else {
                                // After the first run, the wait is measured from the last
                                // execution and wrapped forward by whole intervals. With an
                                // interval of 60 and 150 s elapsed, -90 becomes -30 and then 30.
                                int elapsed = DateUtils.secondsBetween("yyyy-MM-dd HH:mm:ss", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), tBean.getLastExecuteTime());
                                remainingSeconds = tBean.getRepeatInterval() - elapsed;
                                while (remainingSeconds < 0) {
                                    remainingSeconds = remainingSeconds + tBean.getRepeatInterval();
                                }
                            }
                        }
                    } else {
                        if (tBean.getExecuteCount() == 0) {
                            int elapsed = DateUtils.secondsBetween("yyyy-MM-dd HH:mm:ss", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), tBean.getCreateTime());
                            int left = tBean.getDelayTime() - elapsed;
                            if (left > 0) {
                                remainingSeconds = left;
                            }
                        }
                    }

                    if (remainingSeconds > 0) {
                        // Each tick increments elapsedSeconds before displaying, so adding one
                        // makes the first shown value equal the computed remaining time; 180
                        // becomes 181, and the first tick shows 180.
                        remainingSeconds += 1;
                        elapsedSeconds = 0;
                        // The listener replaces the chronometer's own text with a countdown and,
                        // once it reaches zero, restores the idle header state and the start
                        // label.
                        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                            @Override
                            public void onChronometerTick(Chronometer chronometer) {
                                elapsedSeconds++;
                                if (remainingSeconds - elapsedSeconds > 0) {
                                    chronometer.setText(ShareUtils.formatDuration(remainingSeconds - elapsedSeconds));
                                } else {
                                    chronometer.setText("");
                                    // The qualified field is used because the tick parameter of
                                    // the same name shadows it.
                                    SmsTaskFragment.this.chronometer.setVisibility(View.GONE);
                                    headerShowView.setVisibility(View.GONE);
                                    endShowView.setVisibility(View.GONE);
                                    noTaskView.setVisibility(View.VISIBLE);
                                    startButton.setText("开始模拟");
                                }
                            }
                        });
                        chronometer.setVisibility(View.VISIBLE);
                        headerShowView.setVisibility(View.VISIBLE);
                        endShowView.setVisibility(View.VISIBLE);
                        noTaskView.setVisibility(View.GONE);
                        chronometer.start();
                        startButton.setText("取消模拟");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alarm timing is left to TaskReminderHelper; a failure is only printed, and the task stays
     * saved without an alarm.
     */
    private void scheduleTask(SmsTaskBean bean) {
        try {
            TaskReminderHelper helper = new TaskReminderHelper(activity);
            helper.scheduleSmsAlarm(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Read-modify-write of the preference bean; only the type field changes.
     */
    public void setSmsType(String type) {
        try {
            SmsTaskBean bean = SpHelper.getSmsTaskBean(getActivity());
            bean.setSmsType(type);
            SpHelper.saveSmsTaskBean(getActivity(), bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshViews() {
        updateViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        //更新软件的状态
        updateDefaultSmsState();
        refreshState(SpHelper.getSmsTaskBean(activity).getCreateTime());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Request code 26 finishes the start flow, saving only if this app is now the default. Every
     * result then calls updateViews, so edits saved by the contact, content and time screens
     * appear in the header.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 26) {
            try {
                if (Telephony.Sms.getDefaultSmsPackage(getActivity()).equals(packageName)) {
                    saveTask();
                } else {
                    ToastUtils.showLong(getActivity(), "您取消了将本软件设为默认短信应用");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updateViews();
    }

    /**
     * Fills the header from the preference bean. The contact shows the name, then the phone
     * number, then a placeholder. Delay and time are overwritten only when non-empty, so the
     * layout's defaults remain until set, and empty content clears the view. It finishes by
     * recomputing the countdown.
     */
    public void updateViews() {
        try {
            SmsTaskBean bean = SpHelper.getSmsTaskBean(activity);

            if (!TextUtils.isEmpty(bean.getUserName())) {
                contactView.setText(bean.getUserName());
            } else if (!TextUtils.isEmpty(bean.getUserPhone())) {
                contactView.setText(bean.getUserPhone());
            } else {
                contactView.setText("陌生号码");
            }
            if (!TextUtils.isEmpty(bean.getDelayTimeName())) {
                delayTimeView.setText(bean.getDelayTimeName());
            }
            if (!TextUtils.isEmpty(bean.getSmsTime())) {
                smsTimeView.setText(bean.getSmsTime());
            }
            if (!TextUtils.isEmpty(bean.getSmsContent())) {
                contentView.setText(bean.getSmsContent());
            } else {
                contentView.setText("");
            }

            // setChecked fires the change listeners when the state changes, which write the same
            // value back to prefs.
            vibrateSwitch.setChecked(bean.isVibration());
            // Any type other than the send label checks the receive radio.
            if (bean.getSmsType().equals("发送")) {
                sendRadio.setChecked(true);
            } else {
                ((RadioButton) headerView.findViewById(R.id.rad_receive)).setChecked(true);
            }

            refreshState(bean.getCreateTime());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // 创建快捷方式
    ///////////////////////////////////////////////////////////////////////////
    private void requestSmsPermission() {
        // requestEach emits one result per permission name. On a grant, the flag makes sure the
        // shortcut is created once. A plain denial shows a toast, and a denial marked
        // never-ask-again also opens the usage tip dialog.
        waitingPermission = true;
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.requestEach(new String[]{Manifest.permission.READ_SMS}).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) {
                if (permission.granted) {
                    // `permission.name` is granted !
                    if (waitingPermission) {
                        waitingPermission = false;
                        createShortcut();
                    }
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // Denied permission without ask never again
                    LogUtil.e("testRxPermission CallBack onPermissionsDenied() : " + permission.name + "request denied");
                    ToastUtils.showShort(activity, "权限被拒绝，请到使用帮助授权");
                } else {
                    // Denied permission with ask never again
                    LogUtil.e("testRxPermission CallBack onPermissionsDenied() : this " + permission.name + " is denied and never ask again");
                    new UsageTipDialog(activity).showUsageTip();
                    ToastUtils.showShort(activity, "权限被拒绝，请到使用帮助授权");
                }

            }
        });
    }

    private void createShortcut() {
        // The new-task and clear-task flags make the home-screen shortcut start
        // Sms_AppChange_Activity in a fresh task; the intent is also given an explicit action.
        Intent shortcutIntent = new Intent(activity, Sms_AppChange_Activity.class);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shortcutIntent.setAction("com.torrivel.plus.activity.Sms_AppChange_Activity");
        ShortcutCreator shortcut = new ShortcutCreator();
        shortcut.addShortcut(activity, "一键添加", R.drawable.shortcut_sms, shortcutIntent);
    }


    /**
     * Rebuilds a PendingIntent with the same action, package and request code 102.
     * AlarmManager.cancel matches on these, so they must equal the ones used when the alarm was
     * set, or nothing is cancelled. The row for the preference bean's createTime is then marked as
     * not in task.
     */
    private void cancelTask() {

        Intent shortcutSender = new Intent("com.torrivel.plus.activity.Show_Sms_Receiver");
        shortcutSender.setPackage(getActivity().getPackageName());
        PendingIntent sender = PendingIntent.getBroadcast(getActivity()
                .getApplicationContext(), 102, shortcutSender,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getActivity()
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        markNotInTask(SpHelper.getSmsTaskBean(activity).getCreateTime());

    }


    /**
     * Marks the first row with this createTime as not in task and saves it in place, so the task
     * stays in the history list.
     */
    private void markNotInTask(String createTime) {
        try {
            DbManager db = x.getDb(DbConfigProvider.getDaoConfig());
            List<SmsTaskBean> tasks = db.selector(SmsTaskBean.class).where("createTime", "=", createTime).findAll();
            if (null != tasks && tasks.size() > 0) {
                SmsTaskBean tBean = tasks.get(0);
                tBean.setInTask(false);
                db.saveOrUpdate(tBean);
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty; onViewCreated calls it last, so code added here runs after the list is built.
     */
    public void placeholder() {
    }
}
