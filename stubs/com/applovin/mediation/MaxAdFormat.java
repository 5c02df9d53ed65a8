// Stand-in for the AppLovin MAX SDK: the ad formats and their sizes in dp.
package com.applovin.mediation;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER");
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER");
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");

    private final String displayName;

    private MaxAdFormat(String displayName) {
        this.displayName = displayName;
    }

    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = Math.round(metrics.widthPixels / metrics.density);
        return new AppLovinSdkUtils.Size(width, width >= 728 ? 90 : 50);
    }

    public AppLovinSdkUtils.Size getSize() {
        // Every format here gives 320 by 50 dp, whereas the SDK gives each format its own size.
        return new AppLovinSdkUtils.Size(320, 50);
    }

    public String getDisplayName() {
        return displayName;
    }
}
