// Part of the stand-in for the Play billing service (not rebuilt here): only the members the
// framework calls.
package com.android.billingclient.api;

public class ProductDetails {

    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
