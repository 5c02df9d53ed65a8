// Stand-in for the Facebook SDK: logs how it is started under the tag Facebook.
package com.facebook;

import android.util.Log;

public final class FacebookSdk {
    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        Log.i("Facebook", "auto log app events " + enabled);
    }

    public static void setAutoInitEnabled(boolean enabled) {
        Log.i("Facebook", "auto init " + enabled);
    }

    public static void fullyInitialize() {
        Log.i("Facebook", "initialized");
    }
}
