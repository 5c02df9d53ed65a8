// Stand-in for the Adjust SDK: the network and campaign an install is attributed to.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;

    public AdjustAttribution(String network, String campaign) {
        this.network = network;
        this.campaign = campaign;
    }
}
