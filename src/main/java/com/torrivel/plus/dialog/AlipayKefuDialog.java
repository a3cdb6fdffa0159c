/*
 * Shows a rounded popup with a QR code image taken from the stored ads settings, and lets the user
 * save that image to the gallery and then open a payment app to scan it. The button starts an
 * xUtils file download. On success the work moves to the UI thread, and RxPermissions asks for
 * write storage permission. Only when permission is granted is the file copied under DCIM,
 * registered with MediaStore and announced to the media scanner, after which the app is launched
 * by its package name. The button handler sets fileName before the download, and the permission
 * callback reads it afterwards.
 */
package com.torrivel.plus.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

/**
 * Width, animation and window background are applied in show and onAttachedToWindow, while the
 * content views are built once in onCreate.
 */
public class AlipayKefuDialog extends Dialog {

    // 布局文件控件对象
    public Button okButton;
    public TextView introText;
    private ImageView payImage;

    // 自定义属性
    private int backgroundColor = Color.parseColor("#ffffff");
    private int cornerRadius = 10;
    private int gravity = 0;
    private int buttonColor = Color.parseColor("#ffffff");
    private int extraColor = Color.parseColor("#ffffff");
    private LinearLayout parentLayout;
    private int dividerColor = Color.parseColor("#EEEEEE");
    /**
     * Loaded from SpHelper in onCreate. Its alikefu value is the source for both the preview and
     * the saved file, so it is dereferenced without a check when the dialog is first created.
     */
    AdsInfo adsInfo;

    private FragmentActivity activity;
    /**
     * Set on each button press just before the download starts, and read later by
     * requestPermissionAndSave as the gallery file name.
     */
    String fileName = "";


    public AlipayKefuDialog(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
        // Only outside taps are blocked; the close icon calls dismiss, and the back key still
        // cancels by the Dialog default.
        setCanceledOnTouchOutside(false);
    }


    public void show() {
        super.show();
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.aa_dialogWindowAnim);
        // A transparent window background lets the rounded GradientDrawable on parentLayout show
        // its corners instead of a square frame.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();// 获取屏幕解析度
        // The width is 85% of the display, truncated; for example, a 1080 px display gives 918 px.
        // The height stays as the layout defines it.
        lp.width = (int) (display.getWidth() * 0.85); // 宽度设置为屏幕的0.85
        dialogWindow.setAttributes(lp);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        adsInfo= SpHelper.getAdsInfo(activity);
        // 设置圆角
        cornerRadius = dp2px(activity, cornerRadius);
        // The content is set only after requestWindowFeature, because window features must be
        // requested before any content is added.
        setContentView(R.layout.kefu_dialog_ali);
        // 获取控件句柄
        okButton = findViewById(R.id.btn_ok);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
        payImage=findViewById(R.id.iv_showPay);
        introText = findViewById(R.id.tv_laidian_shuoming);
        parentLayout = findViewById(R.id.line_parent);
        // The preview decodes at ARGB_4444, which uses two bytes per pixel instead of four with
        // ARGB_8888. It may reuse the memory cache and rotates by the image's orientation data.
        ImageOptions imageOptions= new ImageOptions.Builder()
                .setAutoRotate(true)
                .setConfig(Bitmap.Config.ARGB_4444)
                .setUseMemCache(true)

                .build();

