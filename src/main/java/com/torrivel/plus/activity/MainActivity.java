/*
 * Hosts the main screen: a ViewPager of seven fragments driven by two tab bars, plus startup
 * checks against a cloud backend. Pages 0–4 are chosen from the top segment bar, and pages 5 and 6
 * from the second and third bottom tabs. A page-change listener keeps both bars in step when the
 * user swipes. At startup the cached AdsInfo config is refreshed from the AppConfig table when
 * stale, which can lead to a recommendation dialog, and the stored activation order is rechecked
 * against Taobao_Order. A broadcast receiver lets other components refresh fragments, and an
 * EventBus event records whether a task is running.
 */
package com.torrivel.plus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.githang.statusbar.StatusBarCompat;
import com.torrivel.plus.R;
import com.torrivel.plus.adapter.FragmentPageAdapter;
import com.torrivel.plus.areachoice.wheel.reminder.TaskReminderHelper;
import com.torrivel.plus.bean.AdsInfo;
import com.torrivel.plus.bean.TabEntity;
import com.torrivel.plus.bean.TaskIncomming;
import com.torrivel.plus.bean.UserInfo;
import com.torrivel.plus.dialog.MessageDialog;
import com.torrivel.plus.fragment.CallRecordFragment;
import com.torrivel.plus.fragment.IncomingCallFragment;
import com.torrivel.plus.fragment.QQFragment;
import com.torrivel.plus.fragment.SmsTaskFragment;
import com.torrivel.plus.fragment.WxSettingFragment;
import com.torrivel.plus.util.CameraHelper;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.SpHelper;
import com.torrivel.plus.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

