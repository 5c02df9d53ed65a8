// Stand-in for Amazon Publisher Services: an ad slot and its size.
package com.amazon.device.ads;

public class DTBAdSize {
    final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.slotUUID = slotUUID;
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(320, 480, slotUUID);
        }
    }
}
