/*
 * Wraps the "friendship" service. Each method sends an action and its parameters through
 * Service.call. list and search build a FriendshipModel with only the relevant list set. unfollow
 * rewrites success as code 99.
 */
package cn.m4399.operate.api;

import android.app.Activity;

/** The signed-in user's follows, followers, mutual friends and blacklist. */
public class Friendship {
    private static final String SERVICE = "friendship";

    /**
     * Returns null when nobody is signed in; see PtUser.current.
     */
    public static PtUser getPtUser() {
        return PtUser.current();
    }

    /** type 0 follows, 1 followers, 2 mutual (in follows), 3 blacklist; page counts from 1. */
    public static void list(final int type, int page, OpeDataListener<FriendshipModel> l) {
        Service.call(SERVICE, l, j -> {
            FriendshipModel m = new FriendshipModel();
            // Type 1 fills followers and type 3 fills blackLists. Types 0 and 2, and any other
            // value, fill follows.
            if (type == 1) {
                m.followers = Service.list(j, FriendshipModel.Follower::new);
            } else if (type == 3) {
                m.blackLists = Service.list(j, PtUser::new);
            } else {
                m.follows = Service.list(j, FriendshipModel.Follow::new);
            }
            return m;
        }, "a", "list", "type", String.valueOf(type), "page", String.valueOf(page));
    }

    /** uids: one or more uids, comma-separated. */
    public static void follow(String uids, OpeDataListener<Void> l) {
        Service.call(SERVICE, l, j -> null, "a", "follow", "uids", uids);
    }

    /** Done is reported as code 99. */
    public static void unfollow(String uid, OpeDataListener<Void> l) {
        // The success code 0 becomes 99 and any failure code passes through unchanged. The data is
        // always null.
        Service.call(SERVICE, (code, msg, data) -> l.onFinished(code == 0 ? 99 : code, msg, null), j -> null,
                "a", "unfollow", "uid", uid);
    }

    public static void search(String uid, OpeDataListener<FriendshipModel> l) {
        Service.call(SERVICE, l, j -> {
            FriendshipModel m = new FriendshipModel();
            // Only searchList is set; the other lists stay null.
            m.searchList = Service.list(j, FriendshipModel.Search::new);
            return m;
        }, "a", "search", "uid", uid);
    }

    /** Sends uid a private message inviting them to the game. */
    public static void invite(Activity activity, String uid, OpeDataListener<Void> l) {
        Service.call(SERVICE, l, j -> null, "a", "invite", "uid", uid);
    }
}
