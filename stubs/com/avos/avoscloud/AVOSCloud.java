// Stand-in for LeanCloud's AVOSCloud (com.avos.avoscloud), which no registry serves. This
// stand-in's "cloud" is a local object store on this machine: one JSON file per application id
// under the app's files dir (files/avoscloud/<appId>.json), read and written by AVQuery and
// AVObject. The licence class Taobao_Order is never held there (see LocalStore).
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    static volatile LocalStore store;

    /** Opens the store of application appId; appKey is not needed by a local store. */
    public static void initialize(Context context, String appId, String appKey) {
        store = new LocalStore(context.getApplicationContext(), appId);
    }
}
