// Stand-in for the AppLovin MAX SDK: a served ad, paid one fixed small price in USD.
package com.applovin.mediation;

public class MaxAd {
    private final MaxAdFormat format;
    private final String adUnitId;

    public MaxAd(MaxAdFormat format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    public double getRevenue() {
        return 0.0015;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
