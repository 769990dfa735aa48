package de.zalsarix.parknow.vending.billing.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's details of an in-app product, from the JSON of an inventory query.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final String mJson;

    SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.getString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() { return mSku; }
    public String getPrice() { return mPrice; }

    @Override
    public String toString() { return "SkuDetails:" + mJson; }
}
