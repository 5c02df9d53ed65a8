// Stand-in for the ironSource SDK (ad network): logs the consent it is given.
package com.ironsource.mediationsdk;

import android.util.Log;

public class IronSource {
    public static void setConsent(boolean consent) {
        Log.i("IronSource", "consent " + consent);
    }
}
