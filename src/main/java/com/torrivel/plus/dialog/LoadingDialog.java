/*
 * Builds its whole view in code in the constructor, so setMessage can run before or after show().
 * The box is a centred vertical stack: a platform spinner, then a message line that stays hidden
 * until setMessage is called. Sizes are dp values turned into pixels with the screen density.
 */
package com.torrivel.plus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small dark box with a spinner and a message, shown while work runs. Neither back nor an outside
 * tap closes it; the caller dismisses it when the work is done.
 */
public class LoadingDialog extends Dialog {

    private TextView messageText;

    public LoadingDialog(Context context) {
        super(context);
        // With both calls set to false, only a dismiss() from code closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Must come before setContentView below, because Android accepts window features only
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float scale = context.getResources().getDisplayMetrics().density;

        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setGravity(Gravity.CENTER);
        // Turns 20dp into pixels and rounds to the nearest pixel. At density 2.0 this gives 20 * 2
        // + 0.5 = 40.5, which becomes 40.
        int padding = (int) (20 * scale + 0.5f);
        parentLayout.setPadding(padding, padding, padding, padding);
        parentLayout.setMinimumWidth((int) (120 * scale + 0.5f));
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The alpha byte CC makes the black box partly see-through.
        gradientDrawable.setColor(Color.parseColor("#CC000000"));
        gradientDrawable.setCornerRadius(8 * scale);
        parentLayout.setBackgroundDrawable(gradientDrawable);

        ProgressBar progressBar = new ProgressBar(context);
        parentLayout.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageText = new TextView(context);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageText.setTextColor(Color.parseColor("#ffffff"));
        messageText.setGravity(Gravity.CENTER);
        // Stays hidden, taking no space, until setMessage is called, so a bare dialog shows only
        // the spinner.
        messageText.setVisibility(View.GONE);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = (int) (12 * scale + 0.5f);
        parentLayout.addView(messageText, messageParams);

        setContentView(parentLayout);
        // A transparent window, so only the rounded dark box is drawn and no default dialog frame
        // shows around it.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setMessage(String message) {
        messageText.setText(message);
        // Made visible whatever the text is, so a null or empty message still leaves the 12dp top
        // margin below the spinner.
        messageText.setVisibility(View.VISIBLE);
    }
}
