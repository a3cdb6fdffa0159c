// Stand-in for TwinklingRefreshLayout's utils.DensityUtil (com.lcodecore.tkrefreshlayout), which no
// registry serves: dp to pixel conversion with the display density.
package com.lcodecore.tkrefreshlayout.utils;

import android.content.Context;

public class DensityUtil {
    /** Pixels for dpValue density independent pixels on this display, rounded. */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
