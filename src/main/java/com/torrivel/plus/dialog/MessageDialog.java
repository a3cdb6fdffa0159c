/*
 * Builds the whole alert in code as one vertical stack: title, image, message, a 1px line, then a
 * button bar. Every part starts hidden and appears only when its setter runs. The three button
 * setters all go through setButton, which recomputes the dividers and the bar from which buttons
 * are visible. show() then sets the animation and a clear window, onAttachedToWindow sets the
 * width, and dismiss() hides any open keyboard first. Subclasses restyle or add to the protected
 * views after this constructor has built them.
 */
package com.torrivel.plus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrivel.plus.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Alert dialog with an optional title, an optional image loaded from a URL, a message and up to
 * three buttons shown left to right as cancel, neutral, OK. The views are built in the
 * constructor, so the setters work before or after show(). A button appears only once its text is
 * set, and a click only runs the given listener: the listener decides whether to dismiss.
 */
public class MessageDialog extends Dialog {

    // 布局控件对象
    protected LinearLayout parentLayout;
    /**
     * Set in buildContentView during construction, so they are never null once the constructor
     * returns.
     */
    protected TextView titleText;
    protected ImageView iconImage;
    protected TextView messageText;
    protected View buttonLine;
    protected LinearLayout buttonLayout;
    public Button cancelButton;
    public Button neutralButton;
    public Button okButton;
    private View cancelDivider;
    private View okDivider;

    // 自定义属性
    protected int backgroundColor = Color.parseColor("#ffffff");
    protected int cornerRadius = 10;
    protected int dividerColor = Color.parseColor("#EEEEEE");
    protected Context context;

    public MessageDialog(Context context) {
        super(context);
        // Must be assigned before buildContentView below, because that method and dp2px read this
        // field.
        this.context = context;
        // Outside taps do not close the dialog; the back key does unless setCancelable(false).
        setCanceledOnTouchOutside(false);
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Comes after requestWindowFeature, since Android refuses window features once content has
        // been added.
        setContentView(buildContentView());
    }

