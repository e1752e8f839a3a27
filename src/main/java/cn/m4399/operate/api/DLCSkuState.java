/*
 * Holds one sku's ownership status, read from JSON.
 */
package cn.m4399.operate.api;

import org.json.JSONObject;

/** Whether the player owns one sku: status 1 bought, 0 not. */
public class DLCSkuState {
    private final String id;
    private final int status;

    DLCSkuState(JSONObject o) {
        id = o.optString("id");
        status = o.optInt("status");
    }

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only status 1 counts as bought, so a missing status (read as 0) reads as not bought.
     */
    public boolean isPurchased() {
        return status == 1;
    }
}
