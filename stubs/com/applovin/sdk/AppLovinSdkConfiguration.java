// Stand-in for the AppLovin MAX SDK: its configuration, with the device's country.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    public String getCountryCode() {
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }
}
