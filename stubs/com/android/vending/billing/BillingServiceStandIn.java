/*
 * Stand-in for Play billing's service: it answers unpaid. getPurchases lists nothing until a
 * test itself calls addPurchase, and getBuyIntent hands back a BUY_INTENT whose result the
 * caller gets from whoever answers that intent.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";
    private final Context context;
    private final ArrayList<String> skus = new ArrayList<String>();
    private final ArrayList<String> purchaseData = new ArrayList<String>();

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    public void addPurchase(String sku, String data) {
        skus.add(sku);
        purchaseData.add(data);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        // This is always empty here, whereas the Play service returns a details entry for each SKU
        // in skusBundle.
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent intent = new Intent(ACTION_BUY).putExtra("productId", sku).putExtra("developerPayload", developerPayload);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        // Type and continuation token are ignored, and no INAPP_DATA_SIGNATURE_LIST is returned,
        // unlike the Play service.
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(skus));
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchaseData));
        return answer;
    }
}
