// Stand-in for LeanCloud's AVObject (com.avos.avoscloud), which no registry serves: one object of
// a class of the local object store (see AVOSCloud), its id and its fields.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class AVObject {
    final String className;
    String objectId;
    final Map<String, Object> fields = new LinkedHashMap<>();
    /** Fields put since the object was made or read; a save writes only these. */
    final Map<String, Object> changed = new LinkedHashMap<>();

    public AVObject(String className) {
        this.className = className;
    }

    /** A reference to the stored object objectId of className, to change some of its fields. */
    public static AVObject createWithoutData(String className, String objectId) {
        AVObject object = new AVObject(className);
        object.objectId = objectId;
        return object;
    }

    public String getObjectId() {
        return objectId;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
        changed.put(key, value);
    }

    /** The field as text, null when the object has no such field. */
    public String getString(String key) {
        Object value = fields.get(key);
        return value == null ? null : value.toString();
    }

    /** The field as a number, 0 when the object has no such field or it is no number. */
    public int getInt(String key) {
        Object value = fields.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Writes the fields put since the object was made (a new object gets an id) and tells the
     * callback on the main thread, always after this method has returned.
     */
    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        LocalStore store = AVOSCloud.store;
        if (store == null) {
            error = new AVException("AVOSCloud.initialize was not called");
        } else {
            try {
                objectId = store.save(className, objectId, changed);
                changed.clear();
            } catch (AVException e) {
                error = e;
            }
        }
        final AVException result = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(result);
                }
            }
        });
    }
}
