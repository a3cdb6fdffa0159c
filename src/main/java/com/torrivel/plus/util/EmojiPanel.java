package com.torrivel.plus.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Switches between the soft keyboard and the face panel of a chat screen. A click on the trigger
 * opens the panel in the keyboard's place (hiding the keyboard), or, when the panel is open,
 * closes it and brings the keyboard back. When the keyboard comes up by itself (a tap on the
 * input) the open panel closes. During a switch the message list keeps its height, so it does not
 * jump while one of the two goes and the other comes. The listener hears every open and close.
 */
public class EmojiPanel {

    public interface PanelListener {
        void onShowPanel();

        void onHidePanel();
    }

    private Activity activity;
    private EditText input;
    private View panel;
    private View contentView;
    private InputMethodManager inputManager;
    private PanelListener panelListener;
    private Handler handler = new Handler(Looper.getMainLooper());
    // 最近一次键盘高度，面板按这个高度打开
    private int keyboardHeight = 0;
    private boolean keyboardShown = false;

    public EmojiPanel(Activity activity, EditText input, View panel, View trigger, View contentView) {
        this.activity = activity;
        this.input = input;
        this.panel = panel;
        this.contentView = contentView;
        this.inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The panel starts closed.
        panel.setVisibility(View.GONE);

        trigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EmojiPanel.this.panel.getVisibility() == View.VISIBLE) {
                    lockContentHeight();
                    hidePanel(true);
                    unlockContentHeightDelayed();
                } else if (keyboardShown) {
                    lockContentHeight();
                    showPanel();
                    unlockContentHeightDelayed();
                } else {
                    showPanel();
                }
            }
        });

        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int height = getSoftInputHeight();
                        boolean shown = height > 0;
                        if (shown) {
                            keyboardHeight = height;
                        }
                        // The keyboard has just come up while the panel is open.
                        if (shown && !keyboardShown && EmojiPanel.this.panel.getVisibility() == View.VISIBLE) {
                            hidePanel(false);
                        }
                        keyboardShown = shown;
                    }
                });
    }

    public void setPanelListener(PanelListener panelListener) {
        this.panelListener = panelListener;
    }

    private void showPanel() {
        if (keyboardHeight > 0) {
            panel.getLayoutParams().height = keyboardHeight;
        }
        panel.setVisibility(View.VISIBLE);
        inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
        if (panelListener != null) {
            panelListener.onShowPanel();
        }
    }

    private void hidePanel(boolean showKeyboard) {
        panel.setVisibility(View.GONE);
        if (showKeyboard) {
            input.requestFocus();
            inputManager.showSoftInput(input, 0);
        }
        if (panelListener != null) {
            panelListener.onHidePanel();
        }
    }

    /**
     * Height the keyboard takes from the bottom of the window, 0 when it is down. A gap under a
     * quarter of the screen is the navigation bar, not a keyboard.
     */
    private int getSoftInputHeight() {
        View decorView = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        int screenHeight = decorView.getRootView().getHeight();
        int height = screenHeight - rect.bottom;
        return height > screenHeight / 4 ? height : 0;
    }

    private int savedHeight;
    private float savedWeight;

    private void lockContentHeight() {
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        savedHeight = params.height;
        params.height = contentView.getHeight();
        if (params instanceof LinearLayout.LayoutParams) {
            savedWeight = ((LinearLayout.LayoutParams) params).weight;
            ((LinearLayout.LayoutParams) params).weight = 0.0F;
        }
        contentView.setLayoutParams(params);
    }

    private void unlockContentHeightDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                params.height = savedHeight;
                if (params instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) params).weight = savedWeight;
                }
                contentView.setLayoutParams(params);
            }
        }, 200L);
    }
}
