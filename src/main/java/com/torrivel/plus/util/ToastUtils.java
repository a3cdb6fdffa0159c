/*
 * Each method hands the text and a Context to the platform Toast API and shows a new Toast at
 * once: show, showToast, showShort and showShortToast use LENGTH_SHORT, while showLong,
 * showLongToast, showMessage, showTip and showError use LENGTH_LONG.
 */
package com.torrivel.plus.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts under the names the screens call them by. Short ones for quick feedback, long ones for
 * tips, messages and errors the user has to read.
 */
public class ToastUtils {

    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread, so these methods are
     * meant for UI code. The text is passed on unchanged, with no check for null or empty here.
     */
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The long group differs from the short group only in the duration constant, so the text and
     * Context rules are the same.
     */
    public static void showLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showTip(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
