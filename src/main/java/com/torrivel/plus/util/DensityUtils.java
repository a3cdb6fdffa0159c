package com.torrivel.plus.util;

import android.content.Context;

public class DensityUtils {

    /**
     * dp to pixels, rounded: 5 dp at density 2.75 gives 14 px.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
