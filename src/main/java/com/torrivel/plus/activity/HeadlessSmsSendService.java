/*
 * A service with no behaviour: it does no work, and onBind returns null, so no client can bind to
 * it.
 */
package com.torrivel.plus.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HeadlessSmsSendService extends Service {
    public HeadlessSmsSendService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
