/*
 * Gson model for one product's details, holding only its display title and its formatted price.
 */
package net.evneza.instapoker.model.billing;

import com.google.gson.annotations.SerializedName;

/**
 * A product's details as the billing service reports them (a DETAILS_LIST entry, read with
 * Gson). The name is the product's title, e.g. "BLUFFING Pack"; the price is formatted with its
 * currency, e.g. "$1.99".
 */
public class PurchasableItem {

    /**
     * Maps the JSON key "title" onto name; price is matched to its key by the field name.
     */
    @SerializedName("title")
    public String name;
    public String price;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
