// Stand-in for the JPush SDK's JCommonService (cn.jpush.android.service), which no registry
// serves. The real one is the push SDK's long-lived service; this plain stand-in is an empty
// service that accepts starts and binds nothing, so the app's MyService can be declared and run.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
