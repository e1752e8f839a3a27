/*
 * Shared transport for the api wrappers. call merges the platform params, the user's state, the
 * public key and the action pairs, then posts them to the endpoint named after the service. It
 * reports code 0 with read(data) on success, and otherwise the reply's code with null. list turns
 * the reply's "list" array into typed items.
 */
package cn.m4399.operate.api;

import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** One action of a platform service for the signed-in user; the reply reaches the listener on the main thread. */
final class Service {
    /**
     * Written by Achievement.init and GameChart.init. It is sent as "key" on every call, and stays
     * empty until one of those runs.
     */
    static String publicKey = "";

    /** kv: action params as key, value pairs. On success the listener gets 0 and read(reply), else the reply's code. */
    static <T> void call(String service, OpeDataListener<T> l, Function<JSONObject, T> read, String... kv) {
        ProviderCenter pc = ProviderCenter.getInstance();
        Map<String, String> params = pc.getParams();
        // Added before the action pairs, so a pair that uses "state" or "key" overwrites it.
        params.put("state", pc.getUserModel().state);
        params.put("key", publicKey);
        // Reads kv in pairs, so ("a","list","page","2") adds a=list and page=2. An odd count
        // throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        // The service name picks the endpoint page; "dlc", for example, posts to the dlc page.
        Request.post().api("https://api.operate.example/openapiv2/" + service + ".html").body(params)
                .execute(JSONModel.class, r -> l.onFinished(r.success() ? 0 : r.code(), r.message(),
                        r.success() ? read.apply(r.data().json()) : null));
    }

    /** The reply's "list" array, each object read by item. */
    static <T> List<T> list(JSONObject json, Function<JSONObject, T> item) {
        List<T> list = new ArrayList<>();
        JSONArray a = json.optJSONArray("list");
        // A missing "list" gives an empty list rather than null. An element that is not an object
        // reaches item as null.
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(item.apply(a.optJSONObject(i)));
        }
        return list;
    }
}
