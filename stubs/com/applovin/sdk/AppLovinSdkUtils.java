/* Stand-in for the AppLovin MAX SDK's utilities (an ad service, not rebuilt here). */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
    /** dp times the display density, rounded. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
