// Stand-in for Play billing 1.x (a billing service is not rebuilt): the purchases' listener.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
