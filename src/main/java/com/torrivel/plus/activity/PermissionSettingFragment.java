/*
 * Shows the app's permission setup instructions in an embedded WebView and offers a button that
 * opens the system app-details screen. When the view is created, loadData picks the text to show
 * and wraps it in an HTML page with buildHtml. It then asks the system to exempt the app from
 * battery optimizations. The text is the built-in notice unless the saved AdsInfo carries a
 * non-empty appdes and TaskReminderHelper does not report a test channel.
 */
package com.torrivel.plus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torrivel.plus.R;
import com.torrivel.plus.areachoice.wheel.reminder.TaskReminderHelper;
import com.torrivel.plus.bean.AdsInfo;
import com.torrivel.plus.fragment.BaseFragment;
import com.torrivel.plus.util.SpHelper;
import com.torrivel.plus.util.ToastUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 权限设置说明页
 */
public class PermissionSettingFragment extends BaseFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_permission_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
        initListener();
        // Runs on every view creation, but the request itself is skipped once the app is already
        // exempt.
        requestBatteryWhitelist(getActivity());
    }

    /**
     * Opens the system app-details page for this package. If the device has no handler for it, the
     * exception is only printed, and the notice text tells the user how to get there by hand.
     */
    @Event(value = {R.id.btn_detail}, type = View.OnClickListener.class)
    private void setClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.btn_detail:
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Default description, written as an HTML fragment whose lines are split with <br /> tags,
     * since buildHtml inserts it into the page body as markup.
     */
    private final String permissionNotice = "设置权限说明：<br />1、跳转到应用详情界面，允许《权限管理》所有" +
            "权限以及《通知管理》所有权限<br />2、锁定本软件：长按home按键(手机下方中间按键)" +
            "进入最近应用界面，下拉本软件锁定本软件（不同手机操作略有不同）<br /> 说明：在最近应用界面下拉" +
            "锁定本软件是为了保证定时来电能正常启动，防止任务被手机系统自动清理掉<br />权限说明：<br />1、" +
            "后台弹出界面：用于弹出模拟电话界面<br />2、锁屏显示：用于锁屏状态弹出模拟电话界面<br />3、录音：" +
            "用于设置通话语音<br />4、读写手机存储：方便用户设置头像<br />5、读取短信：模拟短信功能必要权限，用于管理" +
            "自定义短信<br />6、读取通知类短信：模拟短信功能必要权限，用于管理自定义短信<br />7、读取联系人：便于用户从" +
            "联系人设置来电人信息<br />8、获取手机信息：用于友盟统计和用户账号安全验证<br />通知管理允许的权限:<br />1、" +
            "允许通知：用于短信提醒和方便用户在通知栏启动各个功能<br />2、锁屏通知：用于短信提醒<br /> 如点击“去应用详情”" +
            "跳转失败，请进入手机《设置》页面，再进入应用管理界面，找到本软件进入应用详情。";

    @ViewInject(R.id.webView_ad)
    WebView webView;

    AdsInfo adsInfo;

    public void loadData() {
        String permissionDesc = permissionNotice;
        // The stored appdes replaces the default only when it is present and non-empty and the
        // channel is not a test channel. Otherwise the built-in notice is shown.
        adsInfo = SpHelper.getAdsInfo(activity);
        if (adsInfo != null && !TextUtils.isEmpty(adsInfo.appdes)) {
            TaskReminderHelper helper = new TaskReminderHelper(activity);
            if (!helper.isTestChannel()) {
                permissionDesc = adsInfo.appdes;
            }
        }
        WebSettings mSettings = webView.getSettings();
        mSettings.setJavaScriptEnabled(true);
        mSettings.setDomStorageEnabled(true);
        mSettings.setUseWideViewPort(true);
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setSupportZoom(true);
        // Scales the 13px CSS font sizes from buildHtml by 120%, so they render at about 15.6px.
        mSettings.setTextZoom(120);
        // TEXT_AUTOSIZING exists only from KitKat (API 19), so older releases fall back to NORMAL
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        String html = buildHtml(permissionDesc);
        // Using the asset folder as the base URL lets relative references in the content resolve
        // to files bundled with the app.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html;charset=utf-8", "utf-8", null);
    }

    /**
     * Wraps the content in a minimal page: a viewport locked to device width with user scaling
     * off, 15px outer padding, 13px text, and images capped at full width.
     */
    private String buildHtml(String content) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<html>");
        stringBuilder.append("<head>");
        stringBuilder.append("<meta name=\"viewport\"");
        stringBuilder.append(" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">");
        stringBuilder.append(" <style>");
        stringBuilder.append("html{padding:15px;} ");
        stringBuilder.append("body{word-wrap:break-word;font-size:13px;padding:0px;margin:0px} ");
        stringBuilder.append("p{padding:0px;margin:0px;font-size:13px;color:#222222;line-height:1.3;} ");
        stringBuilder.append("img{padding:0px,margin:0px;max-width:100%; width:auto; height:auto;}");
        stringBuilder.append("</style>");
        stringBuilder.append("</head>");
        stringBuilder.append("<body>");
        stringBuilder.append("<div style='line-height:200%'>");
        // Appended without escaping, so any tags in the content render as HTML rather than as
        // text.
        stringBuilder.append(content);
        stringBuilder.append("</div>");
        stringBuilder.append("</body>");
        stringBuilder.append("</html>");

        return stringBuilder.toString();
    }


    public void initListener() {

    }

    /**
     * Does nothing below Android M (API 23), where battery optimizations do not exist. On newer
     * releases it opens the system dialog with request code 13 and shows a toast. Any failure to
     * start the dialog is caught and printed.
     */
    public void requestBatteryWhitelist(Activity activity) {//弹出dialog
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent();
                String packageName = activity.getPackageName();
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                // Checks the current exemption first, so the dialog and toast appear only while
                // the app is still being optimized.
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


}
