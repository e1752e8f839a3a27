/*
 * Turns the conf.html reply into typed sections in parse, after isSuccess has accepted it;
 * sdk_check and the function switches arrive in other replies and are added through their setters.
 * Each section is built from its sub-object or, through obj, from an empty object when the key is
 * absent, so options fall back to false, 0 or the empty string.
 */
package cn.m4399.operate.provider;

import cn.m4399.operate.support.network.ResponseModel;
import cn.m4399.operate.support.network.toolbox.JSONLint;

import org.json.JSONObject;

/** The parsed conf.html reply; every part but teamInfo is non-null, with defaults for absent keys. */
public class InitConfigModel implements ResponseModel {
    public String gameKey;
    public GameInfo gameInfo;
    /** conf-init's sdk_check: the integration rules and their notice. */
    public JSONObject lintInfo;
    public UpgradeSettings upgrade;
    public MaintainInfo maintain;
    public PostInit postInit;
    public TimeConfig timeConfig;
    public TeamInfo teamInfo;
    public JSONObject switches;

    public static class GameInfo {
        public String gameKey;
    }

    public static class UpgradeSettings {
        public boolean enabled, silent;
    }

    public static class MaintainInfo {
        public boolean enabled, visible;
        public String title, message, url;
    }

    public static class PostInit {
        public boolean enabled;
    }

    public static class TimeConfig {
        public long foregroundTick;
        public JSONObject timeMachineConfig;
    }

    public static class TeamInfo {
        public String teamId;
    }

    public static class LintNotice {
        public String title, message, url;
    }

    @Override
    public boolean isSuccess(int statusCode, JSONObject data) {
        // parse reads result without its own null check, relying on this check having accepted the
        // reply.
        return new JSONLint().same(200, "code").notEmpty("result").on(data);
    }

    @Override
    public void parse(JSONObject data) {
        JSONObject r = data.optJSONObject("result");
        gameInfo = new GameInfo();
        // The game key is stored twice, at top level and inside gameInfo, from the same value.
        gameKey = gameInfo.gameKey = obj(r, "game").optString("game_key");
        JSONObject o = obj(r, "upgrade");
        upgrade = new UpgradeSettings();
        upgrade.enabled = o.optBoolean("enabled");
        upgrade.silent = o.optBoolean("silent");
        o = obj(r, "maintain");
        maintain = new MaintainInfo();
        maintain.enabled = o.optBoolean("enabled");
        maintain.visible = o.optBoolean("visible");
        maintain.title = o.optString("title");
        maintain.message = o.optString("message");
        maintain.url = o.optString("url");
        postInit = new PostInit();
        // A missing post_init section leaves post-init disabled.
        postInit.enabled = obj(r, "post_init").optBoolean("enabled");
        o = obj(r, "time");
        timeConfig = new TimeConfig();
        timeConfig.foregroundTick = o.optLong("foreground_tick");
        // time_machine is kept as raw JSON, an empty object when absent; foreground_tick defaults
        // to 0.
        timeConfig.timeMachineConfig = obj(o, "time_machine");
        // Unlike the other sections, team has no default: teamInfo stays null when the key is
        // absent.
        o = r.optJSONObject("team");
        if (o != null) {
            teamInfo = new TeamInfo();
            teamInfo.teamId = o.optString("team_id");
        }
    }

    /**
     * Never returns null, so callers chain opt calls on it directly.
     */
    private static JSONObject obj(JSONObject parent, String key) {
        JSONObject o = parent.optJSONObject(key);
        return o == null ? new JSONObject() : o;
    }

    /**
     * Stored as given; a null argument leaves lintInfo null.
     */
    public void setSdkCheck(JSONObject sdkCheck) {
        lintInfo = sdkCheck;
    }

    /** Gets the whole func-switch body and keeps its "result". */
    public void setSwitches(JSONObject body) {
        // Takes the result sub-object, or an empty object when the body lacks it.
        switches = obj(body, "result");
    }
}
