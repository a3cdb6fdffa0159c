/*
 * Shows a rounded input dialog for a transfer entry. It has an amount field, an intro field, a
 * received checkbox, four radio options and up to three buttons. Button texts and listeners must
 * be set before the first show, because onCreate reads them once. Two radio listeners tie the
 * options to the other controls: one locks the intro field, and the other alone can enable the
 * received box. As with the other input dialogs, the static current field lets a newly shown
 * dialog close the previous one unless keepPrevious is set.
 */
package com.torrivel.plus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torrivel.plus.R;

import java.util.ArrayList;
import java.util.List;

public class TransferInputDialog extends Dialog {

    /**
     * Most recently shown instance, cleared when it is dismissed. show() dismisses it unless the
     * new dialog sets keepPrevious, so normally only one stays on screen.
     */
    public static TransferInputDialog current;
    // 布局文件控件对象
    private ImageView titleLine;
    private ImageView alertIcon;
    public Button cancelButton;
    public Button middleButton;
    public Button okButton;
    public TextView alertText;
    public TextView alertRedText;

    /**
     * These views are public so callers can read the entered text and selected options after show,
     * and they are null before onCreate.
     */
    public EditText inputIntroEdit;
    public EditText inputEdit;
    public CheckBox receivedCheckBox;
    public RadioButton zjRadioButton;

    public RadioButton dlqRadioButton;
    public RadioButton yblqRadioButton;
    public RadioButton ysqRadioButton;

