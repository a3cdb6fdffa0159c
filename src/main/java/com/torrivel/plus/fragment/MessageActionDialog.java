package com.torrivel.plus.fragment;

import android.app.DialogFragment;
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
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Menu shown on a long press of a chat message, with "复制" and "删除". Each entry only runs the
 * listener the chat screen gave it; the listener dismisses the dialog.
 */
public class MessageActionDialog extends DialogFragment {

    private View.OnClickListener deleteListener;
    private View.OnClickListener copyListener;

    public void setDeleteListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setCopyListener(View.OnClickListener copyListener) {
        this.copyListener = copyListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout parentLayout = new LinearLayout(getActivity());
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#ffffff"));
        gradientDrawable.setCornerRadius(dp2px(4));
        parentLayout.setBackgroundDrawable(gradientDrawable);

        parentLayout.addView(createItem("复制", copyListener));
        View divider = new View(getActivity());
        divider.setBackgroundColor(Color.parseColor("#EEEEEE"));
        parentLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        parentLayout.addView(createItem("删除", deleteListener));
        return parentLayout;
    }

    private TextView createItem(String text, View.OnClickListener listener) {
        TextView item = new TextView(getActivity());
        item.setText(text);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(Color.parseColor("#333333"));
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(dp2px(20), 0, dp2px(20), 0);
        item.setOnClickListener(listener);
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(52)));
        return item;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.7),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp2px(float dpValue) {
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
