/*
 * Stand-in for Google Play's in-app billing service (IInAppBillingService, API version 3), which
 * needs the Play Store app on the device. It is a plain class, not an Android service, and has no
 * manifest entry; the app's IabHelper calls it directly, with the same Bundle keys and response
 * codes the store uses.
 *
 * It answers unpaid: billing of in-app items is supported, an inventory query lists each requested
 * SKU with a title and a price of its own (made from the SKU id), and no purchase is owned. It
 * takes no payment, so every purchase flow ends with "billing unavailable". Nothing in it makes a
 * purchase owned; only test code may, by filling its table of owned purchases.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final String ITEM_TYPE_INAPP = "inapp";

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    private static final InAppBillingService instance = new InAppBillingService();

    /** Owned purchases by package name, then by SKU: {purchase JSON, signature, token}. */
    private final Map<String, Map<String, String[]>> owned = new HashMap<String, Map<String, String[]>>();

    private InAppBillingService() {}

    /** The store's one service, as a bound connection would give it. */
    public static InAppBillingService getInstance() {
        return instance;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        if (apiVersion < 3 || packageName == null)
            return BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
        return ITEM_TYPE_INAPP.equals(type) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    /** Lists each SKU of ITEM_ID_LIST with a title and a price made from its id. */
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle.getStringArrayList(ITEM_ID_LIST);
        int supported = isBillingSupported(apiVersion, packageName, type);
        if (supported != BILLING_RESPONSE_RESULT_OK || skus == null) {
            answer.putInt(RESPONSE_CODE, supported != BILLING_RESPONSE_RESULT_OK ? supported : BILLING_RESPONSE_RESULT_DEVELOPER_ERROR);
            return answer;
        }

        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String sku : skus) {
                long micros = (1 + Math.abs(sku.hashCode() % 5)) * 1000000L - 10000L;
                JSONObject o = new JSONObject();
                o.put("productId", sku);
                o.put("type", type);
                o.put("title", titleOf(sku));
                o.put("price", String.format(Locale.US, "\u20ac%.2f", micros / 1000000.0));
                o.put("price_amount_micros", micros);
                o.put("price_currency_code", "EUR");
                details.add(o.toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        answer.putStringArrayList(DETAILS_LIST, details);
        return answer;
    }

    /** No payment can be made here, so no purchase flow starts. */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        return answer;
    }

    /** The purchases the package owns, each with the signature recorded for it. */
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        int supported = isBillingSupported(apiVersion, packageName, type);
        answer.putInt(RESPONSE_CODE, supported);
        if (supported != BILLING_RESPONSE_RESULT_OK)
            return answer;

        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        Map<String, String[]> purchases = owned.get(packageName);
        if (purchases != null) {
            for (Map.Entry<String, String[]> e : purchases.entrySet()) {
                items.add(e.getKey());
                data.add(e.getValue()[0]);
                signatures.add(e.getValue()[1]);
            }
        }
        answer.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, items);
        answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        answer.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return answer;
    }

    /** Removes the owned purchase with the given token. */
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Map<String, String[]> purchases = owned.get(packageName);
        if (purchases != null) {
            for (Map.Entry<String, String[]> e : purchases.entrySet()) {
                if (e.getValue()[2].equals(purchaseToken)) {
                    purchases.remove(e.getKey());
                    return BILLING_RESPONSE_RESULT_OK;
                }
            }
        }
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    private static String titleOf(String sku) {
        String words = sku.replace('_', ' ');
        return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }
}
