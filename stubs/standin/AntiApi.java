// Stand-in routes of the anti-addiction area: real-name window labels, real-name submit, what a user needs, face-verify status.
package standin;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AntiApi {
    /** Per-user anti state. A user is unverified until a real-name submit succeeds; tests may set deleting/face. */
    public static final class Rec {
        public boolean verified, deleting;
        public String birth, face;
        public int failures;
        public long since;
    }

    private static final Map<String, Rec> USERS = new ConcurrentHashMap<>();

    public static Rec rec(String uid) {
        return USERS.computeIfAbsent(uid, k -> new Rec());
    }

    static void register() {
        SocialApi.on("label-index", (p, uid, a) -> SocialApi.ok(label(p, rec(uid))));
        SocialApi.on("anti-needs", (p, uid, a) -> SocialApi.ok(needs(uid, rec(uid))));
        SocialApi.on("realname", (p, uid, a) -> realName(p, rec(uid)));
        SocialApi.on("faceDetect-index", (p, uid, a) -> SocialApi.ok(face(p, uid)));
    }

    private static JSONObject link(String url, String text) throws Exception {
        return new JSONObject().put("url", url).put("text", text);
    }

    private static JSONObject label(Map<String, String> p, Rec rec) throws Exception {
        if ("sdk_smrz_window_ok".equals(p.get("key"))) return new JSONObject().put("text", "实名认证已完成");
        if (rec.failures >= 3) { // too many failed tries: the secondary window instead of the form
            return new JSONObject().put("type", 4).put("title", "实名认证已锁定")
                    .put("content", "认证失败次数过多，请切换账号或联系客服。")
                    .put("account", "切换账号");
        }
        return new JSONObject().put("title", "实名认证")
                .put("warnTip", rec.failures > 0 ? "认证失败，还可尝试 " + (3 - rec.failures) + " 次" : "根据防沉迷规定，请使用真实身份信息认证")
                .put("warnIconType", 1)
                .put("nameLabel", "姓名").put("identifyLabel", "身份证号")
                .put("nameHint", "请输入真实姓名").put("identifyHint", "请输入18位身份证号")
                .put("tip", "您的信息仅用于防沉迷保护。")
                .put("flowAccount", new JSONObject().put("visible", true).put("text", "切换账号"))
                .put("standaloneAccount", new JSONObject().put("visible", false))
                .put("protocol", new JSONObject().put("checked", false)
                        .put("text", "我已阅读并同意<a href='https://my.service.example/protocol/realname'>《实名认证协议》</a>"))
                .put("foreign", link("https://my.service.example/foreign/?uid=%s&token=%s&game=%s", "港澳台及外籍用户"))
                .put("link", link("https://my.service.example/feedback/?from=anti", "遇到问题"))
                .put("close", link("close", ""))
                .put("commit", link("", "提交"))
                .put("dimAmount", 0.6);
    }

    private static JSONObject needs(String uid, Rec rec) throws Exception {
        JSONObject needs = new JSONObject().put("realName", !rec.verified);
        if (rec.verified && LocalDate.parse(rec.birth, DateTimeFormatter.BASIC_ISO_DATE).plusYears(18).isAfter(LocalDate.now())) {
            long left = Math.max(0, 60 - (System.currentTimeMillis() - rec.since) / 60000);
            needs.put("bubble", new JSONObject().put("content", "您未满18岁，今日还可游戏 " + left + " 分钟。")
                    .put("duration", 5).put("anchorY", 0).put("link", link("https://my.service.example/anti/rules", "防沉迷规定")));
        }
        if (rec.deleting) {
            needs.put("destroy", new JSONObject().put("title", "账号注销中")
                    .put("content", "账号 " + uid + " 将被注销。")
                    .put("tip", "15天内可<a href='https://my.service.example/account/undo'>撤销注销</a>。"));
        }
        return rec.face == null ? needs : needs.put("faceVerify", rec.face);
    }

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /** 17 digits, a valid birth date and the ISO 7064 check character. */
    private static boolean validId(String id) {
        if (id == null || !id.matches("\\d{17}[\\dX]")) return false;
        try {
            LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * WEIGHTS[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private static JSONObject realName(Map<String, String> p, Rec rec) throws Exception {
        String name = p.get("name"), id = p.get("idNumber");
        String error = name == null || !name.trim().matches("[\\p{L}·]{2,30}") ? "请输入真实姓名"
                : !validId(id) ? "身份证号不正确" : null;
        if (error != null) {
            rec.failures++;
            return SocialApi.fail(400, error);
        }
        rec.verified = true;
        rec.birth = id.substring(6, 14);
        rec.since = System.currentTimeMillis();
        return SocialApi.ok(new JSONObject());
    }

    private static JSONObject face(Map<String, String> p, String uid) throws Exception {
        boolean ok = "success".equals(p.get("key"));
        String query = "?uid=" + uid + "&key=" + p.get("key") + "&type=" + p.get("type");
        return new JSONObject()
                .put("message", "账号 " + uid + (ok ? " 人脸验证已通过。" : " 需完成人脸验证（" + p.get("type") + "）。"))
                .put("account", link("", uid))
                .put("hint", ok ? "" : "人脸验证用于保护未成年人。")
                .put("doubt", link("https://sdk-api.example/faceDetect/doubt" + query, ok ? "" : "<u>有疑问？</u>"))
                .put("negativeButton", link("", ok ? "" : "稍后"))
                .put("positiveButton", link("https://sdk-api.example/faceDetect/verify" + query, ok ? "确定" : "去验证"));
    }
}
