/*
 * Converts dp to whole pixels by rounding: 40 dp at density 3 gives 120.
 */
package com.android.common;

import android.content.Context;

public class CommonUtil {
    public static int dp2Pixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
