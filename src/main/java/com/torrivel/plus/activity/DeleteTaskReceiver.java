package com.torrivel.plus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The notification's delete button: asks AAABg_Service to delete the current call task, which
 * cancels its alarm, stops the task and refreshes the notification.
 */
public class DeleteTaskReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent service = new Intent(context, AAABg_Service.class);
            service.putExtra("deleteCurrentTask", true);
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
