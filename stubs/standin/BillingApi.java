// Stand-in billing service for DLC: the catalogue, what a user owns, purchase. It answers unpaid unless a test marks a sku bought.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class BillingApi {
    private static final List<JSONObject> SKUS = Arrays.asList(sku("dlc_skin", "限定皮肤", "6.00", "12.00"),
            sku("dlc_story", "剧情扩展包", "18.00", "18.00"));
    /** uid -> skus paid for. */
    private static final Map<String, Set<String>> PAID = new ConcurrentHashMap<>();

    /** A test's own call: the user has paid for the sku. */
    public static void markBought(String uid, String skuId) {
        PAID.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(skuId);
    }

    static void register() {
        SocialApi.on("dlc", (p, uid, a) -> {
            Set<String> paid = PAID.getOrDefault(uid, Set.of());
            JSONArray list = new JSONArray();
            if (a.equals("list")) {
                for (JSONObject s : SKUS) list.put(s);
            } else if (a.equals("state")) {
                for (String id : p.getOrDefault("skuIds", "").split("\\|")) {
                    list.put(new JSONObject().put("id", id).put("status", paid.contains(id) ? 1 : 0));
                }
            } else {
                String id = p.getOrDefault("skuId", "");
                if (SKUS.stream().noneMatch(s -> s.optString("id").equals(id))) return SocialApi.fail(7, "商品已下架");
                return paid.contains(id) ? SocialApi.ok(new JSONObject()) : SocialApi.fail(1, "用户取消支付");
            }
            return list;
        });
    }

    private static JSONObject sku(String id, String name, String price, String originalPrice) {
        return new JSONObject(Map.of("id", id, "name", name, "price", price, "originalPrice", originalPrice));
    }
}
