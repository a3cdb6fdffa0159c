// Stand-in for Umeng share's media.UMImage (com.umeng.socialize), which no registry serves: an
// image of a share, here a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    final Context context;
    final int resId;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }
}
