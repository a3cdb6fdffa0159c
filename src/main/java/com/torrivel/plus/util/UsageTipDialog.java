package com.torrivel.plus.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.torrivel.plus.activity.MainActivity;
import com.torrivel.plus.dialog.MessageDialog;

/**
 * Tip that the app needs permissions, shown to a new user and after a permission was refused for
 * good. "查看使用帮助" opens the usage help page of the main screen (bottom tab 1, page 5); from
 * any other screen it opens the app's system settings, where the permissions are granted.
 */
public class UsageTipDialog {

    private Context context;

    public UsageTipDialog(Context context) {
        this.context = context;
    }

    public void showUsageTip() {
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setDialogTitle("温馨提示");
        dialog.setMessage("为了正常使用模拟来电、短信和通话记录，请按照使用帮助为软件授予所需权限（通知栏、修改通话记录、短信等），否则部分功能可能无法使用。");
        dialog.setOkButton("查看使用帮助", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (context instanceof MainActivity) {
                    ((MainActivity) context).viewPager.setCurrentItem(5, false);
                    ((MainActivity) context).bottomTabLayout.setCurrentTab(1);
                } else {
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dialog.setCancelButton("知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
