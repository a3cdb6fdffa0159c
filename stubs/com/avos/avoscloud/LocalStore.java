// Part of the LeanCloud stand-in (com.avos.avoscloud): the local object store behind AVQuery and
// AVObject. One JSON file, {"ClassName": {"objectId": {field: value, ...}, ...}, ...}, in the
// app's files dir, read and rewritten whole on each call under a lock.
//
// Taobao_Order is the licence server's class: this store holds no orders. A query on it always
// finds nothing, and a save into it is refused, so nothing saved can ever be found there.
package com.avos.avoscloud;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps objects in a file on the device, whereas LeanCloud's real AVQuery and AVObject reach its
 * servers over the network. find scans one class and keeps the objects whose fields equal every
 * condition, comparing two numbers as doubles so that 1 and 1.0 match. save merges the given
 * fields into an existing object, or creates the object under a random 24-character id. Each write
 * goes to a .tmp file that is then renamed over the store file. The lock is static, so stores made
 * by repeated initialize calls still take turns.
 */
class LocalStore {
    static final String LICENCE_CLASS = "Taobao_Order";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Object LOCK = new Object();

    private final File file;

    LocalStore(Context context, String appId) {
        file = new File(new File(context.getFilesDir(), "avoscloud"), appId + ".json");
    }

    List<AVObject> find(String className, Map<String, Object> equalTo) throws AVException {
        List<AVObject> found = new ArrayList<>();
        if (LICENCE_CLASS.equals(className)) {
            return found;
        }
        synchronized (LOCK) {
            JSONObject objects = read().optJSONObject(className);
            if (objects == null) {
                return found;
            }
            Iterator<String> ids = objects.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                JSONObject stored = objects.optJSONObject(id);
                if (stored == null || !matches(stored, equalTo)) {
                    continue;
                }
                AVObject object = AVObject.createWithoutData(className, id);
                Iterator<String> keys = stored.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    object.fields.put(key, stored.opt(key));
                }
                found.add(object);
            }
        }
        return found;
    }

    /** Writes the fields into object objectId (a new one when null) and returns its id. */
    String save(String className, String objectId, Map<String, Object> fields) throws AVException {
        if (LICENCE_CLASS.equals(className)) {
            throw new AVException("Forbidden to write class " + className);
        }
        synchronized (LOCK) {
            JSONObject root = read();
            try {
                JSONObject objects = root.optJSONObject(className);
                if (objects == null) {
                    objects = new JSONObject();
                    root.put(className, objects);
                }
                JSONObject stored;
                if (objectId == null) {
                    objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                    stored = new JSONObject();
                    objects.put(objectId, stored);
                } else {
                    stored = objects.optJSONObject(objectId);
                    if (stored == null) {
                        throw new AVException(
                                "Could not find object " + objectId + " of class " + className);
                    }
                }
                for (Map.Entry<String, Object> field : fields.entrySet()) {
                    stored.put(field.getKey(), JSONObject.wrap(field.getValue()));
                }
            } catch (JSONException e) {
                throw new AVException(e.getMessage());
            }
            write(root);
            return objectId;
        }
    }

    private static boolean matches(JSONObject stored, Map<String, Object> equalTo) {
        for (Map.Entry<String, Object> condition : equalTo.entrySet()) {
            Object value = stored.opt(condition.getKey());
            Object wanted = condition.getValue();
            if (value instanceof Number && wanted instanceof Number) {
                if (((Number) value).doubleValue() != ((Number) wanted).doubleValue()) {
                    return false;
                }
            } else if (value == null || wanted == null) {
                if (value != wanted) {
                    return false;
                }
            } else if (!value.equals(wanted)) {
                return false;
            }
        }
        return true;
    }

    private JSONObject read() throws AVException {
        if (!file.exists()) {
            return new JSONObject();
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return new JSONObject(new String(bytes.toByteArray(), UTF8));
            } finally {
                in.close();
            }
        } catch (IOException | JSONException e) {
            throw new AVException("Cannot read " + file + ": " + e.getMessage());
        }
    }

    private void write(JSONObject root) throws AVException {
        File dir = file.getParentFile();
        File tmp = new File(dir, file.getName() + ".tmp");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(root.toString().getBytes(UTF8));
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot replace " + file);
            }
        } catch (IOException e) {
            throw new AVException("Cannot write " + file + ": " + e.getMessage());
        }
    }
}
