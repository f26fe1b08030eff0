/* STAND-IN (stubs/iab): one purchase as the store's signed purchase data describes it; see IabHelper. */
package com.pelranor.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String mOriginalJson;
    private final String mSku;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getSku() {
        return mSku;
    }

    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
