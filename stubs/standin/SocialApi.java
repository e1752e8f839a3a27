// Stand-in social services of the platform: per-role achievements, leaderboards with ranks, the friendship graph.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SocialApi {
    /** The game's achievements and leaderboards, as the platform's console would define them. */
    private static final List<JSONObject> ACHIEVEMENTS = Arrays.asList(achievement(1, "初次登场", 1, false),
            achievement(2, "收藏家", 10, false), achievement(3, "隐藏的秘密", 5, true));
    private static final List<JSONObject> CHARTS = Arrays.asList(chart("power", "战力榜", "desc"),
            chart("speed", "通关用时榜", "asc"));
    private static final int PAGE = 10;
    /** "uid/serverId/roleId" -> achievement id -> {steps, achieveTime}. */
    private static final Map<String, Map<Integer, long[]>> ROLES = new ConcurrentHashMap<>();
    /** "rankId/serverId" -> roleId -> row, in order of first entry. */
    private static final Map<String, Map<String, JSONObject>> SCORES = new ConcurrentHashMap<>();
    /** uid -> followed uid -> dateline. */
    private static final Map<String, Map<String, Long>> FOLLOWS = new ConcurrentHashMap<>();
    /** uid -> uids that user blocked (in the game-box app; tests fill it). */
    public static final Map<String, Set<String>> BLOCKED = new ConcurrentHashMap<>();

    interface UserRoute {
        Object answer(Map<String, String> p, String uid, String a) throws Exception;
    }

    static void register() {
        on("achievement", SocialApi::achievement);
        on("chart", SocialApi::chart);
        on("friendship", SocialApi::friendship);
    }

    /** A route for the signed-in user; a reply of a JSONArray becomes {"list": [..]}. */
    static void on(String name, UserRoute route) {
        StandInServer.on("/openapiv2/" + name + ".html", (p, ex) -> {
            String uid = StandInServer.user(p);
            if (uid == null) return fail(401, "未登录");
            Object r = route.answer(p, uid, p.getOrDefault("a", ""));
            return r instanceof JSONArray ? ok(new JSONObject().put("list", r)) : r;
        });
    }

    static JSONObject ok(JSONObject result) throws Exception {
        return new JSONObject().put("code", 200).put("message", "ok").put("result", result);
    }

    static JSONObject fail(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static Object achievement(Map<String, String> p, String uid, String a) throws Exception {
        JSONArray list = new JSONArray();
        if (a.equals("game")) {
            for (JSONObject def : ACHIEVEMENTS) list.put(detail(def, null));
            return list;
        }
        String role = uid + "/" + p.get("serverId") + "/" + p.get("roleId");
        if (a.equals("initRole")) {
            if (p.getOrDefault("roleId", "").isEmpty()) return fail(400, "roleId missing");
            ROLES.putIfAbsent(role, new ConcurrentHashMap<>());
            return ok(new JSONObject());
        }
        Map<Integer, long[]> progress = ROLES.get(role);
        if (progress == null) return fail(404, "角色未初始化");
        if (a.equals("list")) {
            for (JSONObject def : ACHIEVEMENTS) list.put(detail(def, progress.get(def.getInt("id"))));
            return list;
        }
        JSONObject def = null;
        for (JSONObject d : ACHIEVEMENTS) if (String.valueOf(d.getInt("id")).equals(p.get("achvId"))) def = d;
        if (def == null) return fail(404, "成就不存在");
        long step = Long.parseLong(p.get("step")), total = def.getInt("totalStepCounted");
        long[] rec = progress.computeIfAbsent(def.getInt("id"), k -> new long[2]);
        String mode = p.getOrDefault("mode", "");
        long steps = mode.equals("UPDATE_ADD") ? rec[0] + step : mode.equals("UPDATE_SET") ? step : Math.max(rec[0], step);
        rec[0] = Math.min(total, Math.max(0, steps));
        if (rec[0] == total && rec[1] == 0) rec[1] = System.currentTimeMillis() / 1000;
        return ok(new JSONObject());
    }

    /** A definition with its rarity over every role of the game, and the role's own progress when given. */
    private static JSONObject detail(JSONObject def, long[] own) throws Exception {
        int completed = 0, total = def.getInt("totalStepCounted");
        for (Map<Integer, long[]> role : ROLES.values()) {
            long[] r = role.get(def.getInt("id"));
            if (r != null && r[0] >= total) completed++;
        }
        return new JSONObject(def.toString()).put("countCompleted", completed).put("countAll", ROLES.size())
                .put("currentSteps", own == null ? 0 : own[0]).put("achieveTime", own == null ? 0 : own[1]);
    }

    private static Object chart(Map<String, String> p, String uid, String a) throws Exception {
        JSONArray list = new JSONArray();
        if (a.equals("charts")) {
            String gameKey = ConfigApi.device(p) == null ? "" : ConfigApi.device(p).optString("GAME_KEY");
            for (JSONObject c : CHARTS) list.put(new JSONObject(c.toString()).put("gameKey", gameKey));
            return list;
        }
        JSONObject chart = null;
        for (JSONObject c : CHARTS) if (c.getString("rankId").equals(p.get("rankId"))) chart = c;
        if (chart == null) return fail(404, "排行榜不存在");
        Map<String, JSONObject> scores = SCORES.computeIfAbsent(chart.getString("rankId") + "/"
                + Integer.parseInt(p.get("serverId")), k -> new LinkedHashMap<>());
        if (a.equals("update")) {
            String roleId = p.getOrDefault("roleId", "");
            if (roleId.isEmpty()) return fail(400, "roleId missing");
            synchronized (scores) {
                scores.put(roleId, new JSONObject().put("roleId", roleId).put("roleAvatar", p.getOrDefault("roleAvatar", ""))
                        .put("roleName", p.getOrDefault("roleName", "")).put("score", Double.parseDouble(p.get("score"))));
            }
            return ok(new JSONObject());
        }
        // Ranks from 1 in the chart's order; equal scores keep the order in which the roles first entered.
        List<JSONObject> rows;
        synchronized (scores) {
            rows = new ArrayList<>(scores.values());
        }
        Comparator<JSONObject> byScore = Comparator.comparingDouble(r -> r.optDouble("score"));
        rows.sort(chart.getString("order").equals("asc") ? byScore : byScore.reversed());
        int from, to;
        if (a.equals("range")) {
            from = Integer.parseInt(p.get("start"));
            to = Integer.parseInt(p.get("end"));
        } else {
            int at = 0;
            for (int i = 0; i < rows.size(); i++) if (rows.get(i).getString("roleId").equals(p.get("roleId"))) at = i + 1;
            from = at == 0 ? 1 : at - Integer.parseInt(p.get("before"));
            to = at == 0 ? 0 : at + Integer.parseInt(p.get("after"));
        }
        for (int rank = Math.max(1, from); rank <= Math.min(to, rows.size()); rank++) {
            list.put(new JSONObject(rows.get(rank - 1).toString()).put("rank", rank));
        }
        return list;
    }

    private static Object friendship(Map<String, String> p, String uid, String a) throws Exception {
        Map<String, Long> mine = FOLLOWS.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
        JSONArray list = new JSONArray();
        if (a.equals("list")) {
            int type = Integer.parseInt(p.get("type")), page = Integer.parseInt(p.get("page"));
            List<String> uids = new ArrayList<>();
            if (type == 0 || type == 2) {
                for (String f : mine.keySet()) if (type == 0 || follows(f, uid)) uids.add(f);
            } else if (type == 1) {
                for (String f : FOLLOWS.keySet()) if (follows(f, uid)) uids.add(f);
            } else if (type == 3) {
                uids.addAll(BLOCKED.getOrDefault(uid, Set.of()));
            } else {
                return fail(400, "type " + type);
            }
            uids.sort(null);
            for (int i = (page - 1) * PAGE; i >= 0 && i < Math.min(uids.size(), page * PAGE); i++) {
                String f = uids.get(i);
                JSONObject row = profile(f);
                if (type != 3) row.put("isFriend", follows(f, uid) && follows(uid, f));
                if (type == 0 || type == 2) row.put("dateline", mine.get(f));
                list.put(row);
            }
            return list;
        }
        if (a.equals("search")) {
            String f = p.getOrDefault("uid", "");
            if (nick(f) != null) list.put(profile(f).put("rela", (follows(uid, f) ? 1 : 0) + (follows(f, uid) ? 2 : 0)));
            return list;
        }
        if (a.equals("unfollow")) {
            mine.remove(p.getOrDefault("uid", ""));
            return ok(new JSONObject());
        }
        String[] targets = p.getOrDefault(a.equals("follow") ? "uids" : "uid", "").split(",");
        for (String f : targets) {
            if (f.equals(uid) || nick(f) == null) return fail(404, "用户不存在: " + f);
        }
        if (a.equals("follow")) {
            for (String f : targets) mine.putIfAbsent(f, System.currentTimeMillis() / 1000);
            return ok(new JSONObject()).put("message", "已关注 " + targets.length + " 人");
        }
        return a.equals("invite") ? ok(new JSONObject()) : fail(400, "unknown action " + a);
    }

    private static boolean follows(String uid, String other) {
        return FOLLOWS.getOrDefault(uid, Map.of()).containsKey(other);
    }

    /** The nickname of a platform user: the account name of a session the sign-in service gave ("name.signature"). */
    private static String nick(String uid) {
        for (Map.Entry<String, String> s : StandInServer.SESSIONS.entrySet()) {
            if (s.getValue().equals(uid)) return s.getKey().substring(0, s.getKey().lastIndexOf('.'));
        }
        return null;
    }

    private static JSONObject profile(String uid) throws Exception {
        return new JSONObject().put("ptUid", uid).put("nick", nick(uid));
    }

    private static JSONObject achievement(int id, String name, int total, boolean hide) {
        return new JSONObject(Map.of("id", id, "name", name, "totalStepCounted", total, "isHide", hide));
    }

    private static JSONObject chart(String rankId, String rankName, String order) {
        return new JSONObject(Map.of("rankId", rankId, "rankName", rankName, "order", order, "interval", "forever",
                "strategy", "latest", "version", "1", "maintain", "0", "expiredAt", "", "activatedAt", "2026-01-01"));
    }
}
