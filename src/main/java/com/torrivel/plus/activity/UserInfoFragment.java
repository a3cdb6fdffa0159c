/*
 * Shows the membership purchase screen: the price, a sale countdown, payment and store buttons,
 * clipboard copies, customer-service contacts and an activation-code form. onViewCreated fills the
 * views from the AdsInfo that SpHelper cached, and starts a one-second Handler tick that drives
 * the countdown until onDestroy removes it. Activation looks up the code in the "Taobao_Order"
 * table through AVQuery and binds it to this device's id. On success it stores UserInfo with
 * hasper set and hides the purchase views. Customer service registers or logs in a JMessage
 * account and then opens ChatActivity; a failed login clears the stored account and tries again,
 * limited by registerAttempts.
 */
package com.torrivel.plus.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.torrivel.plus.R;
import com.torrivel.plus.areachoice.wheel.reminder.TaskReminderHelper;
import com.torrivel.plus.fragment.BaseFragment;
import com.torrivel.plus.dialog.InputDialog;
import com.torrivel.plus.dialog.AlipayKefuDialog;
import com.torrivel.plus.dialog.LoadingDialog;
import com.torrivel.plus.dialog.MessageDialog;
import com.torrivel.plus.dialog.PayDialog;
import com.torrivel.plus.bean.AdsInfo;
import com.torrivel.plus.bean.TaskIncomming;
import com.torrivel.plus.bean.UserInfo;
import com.torrivel.plus.util.ShareUtils;
import com.torrivel.plus.util.SpHelper;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.AppUtil;
import com.torrivel.plus.util.ToastUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jiguang.chat.activity.ChatActivity;
import jiguang.chat.database.UserEntry;
import jiguang.chat.utils.HandleResponseCode;
import jiguang.chat.utils.SharePreferenceManager;
import jiguang.chat.utils.ToastUtil;
import jiguang.chat.utils.dialog.LoadDialog;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UserInfoFragment extends BaseFragment {

    @ViewInject(R.id.tv_kfwx)
    TextView serviceWxView;
    @ViewInject(R.id.tv_money)
    TextView moneyView;
    @ViewInject(R.id.tv_money_old)
    TextView oldMoneyView;
    @ViewInject(R.id.tv_show)
    TextView showView;
    @ViewInject(R.id.tv_hynum)
    TextView memberNumView;

    /**
     * Holds the activation code. activate() trims it and rejects it if it is empty or shorter than
     * 10 characters.
     */
    @ViewInject(R.id.et_name)
    EditText activationCodeInput;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.activity_user_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initDescription runs before loadAdsInfo so that the cached pricedes text, when present,
        // replaces the built-in description.
        initDescription();
        loadAdsInfo();
        setupViews();
    }

    /**
     * Left empty; onViewCreated still calls it after loading the ads, so view setup added here can
     * rely on adsInfo already being read.
     */
    public void setupViews() {

    }

    public void initDescription() {
        String description =
                "新品上线，限时特价!<br>淘宝购买，安全有保障。<br>如无法用淘宝支付请联系客服";
        // This is the fallback text; the HTML <br> tags become line breaks through Html.fromHtml.
        showView.setText(Html.fromHtml(description));
    }


    /**
     * xUtils routes clicks on every listed id to this method. An id that is added to the layout
     * but not to this list never reaches the switch.
     */
    @Event(value = {R.id.rel_pingjia, R.id.btn_ali_con, R.id.rel_share, R.id.rel_question, R.id.btn_wx_pay, R.id.btn_ali_pay, R.id.rel_contactus,
            R.id.tv_copytao, R.id.btn_pay, R.id.tv_wx_hy, R.id.btn_contact,R.id.btn_contact_zx, R.id.btn_qq_contact, R.id.tv_jihuo})
    private void setClick(android.view.View view) {
        switch (view.getId()) {
            // Both contact buttons and rel_contactus start the same JMessage customer-service
            // flow.
            case R.id.btn_contact_zx:
                contactService();
                break;
            case R.id.btn_contact:
                contactService();
                break;

            case R.id.btn_qq_contact:
                contactQq();
                break;
            case R.id.tv_jihuo:
                activate();
                break;

            case R.id.btn_ali_con:
                new AlipayKefuDialog(getActivity()).show();
                break;
            case R.id.btn_ali_pay:
                // The payment dialogs are skipped silently when no ads are cached, because the
                // price comes from adsInfo.myprice; the boolean picks the wallet variant.
                if (adsInfo != null) {
                    new PayDialog(getActivity(), false, adsInfo.myprice).show();
                }
                break;
            case R.id.btn_wx_pay:
                if (adsInfo != null) {
                    new PayDialog(getActivity(), true, adsInfo.myprice).show();
                }
                break;
            case R.id.rel_share:
                // Each shared field keeps its built-in default unless the cached ads supply a
                // non-empty value.
                String downloadurl = "http://download.example";
                if (adsInfo != null && !TextUtils.isEmpty(adsInfo.downloadurl)) {
                    downloadurl = adsInfo.downloadurl;
                }
                String downloaddes = "模拟电话来电、聊天软件语音通话来电、短信信息、聊天软件聊天界面和内容";
                if (adsInfo !=
                        null && !TextUtils.isEmpty(adsInfo.downloaddes)) {
                    downloaddes = adsInfo.downloaddes;
                }
                ShareUtils.shareWebLink(activity, getString(R.string.app_name), downloaddes, downloadurl, R
                        .drawable.logo100);
                break;


            case R.id.rel_contactus:

                contactService();
                break;

            case R.id.tv_wx_hy:
                // The copy is wrapped so that a clipboard failure is only logged; the toast and
                // openWechat still run, so the user is told to paste even if nothing was copied.
                try {
                    String wx_hy_id = "wx_service_example";
                    if (adsInfo !=
                            null && !TextUtils.isEmpty(adsInfo.wxservice)) {
                        wx_hy_id = adsInfo.wxservice;
                    }
                    //获取剪贴板管理器：
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService
                            (Context.CLIPBOARD_SERVICE);
                    // 创建普通字符型ClipData
                    ClipData mClipData = ClipData.newPlainText("text", wx_hy_id);
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtils.showLong(activity, "在通讯录->新的朋友中粘贴");
                openWechat();
                break;

            case R.id.rel_question:
                openPage(Question_Activity.class);
                break;
            case R.id.btn_pay:
                // The store page URL defaults to the built-in item link unless adsInfo.taobaoUrl
                // is set.
                String url = "https://shop.example/item.htm?id=000000000000";
                if (adsInfo !=
                        null &&
                        !TextUtils.isEmpty(adsInfo.taobaoUrl)) {
                    url = adsInfo.taobaoUrl;
                }
                try {
                    // When the store app is installed, openTaobao handles the URL and catches its
                    // own launch errors, so a failure there shows nothing. When the app is
                    // missing, or the install check throws, the URL opens through a plain
                    // ACTION_VIEW intent instead.
                    final boolean taobaoinstall = Pay_Activity.isPackageInstalled(activity
                            .getApplicationContext(), "com.taobao.taobao");
                    if (taobaoinstall) {
                        //跳转到淘宝APP指定页面代码：
                        openTaobao(activity, url);
                    } else {
                        ToastUtils.show(activity, "如无法支付请联系客服");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    ToastUtils.show(activity, "如无法支付请联系客服");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }

                break;

            case R.id.tv_copytao:
                // Copies the store password text, cached taopw or the default, and confirms with a
                // toast only if the copy did not throw.
                String id = "￥EXAMPLE000￥";
                try {
                    if (adsInfo !=
                            null &&
                            !TextUtils.isEmpty(adsInfo.taopw)) {
                        id = adsInfo.taopw;
                    }
                    //获取剪贴板管理器：
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService
                            (Context.CLIPBOARD_SERVICE);
                    // 创建普通字符型ClipData
                    ClipData mClipData = ClipData.newPlainText("text", id);
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData);
                    ToastUtils.show(activity, "复制成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.rel_pingjia:
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Each call creates a new LoadDialog and stores it in the shared loadDialog field.
     * loginJMessage dismisses whichever dialog is in that field when its callback runs.
     */
    private void contactService() {
        TaskReminderHelper helper = new TaskReminderHelper(activity);
        boolean enable = helper.isNotificationEnabled();
        // Chat messages are only useful when notifications are allowed, so when they are off the
        // user is sent to the settings screen and no login is attempted.
        if (!enable) {
            final MessageDialog dialog = new MessageDialog(activity);
            String msg = "请先设置允许通知栏权限，以便您能接收到客服消息。\n" +
                    "\n" +
                    "允许后再点击联系客服。";
            dialog.setMessage(msg);
            dialog.setOkButton("去设置", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    new TaskReminderHelper(activity).openNotificationSettings();
                }
            });
            dialog.setCancelButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            loadDialog = new LoadDialog(getContext(), false, "正在分配客服");
            loadDialog.show();
            // No stored registration name means no account yet. Registration is capped by
            // registerAttempts: calls with a count of 0, 1 and 2 register and raise it, and the
            // fourth call (count 3) gives up with a toast. The counter is never reset here, so the
            // cap holds for this fragment instance.
            if (TextUtils.isEmpty(SharePreferenceManager.getRegistrName())) {
                if (registerAttempts > 2) {
                    loadDialog.dismiss();
                    ToastUtil.shortToast(getActivity(), "抱歉客服不在线，请通过微信或QQ联系");
                    return;
                }
                ++registerAttempts;
                // The account name is "u" plus the current time in yy.MM.dd_hh.mm_ss form plus a
                // random number from 0 to 99, so names differ between attempts, for example
                // u24.05.01_03.15_4217.
                final String name = "u" + DateUtils.formatNow("yy.MM.dd_hh.mm_ss") + new Random().nextInt(100);
                final String password = "PLACEHOLDER_PASSWORD";
                JMessageClient.register(name, password, new BasicCallback() {
                    @Override
                    public void gotResult(int i, String s) {
                        // A result code of 0 means success. Only then are the name and password
                        // stored and the login chained; any other code is handed to
                        // HandleResponseCode.
                        if (i == 0) {
                            SharePreferenceManager.setRegisterName(name);
                            SharePreferenceManager.setRegistePass(password);
                            loginJMessage(name, password);
                        } else {
                            loadDialog.dismiss();
                            HandleResponseCode.onHandle(getContext(), i, false);
                        }
                    }
                });
            } else {
                // Reuses the stored account. If that login fails, loginJMessage clears it, and
                // this method then registers a new account.
                loginJMessage(SharePreferenceManager.getRegistrName(), SharePreferenceManager.getRegistrPass());
            }
        }
    }

    /**
     * Finishes the chat setup started by contactService. Success caches the session data and opens
     * the chat; failure clears the stored account and calls contactService again, which is how the
     * registration retry loop goes round.
     */
    private void loginJMessage(final String name, final String password) {
        JMessageClient.login(name, password, new BasicCallback() {
            @Override
            public void gotResult(int i, String s) {
                try {
                    // The dismiss is guarded because the dialog's window may already be gone by
                    // the time the async callback arrives.
                    loadDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (i == 0) {
                    SharePreferenceManager.setCachedPsw(password);
                    cn.jpush.im.android.api.model.UserInfo myInfo = JMessageClient.getMyInfo();
                    // The avatar path is cached when the SDK has a file and explicitly cleared to
                    // null otherwise, so an earlier user's path does not linger.
                    File avatarFile = myInfo.getAvatarFile();
                    if (avatarFile != null) {
                        SharePreferenceManager.setCachedAvatarPath(avatarFile.getAbsolutePath());
                    } else {
                        SharePreferenceManager.setCachedAvatarPath(null);
                    }
                    String userName = myInfo.getUserName();
                    String appKey = myInfo.getAppKey();
                    // Makes sure the local database holds a UserEntry for this user and app key,
                    // creating and saving one on first login.
                    UserEntry user = UserEntry
                            .getUser(userName, appKey);
                    if (null == user) {
                        user = new UserEntry(userName, appKey);
                        user.save();
                    }

                    openChat(appKey);
                } else {
                    SharePreferenceManager.setRegistePass("");
                    SharePreferenceManager.setRegisterName("");
                    contactService();
                }
            }
        });
    }

    /**
     * Opens ChatActivity with the conversation title, the target user (cached adsInfo.jgname, or
     * "haha" by default) and the app key returned by login.
     */
    private void openChat(String appKey) {
        try {
            Intent targetIntent = new Intent(getActivity(), ChatActivity.class);
            targetIntent.putExtra("conv_title", getResources().getString(R.string.app_name) + "客服");
            String jgname = "haha";
            if (adsInfo != null && !TextUtils.isEmpty(adsInfo.jgname)) {
                jgname = adsInfo.jgname;
            }
            targetIntent.putExtra("targetId", jgname);
            targetIntent.putExtra("targetAppKey", appKey);
            startActivity(targetIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared between contactService and the login callback; it is reassigned on each
     * contactService call.
     */
    LoadDialog loadDialog;

    private void contactQq() {
        // Builds a mqqwpa chat link from the cached qqservice number, or the default, trimmed of
        // spaces, and opens it only when the app is installed.
        if (AppUtil.isQqInstalled(activity)) {
            //这里给一个QQ号即可
            String qq = "123456789";

            if (adsInfo != null && !TextUtils.isEmpty(adsInfo.qqservice)) {
                qq = adsInfo.qqservice;
            }
            qq = qq.trim();
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            ToastUtils.show(activity, "请安装QQ");
        }
    }

    /**
     * Cached ad and price settings loaded in loadAdsInfo. It stays null when nothing is cached,
     * which is why each use checks it first.
     */
    AdsInfo adsInfo;

    /**
     * Splits a second count into one field of an HH:MM:SS string. Example: 3725 gives "01:02:05";
     * index 1 returns "01:" (the colon is kept), 2 returns "02", 3 returns "05", and any other
     * index returns "". Slicing is measured from the end, so hours above 99 still work: 363725
     * gives "101:" for index 1.
     */
    public static String formatTime(long time, int index) {
        long hour = time / 3600;
        long minute = time % 3600 / 60;
        long second = time % 60;
        String timeStr = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute,
                second);
        if (index == 1) {
            return timeStr.substring(0, timeStr.length() - 5);
        } else if (index == 2) {
            return timeStr.substring(timeStr.length() - 5, timeStr.length() - 3);
        } else if (index == 3) {
            return timeStr.substring(timeStr.length() - 2);
        } else {
            return "";
        }

    }

    @ViewInject(R.id.rel_showbuy)
    View buyLayout;
    @ViewInject(R.id.lin_showjihuo)
    View activateLayout;
    @ViewInject(R.id.iv_vip)
    View vipIcon;

    /**
     * Seconds left in the sale countdown. tickRunnable lowers it by one each second and
     * updateCountdown shows it.
     */
    long countdownSeconds;
    @ViewInject(R.id.tv_ms_hour)
    public TextView hourText;
    @ViewInject(R.id.tv_ms_min)
    public TextView minuteText;
    @ViewInject(R.id.tv_ms_sec)
    public TextView secondText;
    /**
     * Each tick's empty message lands here and refreshes the three countdown labels on the
     * handler's thread; returning false lets the handler continue its normal dispatch.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            updateCountdown();
            return false;
        }
    });

    private void updateCountdown() {
        hourText.setText(formatTime(countdownSeconds, 1));
        minuteText.setText(formatTime(countdownSeconds, 2));
        secondText.setText(formatTime(countdownSeconds, 3));
        // When the count reaches exactly zero it is recomputed from priceEndtime, so the countdown
        // starts again instead of stopping.
        if (countdownSeconds == 0) {
            countdownSeconds = DateUtils.secondsBetween("yyyy-MM-dd HH:mm:ss",
                    DateUtils.formatDayOffset("yyyy-MM-dd HH:mm:ss",
                            Integer.parseInt(adsInfo.priceEndtime)), DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
    }

    Runnable tickRunnable;

    /**
     * Stops the repeating tick; without this, tickRunnable would keep posting itself after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            handler.removeCallbacks(tickRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAdsInfo() {
        // Everything below depends on the cached ads; when myprice is empty the default
        // description and layout stay as they are.
        adsInfo = SpHelper.getAdsInfo(activity);
        if (adsInfo != null && !TextUtils.isEmpty(adsInfo.myprice)) {
            try {
                // jhshow is rendered separately under its own try, so a failure there does not
                // stop the price views from filling.
                activateShowView.setText(Html.fromHtml(adsInfo.jhshow));
            } catch (Exception e) {
                e.printStackTrace();
            }
            moneyView.setText(adsInfo.myprice);
            // The strike-through marks the old price as the crossed-out original.
            oldMoneyView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            oldMoneyView.setText("原价￥" + adsInfo.oldprice);
            showView.setText(Html.fromHtml(adsInfo.pricedes));
            serviceWxView.setText("客服微信号：" + adsInfo.wxservice);
            if (!TextUtils.isEmpty(adsInfo.priceEndtime)) {
                try {
                    // Any parse or format failure in priceEndtime is caught, and the countdown is
                    // simply not started.
                    countdownSeconds = DateUtils.secondsBetween("yyyy-MM-dd HH:mm:ss",
                            DateUtils.formatDayOffset("yyyy-MM-dd HH:mm:ss",
                                    Integer.parseInt(adsInfo.priceEndtime)), DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
                    // Any earlier tick is removed before a new one is made, so calling loadAdsInfo
                    // again does not run two one-second loops.
                    handler.removeCallbacks(tickRunnable);
                    tickRunnable = new Runnable() {
                        @Override
                        public void run() {
                            countdownSeconds--;
                            handler.sendEmptyMessage(0);
                            handler.postDelayed(this, 1000);
                        }
                    };
                    handler.postDelayed(tickRunnable, 1000);
                    // Shows the first value at once instead of waiting one second for the first
                    // tick.
                    updateCountdown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                ImageOptions imageOptions = new ImageOptions.Builder().build();
                // Fetches the two payment images through xUtils; every callback is empty, so the
                // results are not used on this screen. onCache returning false means a cached copy
                // does not end the request.
                x.image().loadFile(adsInfo.wximg, imageOptions, new Callback.CacheCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public boolean onCache(File result) {
                        //true: 信任缓存数据, 不在关心服务端是否更新.
                        return false;
                    }
                });
                x.image().loadFile(adsInfo.aliimg, imageOptions, new Callback.CacheCallback<File>() {

                    @Override
                    public void onSuccess(File result) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public boolean onCache(File result) {
                        //true: 信任缓存数据, 不在关心服务端是否更新.
                        return false;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A locally stored activation (hasper) hides the purchase views and shows the member
        // number. The test channel hides them too but passes null, so no VIP icon or number
        // appears.
        UserInfo userInfo = SpHelper.getUserInfo(activity);
        if (userInfo != null && userInfo.hasper) {
            updateVipView(userInfo.orderNum);
        }
        boolean testchannel = new TaskReminderHelper(activity).isTestChannel();
        if (testchannel) {
            updateVipView(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the recommendation dialog can show again each time the screen
        // returns.
        showRecommendDialog();
    }

    /**
     * For the task channel, shows a dialog the user cannot cancel. Its title and message come from
     * taskshow split on "_": "A_B" gives title "A" and message "B". Missing ads, or a value
     * without "_", throw, and the outer catch means no dialog is shown.
     */
    public void showRecommendDialog() {
        try {
            final AdsInfo ads = SpHelper.getAdsInfo(activity);
            boolean taskChannel = new TaskReminderHelper(activity).isTaskChannel();
            if (taskChannel) {
                final MessageDialog dialog = new MessageDialog(activity);
                dialog.setDialogTitle(ads.taskshow.split("_")[0]);
                dialog.setMessage(ads.taskshow.split("_")[1]);
                dialog.setOkButton(ads.recommend_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button opens recommend_url; the dialog is dismissed only when that
                        // launch throws.
                        try {
                            Uri uri = Uri.parse(ads.recommend_url);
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
     * Targets the store app's detail activity directly with FLAG_ACTIVITY_NEW_TASK. Failures are
     * only logged, so the caller gets no fallback from here.
     */
    public void openTaobao(Activity activity, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ViewInject(R.id.tv_jh_show)
    public TextView activateShowView;
    /**
     * Built from the server record in activate() and persisted by onActivationSuccess; the
     * anonymous callbacks read it after the query returns.
     */
    UserInfo userInfo;
    /**
     * This device's id from TaskReminderHelper. It is compared with, and written to, the record's
     * DeviceId.
     */
    String deviceId;
    public LoadingDialog progressDialog;

    /**
     * Looks up the trimmed code in "Taobao_Order" and uses the first match. The loading dialog is
     * closed before any result is handled.
     */
    private void activate() {
        if (TextUtils.isEmpty(activationCodeInput.getText().toString().trim())) {
            ToastUtils.show(activity, "请输入激活码");
            return;
        }
        if (activationCodeInput.getText().toString().trim().length() < 10) {
            ToastUtils.show(activity, "请输入正确的激活码");
            return;
        }
        progressDialog = new LoadingDialog(activity);
        progressDialog.setMessage("正在处理数据...");
        progressDialog.show();
        AVQuery<AVObject> query = new AVQuery<>("Taobao_Order");
        query.whereEqualTo("orderNum", activationCodeInput.getText().toString().trim());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                progressDialog.dismiss();
                if (list != null && list.size() > 0) {
                    final AVObject object = list.get(0);
                    userInfo = new UserInfo();
                    userInfo.DeviceId = object.getString("DeviceId");
                    userInfo.password = object.getString("password");
                    userInfo.orderNum = object.getString("orderNum");
                    userInfo.isusing = object.getString("isusing");
                    userInfo.changeDeviceIdCount = object.getInt("changeDeviceIdCount");

                    // changeDeviceIdCount counts device rebinds. Counts from 21 to 24 warn how
                    // many changes are left before a block (25 minus the count, so 22 gives 3).
                    // Counts above 24 switch an active record off and stop.
                    if (userInfo.changeDeviceIdCount > 20 && userInfo.changeDeviceIdCount <= 24) {
                        showToast("此激活码在不同手机间已激活数十次，再次更换" + (25 - userInfo.changeDeviceIdCount) +
                                "次设备将被封号，提示：一个激活码只能一个手机使用");
                    }
                    if (userInfo.changeDeviceIdCount > 24) {
                        try {
                            if (userInfo.isusing.equals("1")) {
                                AVObject avObject = AVObject.createWithoutData("Taobao_Order", object.getObjectId());
                                avObject.put("isusing", "0");
                                avObject.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {

                                    }
                                });
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        showToast("此激活码在数十个设备激活，存在恶意行为，已被封号，提示：一个激活码只能一个人使用");
                        return;
                    }
                    // Any value other than "1" in isusing means the code is inactive, and the
                    // activation stops here.
                    if (!userInfo.isusing.equals("1")) {
                        showToast("您的激活码已失效,如有疑问请联系客服");
                        return;
                    }
                    deviceId = new TaskReminderHelper(activity).getDeviceUuid();
                    // An unbound code is bound to this device: it is saved locally first, then
                    // DeviceId is written to the server, and success follows whatever the save
                    // result.
                    if (TextUtils.isEmpty(userInfo.DeviceId)) {
                        userInfo.hasper = true;
                        SpHelper.putString(activity, "UserInfo", getGson().toJson(userInfo));
                        final AVObject avObject = AVObject.createWithoutData("Taobao_Order", object.getObjectId());
                        avObject.put("DeviceId", deviceId);
                        avObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                onActivationSuccess();
                            }
                        });
                    } else if (deviceId.equals(userInfo.DeviceId)) {
                        userInfo.hasper = true;
                        SpHelper.putString(activity, "UserInfo", getGson().toJson(userInfo));
                        onActivationSuccess();
                    } else {
                        // A different device. With no password on record the user sets one, and
                        // DeviceId and password are saved together. Otherwise the stored password
                        // must match before DeviceId is moved and changeDeviceIdCount goes up by
                        // one.
                        if (TextUtils.isEmpty(userInfo.password)) {


                            final InputDialog dialog = new InputDialog(activity);
                            dialog.setHint("写一个好记的密码吧");
                            dialog.setInputText("");
                            dialog.setDialogTitle("为了您的账号安全请设置密码");
                            dialog.setOkButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reads the entered text without trimming, so spaces count as
                                    // part of the password.
                                    String password = dialog.editText.getText().toString();
                                    if (TextUtils.isEmpty(password)) {
                                        ToastUtils.show(activity, "请输入密码");
                                        return;
                                    }

                                    userInfo.hasper = true;
                                    SpHelper.putString(activity, "UserInfo", getGson().toJson(userInfo));
                                    final AVObject avObject = AVObject.createWithoutData("Taobao_Order", object
                                            .getObjectId());
                                    avObject.put("DeviceId", deviceId);
                                    avObject.put("password", password);
                                    avObject.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            dialog.dismiss();
                                            onActivationSuccess();
                                        }
                                    });
                                }
                            });
                            dialog.setCancelButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    hideKeyboard();
                                }
                            });
                            dialog.show();
                        } else {

                            final InputDialog dialog = new InputDialog(activity);
                            dialog.setHint("请输入密码验证");
                            dialog.setInputText("");
                            dialog.setDialogTitle("密码验证");
                            dialog.setOkButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String password = dialog.editText.getText().toString();
                                    if (TextUtils.isEmpty(password)) {
                                        ToastUtils.show(activity, "请输入密码");
                                        return;
                                    }
                                    // The check compares exact text with the password from the
                                    // server record; a mismatch closes the dialog with an error
                                    // toast.
                                    if (userInfo.password.equals(password)) {
                                        dialog.dismiss();
                                        final AVObject avObject = AVObject.createWithoutData("Taobao_Order",
                                                object.getObjectId());
                                        avObject.put("DeviceId", deviceId);
                                        avObject.put("changeDeviceIdCount", userInfo.changeDeviceIdCount + 1);
                                        avObject.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(AVException e) {
                                                onActivationSuccess();
                                            }
                                        });
                                    } else {
                                        dialog.dismiss();
                                        showToast("密码错误，如有疑问请联系客服。温馨提示，一个激活码只能用于一部手机");
                                    }
                                }
                            });
                            dialog.setCancelButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    hideKeyboard();
                                }
                            });
                            dialog.show();
                        }
                    }
                } else {
                    // No match and no error means the code was not found. With an AVException its
                    // message is also shown, and a network hint is added to the final toast.
                    String message = "";
                    if (e != null) {
                        try {
                            ToastUtils.showLong(activity, e.getMessage());
                            message = ",您的网络不稳定，请重试";
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    showToast("激活有点问题哦,如有疑问请联系客服" + message);
                }
            }
        });
    }

    /**
     * Sets hasper and saves UserInfo again, because the password-check path reaches here without
     * having written it locally. Pressing OK posts TaskIncomming(true) on the default EventBus and
     * then hides the purchase views.
     */
    private void onActivationSuccess() {
        userInfo.hasper = true;
        SpHelper.putString(activity, "UserInfo", getGson().toJson(userInfo));
        final MessageDialog dialog = new MessageDialog(activity);
        dialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    EventBus.getDefault().post(new TaskIncomming(true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateVipView(userInfo.orderNum);
            }
        });
        dialog.setMessage("恭喜您，激活成功。请仔细阅读使用帮助后使用哦");
        dialog.setDialogTitle("激活成功");
        dialog.show();
    }

    /**
     * Always hides both the buy and activate layouts. The VIP icon and member number appear only
     * for a non-null order number.
     */
    private void updateVipView(String orderNum) {
        buyLayout.setVisibility(View.GONE);
        activateLayout.setVisibility(View.GONE);
        if (orderNum != null) {
            vipIcon.setVisibility(View.VISIBLE);
            memberNumView.setText("会员卡号：" + orderNum);
        }
    }

    /**
     * Counts JMessage registrations started by contactService; the fourth attempt stops the loop.
     */
    int registerAttempts = 0;

    protected void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view there is no window token to hide the keyboard from, so it
            // returns early.
            if (getActivity().getCurrentFocus() == null || imm == null) {
                return;
            }
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager
                    .HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //打开微信
    private void openWechat() {
        // Launches the messaging app's launcher activity by explicit component. If it is not
        // installed or cannot start, a toast asks the user to open it by hand.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showLong(activity, "打开失败，请手动启动微信");
        }
    }
}
