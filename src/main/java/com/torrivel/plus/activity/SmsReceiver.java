/*
 * A broadcast receiver whose onReceive is empty, so every delivered intent is simply dropped.
 */
package com.torrivel.plus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsReceiver extends BroadcastReceiver {
    public SmsReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
