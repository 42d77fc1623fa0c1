package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Store's billing service: the service that the billing bind intent
 * reaches, answering through IInAppBillingService. Its products come from catalogue.json beside
 * this class (stubs/resources). It takes no payment: nothing is bought until a test calls
 * markPurchased(sku). Until then getPurchases lists nothing and getBuyIntent answers
 * USER_CANCELED with no intent; afterwards getPurchases lists the product and getBuyIntent's
 * BUY_INTENT opens BillingBuyActivity, which returns the purchase data. A purchase's signature
 * is the Base64 SHA-1 digest of its data: no key signs it.
 */
public class BillingStoreService extends Service {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;

    public static JsonArray catalogue;
    /** Bought products, by SKU: the purchase token and time. */
    public static final Map<String, String[]> purchases = new LinkedHashMap<String, String[]>();

    /** Marks the product bought, as if its buyer had paid. */
    public static synchronized void markPurchased(String sku) {
        purchases.put(sku, new String[] {UUID.randomUUID().toString(), Long.toString(System.currentTimeMillis())});
    }

    public static synchronized JsonArray catalogue() {
        if (catalogue == null) {
            catalogue = JsonParser.parseReader(new InputStreamReader(
                    BillingStoreService.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("products");
        }
        return catalogue;
    }

    public static JsonObject product(String sku) {
        for (JsonElement product : catalogue()) {
            if (product.getAsJsonObject().get("productId").getAsString().equals(sku)) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    /** The purchase's INAPP_PURCHASE_DATA JSON, or null while the product is unpaid. */
    public static synchronized String purchaseData(String packageName, String sku) {
        String[] purchase = purchases.get(sku);
        if (purchase == null) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderId", "standin." + purchase[0]);
        data.addProperty("packageName", packageName);
        data.addProperty("productId", sku);
        data.addProperty("purchaseTime", Long.parseLong(purchase[1]));
        data.addProperty("purchaseState", 0);
        data.addProperty("purchaseToken", purchase[0]);
        return data.toString();
    }

    public static String signature(String purchaseData) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(purchaseData.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // The Play Store also answers OK for "subs" on version 3 where subscriptions are
            // offered, but this stub gives BILLING_UNAVAILABLE for every type except "inapp".
            return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                JsonObject product = product(sku);
                if (product != null) {
                    details.add(product.toString());
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            String data = purchaseData(packageName, sku);
            // The Play Store gives a not-yet-owned product a BUY_INTENT and answers
            // ITEM_ALREADY_OWNED (7) for one already bought, while this stub hands out the intent
            // only for products already bought.
            if (product(sku) == null) {
                result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            } else if (data == null) {
                result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            } else {
                Intent buy = new Intent(BillingStoreService.this, BillingBuyActivity.class)
                        .putExtra("RESPONSE_CODE", RESULT_OK)
                        .putExtra("INAPP_PURCHASE_DATA", data)
                        .putExtra("INAPP_DATA_SIGNATURE", signature(data));
                result.putInt("RESPONSE_CODE", RESULT_OK);
                result.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingStoreService.this, 0, buy,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            }
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> dataList = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            // continuationToken is ignored, so every purchase comes back in one page with no
            // INAPP_CONTINUATION_TOKEN, whereas the Play Store pages long lists and also lists
            // "subs".
            if ("inapp".equals(type)) {
                synchronized (BillingStoreService.class) {
                    for (String sku : purchases.keySet()) {
                        String data = purchaseData(packageName, sku);
                        skus.add(sku);
                        dataList.add(data);
                        signatures.add(signature(data));
                    }
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", dataList);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
