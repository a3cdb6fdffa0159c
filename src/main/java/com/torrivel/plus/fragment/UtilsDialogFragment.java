package com.torrivel.plus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.torrivel.plus.util.CameraHelper;
import com.torrivel.plus.util.ToastUtils;

/**
 * Tools menu of the WeChat chat screen. "设置聊天背景" opens the gallery with request code 62,
 * which the hosting activity handles in onActivityResult. The file path comes from the app's
 * storage: without one (no storage permission yet) the gallery is not opened and the permission
 * is asked for again.
 */
public class UtilsDialogFragment extends MenuDialogFragment {

    private String filePath;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    protected View createMenu() {
        return bottomMenu(new String[]{"设置聊天背景"}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                dismissAllowingStateLoss();
                if (TextUtils.isEmpty(filePath)) {
                    ToastUtils.show(activity, "请先允许存储权限");
                    CameraHelper.checkStoragePermission(activity);
                    return;
                }
                //选择图库图片作为聊天背景
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                activity.startActivityForResult(intent, 62);
            }
        });
    }
}