    // 文字内容
    private List<Button> visibleButtons = new ArrayList<Button>();
    private String message = "";
    private String okText;
    private String cancelText ;
    private String middleText;
    private String redMessage;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private View.OnClickListener middleListener;
    // 自定义属性
    private int backgroundColor = Color.parseColor("#ffffff");
    private int cornerRadius = 10;
    private int gravity = 0;
    private int buttonColor = Color.parseColor("#ffffff");
    private int extraColor = Color.parseColor("#ffffff");
    private LinearLayout parentLayout;
    private int titleLineColor = Color.parseColor("#EEEEEE");
    /**
     * -1 is the sentinel for no icon, and onCreate checks it before touching alertIcon.
     */
    private int iconResource = -1;
    private Activity activity;
    //禁止消掉其他dialog
    public boolean keepPrevious=false;
    /**
     * 构造方法
     *
     * @param activity
     *            上下文
     */
    public TransferInputDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setCanceledOnTouchOutside(false);
    }

    /**
     * 添加ok按钮
     *
     * @param text
     * @param okListener
     */
    public void setOkButton(String text, View.OnClickListener okListener) {
        // Stored only; it is applied in onCreate, so a call after the first show does not change
        // the visible button. A null text hides the button.
        okText = text;
        this.okListener = okListener;
    }
    /**
     * 添加按钮
     *
     * @param text
     * @param cancelListener
     */
    public void setCancelButton(String text, View.OnClickListener cancelListener) {
        cancelText = text;
        this.cancelListener = cancelListener;
    }

    public void show() {
        super.show();
        // 获得当前窗体
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.aa_dialogWindowAnim);
        window.setBackgroundDrawable(new ColorDrawable(0));
        // The previous dialog is closed after this one is already shown. Its own dismiss nulls
        // current before this dialog takes the slot. If keepPrevious is true, the earlier dialog
        // remains visible but untracked.
        if(current != null && !keepPrevious){
            current.dismiss();
        }
        current = this;
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager windowManager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();// 获取屏幕解析度
        // For example, a 1440 px display width yields (int) 1224.0 = 1224 px.
        lp.width = (int) (display.getWidth() * 0.85); // 宽度设置为屏幕的0.85
        dialogWindow.setAttributes(lp);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置圆角
        cornerRadius = dp2px(activity, cornerRadius);
        // 设置内容视图(xml)
        setContentView( R.layout.aa_my_input_wx_transfer_dialog);

        // Setting a listener does not fire it for the state the layout already has. So the initial
        // enabled and checked state of receivedCheckBox and inputIntroEdit comes from the layout
        // until the user changes an option.
        inputEdit = findViewById(R.id.et_input);
        inputIntroEdit = findViewById(R.id.et_input_intr);
        receivedCheckBox = findViewById(R.id.cb_ysq);
        dlqRadioButton = findViewById(R.id.rad_dlq);
        zjRadioButton = findViewById(R.id.rad_zj);
        yblqRadioButton = findViewById(R.id.rad_yblq);
        ysqRadioButton = findViewById(R.id.rad_ysq);
        // Example: selecting this option replaces any typed intro with the placeholder. Moving
        // away clears the field to empty, so the text typed before is not restored.
        ysqRadioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    // While this option is checked, the intro field is locked with placeholder
                    // text and the received box is forced off and disabled.
                    inputIntroEdit.setEnabled(false);
                    inputIntroEdit.setText("已收钱状态不显示转账说明");
                    receivedCheckBox.setChecked(false);
                    receivedCheckBox.setEnabled(false);
                }else{
                    // Unchecking clears the placeholder text so it is not left as the user's
                    // input; the received box stays disabled here.
                    inputIntroEdit.setEnabled(true);
                    inputIntroEdit.setText("");
                }
            }
        });
        // Both listeners write to receivedCheckBox, so its final state follows whichever option
        // changed last.
        yblqRadioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    // The received box is enabled and checked only while this option is selected;
                    // leaving it unchecks and disables the box again.
                    receivedCheckBox.setEnabled(true);
                    receivedCheckBox.setChecked(true);
                }else{
                    receivedCheckBox.setChecked(false);
                    receivedCheckBox.setEnabled(false);
                }
            }
        });
        // 获取控件句柄
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancle);
        middleButton = findViewById(R.id.btn_midle);
        alertText= findViewById(R.id.tv_alert);
        alertRedText = findViewById(R.id.tv_alertred);
        alertIcon = findViewById(R.id.iv_alert);
        parentLayout = findViewById(R.id.line_parent);
        titleLine = findViewById(R.id.iv_title_line);
        // 设置图标
        if(iconResource != -1){
            alertIcon.setBackgroundResource(iconResource);
            alertIcon.setVisibility(View.VISIBLE);
        }
        titleLine.setBackgroundColor(titleLineColor);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setCornerRadius(cornerRadius);
        parentLayout.setBackgroundDrawable(gradientDrawable);

        // alertText renders message as HTML only when it contains the literal <html>; otherwise it
        // is shown as plain text.
        if(message.contains("<html>")) {
            alertText.setText(Html.fromHtml(message));
        }else{
            alertText.setText(message);
        }

        // A null cancel, middle or ok text sets that button to GONE. The shown ones are kept in
        // visibleButtons in that same order.
        if(cancelText == null) {
            cancelButton.setVisibility(View.GONE);
        }else{
            visibleButtons.add(cancelButton);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(cancelListener);
        }

        if(middleText == null) {
            middleButton.setVisibility(View.GONE);
        }else{
            visibleButtons.add(middleButton);
            middleButton.setVisibility(View.VISIBLE);
            middleButton.setText(middleText);
            middleButton.setOnClickListener(middleListener);
        }
        //添加监听器
        if(okText == null )
        {
            okButton.setVisibility(View.GONE);
        }else{
            visibleButtons.add(okButton);
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(okText);
            okButton.setOnClickListener(okListener);
        }

        // A non-null redMessage only sets the text and leaves alertRedText's visibility to the
        // layout.
        if(redMessage == null) {
            alertRedText.setVisibility(View.GONE);
        }else{
            alertRedText.setText(redMessage);
        }
    }

    /**
     * For example, 10 dp at density 2.0 gives 20.0 + 0.5 = 20.5, which truncates to 20 px.
     */
    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void dismiss() {
        //查找焦点所在
        View v = this.getCurrentFocus();
        // The keyboard is closed while the focused view's window token is still valid, before the
        // window is removed.
        if (v instanceof TextView) {//判断焦点所在view是否为输入框
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
        }
        super.dismiss();
        // The check keeps the dismissal of an older, kept dialog from clearing the reference to
        // the newer one.
        if (current == this) {
            current = null;
        }
    }

}
