// Stand-in for the Play Billing Library (1.x API): no store behind it; see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String mSku;
    private final String mOrderId;
    private final String mPurchaseToken;

    /**
     * Takes the fields directly; the library's Purchase parses them from purchase JSON.
     */
    Purchase(String sku, String orderId, String purchaseToken) {
        mSku = sku;
        mOrderId = orderId;
        mPurchaseToken = purchaseToken;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static class PurchasesResult {
        private final List<Purchase> mPurchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            mPurchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchasesList;
        }
    }
}
