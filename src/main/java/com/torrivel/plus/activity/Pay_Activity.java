/*
 * Shows the membership price screen from the cached AdsInfo config and offers three actions:
 * copying a Taobao code, opening the item page, and starting a QQ chat. initListeners reads
 * adsInfo and fills in the price, the struck-through old price, an HTML description and an
 * optional countdown. The click handler then uses adsInfo, falling back to built-in defaults when
 * it is null or a field is empty. The description set in initViews is replaced only when a price
 * is configured.
 */
package com.torrivel.plus.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torrivel.plus.R;
import com.torrivel.plus.bean.AdsInfo;
import com.torrivel.plus.util.AppUtil;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.SpHelper;
import com.torrivel.plus.util.ToastUtils;
import com.torrivel.plus.widget.CustomDigitalClock;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

// view设置
@ContentView(R.layout.activity_pay)
public class Pay_Activity extends BaseFragmentActivity {
    @ViewInject(R.id.tv_money)
    TextView priceText;
    @ViewInject(R.id.tv_money_old)
    TextView oldPriceText;
    @ViewInject(R.id.tv_show)
    TextView showText;
    @ViewInject(R.id.lin_time)
    View timeLayout;
    @ViewInject(R.id.cus_time)
    CustomDigitalClock endClock;

    AdsInfo adsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews4();
    }

    @Override
    public void initViews() {
        String description = "新品上线，限时特价!<br>淘宝购买，安全有保障。<br>如无法用淘宝支付请联系客服";
        showText.setText(Html.fromHtml(description));

    }


    @Override
    public void initData() {

    }

    /**
     * tv_money is bound here but matches no case, so tapping it does nothing.
     */
    @Event(value = {R.id.tv_money, R.id.btn_pay, R.id.btn_contact, R.id.tv_copytao})
    private void setClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_copytao:
                try {
                    // Built-in default, replaced by adsInfo.taopw when the config provides one.
                    String taopw = "￥TAOPW_PLACEHOLDER￥";
                    if (adsInfo != null && !TextUtils.isEmpty(adsInfo.taopw)) {
                        taopw = adsInfo.taopw;
                    }

                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData data = ClipData.newPlainText("text", taopw);
                    cm.setPrimaryClip(data);
                    showToast("复制成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_pay:
                String taobao = "https://shop.example/item.htm?id=000000000000";
                if (adsInfo != null && !TextUtils.isEmpty(adsInfo.taobaoUrl)) {
                    taobao = adsInfo.taobaoUrl;
                }
                try {

                    // With Taobao installed, the item opens in its detail screen; otherwise the
                    // URL goes to whatever app handles ACTION_VIEW. openTaobaoDetail catches its
                    // own failures, so a failed Taobao launch never falls through to the catch
                    // below.
                    boolean taobaoInstalled = isPackageInstalled(activity, "com.taobao.taobao");
                    if (taobaoInstalled) {
                        openTaobaoDetail(activity, taobao);
                    } else {

                        ToastUtils.showToast(activity, "如无法支付请联系客服");
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(taobao);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                } catch (Exception e) {

                    ToastUtils.showToast(activity, "如无法支付请联系客服");
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(taobao);
                    intent.setData(content_url);
                    startActivity(intent);
                }
                break;
            case R.id.btn_contact:
                if (AppUtil.isQqInstalled(activity)) {
                    String qq = "123456789";

                    if (adsInfo != null && !TextUtils.isEmpty(adsInfo.qqservice)) {
                        qq = adsInfo.qqservice;
                    }

                    // The number is trimmed and appended to QQ's chat URI scheme. The install
                    // check comes first, so there is an app to resolve the intent.
                    qq = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq.trim();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qq));
                    startActivity(intent);

                } else {
                    showToast("请安装QQ");
                }
                break;
        }
    }

    @Override
    public void initListeners() {
        adsInfo = SpHelper.getAdsInfo(activity);
        // The price views are filled only when myprice is set. Otherwise the layout defaults and
        // the text from initViews stay as they are.
        if (adsInfo != null && !TextUtils.isEmpty(adsInfo.myprice)) {
            priceText.setText("￥" + adsInfo.myprice);
            oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中横线

            oldPriceText.setText("原价￥" + adsInfo.oldprice);
            showText.setText(Html.fromHtml(adsInfo.pricedes));

            if (!TextUtils.isEmpty(adsInfo.priceEndtime)) {
                timeLayout.setVisibility(View.VISIBLE);

                // priceEndtime must be a whole number of days, since Integer.parseInt throws on
                // anything else. DateUtils turns that day offset into a date string, which is
                // parsed to the clock's end time in milliseconds.
                int days = Integer.parseInt(adsInfo.priceEndtime);
                String endTime = DateUtils.formatDayOffsetAtTen("yyyy-MM-dd HH:mm:ss", days);
                endClock.setEndTime(DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", endTime).getTime());
            }
        }
    }

    public void initViews4() {

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * leaves packageInfo null and returns false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    public void openTaobaoDetail(Activity context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            //打开淘宝的包名
            intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
