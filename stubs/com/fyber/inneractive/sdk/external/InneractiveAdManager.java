// Stand-in for the Fyber SDK (ad network): logs the GDPR consent it is given.
package com.fyber.inneractive.sdk.external;

import android.util.Log;

public class InneractiveAdManager {
    public static void setGdprConsent(boolean consent) {
        Log.i("Fyber", "gdpr consent " + consent);
    }

    public static void setGdprConsentString(String consent) {
        Log.i("Fyber", "gdpr consent string " + consent);
    }
}
