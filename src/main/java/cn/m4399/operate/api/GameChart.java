/*
 * Wraps the "chart" service: leaderboard definitions, rows by rank range or around a role, and
 * score updates. Every call goes through Service.call with the shared public key. Rows are read
 * from the reply's "list" array as ChartItem.
 */
package cn.m4399.operate.api;

import java.util.List;

/** The game's leaderboards: their descriptors, ranges of ranks, and the roles' scores. */
public class GameChart {
    private static final String SERVICE = "chart";

    /**
     * Writes the same static key that Achievement.init writes, so the last call supplies the key
     * for both services.
     */
    public static void init(String publicKey) {
        Service.publicKey = publicKey;
    }

    public static void getGameChart(OpeDataListener<List<ChartDescriptor>> l) {
        Service.call(SERVICE, l, j -> Service.list(j, ChartDescriptor::new), "a", "charts");
    }

    /** Ranks start to end, both included, counted from 1. */
    public static void getChartByRange(String rankId, int serverId, int start, int end, OpeDataListener<List<ChartItem>> l) {
        // Numbers are sent as decimal strings, so start 1 and end 10 ask for ranks 1 through 10.
        Service.call(SERVICE, l, j -> Service.list(j, ChartItem::new), "a", "range", "rankId", rankId,
                "serverId", String.valueOf(serverId), "start", String.valueOf(start), "end", String.valueOf(end));
    }

    public static void getChartAroundRole(String rankId, int serverId, String roleId, int before, int after,
                                          OpeDataListener<List<ChartItem>> l) {
        // before and after give how many rows to fetch on each side of the role's own row.
        Service.call(SERVICE, l, j -> Service.list(j, ChartItem::new), "a", "around", "rankId", rankId,
                "serverId", String.valueOf(serverId), "roleId", roleId, "before", String.valueOf(before),
                "after", String.valueOf(after));
    }

    /** The listener always gets TRUE or FALSE, never null. */
    public static void updateByRole(String rankId, int serverId, String roleId, String roleAvatar, String roleName,
                                    float score, OpeDataListener<Boolean> l) {
        // The reported data depends only on the code: TRUE when it is 0, FALSE otherwise. What
        // read returns never reaches the listener.
        Service.call(SERVICE, (code, msg, data) -> l.onFinished(code, msg, code == 0), j -> true, "a", "update",
                "rankId", rankId, "serverId", String.valueOf(serverId), "roleId", roleId, "roleAvatar", roleAvatar,
                "roleName", roleName, "score", String.valueOf(score));
    }

    /**
     * Null when nobody is signed in.
     */
    public static PtUser getPtUser() {
        return PtUser.current();
    }
}
