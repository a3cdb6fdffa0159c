package com.torrivel.plus.util;

import android.content.Context;

import com.torrivel.plus.BaseApplication;

import java.io.File;

/**
 * Where the app keeps its files: a folder per kind under the app's external files directory (its
 * internal files directory when there is no external storage). Each getter creates its folder.
 */
public class StorageUtils {

    public static String getRootDir() {
        return getRoot(BaseApplication.getInstance()).getAbsolutePath();
    }

    /**
     * Recordings made by Record_Activity and listed for the call's voice.
     */
    public static String getRecordDir(Context context) {
        return getDir(context, "record");
    }

    /**
     * The voice list plays and selects its files here; it is the record folder.
     */
    public static String getVoiceDir(Context context) {
        return getRecordDir(context);
    }

    /**
     * Photos taken for the chats.
     */
    public static String getPhotoDir() {
        return getDir(BaseApplication.getInstance(), "photo");
    }

    /**
     * A new image file path (chat background).
     */
    public static String getFilePath(Context context) {
        return newImagePath(context);
    }

    /**
     * A new image file path (crop target of an avatar).
     */
    public static String getTempImagePath(Context context) {
        return newImagePath(context);
    }

    /**
     * A new image file path (crop target of an avatar).
     */
    public static String getCachePath(Context context) {
        return newImagePath(context);
    }

    /**
     * A new image file path (crop target of the caller's avatar).
     */
    public static String createImagePath(Context context) {
        return newImagePath(context);
    }

    private static String newImagePath(Context context) {
        return getDir(context, "image") + File.separator + System.currentTimeMillis() + ".jpg";
    }

    private static String getDir(Context context, String name) {
        File dir = new File(getRoot(context), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static File getRoot(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        if (!root.exists()) {
            root.mkdirs();
        }
        return root;
    }
}
