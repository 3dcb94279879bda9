// Stand-in for Play billing 1.x (a billing service is not rebuilt): a purchase that a test records.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    private final String orderId;
    private final long purchaseTime;
    private final String sku;

    /**
     * Takes its fields directly, where the library's Purchase is built from the purchase JSON and
     * a signature.
     */
    public Purchase(String orderId, long purchaseTime, String sku) {
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.sku = sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public static final class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