// view设置
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity {
    // /////////////tablayout/////////////////
    @ViewInject(R.id.viewpager)
    public ViewPager viewPager; // 主体view
    @ViewInject(R.id.tl_top)
    public SegmentTabLayout topTabLayout; // 顶部tab
    @ViewInject(R.id.tl_bottom)
    public CommonTabLayout bottomTabLayout; // 底部tab
    /**
     * Titles for the three bottom tabs. mIconSelectIds and mIconUnselectIds are read with the same
     * index in initViewPager, so all three arrays must stay the same length.
     */
    private String[] mTitles = {"模拟任务", "使用帮助", "激活会员"};
    private int[] mIconUnselectIds = {(R.mipmap.tab_home_unselect), R.mipmap.tab_speech_unselect,
            R.mipmap.tab_more_unselect};
    private int[] mIconSelectIds = {R.mipmap.tab_home_select, R.mipmap.tab_speech_select, R.mipmap.tab_more_select};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Default labels for the five top tabs, one for each of pages 0–4. For the test channel,
     * initTabs and the AppConfig callback use a different set instead.
     */
    private String[] strings = {"电话", "短信", "通话", "微聊", "扣聊"};
    // //////////////////////////////////////

    public IncomingCallFragment homeFragment;// home页面
    public SmsTaskFragment smsFragment;
    CallRecordFragment callRecordFragment;
    WxSettingFragment wxSettingFragment;
    QQFragment qqFragment;
    PermissionSettingFragment permissionSettingFragment;
    UserInfoFragment userInfoFragment;

    public int currentTab = 0;
    /**
     * ViewPager page order: indexes 0–4 belong to the top bar, and 5 and 6 to the second and third
     * bottom tabs. The tab listeners, the page listener and onActivityResult all index into this
     * list directly.
     */
    List<Fragment> fragments = new ArrayList<>();// fragment容器

    /**
     * Shared by loadAdsInfo, its cloud callback and showAdsDialog. It stays null until the cache
     * is read or the AppConfig query returns a row.
     */
    AdsInfo adsInfo;

    @Override
    public void initViews() {

        // Sets a white status bar with the light flag on, and only on API 23 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarCompat.setStatusBarColor(getWindow(), Color.WHITE, true);
        }
        initViewPager();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void initData() {
        // The title bar's back button jumps to the third bottom tab and page 6 without animation.
        // This is the same target as showActivationPage, but without its toast.
        titleBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomTabLayout.setCurrentTab(2);
                viewPager.setCurrentItem(6, false);
            }
        });
        // The receiver listens for this one action and then branches on the "action" extra.
        // Senders must use this action and put one of the three refresh names in that extra.
        IntentFilter filter = new IntentFilter("Refresh_Main_Fragment");

        // Both registrations here are undone in onDestroy.
        EventBus.getDefault().register(this);
        registerReceiver(actionReceiver, filter);
    }


    @Event(value = {})
    private void setClick(View view) {
        int id = view.getId();
        switch (id) {

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each unregister has its own try block, so if the first fails (for example, the receiver
        // was never registered) EventBus is still unregistered.
        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListeners() {
        setFinishOnBack(true);

        // Starts both background cloud queries: the config refresh and, through checkActivation,
        // the activation check. Their callbacks run independently and in no fixed order.
        loadAdsInfo();
        CameraHelper.checkStoragePermission(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    // initview
    private void initTabs() {

        // The test channel replaces the last two top-tab labels. The AppConfig callback applies
        // the same labels again after it stores a fresh config.
        boolean isTest = new TaskReminderHelper(activity).isTestChannel();
        if (isTest) {
            try {
                String[] strings = {"电话", "短信", "通话", "企信1", "企信2"};
                topTabLayout.setTabData(strings);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            topTabLayout.setTabData(strings);
        }
        // mTabEntities must already hold the three entries; initViewPager adds them just before it
        // calls this method.
        bottomTabLayout.setTabData(mTabEntities);

        topTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        bottomTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Bottom tab 0 maps to the first task page. Tabs 1 and 2 map to pages 5 and 6 by
                // adding 4, so tab 2 gives page 6.
                if (position == 0) {
                    viewPager.setCurrentItem(0, false);
                } else {
                    viewPager.setCurrentItem(position + 4, false);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * Builds the seven pages and their adapter, links page changes to both tab bars, then fills
     * the bottom tab entries and calls initTabs. The entries must be added before initTabs runs.
     */
    private void initViewPager() {
        // 生成主页fragment
        homeFragment = new IncomingCallFragment();
        smsFragment = new SmsTaskFragment();
        callRecordFragment = new CallRecordFragment();
        wxSettingFragment = new WxSettingFragment();
        qqFragment = new QQFragment();
        permissionSettingFragment = new PermissionSettingFragment();
        userInfoFragment = new UserInfoFragment();
        // 设置fragment容器
        fragments.add(homeFragment);
        fragments.add(smsFragment);
        fragments.add(callRecordFragment);
        fragments.add(wxSettingFragment);
        fragments.add(qqFragment);
        fragments.add(permissionSettingFragment);
        fragments.add(userInfoFragment);
        List<String> titles = new ArrayList<>();
        titles.add("选项1");
        titles.add("选项2");
        titles.add("选项3");
        titles.add("选项4");
        titles.add("选项5");
        titles.add("选项6");
        titles.add("选项7");
        titles.add("选项8");

        FragmentPageAdapter pageAdapter = new FragmentPageAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pageAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Pages 0–4 show the top bar, select its matching tab and keep the bottom bar on
                // its first tab. Later pages hide the top bar and map back to a bottom tab by
                // subtracting 4, so page 5 selects bottom tab 1. This reverses the bottom
                // listener's +4.
                if (arg0 == 0) {
                    topTabLayout.setVisibility(View.VISIBLE);
                    topTabLayout.setCurrentTab(0);
                    bottomTabLayout.setCurrentTab(0);
                } else if (arg0 == 1) {
                    topTabLayout.setVisibility(View.VISIBLE);
                    topTabLayout.setCurrentTab(1);
                    bottomTabLayout.setCurrentTab(0);
                } else if (arg0 == 2) {
                    topTabLayout.setVisibility(View.VISIBLE);
                    topTabLayout.setCurrentTab(2);
                    bottomTabLayout.setCurrentTab(0);
                } else if (arg0 == 3) {
                    topTabLayout.setVisibility(View.VISIBLE);
                    topTabLayout.setCurrentTab(3);
                    bottomTabLayout.setCurrentTab(0);
                } else if (arg0 == 4) {
                    topTabLayout.setVisibility(View.VISIBLE);
                    topTabLayout.setCurrentTab(4);
                    bottomTabLayout.setCurrentTab(0);
                } else {
                    topTabLayout.setVisibility(View.GONE);
                    bottomTabLayout.setCurrentTab(arg0 - 4);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        initTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the fragment on the current page, looked up by the same index in
        // fragments. A fragment that starts an activity for a result must still be the visible
        // page when the result comes back.
        fragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
    }



    public boolean isLoaded = false;
    // 广播接收
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("action").equals("Main_Xndh_Fragment_Refresh")) {
                if (homeFragment != null) {
                    homeFragment.showBeanInfo();
                }
            }
            if (intent.getStringExtra("action").equals("Main_Sms_Fragment_Refresh")) {
                if (smsFragment != null) {
                    smsFragment.updateViews();
                }
            }
            if (intent.getStringExtra("action").equals("Main_Thjl_Fragment_Refresh")) {
                if (callRecordFragment != null) {
                    callRecordFragment.refreshViews();
                }
            }
        }
    };
    public boolean taskStopped = false;

    /**
     * Runs on whichever thread posts the event. taskStopped becomes the inverse of
     * isTaskIncomming, so the most recent event wins.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void taskIncomming(TaskIncomming event) {
        if (event.isTaskIncomming()) {
            taskStopped = false;
        } else {
            taskStopped = true;
        }
    }

    /**
     * Reads the cached config and starts the activation check. It then shows the dialog either
     * straight from the cache, or after fetching AppConfig and using the fresh copy.
     */
    private void loadAdsInfo() {
        adsInfo = SpHelper.getAdsInfo(activity);

        //检查激活状态是否有效
        checkActivation();

        // Refetches when there is no cache or no updateDate, when DateUtils reports more than
        // updateInterval minutes since updateDate, or on the test channel. For example, with
        // updateInterval 60, a result of 90 refetches and 30 uses the cache. The null check comes
        // first, so updateInterval is never read from a null adsInfo.
        if (adsInfo == null || TextUtils.isEmpty(adsInfo.updateDate)
                || DateUtils.minutesBetween("yyyy-MM-dd HH:mm:ss", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), adsInfo.updateDate) > adsInfo.updateInterval
                || new TaskReminderHelper(activity).isTestChannel()) {
            AVQuery<AVObject> query = new AVQuery<>("AppConfig");
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> objects, AVException e1) {

                    // An error or an empty table keeps the previous adsInfo and shows no dialog on
                    // this start.
                    if (objects == null || objects.size() <= 0)
                        return;

                    // Only the first row is read. The whole object is rebuilt, so each field comes
                    // from this row alone and no cached value is kept.
                    AVObject object = objects.get(0);
                    adsInfo = new AdsInfo();

                    adsInfo.qqservice = object.getString("qqservice");
                    adsInfo.wxservice = object.getString("wxservice");
                    adsInfo.taobaoUrl = object.getString("taobaoUrl");
                    adsInfo.recommend_content = object.getString("recommend_content");
                    adsInfo.recommend_url = object.getString("recommend_url");
                    adsInfo.testchannel = object.getString("testchannel");
                    adsInfo.taskchannel = object.getString("taskchannel");
                    adsInfo.freeCount = object.getInt("freeCount");
                    adsInfo.recommendInterval = object.getInt("recommendInterval");
                    adsInfo.updateInterval = object.getInt("updateInterval");
                    adsInfo.myprice = object.getString("myprice");
                    adsInfo.oldprice = object.getString("oldprice");
                    adsInfo.pricedes = object.getString("pricedes");
                    adsInfo.priceEndtime = object.getString("priceEndtime");
                    adsInfo.taopw = object.getString("taopw");
                    adsInfo.appdes = object.getString("appdes");
                    adsInfo.taskshow = object.getString("taskshow");
                    adsInfo.downloaddes = object.getString("downloaddes");
                    adsInfo.downloadurl = object.getString("downloadurl");
                    adsInfo.wximg = object.getString("wximg");
                    adsInfo.aliimg = object.getString("aliimg");
                    adsInfo.alikefu = object.getString("alikefu");
                    adsInfo.recommend_version = object.getInt("recommend_version");
                    adsInfo.isforce = object.getInt("isforce");
                    adsInfo.recommend_title = object.getString("recommend_title");
                    adsInfo.recommend_button = object.getString("recommend_button");
                    adsInfo.jgname = object.getString("jgname");
                    adsInfo.jhshow = object.getString("jhshow");
                    // This fetch time is what the staleness test compares against on the next
                    // loadAdsInfo call.
                    adsInfo.updateDate = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
                    // Saved as JSON under the "AdsInfo" key before any UI work, so a failure in
                    // the tab or fragment refresh below does not lose it.
                    SpHelper.putString(activity, "AdsInfo", getGson().toJson(adsInfo));

                    // On the test channel, the top tabs and the home fragment are refreshed from
                    // the new config. Each step has its own guard, so one failing does not skip
                    // the dialog.
                    if(new TaskReminderHelper(activity).isTestChannel()){
                        try {
                            String[] strings = {"电话", "短信", "通话", "企信1", "企信2"};
                            topTabLayout.setTabData(strings);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            homeFragment.refreshView();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    showAdsDialog();
                }

            });
        } else {
            showAdsDialog();
        }
    }

    /**
     * Shows at most one recommendation dialog per recommendInterval minutes, and only when
     * recommend_version is newer than the installed versionCode. For example, recommend_version 12
     * with installed versionCode 12 shows nothing, while 13 shows it. Both the content and the URL
     * must be non-empty.
     */
    private void showAdsDialog() {
        String lastTime = SpHelper.getString2(activity, "AdsAlertTime");
        if (TextUtils.isEmpty(lastTime)
                || DateUtils.minutesBetween("yyyy-MM-dd HH:mm:ss", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), lastTime) >= adsInfo.recommendInterval) {
            if (adsInfo == null || TextUtils.isEmpty(adsInfo.recommend_content) || TextUtils.isEmpty(adsInfo.recommend_url)
                    || adsInfo.recommend_version <= getVersionCode(activity)) {
                return;
            }

            // The alert time is saved before the dialog shows, so the interval counts from its
            // appearance whether or not the user taps it.
            SpHelper.putString(activity, "AdsAlertTime", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));

            MessageDialog dialog = new MessageDialog(activity);
            dialog.setDialogTitle(adsInfo.recommend_title);
            // Content that contains "http" is used as an image URL for the dialog icon instead of
            // as message text.
            if (adsInfo.recommend_content.contains("http")) {
                dialog.setIconUrl(adsInfo.recommend_content);
            } else {
                dialog.setMessage(adsInfo.recommend_content);
            }
            dialog.setOkButton(adsInfo.recommend_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // When isforce is 1, the dialog stays open after the link is launched, so
                        // the user comes back to it.
                        if (adsInfo.isforce != 1) {
                            dialog.dismiss();
                        }

                        Uri uri = Uri.parse(adsInfo.recommend_url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Forced dialogs cannot be cancelled and get no close button, so opening the link is
            // the only action left.
            if (adsInfo.isforce == 1) {
                dialog.setCancelable(false);
            } else {
                dialog.setCancelButton("关闭", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            dialog.show();
        }
    }


    //显示激活页面
    public void showActivationPage() {
        // Called from the device-mismatch dialog. The toast explains why the third bottom tab and
        // page 6 are being opened.
        ToastUtils.showLongToast(activity, getResources().getString(R.string.syjs_jhhsy));
        bottomTabLayout.setCurrentTab(2);
        viewPager.setCurrentItem(6, false);
    }

    /**
     * Rechecks the stored order number against the Taobao_Order table. The stored UserInfo is left
     * untouched when there is no stored user or order number, the query fails, or no row matches.
     * A row whose isusing is not "1" clears it and reports the code as invalid. A row bound to
     * another device id clears it and offers to reopen the activation page.
     */
    private void checkActivation(){
        UserInfo userInfo = SpHelper.getUserInfo(activity);
        if (userInfo == null || TextUtils.isEmpty(userInfo.orderNum))
            return;

        AVQuery<AVObject> query = new AVQuery<>("Taobao_Order");
        query.whereEqualTo("orderNum", userInfo.orderNum);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> objects, AVException e1) {

                if (objects != null && objects.size() > 0) {
                    AVObject object = (AVObject) objects.get(0);
                    UserInfo userInfo = new UserInfo();
                    userInfo.DeviceId = object.getString("DeviceId");
                    userInfo.password = object.getString("password");
                    userInfo.orderNum = object.getString("orderNum");
                    userInfo.isusing = object.getString("isusing");

                    if (!userInfo.isusing.equals("1")) {
                        SpHelper.putString(activity, "UserInfo", "");

                        showDialog("您的激活码已失效,如有疑问请联系客服");
                        return;
                    }

                    String uuid = new TaskReminderHelper(activity).getDeviceUuid();
                    // An empty DeviceId counts as not yet bound, so any device passes. Otherwise
                    // the local uuid must match exactly.
                    if (TextUtils.isEmpty(userInfo.DeviceId) || uuid.equals(userInfo.DeviceId)) {
                        //登录成功

                    } else {
                        //显示重新激活页面
                        SpHelper.putString(activity, "UserInfo", "");
                        final MessageDialog d = new MessageDialog(activity);
                        d.setMessage("您的激活码已在其他设备登录，激活码只能一个人使用。如更换了手机，请重新激活");
                        d.setOkButton(getResources().getString(R.string.action_jh), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                d.dismiss();
                                showActivationPage();
                            }
                        });
                        d.setCancelButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                d.dismiss();
                            }
                        });
                        d.show();
                    }
                }
            }
        });
    }

    /**
     * Returns the installed versionCode, or 0 if the package lookup fails. With 0, any positive
     * recommend_version passes the version check in showAdsDialog.
     */
    public static int getVersionCode(Context context)// 获取版本号(内部识别号)
    {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
