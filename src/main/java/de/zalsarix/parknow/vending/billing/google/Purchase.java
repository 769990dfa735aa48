package de.zalsarix.parknow.vending.billing.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as the store reports it: the purchase JSON and the store's signature of it.
 */
public class Purchase {
    private final String mSku;
    private final String mToken;
    private final String mOriginalJson;
    private final String mSignature;

    Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mSku = o.getString("productId");
        mToken = o.optString("purchaseToken", o.optString("token"));
        mSignature = signature;
    }

    public String getSku() { return mSku; }
    String getToken() { return mToken; }
    String getOriginalJson() { return mOriginalJson; }
    String getSignature() { return mSignature; }

    @Override
    public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
