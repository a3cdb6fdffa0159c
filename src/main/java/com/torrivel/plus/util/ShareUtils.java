/*
 * Collects helpers for Gson access, blank checks, a social share board for web links, circular
 * avatar loading, opening the image pager and formatting durations. shareWebLink first runs the
 * storage check in CameraHelper, which can show its own dialog. It then opens a share board
 * limited to WEIXIN_CIRCLE, WEIXIN, QQ and QZONE and reports the outcome with toasts.
 */
package com.torrivel.plus.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrivel.plus.R;
import com.torrivel.plus.imagebrowser.ImagePagerActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.util.Locale;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ShareUtils {
    /**
     * Created on the first getGson call and reused after that.
     */
    public static Gson gson;//json转对象
    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Treats null, empty and whitespace-only text alike as blank.
     */
    public static boolean isBlank(String txt){
        return txt == null || txt.trim().equals("");
    }

    public static void shareWebLink(final Activity activity, String title, String desc, String url, int imgResId) {
        CameraHelper.checkStoragePermission(activity);


        ShareBoardConfig config = new ShareBoardConfig();
        config.setTitleVisibility(false);
        config.setIndicatorVisibility(false);
        config.setShareboardBackgroundColor(activity.getResources().getColor(R.color.app_white));

        ShareAction action = new ShareAction(activity);

        UMWeb umWeb = new UMWeb(url);
        umWeb.setTitle(title);
        // A resource id of zero means no thumbnail is attached.
        if(imgResId != 0)
            umWeb.setThumb(new UMImage(activity, imgResId));
        umWeb.setDescription(desc);
        action.withMedia(umWeb);
        action.setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {

                        // If the throwable or its message is null, the contains call throws and
                        // the exception is caught. Control then falls through to the generic
                        // toasts below.
                        try{
                            // A message containing this text is shown through ToastUtils and ends
                            // the handling.
                            if (t.getMessage().contains("没有安装应用")){
                                ToastUtils.showToast(activity,"没有安装应用");
                                return;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        if (t != null) {
                            Toast.makeText(activity, t.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Toast.makeText(activity, " 取消分享", Toast.LENGTH_SHORT).show();
                    }
                }).open(config);
    }




    public static void loadAvatar(ImageView civ, String imgUrlOrPath) {
        // Loading and failure both show ldr_avatar, and the loaded image is cropped to a circle
        // with centre-crop scaling.
        ImageOptions options = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setCircular(true)
                .setCrop(true)
                .setLoadingDrawableId(R.drawable.ldr_avatar)
                .setFailureDrawableId(R.drawable.ldr_avatar).build();
        x.image().bind(civ, imgUrlOrPath, options);
    }



    public static void openImageBrowser(final Activity activity, int index, String[] pics) {

        Intent intent = new Intent(activity, ImagePagerActivity.class);
        // The URL array and the start index are passed under the keys image_urls and image_index.
        intent.putExtra("image_urls", pics);
        intent.putExtra("image_index", index);
        activity.startActivity(intent);
    }


    /**
     * Takes a length in seconds: zero or less gives "00:00", 45 gives "00:45", 125 gives "02:05"
     * and 3725 gives "01:02:05". The hours field appears only from 3600 upward.
     */
    public static String formatDuration(long position) {
        String stringDuration;
        if (position <= 0) {
            stringDuration = "00:00";
        } else if (position < 60) {
            stringDuration = String.format(Locale.getDefault(), "00:%02d", position % 60);
        } else if (position < 3600) {
            stringDuration = String.format(Locale.getDefault(), "%02d:%02d", position / 60, position % 60);
        } else {
            stringDuration = String.format(Locale.getDefault(), "%02d:%02d:%02d", position / 3600, position % 3600 / 60, position % 60);
        }
        return stringDuration;
    }
}
