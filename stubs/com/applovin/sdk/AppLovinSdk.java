// Stand-in for the AppLovin MAX SDK (ad service): starts at once and answers on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public void setMediationProvider(String provider) {
        Log.i("AppLovin", "mediation provider " + provider);
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        Log.i("AppLovin", "initialize");
        // This always reports success on the next main-looper turn, whereas the SDK first fetches
        // its configuration over the network.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(instance.configuration));
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
