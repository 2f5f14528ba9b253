/*
 * Connects to the billing library, caches prices and owned purchases in the "algQuizPreferences"
 * store, and reports new purchases to MainActivity. Construction starts the connection, and setup
 * completion queries product details and writes each price under its product id. Then, on a
 * background thread, it reads owned in-app purchases, stores each one under "p_" plus its id and
 * consumes every one except "premium". Purchases made later arrive in onPurchasesUpdated, go to
 * MainActivity.boughtItem and are consumed by the same rule. A dropped connection is restarted at
 * once.
 */
package de.dordelin.algquiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;
import java.util.Set;

public class BillingController implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "BillingController";
    private MainActivity mActivity;
    private BillingClient mBillingClient;
    private boolean mIsServiceConnected = true;
    private Set<String> mTokensToBeConsumed;


    /**
     * Builds the client with this object as purchase listener and starts connecting immediately
     * with this object as state listener, so onBillingSetupFinished or
     * onBillingServiceDisconnected arrives later. The activity is kept for preference access, the
     * purchase screen and purchase callbacks.
     */
    public BillingController(MainActivity mainActivity) {
        mActivity=mainActivity;
        mBillingClient = BillingClient.newBuilder( mainActivity).setListener(   this)
                .build();
        mBillingClient.startConnection(this);

    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        Log.d(TAG, "onBillingSetupFinished " + responseCode);
        List<String> skuList =  BillingConstants.getSkuList("inapp");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");
        // Asynchronous: prices and the owned-purchase sync happen only inside the callback below,
        // not before this method returns.
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse( int responseCode, List<SkuDetails> skuDetailsList) {
                        SharedPreferences sp = mActivity.getSharedPreferences("algQuizPreferences",
                                Context.MODE_PRIVATE);
                        // 0 is the library's OK code; on any other code or a null list nothing is
                        // stored and the owned-purchase lookup below is skipped as well.
                        if( responseCode == 0 && skuDetailsList != null) {
                            for (SkuDetails details : skuDetailsList) {
                                String sku = details.getSku();
                                String price = details.getPrice();
                                Log.d(TAG, "//updatePrice for sku: " + sku + " / price: " + price);
                                // Each price is stored under the bare product id, e.g. key
                                // "pack1", which the page can read back through MainActivity's
                                // getSpEntry; apply writes asynchronously.
                                sp.edit().putString(sku, price).apply();
                            }
                            // The owned-purchase lookup and consumes run on a new thread, and any
                            // exception thrown there is caught and only logged.
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        // If the client is not ready at this moment the lookup is
                                        // skipped with no retry until a later setup.
                                        if (mBillingClient.isReady()) {
                                            Purchase.PurchasesResult purchaseHistory=mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                                            if (purchaseHistory!=null) {
                                                Log.d(TAG, "onPurchaseHistoryResponse PurchasesResult: " + purchaseHistory.getPurchasesList().toString());
                                                List<Purchase> purchases=purchaseHistory.getPurchasesList();
                                                SharedPreferences sp = mActivity.getSharedPreferences("algQuizPreferences",
                                                        Context.MODE_PRIVATE);
                                                for (Purchase purchase : purchases) {
                                                    Log.d(TAG, "onBillingSetupFinished: purchase: " + purchase.getSku());
                                                    // Builds a small JSON text, e.g. product pack2 with
                                                    // order id A1 gives {"item":"pack2","orderId":"A1"}.
                                                    String string = "{\"item\":\"" + purchase.getSku() + "\",\"orderId\":\"" + purchase.getOrderId() + "\"}";
                                                    Log.d(TAG, "onBillingSetupFinished: string: " + string);
                                                    // The "p_" prefix keeps owned-purchase records apart
                                                    // from the price stored under the bare id, e.g.
                                                    // "p_premium" next to "premium".
                                                    String sku = "p_" + purchase.getSku();
                                                    sp.edit().putString(sku, string).apply();
                                                    Log.d(TAG, "onBillingSetupFinished: check sp: " + sku);
                                                    // Only "premium" stays owned; every other product is
                                                    // consumed so it can be bought again, while its "p_"
                                                    // record written above remains.
                                                    if (!purchase.getSku().equals("premium")) {
                                                        Log.d(TAG, "onBillingSetupFinished Consumable found");
                                                        mBillingClient.consumeAsync(purchase.getPurchaseToken(),
                                                                new ConsumeResponseListener() {
                                                                    @Override
                                                                    public void onConsumeResponse(
                                                                            int responseCode, String purchaseToken) {
                                                                        try {
                                                                            Log.d(TAG, "onConsumeResponse consumeAsync Consumed " + responseCode + " " + purchaseToken);
                                                                        } catch (NullPointerException npe) {
                                                                            Log.d(TAG, "onConsumeResponse Wasn't Consumed");
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        Log.d(TAG, "Exception bei BillingControllerThread " + ex.toString());
                                    }
                                }
                            }).start();

                        }
                    }
                });

    }



    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        mBillingClient.startConnection(this);
    }

    /**
     * Opens the store purchase screen for one in-app product id sent by the page; the outcome
     * arrives later in onPurchasesUpdated, not as a return value.
     */
    public void initiateBillingFlow(String sku) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType("inapp")
                .build();

        mBillingClient.launchBillingFlow(mActivity, flowParams);
    }

    /**
     * Called from MainActivity.onDestroy; the client is not meant to be used after this.
     */
    public void endConnection() {
        mBillingClient.endConnection();
    }



    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // The purchase list can be null, and the catch covers calling toString on it.
        try {
            Log.d(TAG, "onPurchasesUpdated " + responseCode + " Purchases:" + purchases.toString());
        } catch (NullPointerException npe) {
            Log.d(TAG, "onPurchasesUpdated returned null");
        }
        // Each purchase is first reported to the page through boughtItem and then consumed unless
        // it is premium; unlike the setup sync, this path writes no "p_" preference entry.
        if( responseCode == 0 && purchases!=null) {
            for(final Purchase purchase : purchases) {
                mActivity.boughtItem(purchase.getSku(),purchase.getOrderId());
                if(!purchase.getSku().equals(BillingConstants.ITEM_SKU_PREMIUM)) {
                    mBillingClient.consumeAsync( purchase.getPurchaseToken(),
                            new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(int responseCode, String purchaseToken) {
                                    try {
                                        Log.d(TAG,"onPurchasesUpdated Consumed "
                                                + responseCode + purchaseToken);
                                    } catch (NullPointerException e) {
                                        Log.d(TAG,"onPurchasesUpdated wasn't Consumed");
                                    }
                                }
                            });
                }
            }
        } else if (responseCode == 1) {
            Log.d(TAG,"onPurchasesUpdated User canceled");
        }
        else {
            Log.d(TAG,"onPurchasesUpdated Error " + responseCode);
        }
    }

    /**
     * Executes the specified {@link Runnable} immediately if the billing service is marked as connected.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        }
    }

}
