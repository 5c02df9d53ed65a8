// Stand-in for the Adjust SDK (attribution service): logs what it tracks; once started, its server answers the
// attribution on the main looper.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Adjust {
    /** The server's side: the attribution it gives this install. */
    public static AdjustAttribution attribution = new AdjustAttribution("Organic", "");

    public static void initSdk(AdjustConfig config) {
        Log.i("Adjust", "started " + config.appToken + " " + config.environment);
        AdjustAttribution answer = attribution;
        new Handler(Looper.getMainLooper()).post(() -> config.listener.onAttributionChanged(answer));
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "event " + event.token + " revenue=" + event.revenue + " currency=" + event.currency
                + " product=" + event.productId);
    }
}
