// Stand-in for Play billing 1.x (a billing service is not rebuilt): a product that the store lists.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String price;
    private final String priceCurrencyCode;
    private final String title;

    /**
     * Play billing builds it from JSON text.
     */
    public SkuDetails(String sku, String price, String priceCurrencyCode, String title) {
        this.sku = sku;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }
}
