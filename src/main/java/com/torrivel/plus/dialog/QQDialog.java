/*
 * Restyles a MessageDialog that is already built: after the parent constructor creates every view,
 * this constructor overwrites the background, the text styles, the line colour and the button
 * colours. Visibility, button logic and the other setters are all inherited as they are.
 */
package com.torrivel.plus.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * The same alert as MessageDialog in the QQ look: centred title and message, square-ish corners,
 * black cancel text and the QQ blue on the OK button.
 */
public class QQDialog extends MessageDialog {

    public QQDialog(Context context) {
        super(context);
        // A fresh drawable replaces the whole background, because the parent keeps no reference to
        // its own drawable.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#ffffff"));
        gradientDrawable.setCornerRadius(dp2px(6));
        parentLayout.setBackgroundDrawable(gradientDrawable);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleText.setTextColor(Color.parseColor("#000000"));
        titleText.setTypeface(Typeface.DEFAULT_BOLD);

        messageText.setGravity(Gravity.CENTER);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageText.setTextColor(Color.parseColor("#777777"));
        // 22dp above and below, compared with 20dp in the parent, with the text centred.
        messageText.setPadding(dp2px(20), dp2px(22), dp2px(20), dp2px(22));

        // Recolours only the line above the buttons. The vertical dividers between buttons keep
        // the parent's colour.
        buttonLine.setBackgroundColor(Color.parseColor("#DEDFE0"));
        cancelButton.setTextColor(Color.parseColor("#000000"));
        neutralButton.setTextColor(Color.parseColor("#000000"));
        okButton.setTextColor(Color.parseColor("#12B7F5"));
    }
}
