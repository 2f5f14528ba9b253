// Stand-in for the Play Billing Library (1.x API): a store with no service behind it.
// Its product list and what is paid are what a test's own calls put in; nothing is paid by default.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BillingClient {
    /** The store's product list, sku to price. */
    public static final Map<String, String> PRODUCTS = new LinkedHashMap<>();
    /** The skus a test has paid for: the billing flow of any other sku is canceled. */
    public static final Set<String> PAID = new HashSet<>();
    /** The owned purchases, by purchase token. */
    public static final Map<String, Purchase> OWNED = new ConcurrentHashMap<>();
    private static int orders;

    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /** The service answers on the main thread. */
    private static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void startConnection(final BillingClientStateListener listener) {
        mReady = true;
        answer(() -> listener.onBillingSetupFinished(0));
    }

    public void endConnection() {
        mReady = false;
    }

    public boolean isReady() {
        return mReady;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.mSkus) {
            if (PRODUCTS.containsKey(sku)) {
                details.add(new SkuDetails(sku, PRODUCTS.get(sku)));
            }
        }
        answer(() -> listener.onSkuDetailsResponse(0, details));
    }

    /**
     * Ignores the type and needs no connection; the library returns an error result when not
     * connected.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(OWNED.values()));
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final int responseCode = OWNED.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
        answer(() -> listener.onConsumeResponse(responseCode, purchaseToken));
    }

    /**
     * Returns nothing; the library returns a response code and opens the store's purchase screen.
     */
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!PAID.contains(params.mSku)) {
            answer(() -> mListener.onPurchasesUpdated(1, null)); // 1: user canceled
            return;
        }
        orders++;
        final Purchase purchase = new Purchase(params.mSku, "GPA.0000-" + orders, "token-" + orders);
        OWNED.put(purchase.getPurchaseToken(), purchase);
        answer(() -> mListener.onPurchasesUpdated(0, Collections.singletonList(purchase)));
    }
}
