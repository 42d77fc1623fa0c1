/*
 * Gson model of one purchase: productId and purchaseToken are filled from the JSON keys of the
 * same names, while purchaseJson and purchaseDataSignature stay null until their setters are
 * called.
 */
package net.evneza.instapoker.model.billing;

/**
 * A purchase as the billing service reports it (INAPP_PURCHASE_DATA JSON, read with Gson). The
 * raw JSON and its signature are no JSON keys: the caller sets them after parsing.
 */
public class PurchasedItem {

    public String productId;
    public String purchaseToken;
    /**
     * Holds the JSON text next to purchaseDataSignature once setPurchaseJson has run.
     */
    public String purchaseJson;
    public String purchaseDataSignature;

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPurchaseJson() {
        return purchaseJson;
    }

    public void setPurchaseJson(String purchaseJson) {
        this.purchaseJson = purchaseJson;
    }

    public String getPurchaseDataSignature() {
        return purchaseDataSignature;
    }

    public void setPurchaseDataSignature(String purchaseDataSignature) {
        this.purchaseDataSignature = purchaseDataSignature;
    }
}
