/*
 * Copies a leaderboard's fields from JSON as strings exactly as sent; any missing key becomes an
 * empty string.
 */
package cn.m4399.operate.api;

import org.json.JSONObject;

/** One leaderboard's definition. */
public class ChartDescriptor {
    public String rankId, rankName, gameKey, interval, strategy, order, version, maintain, expiredAt, activatedAt;

    ChartDescriptor(JSONObject o) {
        rankId = o.optString("rankId");
        rankName = o.optString("rankName");
        gameKey = o.optString("gameKey");
        interval = o.optString("interval");
        strategy = o.optString("strategy");
        order = o.optString("order");
        version = o.optString("version");
        maintain = o.optString("maintain");
        expiredAt = o.optString("expiredAt");
        activatedAt = o.optString("activatedAt");
    }
}
