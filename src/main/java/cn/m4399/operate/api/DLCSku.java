/*
 * Immutable view of one catalogue entry read from JSON; missing keys become empty strings.
 */
package cn.m4399.operate.api;

import org.json.JSONObject;

/** One item of the catalogue; prices are display text. */
public class DLCSku {
    /**
     * Set once in the constructor and exposed only through getters.
     */
    private final String id, name, price, originalPrice;

    DLCSku(JSONObject o) {
        id = o.optString("id");
        name = o.optString("name");
        price = o.optString("price");
        originalPrice = o.optString("originalPrice");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }
}
