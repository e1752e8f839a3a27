/*
 * Reads one achievement object from the reply. Flat keys such as countCompleted and currentSteps
 * are spread into the two nested holders. A missing key leaves 0, false or an empty string,
 * following the opt* defaults.
 */
package cn.m4399.operate.api;

import org.json.JSONObject;

/** One achievement: its definition, how rare it is, and the role's own progress (zero in the game-wide list). */
public class AchievementDetail {
    public String name;
    public int id;
    public int totalStepCounted;
    public boolean isHide;
    /**
     * Both holders are created with the object, so callers never find them null even when the
     * reply has no such keys.
     */
    public RarityStatistics rarityStatistics = new RarityStatistics();
    public PersonalAchieve personalAchieve = new PersonalAchieve();

    public static class RarityStatistics {
        public int countCompleted;
        public int countAll;
    }

    public static class PersonalAchieve {
        public long achieveTime;
        public int currentSteps;
    }

    AchievementDetail(JSONObject o) {
        name = o.optString("name");
        id = o.optInt("id");
        totalStepCounted = o.optInt("totalStepCounted");
        isHide = o.optBoolean("isHide");
        rarityStatistics.countCompleted = o.optInt("countCompleted");
        rarityStatistics.countAll = o.optInt("countAll");
        personalAchieve.achieveTime = o.optLong("achieveTime");
        personalAchieve.currentSteps = o.optInt("currentSteps");
    }
}
