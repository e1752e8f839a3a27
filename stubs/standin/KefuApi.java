// Stand-in for the customer-service api (/api.php: signed page-url and new-reply requests, the page) and a PNG for image downloads.
package standin;

import com.lanvelor.fnsdk.platform.FNConfig4399Hezi;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class KefuApi {
    /** uid -> staff replies; the page shows them and marks them read. */
    private static final Map<String, List<String>> REPLIES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> READ = new ConcurrentHashMap<>();
    /** What the app sent in its last signed request. */
    public static volatile Map<String, String> last;
    /** The server's own copy of the feedback secret the game is configured with. */
    private static final String SECRET = FNConfig4399Hezi.kefuFeedbackSecretKey;

    /** A staff reply to the user's feedback (a test's own call). */
    public static void reply(String uid, String text) {
        REPLIES.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(text);
    }

    static void register() {
        StandInServer.on("/api.php", (p, ex) -> {
            String uid = p.getOrDefault("uid", ""), a = String.valueOf(p.get("a"));
            List<String> replies = REPLIES.getOrDefault(uid, new CopyOnWriteArrayList<>());
            if (a.equals("page")) {
                READ.put(uid, replies.size());
                StringBuilder html = new StringBuilder("<html><body><h3>Feedback of " + esc(uid) + "</h3>");
                for (String r : replies) html.append("<p>").append(esc(r)).append("</p>");
                return html.append("</body></html>").toString();
            }
            String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(
                    ("1" + uid + p.get("gid") + p.get("timestamp") + SECRET)
                            .getBytes(StandardCharsets.UTF_8))));
            last = p;
            if (!sign.equals(p.get("sign"))) return new JSONObject().put("code", 10003).put("msg", "sign error");
            JSONObject result = new JSONObject();
            if (a.equals("appIndex")) {
                result.put("index_url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/api.php?a=page&uid="
                        + URLEncoder.encode(uid, "UTF-8"));
            } else if (a.equals("appMessage")) {
                result.put("is_new", replies.size() > READ.getOrDefault(uid, 0) ? 1 : 0);
            } else {
                return null;
            }
            return new JSONObject().put("code", 10000).put("msg", "ok").put("result", result);
        });
        // a black PNG of w x h (default 8 x 8) made per request
        StandInServer.on("/image.png", (p, ex) -> {
            BufferedImage img = new BufferedImage(Integer.parseInt(p.getOrDefault("w", "8")),
                    Integer.parseInt(p.getOrDefault("h", "8")), BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        });
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;");
    }
}
