/*
 * Checks that Gson maps the billing JSON onto PurchasedItem and PurchasableItem, and which getters
 * take their values from which fields.
 */
package net.evneza.instapoker.model.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

public class BillingItemsTest {

    @Test
    public void parsesAPurchase() {
        // The JSON is parsed by Gson alone, without any billing call, so only the fields named in
        // it are set.
        PurchasedItem item = new Gson().fromJson("{\"orderId\":\"1\",\"packageName\":\"net.evneza.instapoker\","
                + "\"productId\":\"net.evneza.instapoker.bluffing\",\"purchaseTime\":1700000000000,"
                + "\"purchaseState\":0,\"purchaseToken\":\"tok-1\"}", PurchasedItem.class);
        assertEquals("net.evneza.instapoker.bluffing", item.getProductId());
        assertEquals("tok-1", item.getPurchaseToken());
        // The JSON has no fields for the purchase JSON or the signature, so both stay null after
        // parsing.
        assertNull(item.getPurchaseJson());
        assertNull(item.getPurchaseDataSignature());
    }

    @Test
    public void takesAProductsNameFromItsTitle() {
        PurchasableItem item = new Gson().fromJson("{\"productId\":\"net.evneza.instapoker.bluffing\",\"type\":\"inapp\","
                + "\"price\":\"$1.99\",\"title\":\"BLUFFING Pack\",\"description\":\"d\"}", PurchasableItem.class);
        // getName returns the value of the title field, and getPrice returns the price text as
        // given, currency sign included.
        assertEquals("BLUFFING Pack", item.getName());
        assertEquals("$1.99", item.getPrice());
    }
}
