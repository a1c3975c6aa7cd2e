// Stand-in for the Google Play Store billing service: it owns no purchases until a test adds one
// with addOwnedPurchase. getBuyIntent answers a BUY_INTENT PendingIntent for action
// com.android.vending.billing.stand-in.BUY carrying extras sku and developerPayload.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    /** purchaseToken -> {productId, purchase data json, signature} */
    private final Map<String, String[]> ownedPurchases = new LinkedHashMap<>();

    public StandInBillingService(Context context) {
        this.context = context;
    }

    /** Makes the store own a purchase; the json must carry purchaseToken and productId. */
    public synchronized void addOwnedPurchase(String purchaseJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(purchaseJson);
        ownedPurchases.put(json.getString("purchaseToken"),
                new String[] {json.getString("productId"), purchaseJson, signature});
    }

    /**
     * apiVersion, packageName and type are ignored here; the Play Store service checks them and
     * can answer other codes, such as billing unavailable or developer error.
     */
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle bundle = new Bundle();
        for (String[] purchase : ownedPurchases.values()) {
            if (purchase[0].equals(sku)) {
                bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                return bundle;
            }
        }
        Intent intent = new Intent("com.android.vending.billing.stand-in.BUY")
                .putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload);
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /**
     * Every owned purchase comes back in one page, and type and continuationToken are ignored; the
     * Play Store filters by type and can page with INAPP_CONTINUATION_TOKEN.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : ownedPurchases.values()) {
            items.add(purchase[0]);
            data.add(purchase[1]);
            signatures.add(purchase[2]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ownedPurchases.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
