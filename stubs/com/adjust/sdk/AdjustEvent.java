// Stand-in for the Adjust SDK: an event to track, with its revenue and product.
package com.adjust.sdk;

public class AdjustEvent {
    final String token;
    double revenue;
    String currency;
    String productId;

    public AdjustEvent(String token) {
        this.token = token;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
