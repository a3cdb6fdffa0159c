package com.torrivel.plus.util;

import android.app.Activity;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Opens the uCrop screen on a picture. The result comes back to the activity with request code
 * 69 (UCrop.REQUEST_CROP), and UCrop.getOutput(data) is the cropped file at dest.
 */
public class ImageCropper {

    public static void cropImage(Activity activity, String src, String dest) {
        // Avatars: square, at most 800 x 800 pixels.
        UCrop.of(Uri.fromFile(new File(src)), Uri.fromFile(new File(dest)))
                .withAspectRatio(1, 1)
                .withMaxResultSize(800, 800)
                .start(activity);
    }
}
