/*
 * Cancels one fixed notification whenever any broadcast arrives here; nothing in the incoming
 * intent is read, so every broadcast has the same effect.
 */
package com.torrivel.plus.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The refuse button of the incoming-call notification: removes that notification (id 1133).
 */
public class DeleteNotifiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id has to equal the one used when the notification was posted; cancelling an id
            // that is not showing does nothing.
            manager.cancel(1133);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
