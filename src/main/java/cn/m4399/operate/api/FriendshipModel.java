/*
 * One friendship reply. Only the list that matches the request is set and the others stay null.
 * The item types extend PtUser, so each also carries ptUid, sFace and nick.
 */
package cn.m4399.operate.api;

import org.json.JSONObject;

import java.util.List;

/** A page of one friendship list; only the list asked for is filled. */
public class FriendshipModel {
    /**
     * Set for list types 0, 2 and any unrecognised type. Null otherwise.
     */
    public List<Follow> follows;
    public List<Follower> followers;
    public List<PtUser> blackLists;
    public List<Search> searchList;

    /** A user the signed-in user follows; isFriend when the follow is mutual. */
    public static class Follow extends PtUser {
        public boolean isFriend;
        public long dateline;
        public long facetime;

        Follow(JSONObject o) {
            // PtUser reads ptUid, sFace and nick before the fields specific to a follow.
            super(o);
            isFriend = o.optBoolean("isFriend");
            dateline = o.optLong("dateline");
            facetime = o.optLong("facetime");
        }
    }

    public static class Follower extends PtUser {
        public boolean isFriend;
        public long facetime;

        Follower(JSONObject o) {
            super(o);
            isFriend = o.optBoolean("isFriend");
            facetime = o.optLong("facetime");
        }
    }

    /** rela: 0 none, 1 followed, 2 follower, 3 mutual. */
    public static class Search extends PtUser {
        /**
         * Missing in the reply reads as 0.
         */
        public int rela;

        Search(JSONObject o) {
            super(o);
            rela = o.optInt("rela");
        }
    }
}
