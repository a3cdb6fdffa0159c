/*
 * On every broadcast it receives, it holds a partial wake lock for three seconds and then starts
 * AAABg_Service, so each delivery re-runs that service's start logic.
 */
package com.torrivel.plus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class AAABgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getClass().getName());
            // The timed acquire makes the lock release itself after 3000 ms, long enough for the
            // service start below to be handed off.
            wakeLock.acquire(3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context.startService(new Intent(context, AAABg_Service.class));
    }
}
