package com.torrivel.plus.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.torrivel.plus.util.ToastUtils;

/**
 * Tools menu of the WeChat chat screen. "设置聊天背景" opens the gallery with request code 62,
 * which the hosting activity handles in onActivityResult. The file path comes from the app's
 * storage: without one (no storage permission yet) the gallery is not opened and the permission
 * is asked for again.
 */
public class UtilsDialogFragment extends DialogFragment {

    private String filePath;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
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
        itemLayout.addView(createItem("设置聊天背景", Color.parseColor("#333333"), new View.OnClickListener() {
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
