/*
 * Lists the product ids the billing code asks the store about. getSkuList returns the five in-app
 * ids for the type "inapp" and an empty list for any other type. The named constants let callers
 * compare against single products.
 */
package de.dordelin.algquiz;

import java.util.Arrays;
import java.util.List;

public final class BillingConstants {
    private static final String[] IN_APP_SKUS = {"pack1", "pack2", "pack3", "pack4", "premium"};
    private static final String[] SUBSCRIPTIONS_SKUS = {};
    public static final String ITEM_SKU_PACK1 = "pack1";
    public static final String ITEM_SKU_PACK2 = "pack2";
    public static final String ITEM_SKU_PACK3 = "pack3";
    public static final String ITEM_SKU_PACK4 = "pack4";
    public static final String ITEM_SKU_PREMIUM = "premium";


    public static final List<String> getSkuList(String itemType) {
        return "inapp".equals(itemType) ? Arrays.asList(IN_APP_SKUS) : Arrays.asList(
                SUBSCRIPTIONS_SKUS);
    }

    private BillingConstants() {
    }
}
