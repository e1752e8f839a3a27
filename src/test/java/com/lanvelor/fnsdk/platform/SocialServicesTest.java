/*
 * Tests the achievement, leaderboard and friendship apis for a signed-in player, all sent through
 * PlatformActionsTest.call. Results come back as JSON array strings under per-api keys: list
 * parses them after asserting success, and byId picks one entry by a field value. Achievements
 * need initRole for a server and role before they can be listed or updated. Charts rank roles by
 * each chart's declared order. Friendship lists are checked as follows are made, returned and
 * removed, and the blacklist is filled through SocialApi.BLOCKED.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;

import cn.m4399.operate.account.AccountLogin;
import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import com.lanvelor.fnsdk.core.SsjjFNParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

import standin.SocialApi;
import testsupport.AppRule;

import static org.junit.Assert.*;

/** Achievements, leaderboards and friendship through the helpers, for a signed-in player. */
@RunWith(RobolectricTestRunner.class)
public class SocialServicesTest {
    @Rule
    public AppRule app = new AppRule();
    private Activity game;
    private String uid;

    @Before
    public void signIn() {
        game = FNAdapter4399HeziTest.game();
        FNAdapter4399HeziTest.startAndSignIn(game, "erin");
        uid = ProviderCenter.getInstance().getUserModel().uid;
    }

    private Object[] call(String api, String... kv) {
        return PlatformActionsTest.call(game, api, kv);
    }

    /** The JSON array under key in the params of a successful call. */
    private JSONArray list(String key, String api, String... kv) throws Exception {
        // On failure, the api's message becomes the assertion text.
        Object[] got = call(api, kv);
        assertEquals(got[1].toString(), 0, got[0]);
        return new JSONArray(((SsjjFNParams) got[2]).get(key));
    }

