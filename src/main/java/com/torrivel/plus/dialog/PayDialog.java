/*
 * Shows a payment dialog that displays a WeChat or Alipay QR code taken from the cached ad
 * settings, together with instructions that include the amount due. Pressing OK downloads that QR
 * image, asks for storage permission, copies the image into the device album, and then launches
 * the matching payment app. The contact link opens a QQ chat instead. The fileName field is
 * written when OK is pressed and read later by the asynchronous save, so it carries the chosen
 * name across the download and permission callbacks.
 */
package com.torrivel.plus.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrivel.plus.R;
import com.torrivel.plus.bean.AdsInfo;
import com.torrivel.plus.util.AppUtil;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.FileUtil;
import com.torrivel.plus.util.SpHelper;
import com.torrivel.plus.util.ToastUtils;
import com.torrivel.plus.util.UsageTipDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;

import io.reactivex.functions.Consumer;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PayDialog extends Dialog {

    /**
     * Host activity: it supplies the permission request, the UI thread for callbacks, the content
     * resolver and the app launches.
     */
    private FragmentActivity activity;
    private LinearLayout parentLayout;
    private int backgroundColor = Color.parseColor("#ffffff");
    /**
     * Given in dp here and converted to pixels once in onCreate, so this field holds pixels after
     * that point.
     */
    private int cornerRadius = 10;
    private int padding = 0;
    private int strokeColor = Color.parseColor("#ffffff");
    private int textColor = Color.parseColor("#ffffff");
    private int dividerColor = Color.parseColor("#EEEEEE");
    public TextView instructionsText;
    public TextView contactText;
    public Button okButton;
    private ImageView payImage;
    /**
     * Chooses the QR image, the instruction text, the saved file prefix and the payment app that
     * is launched, all in one place.
     */
    private boolean isWechat = false;
    public String amount = "";
    /**
     * Read from SpHelper in onCreate; its wximg and aliimg URLs feed both the on-screen image and
     * the download, and its qqservice feeds openQq.
     */
    AdsInfo adsInfo;
    /**
     * Set on each OK click to a prefix plus a 14-digit timestamp, then used as the album file name
     * in saveQrCode.
     */
    String fileName = "";

    public PayDialog(FragmentActivity context, boolean isWechat, String amount) {
        super(context);
        this.activity = context;
        this.isWechat = isWechat;
        this.amount = amount;
        // The dialog can only be closed with the close icon or the back key, not by touching
        // outside it.
        this.setCanceledOnTouchOutside(false);
    }

    public void show() {
        // super.show() runs onCreate first, so the window already has content when the animation
        // and the transparent background are applied.
        super.show();
        Window window = getWindow();
        window.setWindowAnimations(R.style.aa_dialogWindowAnim);
        // A transparent window background lets the rounded GradientDrawable on parentLayout show
        // its corners.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay(); //getting the screen size of device
        int width = display.getWidth();
        // Example: a display 1080 px wide gives a dialog 918 px wide.
        layoutParams.width = (int) (width * 0.85);
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        adsInfo = SpHelper.getAdsInfo(activity);

        // Example: at density 3.0, 10 dp becomes (int)(30 + 0.5) = 30 px.
        cornerRadius = dpToPx(activity, cornerRadius);

        setContentView(R.layout.pay_dialog_wx_ali);
        okButton = findViewById(R.id.btn_ok);
        contactText = findViewById(R.id.tv_contact);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        payImage=findViewById(R.id.iv_showPay);
        instructionsText = findViewById(R.id.tv_laidian_shuoming);

        parentLayout = findViewById(R.id.line_parent);


        // ARGB_4444 uses half the memory of ARGB_8888 for the on-screen preview, at lower colour
        // depth.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setAutoRotate(true)
                .setConfig(Bitmap.Config.ARGB_4444)
                .setUseMemCache(true)
                .build();
        if (isWechat) {
            x.image().bind(payImage, adsInfo.wximg, imageOptions);

            instructionsText.setText("需支付金额￥" + amount + "\n" +
                    "支付方式：\n" +
                    "1、点击“保存二维码支付”\n" +
                    "2、在微信扫一扫中点击“右上角图标”\n" +
                    "3、从相册中选取“上面二维码”进行支付。\n" +
                    "支付成功后截图发给客服，即可获取\n" +
                    "“永久有效激活码”。如有问题，请咨询客服。");
        } else {

            x.image().bind(payImage, adsInfo.aliimg, imageOptions);
            instructionsText.setText("需支付金额￥" + amount + "\n" +
                    "支付方式：\n" +
                    "1、点击“保存二维码支付”\n" +
                    "2、在支付宝扫一扫中点击“右上角相册”\n" +
                    "3、从相册中选取“上面二维码”进行支付。\n" +
                    "支付成功后截图发给客服，即可获取\n" +
                    "“永久有效激活码”。如有问题，请咨询客服。");
        }


        //联系客服
        contactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQq();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Default options are used here because only the file is wanted, not a decoded
                // bitmap for display.
                ImageOptions imageOptions = new ImageOptions.Builder().build();
                if (isWechat) {
                    // The timestamp keeps repeated saves from reusing the same album file name, as
                    // long as they fall in different seconds.
                    fileName = "wei_xin_" + DateUtils.formatNow("yyyyMMddHHmmss") + ".jpg";
                    x.image().loadFile(adsInfo.wximg, imageOptions, new Callback.CacheCallback<File>() {
                        @Override
                        public boolean onCache(File result) {
                            return false;
                        }

                        @Override
                        public void onSuccess(File result) {
                            // The save path asks for a runtime permission and shows toasts, so it
                            // is posted to the UI thread of the host activity.
                            PayDialog.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    saveQrCode(result);
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });


                } else {
                    fileName = "zhi_fu_bao_" + DateUtils.formatNow("yyyyMMddHHmmss") + ".jpg";
                    // Same flow as the WeChat branch, but a download failure here also shows a
                    // toast asking the user to contact support.
                    x.image().loadFile(adsInfo.aliimg, imageOptions, new Callback.CacheCallback<File>() {
                        @Override
                        public boolean onCache(File result) {
                            return false;
                        }

                        @Override
                        public void onSuccess(File result) {
                            PayDialog.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    saveQrCode(result);

                                }
                            });
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ToastUtils.showShort(activity, "请联系客服");
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });

                }
            }
        });

        // 通过代码设置控件的属性
        GradientDrawable drawable = new GradientDrawable();
        // The rounded white background is built in code so that the dp-converted radius from
        // onCreate applies.
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(cornerRadius);

        // 使用Drawable替代原来的背景色
        parentLayout.setBackgroundDrawable(drawable);
    }

    private void saveQrCode(File file) {
        RxPermissions mRxPermissions = new RxPermissions(activity);
        // requestEach emits one Permission per requested permission, so accept runs once for the
        // single storage permission.
        mRxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        // The image is saved before the payment app opens, so it is already in the
                        // album when the user picks it from there.
                        if (permission.granted) {
                            saveImageToAlbum(file, fileName);
                            if (isWechat) {
                                //打开vx
                                ToastUtils.showLong(activity, "支付" + amount + "元即可永久免费使用。");
                                openWechat();

                            } else {
                                //打开支付宝
                                ToastUtils.showLong(activity, "支付" + amount + "元即可永久免费使用。");
                                openAlipay();
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            LogUtil.e("testRxPermission CallBack onPermissionsDenied() : " + permission.name + "request denied");
                            ToastUtils.showShort(activity, "权限被拒绝，请到使用帮助授权");
                            //权限拒绝
                        } else {
                            //用户点击了不再询问
                            LogUtil.e("testRxPermission CallBack onPermissionsDenied() : this " + permission.name + " is denied and never ask again");
                            new UsageTipDialog(activity)

                                    .showUsageTip();
                            ToastUtils.showShort(activity, "权限被拒绝，请到使用帮助授权");
                        }
                    }

                });
    }

    private void openQq() {
        boolean installedQQ = AppUtil.isQQInstalled(activity);
        // The QQ check runs first; without it the mqqwpa link would have no app to handle it.
        if (!installedQQ) {
            ToastUtils.showShort(activity, "请安装QQ");
            return;
        }
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=";
        // Uses the uin from the ad settings when present and non-empty, otherwise a fixed
        // fallback; trim removes stray whitespace from either value.
        url += (adsInfo != null && !TextUtils.isEmpty(adsInfo.qqservice) ? adsInfo.qqservice : "123456789").trim();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }


    private void openWechat() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // Targets the launcher activity of the WeChat package directly; if that component is
            // missing, startActivity throws and the catch shows a toast.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showLong(activity, "打开失败，请手动启动微信");
        }


    }

    private void openAlipay() {
        try {

            PackageManager packageManager = activity.getPackageManager();
            // getLaunchIntentForPackage returns null when the package is not installed, so
            // startActivity then throws and the catch tells the user to open Alipay by hand.
            Intent intent = packageManager.getLaunchIntentForPackage("com.eg.android.AlipayGphone");
            activity.startActivity(intent);

        } catch (Exception e) {
            ToastUtils.showLong(activity, "打开失败，请手动启动支付宝");
        }

    }

    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void dismiss() {
        View view = getCurrentFocus();
        // EditText is a TextView subclass, so a focused input field has its soft keyboard hidden
        // before the window goes away.
        if (view instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        super.dismiss();
    }

    /**
     * Writes the downloaded QR image into DCIM and registers it with the gallery. Each stage has
     * its own try block, so a failure in one stage still lets the later ones run.
     */
    public void saveImageToAlbum(File file, String fileName) {
        String file_path;

        // On devices of this brand the file goes into DCIM/Camera; on all others it goes directly
        // into DCIM.
        if (Build.BRAND.equals("Xiaomi")) {
            // 小米手机
            file_path = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + "/Camera/" + fileName;
        } else {
            file_path = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + "/" + fileName;
        }

        try {
            File file_dir = new File(file_path);
            if (!file_dir.exists()) {
                file_dir.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File imgFile = new File(file_path);

        // Any existing entry at the target path is removed before the copy, so the copy starts
        // from an empty path.
        if (imgFile.exists()) {
            imgFile.delete();
        }
        try {
            FileUtil.copyFile(file, imgFile);
            // insertImage adds the copied file to MediaStore under fileName as its title, so the
            // gallery can list it.
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), imgFile.getAbsolutePath(), fileName, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 最后通知图库更新
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file_path)));
        } catch (Exception e) {
            // A scanner broadcast failure is only logged, because the file has already been copied
            // by this point.
            e.printStackTrace();
        }
    }
}
