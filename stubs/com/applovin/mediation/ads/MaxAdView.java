// Stand-in for the AppLovin MAX SDK: a banner view. A load answers on the main looper, loaded and paid while the device
// has a connected network; a destroyed view stays in its layout until its owner removes it.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends RelativeLayout {
    private final MaxAd ad;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        ad = new MaxAd(MaxAdFormat.BANNER, adUnitId);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        Log.i(FullscreenAd.TAG, ad.getAdUnitId() + " extra " + key + "=" + value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        Log.i(FullscreenAd.TAG, ad.getAdUnitId() + " local extra " + key);
    }

    public void loadAd() {
        Log.i(FullscreenAd.TAG, "load " + ad.getAdUnitId());
        // Revenue here is paid once on each successful load, and nothing refreshes, since
        // startAutoRefresh and stopAutoRefresh only log.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!FullscreenAd.isOnline(getContext())) {
                listener.onAdLoadFailed(ad.getAdUnitId(), new MaxError());
                return;
            }
            listener.onAdLoaded(ad);
            revenueListener.onAdRevenuePaid(ad);
        });
    }

    public void startAutoRefresh() {
        Log.i(FullscreenAd.TAG, ad.getAdUnitId() + " auto refresh on");
    }

    public void stopAutoRefresh() {
        Log.i(FullscreenAd.TAG, ad.getAdUnitId() + " auto refresh off");
    }

    /**
     * This only logs, whereas the SDK's destroy releases the view's ad.
     */
    public void destroy() {
        Log.i(FullscreenAd.TAG, ad.getAdUnitId() + " destroyed");
    }
}
