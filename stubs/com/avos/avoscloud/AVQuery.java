// Stand-in for LeanCloud's AVQuery (com.avos.avoscloud), which no registry serves: finds the
// objects of one class of the local object store (see AVOSCloud) whose fields equal given values.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVQuery<T extends AVObject> {
    private final String className;
    private final Map<String, Object> equalTo = new LinkedHashMap<>();

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    /**
     * Finds the matching objects, in the order they were first saved, and tells the callback on
     * the main thread, always after this method has returned.
     */
    @SuppressWarnings("unchecked")
    public void findInBackground(final FindCallback<T> callback) {
        List<T> found = null;
        AVException error = null;
        LocalStore store = AVOSCloud.store;
        if (store == null) {
            error = new AVException("AVOSCloud.initialize was not called");
        } else {
            try {
                found = (List<T>) (List<?>) store.find(className, equalTo);
            } catch (AVException e) {
                error = e;
            }
        }
        final List<T> list = found;
        final AVException result = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(list, result);
            }
        });
    }
}
