/*
 * Reads a leaderboard row from JSON; a missing key yields 0 or an empty string.
 */
package cn.m4399.operate.api;

import org.json.JSONObject;

/** One row of a leaderboard. */
public class ChartItem {
    public int rank;
    public String roleAvatar, roleId, roleName;
    public float score;

    ChartItem(JSONObject o) {
        rank = o.optInt("rank");
        roleAvatar = o.optString("roleAvatar");
        roleId = o.optString("roleId");
        roleName = o.optString("roleName");
        // A missing or non-numeric score yields NaN from optDouble, and the cast keeps it as NaN.
        score = (float) o.optDouble("score");
    }
}
