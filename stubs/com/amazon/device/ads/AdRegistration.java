// Stand-in for Amazon Publisher Services (ad service): registers the app id that bids need.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

public class AdRegistration {
    static String appId;

    public static AdRegistration getInstance(String appKey, Context context) {
        appId = appKey;
        Log.i("Amazon", "registered " + appKey);
        return new AdRegistration();
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        Log.i("Amazon", "network " + info.network);
    }
}
