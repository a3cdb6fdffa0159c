package com.torrivel.plus.imagebrowser;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torrivel.plus.fragment.MenuDialogFragment;
import com.torrivel.plus.util.CameraHelper;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.StorageUtils;

import java.io.File;

/**
 * Bottom menu to get a picture: "拍照" starts the camera with request code 51 into a new file
 * (getImagePath), "从相册选择" opens the gallery with request code 52. Both are started from the
 * hosting activity, so its onActivityResult receives them. The caller crops the result into the
 * temp path it set (getTempPath).
 */
public class PhotoPickerDialog extends MenuDialogFragment {

    private String tempPath;
    private String imagePath;

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    protected View createMenu() {
        return bottomMenu(new String[]{"拍照", "从相册选择"}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                dismissAllowingStateLoss();
                //拍照，照片存到新文件
                imagePath = StorageUtils.getPhotoDir() + File.separator
                        + DateUtils.formatNow("yyyyMMddHHmmss") + ".jpg";
                CameraHelper.takePhoto(activity, 51, imagePath);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                dismissAllowingStateLoss();
                //选择图库图片
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                activity.startActivityForResult(intent, 52);
            }
        });
    }
}
