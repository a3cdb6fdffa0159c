package com.torrivel.plus.imagebrowser;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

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
public class PhotoPickerDialog extends DialogFragment {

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout parentLayout = new LinearLayout(getActivity());
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setPadding(dp2px(10), 0, dp2px(10), dp2px(10));

        LinearLayout itemLayout = new LinearLayout(getActivity());
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackgroundDrawable(roundBackground());
        itemLayout.addView(createItem("拍照", Color.parseColor("#333333"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                dismissAllowingStateLoss();
                //拍照，照片存到新文件
                imagePath = StorageUtils.getPhotoDir() + File.separator
                        + DateUtils.formatNow("yyyyMMddHHmmss") + ".jpg";
                CameraHelper.takePhoto(activity, 51, imagePath);
            }
        }));
        View divider = new View(getActivity());
        divider.setBackgroundColor(Color.parseColor("#EEEEEE"));
        itemLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        itemLayout.addView(createItem("从相册选择", Color.parseColor("#333333"), new View.OnClickListener() {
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
        }));
        parentLayout.addView(itemLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancelItem = createItem("取消", Color.parseColor("#666666"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        cancelItem.setBackgroundDrawable(roundBackground());
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp2px(52));
        cancelParams.topMargin = dp2px(8);
        parentLayout.addView(cancelItem, cancelParams);
        return parentLayout;
    }

    private GradientDrawable roundBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#ffffff"));
        gradientDrawable.setCornerRadius(dp2px(8));
        return gradientDrawable;
    }

    private TextView createItem(String text, int color, View.OnClickListener listener) {
        TextView item = new TextView(getActivity());
        item.setText(text);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(color);
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(listener);
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(52)));
        return item;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sits at the bottom of the screen, full width.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private int dp2px(float dpValue) {
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
