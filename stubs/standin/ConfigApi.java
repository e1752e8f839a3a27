// Stand-in routes of the SDK config (conf-init, func-switch, conf), the upgrade check and statistics.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ConfigApi {
    private static final byte[] KEY = "m4399.operate.ev".getBytes(StandardCharsets.UTF_8);
    /** Server settings a test may change: the manifest names sdk_check requires,
     *  the maintenance notice (null: none) and the latest game build (null: none). */
    public static final List<String> REQUIRED = new CopyOnWriteArrayList<>(Arrays.asList("android.permission.INTERNET"));
    public static volatile JSONObject maintain, latest;
    /** What the app sent: its last device JSON (read back from "device" or "env"), and the stats events. */
    public static volatile JSONObject lastDevice;
    public static final List<JSONObject> EVENTS = new CopyOnWriteArrayList<>();

    public static void register() {
        StandInServer.on("/openapiv2/conf-init.html", (p, ex) -> confInit(p));
        StandInServer.on("/openapiv2/func-switch.html", (p, ex) -> withDevice(p, d -> new JSONObject().put("fab", 1)));
        StandInServer.on("/openapiv2/conf.html", (p, ex) -> conf(p));
        StandInServer.on("/openapiv2/upgrade.html", (p, ex) -> withDevice(p, ConfigApi::upgrade));
        StandInServer.on("/openapiv2/stats.html", (p, ex) -> {
            EVENTS.add(new JSONObject(p).put("uid", StandInServer.user(p)));
            return new JSONObject().put("code", 200);
        });
    }

    public static JSONObject confInit(Map<String, String> p) throws Exception {
        JSONObject app = new JSONObject(p.getOrDefault("data", "{}"));
        if (app.optString("GAME_KEY").isEmpty()) return SocialApi.fail(400, "GAME_KEY missing");
        JSONObject notice = new JSONObject().put("title", "接入检查").put("message", "以下项目未在清单中声明：")
                .put("url", "https://api.operate.example/help/sdk-check.html");
        return new JSONObject().put("code", 200).put("env_encrypt", 1)
                .put("sdk_check", new JSONObject().put("required", new JSONArray(REQUIRED)).put("notice", notice));
    }

    interface DeviceRoute {
        JSONObject answer(JSONObject device) throws Exception;
    }

    /** Answers from the request's device JSON; a result of null gives the "no newer build" code 10501. */
    static JSONObject withDevice(Map<String, String> p, DeviceRoute route) throws Exception {
        JSONObject device = device(p);
        if (device == null) return SocialApi.fail(400, "device missing");
        lastDevice = device;
        JSONObject result = route.answer(device);
        return result == null ? SocialApi.fail(10501, "no newer build") : SocialApi.ok(result);
    }

    /** The device JSON sent in plain as "device" or AES-encrypted as "env" (IV first, Base64). */
    public static JSONObject device(Map<String, String> p) throws Exception {
        if (p.containsKey("device")) return new JSONObject(p.get("device"));
        if (!p.containsKey("env")) return null;
        byte[] all = Base64.getDecoder().decode(p.get("env"));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(all, 0, 16));
        return new JSONObject(new String(c.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8));
    }

    private static JSONObject conf(Map<String, String> p) throws Exception {
        return withDevice(p, device -> new JSONObject()
                .put("game", new JSONObject().put("game_key", device.optString("GAME_KEY")))
                .put("upgrade", new JSONObject().put("enabled", true).put("silent", false))
                .put("maintain", maintain == null ? new JSONObject().put("enabled", false) : maintain)
                .put("post_init", new JSONObject().put("enabled", true))
                .put("time", new JSONObject().put("time_machine",
                        new JSONObject().put("server_time", System.currentTimeMillis()).put("tolerance", 300000))));
    }

    private static JSONObject upgrade(JSONObject device) {
        JSONObject l = latest;
        return l != null && l.optLong("version_code") > device.optLong("GAME_VERSION_CODE") ? l : null;
    }
}
