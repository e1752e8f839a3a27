/*
 * Wraps the "dlc" service: catalogue listing, ownership per sku, and purchase. All three go
 * through Service.call. Purchase reports through OpeResultListener with a code and message only.
 */
package cn.m4399.operate.api;

import cn.m4399.operate.OpeResultListener;

import java.util.List;

/** Downloadable content for the signed-in player: catalogue, ownership and purchase through the billing service. */
public class DLC {
    private static final String SERVICE = "dlc";

    public static void querySkuList(OpeDataListener<List<DLCSku>> l) {
        Service.call(SERVICE, l, j -> Service.list(j, DLCSku::new), "a", "list");
    }

    public static void querySkuState(List<String> skuIds, OpeDataListener<List<DLCSkuState>> l) {
        // Ids are joined with "|", so ["a","b"] is sent as "a|b", and an empty list is sent as an
        // empty string.
        Service.call(SERVICE, l, j -> Service.list(j, DLCSkuState::new), "a", "state", "skuIds", String.join("|", skuIds));
    }

    /** Codes: 0 bought, 1 cancelled (not paid), 5 already bought, 7 off sale. */
    public static void purchase(String skuId, String callbackInfo, OpeResultListener l) {
        // Adapts the data listener to OpeResultListener. The code and message pass through and the
        // data is dropped.
        Service.call(SERVICE, (code, msg, data) -> l.onResult(code, msg), j -> null,
                "a", "purchase", "skuId", skuId, "callbackInfo", callbackInfo);
    }
}
