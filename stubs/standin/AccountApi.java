// Stand-in sign-in and account service: an account name gives a user and a session, session check, phone binding.
package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AccountApi {
    /** uid -> bound phone number. */
    private static final Map<String, String> PHONES = new ConcurrentHashMap<>();

    static void register() {
        StandInServer.on("/openapiv2/login.html", (p, ex) -> {
            String name = p.getOrDefault("name", "").trim();
            return name.isEmpty() ? SocialApi.fail(400, "请输入账号") : user(name);
        });
        // The session token is "name.signature", so a session saved by the app survives a restart of this server.
        StandInServer.on("/openapiv2/user.html", (p, ex) -> {
            String state = p.getOrDefault("state", "");
            int dot = state.lastIndexOf('.');
            return dot > 0 && state.equals(token(state.substring(0, dot))) ? user(state.substring(0, dot))
                    : SocialApi.fail(401, "登录已失效");
        });
        SocialApi.on("phone", (p, uid, a) -> {
            String phone = p.get("phone");
            if (phone != null && phone.matches("1\\d{10}")) PHONES.put(uid, phone);
            phone = PHONES.get(uid);
            return SocialApi.ok(new JSONObject().put("bound", phone == null ? 0 : 1)
                    .put("phone", phone == null ? "" : phone.substring(0, 3) + "****" + phone.substring(7)));
        });
        // The bind page the SDK opens: its form posts the number to phone.html.
        StandInServer.on("/openapiv2/phone-bind.html", (p, ex) -> ("<html><body><form method='post' action='phone.html'>"
                + "<input type='hidden' name='state' value='" + p.getOrDefault("state", "").replace("'", "") + "'>"
                + "<input name='phone'><button>绑定</button></form></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject user(String name) throws Exception {
        String uid = Integer.toUnsignedString(name.hashCode());
        String state = token(name);
        StandInServer.SESSIONS.put(state, uid);
        return SocialApi.ok(new JSONObject().put("uid", uid).put("nick", name).put("state", state).put("access_token", state));
    }

    private static String token(String name) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("standin-session".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sb = new StringBuilder(name).append('.');
        for (byte b : mac.doFinal(name.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