    private static JSONObject byId(JSONArray a, String key, String id) {
        // Linear scan that returns null when no entry matches.
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i).optString(key).equals(id)) return a.optJSONObject(i);
        return null;
    }

    private JSONObject achievement(String roleId, String id) throws Exception {
        return byId(list("achievementDetailJsonStr", "4399hz_getAchievementList", "serverId", "1", "roleId", roleId), "id", id);
    }

    /**
     * Updates achievement 2 for role r1 on server 1 with the given mode and step, and asserts
     * success.
     */
    private void update(String mode, String step) {
        assertEquals(0, call("4399hz_updateAchievement", "updateMode", mode, "serverId", "1", "roleId", "r1",
                "achvId", "2", "step", step)[0]);
    }

    @Test
    public void achievementsFollowTheUpdateModes() throws Exception {
        // Before initRole, listing the role's achievements fails with code 1.
        assertEquals(1, call("4399hz_getAchievementList", "serverId", "1", "roleId", "r1")[0]); // role not initialised
        assertEquals(0, call("4399hz_initRole", "serverId", "1", "roleId", "r1")[0]);
        // Mode "0" adds, so two steps of 4 give 8.
        update("0", "4");
        update("0", "4");
        assertEquals(8, achievement("r1", "2").getInt("currentSteps"));
        // Mode "1" sets the count, giving 3.
        update("1", "3");
        assertEquals(3, achievement("r1", "2").getInt("currentSteps"));
        // Mode "2" with step 2 leaves the count at 3.
        update("2", "2");
        assertEquals(3, achievement("r1", "2").getInt("currentSteps"));
        // Mode "7" with step 12 ends at 10, which matches the game-level totalStepCounted, and
        // sets achieveTime.
        update("7", "12");
        JSONObject done = achievement("r1", "2");
        assertEquals(10, done.getInt("currentSteps"));
        assertTrue(done.getLong("achieveTime") > 0);

        // The game-wide list, with no role given, reports totalStepCounted, countCompleted of at
        // least the one completion above, and currentSteps 0. Achievement 3 is marked hidden.
        JSONObject game = byId(list("achievementDetailJsonStr", "4399hz_getAchievement"), "id", "2");
        assertEquals("10", game.getString("totalStepCounted"));
        assertTrue(game.getInt("countCompleted") >= 1);
        assertEquals(0, game.getInt("currentSteps"));
        assertEquals("true", byId(list("achievementDetailJsonStr", "4399hz_getAchievement"), "id", "3").getString("isHide"));
    }

    @Test
    public void badNumbersAndFailedRequestsAreReportedAsFailures() {
        // The non-numeric updateMode, serverId and type each make the call fail with code 1.
        assertEquals(1, call("4399hz_updateAchievement", "updateMode", "add", "serverId", "1", "roleId", "r1", "achvId", "2", "step", "1")[0]);
        assertEquals(1, call("4399hz_getChartByRange", "rankId", "power", "serverId", "x", "start", "1", "end", "3")[0]);
        assertEquals(1, call("4399hz_getFriendshipList", "type", "one")[0]);
        // With no user model, the chart request fails and the api answers 1.
        ProviderCenter.getInstance().setUserModel(null);
        assertEquals(1, call("4399hz_getGameChart")[0]); // a failed request
    }

    private void score(String roleId, String score) {
        // Writes a score to chart "speed" on server 7 for the role, named "N" plus the role id.
        assertEquals(0, call("4399hz_updateByRole", "rankId", "speed", "serverId", "7", "roleId", roleId,
                "roleAvatar", "", "roleName", "N" + roleId, "score", score)[0]);
    }

    @Test
    public void chartsRankRolesInTheChartsOrder() throws Exception {
        JSONArray charts = new JSONArray(((SsjjFNParams) call("4399hz_getGameChart")[2]).get("chartJsonStr"));
        // The speed chart is ascending, so lower scores rank higher.
        assertEquals("asc", byId(charts, "rankId", "speed").getString("order"));
        score("a", "90.5");
        score("b", "60");
        score("c", "75");
        // Role a's second score of 50 replaces 90.5, giving a at 50, b at 60 and c at 75. Range 1
        // to 2 is therefore a then b, with a's score as "50.0".
        score("a", "50");
        JSONArray top = list("chartByRangeJsonStr", "4399hz_getChartByRange", "rankId", "speed", "serverId", "7", "start", "1", "end", "2");
        assertEquals(2, top.length());
        assertEquals("a", top.getJSONObject(0).getString("roleId"));
        assertEquals("50.0", top.getJSONObject(0).getString("score"));
        assertEquals("b", top.getJSONObject(1).getString("roleId"));
        // Around c with one before, the result is rank 2 (b) then c. Asking for five after adds
        // nothing, so the length is 2.
        JSONArray around = list("chartAroundJsonStr", "4399hz_getChartAroundRole", "rankId", "speed", "serverId", "7",
                "roleId", "c", "before", "1", "after", "5");
        assertEquals(2, around.length());
        assertEquals(2, around.getJSONObject(0).getInt("rank"));
        assertEquals("Nc", around.getJSONObject(1).getString("roleName"));
        // An unknown rankId fails with code 1.
        assertEquals(1, call("4399hz_updateByRole", "rankId", "nope", "serverId", "7", "roleId", "a", "roleAvatar", "",
                "roleName", "", "score", "1")[0]);
        // ptUid must equal the signed-in player's uid.
        assertEquals(uid, ((SsjjFNParams) call("4399hz_getGameChartPtUser")[2]).get("ptUid"));
    }

    @Test
    public void friendshipListsFollowsFollowersMutualAndBlacklist() throws Exception {
        // Signs in a second account straight through the login url to get its uid and state.
        UserModel bob = Request.post().api(AccountLogin.LOGIN_URL).body("name", "bob").execute(UserModel.class).data();
        // uid 404 is not an account, so the follow fails.
        assertEquals(1, call("4399hz_follow", "uids", "404")[0]);
        assertEquals("0", ((SsjjFNParams) call("4399hz_follow", "uids", bob.uid)[2]).get("code"));
        JSONArray follows = list("followJsonStr", "4399hz_getFriendshipList", "type", "0");
        // A one-way follow has isFriend "false", and the mutual list stays empty.
        assertEquals("false", byId(follows, "ptUid", bob.uid).getString("isFriend"));
        assertEquals(0, list("mutualJsonStr", "4399hz_getFriendshipList", "type", "2").length());
        // bob follows back from his own app
        assertTrue(Request.post().api("https://api.operate.example/openapiv2/friendship.html").body("state", bob.state)
                .body("a", "follow").body("uids", uid).execute(JSONModel.class).success());
        // Once the other account follows back, the mutual list holds it, and follower page 1 shows
        // isFriend "true". Page 2 is empty.
        assertEquals("bob", list("mutualJsonStr", "4399hz_getFriendshipList", "type", "2").getJSONObject(0).getString("nick"));
        assertEquals("true", list("followerJsonStr", "4399hz_getFriendshipList", "type", "1", "page", "1").getJSONObject(0).getString("isFriend"));
        assertEquals(0, list("followerJsonStr", "4399hz_getFriendshipList", "type", "1", "page", "2").length());
        // Searching the other uid gives rela "3" once the follow goes both ways.
        assertEquals("3", list("searchUserJsonStr", "4399hz_search", "uid", bob.uid).getJSONObject(0).getString("rela"));
        assertEquals(0, call("4399hz_invite", "uid", bob.uid)[0]);
        // BLOCKED maps a uid to the uids it blocks. Adding 404 makes the blacklist return that
        // uid.
        SocialApi.BLOCKED.put(uid, Set.of("404"));
        assertEquals("404", list("blackJsonStr", "4399hz_getFriendshipList", "type", "3").getJSONObject(0).getString("ptUid"));
        // After the unfollow, the follow list is empty.
        assertEquals(0, call("4399hz_unfollow", "uid", bob.uid)[0]);
        assertEquals(0, list("followJsonStr", "4399hz_getFriendshipList", "type", "0").length());
        // The friendship user is the signed-in account, so its nick is the name used at sign-in.
        assertEquals("erin", ((SsjjFNParams) call("4399hz_getFriendshipPtUser")[2]).get("nick"));
    }
}
