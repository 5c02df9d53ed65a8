// Stand-in for the AppLovin MAX SDK: what its full-screen ads share. A load answers on the main looper, loaded while the
// device has a connected network; a ready ad shows, is paid and closes, and is not ready again until the next load.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    static final String TAG = "AppLovin";
    final Handler main = new Handler(Looper.getMainLooper());
    final Activity activity;
    final MaxAd ad;
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    private boolean ready;

    FullscreenAd(String adUnitId, Activity activity, MaxAdFormat format) {
        this.activity = activity;
        ad = new MaxAd(format, adUnitId);
    }

    static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * The value is ignored here, whereas the SDK keeps it for the ad's adapters.
     */
    public void setLocalExtraParameter(String key, Object value) {
        Log.i(TAG, ad.getAdUnitId() + " local extra " + key);
    }

    public void loadAd() {
        Log.i(TAG, "load " + ad.getAdUnitId());
        main.post(() -> {
            // A load here fails only when offline, whereas in the SDK it can also fail for lack of
            // fill.
            ready = isOnline(activity);
            if (ready) listener.onAdLoaded(ad);
            else listener.onAdLoadFailed(ad.getAdUnitId(), new MaxError());
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) return;
        ready = false;
        Log.i(TAG, "show " + ad.getAdUnitId());
        // Displayed, paid and hidden all fire in one posted task here, whereas in the SDK hidden
        // waits until the user closes the ad.
        main.post(() -> {
            listener.onAdDisplayed(ad);
            revenueListener.onAdRevenuePaid(ad);
            onShown();
            listener.onAdHidden(ad);
        });
    }

    void onShown() {
    }
}
