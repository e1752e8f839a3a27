/*
 * Connects the generic command layer to the operate SDK's Friendship API. Each method reads string
 * fields from SsjjFNParams, calls Friendship, and answers the SsjjFNListener with 0 on success or
 * 1 on failure, guarding against a null listener. getPtUser answers synchronously before it
 * returns; the other methods answer from an OpeDataListener callback. List results are serialized
 * into JSON array strings whose key depends on the request, and exceptions from parsing or from
 * issuing a request become failure callbacks rather than propagating. invite is the only method
 * that also passes the Activity from FNSDK.getActivity().
 */
package com.lanvelor.fnsdk.platform.helpers;

import android.app.Activity;

import cn.m4399.operate.api.Friendship;
import cn.m4399.operate.api.FriendshipModel;
import cn.m4399.operate.api.OpeDataListener;
import cn.m4399.operate.api.PtUser;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendshipHelper {

	public static final String GET_PT_USER = "4399hz_getFriendshipPtUser";
	public static final String GET_FRIENDSHIP_LIST = "4399hz_getFriendshipList";
	public static final String FOLLOW = "4399hz_follow";
	public static final String UNFOLLOW = "4399hz_unfollow";
	public static final String SEARCH = "4399hz_search";
	public static final String INVITE = "4399hz_invite";

	// 获取用户自身信息
	public static void getPtUser(SsjjFNParams params, SsjjFNListener listener) {
		try {
			// This is a synchronous call, so a null user, or anything it throws, is caught below
			// and reported as failure on the caller's thread.
			PtUser user = Friendship.getPtUser();

			SsjjFNParams resultParams = new SsjjFNParams();
			resultParams.put("ptUid", user.ptUid);
			resultParams.put("sFace", user.sFace);
			resultParams.put("nick", user.nick);

			if (null != listener) {
				listener.onCallback(0, "获取用户自身信息成功", resultParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (null != listener) {
				listener.onCallback(1, "获取用户自身信息失败：" + e.getMessage(), null);
			}
		}
	}

	public static void getFriendshipList(SsjjFNParams params, final SsjjFNListener listener) {
		try {

			// type is final because the callback reads it later to choose which list to serialize.
			// A missing or non-numeric value throws here and is reported as failure.
			final int type = Integer.parseInt(params.get("type"));
			// Only type 1 reads a page number. Every other type requests page 1, so a page value
			// sent with type 0 is ignored.
			int customPageToLoad = 1;
			if (type == 1) {
				customPageToLoad = Integer.parseInt(params.get("page"));
			}

			Friendship.list(type, customPageToLoad, new OpeDataListener<FriendshipModel>() {

				@Override
				public void onFinished(int code, String message, FriendshipModel data) {

					// code and message are never examined; the outcome depends only on whether
					// serialization throws. For example, a null data makes the loop throw, and the
					// catch reports failure.
					try {
						SsjjFNParams resultParams = new SsjjFNParams();
						resultParams.put("type", String.valueOf(type));
						// The key depends on type: 0 gives followJsonStr from follows, 1 gives
						// followerJsonStr from followers (without dateline), 2 gives
						// mutualJsonStr, also read from follows, and 3 gives blackJsonStr from
						// blackLists. Any other type succeeds with only the type echoed back.
						if (type == 0) {
							JSONArray array = new JSONArray();
							for (FriendshipModel.Follow follow : data.follows) {
								JSONObject obj = new JSONObject();
								obj.put("ptUid", follow.ptUid);
								obj.put("sFace", follow.sFace);
								obj.put("nick", follow.nick);
								obj.put("isFriend", String.valueOf(follow.isFriend));
								obj.put("dateline", follow.dateline);
								obj.put("facetime", follow.facetime);
								array.put(obj);
							}

							resultParams.put("followJsonStr", array.toString());

						} else if (type == 1) {
							JSONArray array = new JSONArray();
							for (FriendshipModel.Follower follower : data.followers) {
								JSONObject obj = new JSONObject();
								obj.put("ptUid", follower.ptUid);
								obj.put("sFace", follower.sFace);
								obj.put("nick", follower.nick);
								obj.put("isFriend", String.valueOf(follower.isFriend));
								obj.put("facetime", follower.facetime);
								array.put(obj);
							}

							resultParams.put("followerJsonStr", array.toString());

						} else if (type == 2) {
							JSONArray array = new JSONArray();
							for (FriendshipModel.Follow follow : data.follows) {
								JSONObject obj = new JSONObject();
								obj.put("ptUid", follow.ptUid);
								obj.put("sFace", follow.sFace);
								obj.put("nick", follow.nick);
								obj.put("isFriend", String.valueOf(follow.isFriend));
								obj.put("dateline", follow.dateline);
								obj.put("facetime", follow.facetime);
								array.put(obj);
							}

							resultParams.put("mutualJsonStr", array.toString());

						} else if (type == 3) {
							JSONArray array = new JSONArray();
							for (PtUser blocked : data.blackLists) {
								JSONObject obj = new JSONObject();
								obj.put("ptUid", blocked.ptUid);
								obj.put("sFace", blocked.sFace);
								obj.put("nick", blocked.nick);
								array.put(obj);
							}

							resultParams.put("blackJsonStr", array.toString());
						}

						if (null != listener) {
							listener.onCallback(0, "获取好友关系列表成功", resultParams);
						}

					} catch (Exception e) {
						e.printStackTrace();
						if (null != listener) {
							listener.onCallback(1, "获取好友关系列表失败：" + e.getMessage(), null);
						}
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			if (null != listener) {
				listener.onCallback(1, "获取好友关系列表失败：" + e.getMessage(), null);
			}
		}
	}

	public static void follow(SsjjFNParams params, final SsjjFNListener listener) {
		try {
			// uids is passed through as one string; this method does not split or validate it.
			String uids = params.get("uids");
			Friendship.follow(uids, new OpeDataListener<Void>() {

				@Override
				public void onFinished(int code, String message, Void data) {
					// On success, code and message are echoed back in resultParams, with code
					// always "0".
					if (code == 0) {
						// 请求成功
						SsjjFNParams resultParams = new SsjjFNParams();
						resultParams.put("code", String.valueOf(code));
						resultParams.put("message", message);
						if (null != listener) {
							listener.onCallback(0, "关注成功", resultParams);
						}

					} else {
						if (null != listener) {
							listener.onCallback(1, "关注失败：code = " + code + ", msg = " + message, null);
						}
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			if (null != listener) {
				listener.onCallback(1, "关注失败：" + e.getMessage(), null);
			}
		}
	}

	public static void unfollow(SsjjFNParams params, final SsjjFNListener listener) {

		try {
			String uid = params.get("uid");
			Friendship.unfollow(uid, new OpeDataListener<Void>() {

				@Override
				public void onFinished(int code, String message, Void data) {
					// Only code 99 counts as success; every other value, 0 included, goes to the
					// failure branch.
					if (code == 99) {
						// 请求成功
						if (null != listener) {
							listener.onCallback(0, "取消关注成功", null);
						}

					} else {
						if (null != listener) {
							listener.onCallback(1, "取消关注失败：code = " + code + ", msg = " + message, null);
						}
					}
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
			if (null != listener) {
				listener.onCallback(1, "失败" + e.getMessage(), null);
			}
		}

	}

	public static void search(SsjjFNParams params, final SsjjFNListener listener) {
		try {
			String uid = params.get("uid");
			Friendship.search(uid, new OpeDataListener<FriendshipModel>() {

				@Override
				public void onFinished(int code, String message, FriendshipModel data) {
					if (code == 0) {
						// 请求成功
						try {
							// A null searchList makes the loop throw, and the inner catch below
							// reports it as failure.
							List<FriendshipModel.Search> searchList = data.searchList;
							JSONArray array = new JSONArray();
							for (FriendshipModel.Search search : searchList) {
								JSONObject obj = new JSONObject();
								obj.put("ptUid", search.ptUid);
								obj.put("sFace", search.sFace);
								obj.put("nick", search.nick);
								// rela is stringified with String.valueOf, matching how flags and
								// numbers are stored in the other lists.
								obj.put("rela", String.valueOf(search.rela));
								array.put(obj);
							}

							SsjjFNParams resultParams = new SsjjFNParams();
							resultParams.put("searchUserJsonStr", array.toString());

							if (null != listener) {
								listener.onCallback(0, "搜索玩家成功", resultParams);
							}

						} catch (Exception e) {
							e.printStackTrace();
							if (null != listener) {
								listener.onCallback(1, "搜索玩家失败：" + e.getMessage(), null);
							}
						}
					} else {
						if (null != listener) {
							listener.onCallback(1, "搜索玩家失败：code = " + code + ", msg = " + message, null);
						}
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			if (null != listener) {
				listener.onCallback(1, "搜索玩家失败：" + e.getMessage(), null);
			}
		}
	}

	public static void invite(SsjjFNParams params, final SsjjFNListener listener) {
		try {
			String uid = params.get("uid");
			// The Activity is fetched at call time rather than cached, so invite uses whatever
			// FNSDK currently holds.
			Activity activity = FNSDK.getActivity();
			Friendship.invite(activity, uid, new OpeDataListener<Void>() {

				@Override
				public void onFinished(int code, String message, Void data) {

					if (code == 0) {
						if (null != listener) {
							listener.onCallback(0, "私信邀请成功", null);
						}
					} else {
						if (null != listener) {
							listener.onCallback(1, "私信邀请失败：code = " + code + ", msg = " + message, null);
						}
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			if (null != listener) {
				listener.onCallback(1, "私信邀请失败" + e.getMessage(), null);
			}
		}
	}

}
