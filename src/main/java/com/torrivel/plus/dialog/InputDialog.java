package com.torrivel.plus.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * MessageDialog with a one-line input box in place of the message. Callers read what was typed
 * from editText in their OK listener.
 */
public class InputDialog extends MessageDialog {

    public EditText editText;
    // 输入框右边的单位文字，例如"次"、"秒"
    private TextView unitText;

    public InputDialog(Context context) {
        super(context);
        LinearLayout inputLayout = new LinearLayout(context);
        inputLayout.setOrientation(LinearLayout.HORIZONTAL);
        inputLayout.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.parseColor("#ffffff"));
        border.setStroke(1, Color.parseColor("#CCCCCC"));
        border.setCornerRadius(dp2px(4));
        inputLayout.setBackgroundDrawable(border);
        inputLayout.setPadding(dp2px(10), 0, dp2px(10), 0);

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setTextColor(Color.parseColor("#333333"));
        editText.setHintTextColor(Color.parseColor("#AAAAAA"));
        inputLayout.addView(editText, new LinearLayout.LayoutParams(0, dp2px(44), 1));

        unitText = new TextView(context);
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        unitText.setTextColor(Color.parseColor("#333333"));
        unitText.setVisibility(View.GONE);
        inputLayout.addView(unitText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputParams.setMargins(dp2px(20), dp2px(20), dp2px(20), dp2px(10));
        // The input box takes the message's place, just above the buttons.
        parentLayout.addView(inputLayout, parentLayout.indexOfChild(messageText) + 1, inputParams);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Sets the unit shown after the input box ("次", "秒"); an empty text shows none. The box
     * itself is left empty, so the number typed is all that editText holds.
     */
    public void setInputText(String text) {
        unitText.setText(text);
        unitText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void show() {
        // Opens the keyboard on the input box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        editText.requestFocus();
        super.show();
    }
}