    /**
     * The child order is title, image, message, line, buttons. A subclass that inserts a view by
     * messageText's index depends on this order.
     */
    private View buildContentView() {
        parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        // cornerRadius is in dp. 10dp at density 3.0 becomes 30.5, which is cut to 30 pixels.
        gradientDrawable.setCornerRadius(dp2px(cornerRadius));
        parentLayout.setBackgroundDrawable(gradientDrawable);

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setGravity(Gravity.CENTER);
        titleText.setPadding(dp2px(20), dp2px(20), dp2px(20), 0);
        titleText.setVisibility(View.GONE);
        parentLayout.addView(titleText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        iconImage = new ImageView(context);
        iconImage.setAdjustViewBounds(true);
        // Together with adjustViewBounds, this caps a tall image at 360dp high and shrinks its
        // width to keep the aspect ratio.
        iconImage.setMaxHeight(dp2px(360));
        iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconImage.setVisibility(View.GONE);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.setMargins(dp2px(15), dp2px(15), dp2px(15), 0);
        parentLayout.addView(iconImage, iconParams);

        messageText = new TextView(context);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageText.setTextColor(Color.parseColor("#555555"));
        messageText.setLineSpacing(dp2px(3), 1.0f);
        messageText.setPadding(dp2px(20), dp2px(20), dp2px(20), dp2px(20));
        messageText.setVisibility(View.GONE);
        parentLayout.addView(messageText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonLine = new View(context);
        buttonLine.setBackgroundColor(dividerColor);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Leaves 10dp between the last visible content and the line above the buttons.
        lineParams.topMargin = dp2px(10);
        parentLayout.addView(buttonLine, lineParams);

        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Every button and divider is created hidden. Each button has weight 1 and width 0, so
        // whichever buttons are visible share the bar width equally.
        cancelButton = createButton(Color.parseColor("#666666"));
        cancelDivider = createDivider();
        neutralButton = createButton(Color.parseColor("#666666"));
        okDivider = createDivider();
        okButton = createButton(Color.parseColor("#1E88E5"));
        buttonLayout.addView(cancelButton);
        buttonLayout.addView(cancelDivider);
        buttonLayout.addView(neutralButton);
        buttonLayout.addView(okDivider);
        buttonLayout.addView(okButton);
        // The bar and its line start hidden, so a dialog with no buttons ends at the message.
        buttonLayout.setVisibility(View.GONE);
        buttonLine.setVisibility(View.GONE);
        parentLayout.addView(buttonLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp2px(48)));
        return parentLayout;
    }

    private Button createButton(int textColor) {
        Button button = new Button(context);
        button.setAllCaps(false);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(textColor);
        button.setGravity(Gravity.CENTER);
        button.setVisibility(View.GONE);
        // Width 0 with weight 1 lets the layout share out the space instead of sizing each button
        // by its own text.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    private View createDivider() {
        View divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        divider.setVisibility(View.GONE);
        // A 1px vertical line as tall as the bar.
        divider.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        return divider;
    }

    public void setDialogTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    /**
     * Text containing the literal "<html>" is parsed as HTML; anything else is shown as it is.
     */
    public void setMessage(String message) {
        // The check is for the literal substring only. A message of HTML tags without "<html>"
        // shows its tags as plain text, and a null message goes to the plain branch.
        if (message != null && message.contains("<html>")) {
            messageText.setText(Html.fromHtml(message));
        } else {
            messageText.setText(message);
        }
        messageText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the image at the URL (or local path) above the message, as wide as the dialog.
     */
    public void setIconUrl(String url) {
        // FIT_CENTER keeps the loaded image's aspect ratio, matching the scale type the view was
        // given in buildContentView.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .build();
        iconImage.setVisibility(View.VISIBLE);
        x.image().bind(iconImage, url, imageOptions);
    }

    /**
     * 添加ok按钮（最右边）
     */
    public void setOkButton(String text, View.OnClickListener okListener) {
        setButton(okButton, text, okListener);
    }

    /**
     * 添加取消按钮（最左边）
     */
    public void setCancelButton(String text, View.OnClickListener cancelListener) {
        setButton(cancelButton, text, cancelListener);
    }

    /**
     * 添加中间按钮
     */
    public void setNeutralButton(String text, View.OnClickListener neutralListener) {
        setButton(neutralButton, text, neutralListener);
    }

    private void setButton(Button button, String text, View.OnClickListener listener) {
        // A null text hides the button again.
        button.setText(text);
        // A null listener leaves the button shown but doing nothing when tapped.
        button.setOnClickListener(listener);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        // A divider stands between two visible buttons only.
        boolean cancel = cancelButton.getVisibility() == View.VISIBLE;
        boolean neutral = neutralButton.getVisibility() == View.VISIBLE;
        boolean ok = okButton.getVisibility() == View.VISIBLE;
        // Only cancel and OK visible: cancelDivider shows, because cancel and ok are true, and
        // okDivider stays hidden, because neutral is false. The result is one line between the two
        // buttons.
        cancelDivider.setVisibility(cancel && (neutral || ok) ? View.VISIBLE : View.GONE);
        okDivider.setVisibility(neutral && ok ? View.VISIBLE : View.GONE);
        boolean any = cancel || neutral || ok;
        // The bar and its top line follow the same flag, so hiding the last button also removes
        // the line.
        buttonLayout.setVisibility(any ? View.VISIBLE : View.GONE);
        buttonLine.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    public void show() {
        super.show();
        Window window = this.getWindow();
        // Set after super.show() together with the background. The window object already exists,
        // so the order of the two calls does not matter.
        window.setWindowAnimations(R.style.aa_dialogWindowAnim);
        // A transparent window so only the rounded layout background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 宽度设置为屏幕的0.85
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        dialogWindow.setAttributes(lp);
    }

    protected int dp2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. 10dp at density 2.75 is 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void dismiss() {
        //查找焦点所在
        View v = this.getCurrentFocus();
        // EditText is a subclass of TextView, so a focused input box passes this check, and so
        // does any other focused TextView.
        if (v instanceof TextView) {//判断焦点所在view是否为输入框
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Runs before super.dismiss(), while the focused view is still attached and has its
            // window token.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
        }
        super.dismiss();
    }

}