        // Binds the image into payImage asynchronously; the button below loads the same source
        // again, this time as a File.
        x.image().bind(payImage,adsInfo.alikefu,imageOptions);
        introText.setText("加支付宝好友方式：\n1、点击“保存二维码加好友”\n在支付宝扫一扫中点击“右上角相册”\n3、从相册中选取“上面二维码”");

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Default options are enough here because only the downloaded file is used, not a
                // decoded bitmap.
                ImageOptions imageOptions= new ImageOptions.Builder()
                        .build();
                // The 14-digit timestamp makes names differ once per second, giving
                // kefu_zhi_fu_bao_ followed by the digits and .jpg.
                fileName="kefu_zhi_fu_bao_"+ DateUtils.formatNow("yyyyMMddHHmmss")+".jpg";
                x.image().loadFile(adsInfo.alikefu,imageOptions, new Callback.CacheCallback<File>() {
                    @Override
                    public boolean onCache(File file) {
                               return false;
                    }
                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        // A failed download shows a toast asking the user to contact support, and
                        // nothing is saved.
                        ToastUtils.showToast(activity, "请联系客服");
                    }
                    @Override
                    public void onFinished() {

                    }
                    @Override
                    public void onCancelled(CancelledException e) {

                    }
                    @Override
                    public void onSuccess(File file) {
                        //使用file
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The download callback is forwarded to the UI thread first, so
                                // the permission request, the toasts and the app launch all start
                                // there.
                                requestPermissionAndSave(file);
                            }
                        });
                    }
                });
            }
        });
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setCornerRadius(cornerRadius);
        parentLayout.setBackgroundDrawable(gradientDrawable);
    }

    /**
     * requestEach emits one Permission per requested name, so accept runs once here. A grant saves
     * the file, shows a toast and opens the app. A denial that can still be asked again only shows
     * a toast. A permanent denial also opens UsageTipDialog.
     */
    private void requestPermissionAndSave(final File tmpFile) {
        new RxPermissions(activity)
                .requestEach(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            saveImageToGallery(tmpFile, fileName);
                            ToastUtils.showLongToast(activity, "扫一扫加客服好友");
                            openAlipay();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            LogUtil.e("testRxPermission CallBack onPermissionsDenied() : " + permission.name + "request denied");
                            ToastUtils.showToast(activity,"权限被拒绝，请到使用帮助授权");
                        } else {
                            LogUtil.e("testRxPermission CallBack onPermissionsDenied() : this " + permission.name +
                                    " is denied and never ask again");
                            new UsageTipDialog(activity).showUsageTip();
                            ToastUtils.showToast(activity,"权限被拒绝，请到使用帮助授权");
                        }
                    }
                });
    }
    private void openAlipay() {
        try {
            // getLaunchIntentForPackage returns null when the package is not installed.
            // startActivity then throws, and the catch shows a toast asking the user to open the
            // app by hand.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone");
            activity.startActivity(intent);
        }catch (Exception e){
            ToastUtils.showLongToast(activity, "打开失败，请手动启动支付宝");
        }

    }


    /**
     * Converts dp to pixels, rounding by adding 0.5 before truncation; for example, 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28.
     */
    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void dismiss() {
        //查找焦点所在
        View v = this.getCurrentFocus();
        // Any focused TextView, which includes EditText, has its soft keyboard hidden while the
        // window token is still valid, before super.dismiss() removes the window.
        if (v instanceof TextView) {//判断焦点所在view是否为输入框
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
        }
        super.dismiss();
    }
    public  void saveImageToGallery(File file, String fileName) {

        // 首先保存图片
        String filePath;

        // One device brand gets the file under DCIM/Camera and all others directly under DCIM. The
        // brand check is an exact, case-sensitive string match.
        if (Build.BRAND.equals("Xiaomi")) {
            filePath = Environment.getExternalStorageDirectory().getPath() +
                    File.separator + Environment.DIRECTORY_DCIM + "/Camera/" + fileName;
        } else {
            filePath = Environment.getExternalStorageDirectory().getPath() +
                    File.separator + Environment.DIRECTORY_DCIM + "/" + fileName;
        }
        try {
            if(!new File(filePath).exists())
                new File(filePath).mkdir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An existing entry at the target path is deleted, so copyFile writes a fresh file there.
        File imgFile = new File(filePath);
        if (imgFile.exists()) {
            imgFile.delete();
        }
        try {
            // The copy and the MediaStore insert share one try, so a failed copy skips the insert.
            // The scan broadcast below has its own try and is sent either way.
            FileUtil.copyFile(file, imgFile);
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), imgFile.getAbsolutePath(), fileName, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
