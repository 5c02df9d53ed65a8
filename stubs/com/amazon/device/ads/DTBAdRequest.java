// Stand-in for Amazon Publisher Services: a bid request, answered on the main looper, won once an app id is registered.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class DTBAdRequest {
    private DTBAdSize[] sizes;

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        Log.i("Amazon", "bid for " + sizes[0].slotUUID);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdRegistration.appId != null) callback.onSuccess(new DTBAdResponse());
            else callback.onFailure(new AdError());
        });
    }
}
