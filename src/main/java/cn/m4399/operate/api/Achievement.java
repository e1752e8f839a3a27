/*
 * Wraps the "achievement" service. Each method sends an action name ("initRole", "list", "update",
 * "game") with its parameters through Service.call. Lists are read from the reply's "list" array
 * as AchievementDetail. init must run first, because it sets the key that every call sends.
 */
package cn.m4399.operate.api;

import java.util.List;

/** Achievements of the game and of each role, for the signed-in user. */
public class Achievement {
    private static final String SERVICE = "achievement";

    /** How a step is applied to the stored progress. */
    public enum UpdateMode { UPDATE_ADD, UPDATE_SET, UPDATE_MAX }

    /**
     * Writes the same static key that GameChart.init writes, so whichever was called last supplies
     * the key for both services.
     */
    public static void init(String publicKey) {
        Service.publicKey = publicKey;
    }

    public static void initRole(String serverId, String roleId, OpeDataListener<Void> l) {
        // The listener always gets null data, even on code 0.
        Service.call(SERVICE, l, j -> null, "a", "initRole", "serverId", serverId, "roleId", roleId);
    }

    public static void getAchievementList(String serverId, String roleId, OpeDataListener<List<AchievementDetail>> l) {
        Service.call(SERVICE, l, j -> Service.list(j, AchievementDetail::new), "a", "list", "serverId", serverId, "roleId", roleId);
    }

    public static void updateAchievement(String serverId, String roleId, UpdateMode mode, String achvId, int step,
                                         OpeDataListener<Void> l) {
        // The mode is sent by enum name, for example "UPDATE_MAX", and the step as a decimal
        // string, so 5 becomes "5".
        Service.call(SERVICE, l, j -> null, "a", "update", "serverId", serverId, "roleId", roleId,
                "mode", mode.name(), "achvId", achvId, "step", String.valueOf(step));
    }

    public static void getGameAchievement(OpeDataListener<List<AchievementDetail>> l) {
        Service.call(SERVICE, l, j -> Service.list(j, AchievementDetail::new), "a", "game");
    }
}
