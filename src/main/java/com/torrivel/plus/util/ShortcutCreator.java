package com.torrivel.plus.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

/**
 * Puts a launcher shortcut on the home screen. From Android 8 the launcher asks the user to
 * confirm a pinned shortcut; older launchers get the INSTALL_SHORTCUT broadcast (both through
 * ShortcutManagerCompat). The label is the shortcut's id, so the same label replaces the old one.
 */
public class ShortcutCreator {

    public void addShortcut(Context context, String label, int iconRes, Intent intent) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            ToastUtils.show(context, "当前桌面不支持添加快捷方式");
            return;
        }
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, label)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            ToastUtils.show(context, "已添加到桌面，如未显示请在设置中允许创建桌面快捷方式");
        } else {
            ToastUtils.show(context, "添加失败，请在设置中允许创建桌面快捷方式");
        }
    }
}
