/*
 * Routes named special-API strings from the host SDK to the operate SDK's game-box, DLC and
 * customer-service calls, and to helper classes for achievements, charts and friendships. invoke
 * matches the api string case-insensitively and calls one private method or helper, which does its
 * work on the UI thread of the Activity stored by init. Each result goes back through
 * SsjjFNListener.onCallback with 0 for success and 1 for failure. A successful DLC purchase also
 * broadcasts an onDlcPurchaseSuccess event through FNEventManager.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateAction;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.api.DLC;
import cn.m4399.operate.api.DLCSku;
import cn.m4399.operate.api.DLCSkuState;
import cn.m4399.operate.api.OpeDataListener;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSpecialAdapter;
import com.lanvelor.fnsdk.core.listener.FNEventManager;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;
import com.lanvelor.fnsdk.platform.helpers.AchievementHelper;
import com.lanvelor.fnsdk.platform.helpers.FriendshipHelper;
import com.lanvelor.fnsdk.platform.helpers.GameChartHelper;
import com.lanvelor.fnsdk.platform.helpers.KefuHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class FNSpecialAdapter4399Hezi extends SsjjFNSpecialAdapter {
	//游戏盒api
	private static final String SHOW_GAME_FORUM 	= "4399hz_showGameForum";			//跳转到游戏论坛
	private static final String START_GAME_BOX 		= "4399hz_startGameBox";			//跳转到游戏盒
	private static final String SHOW_GAME_COMMENT_AREA	= "4399hz_showGameCommentArea";		//跳转到评论界面
	private static final String BIND_PHONE			= "4399hz_bindPhone";				//绑定手机
	private static final String GET_USER_STATE		= "4399hz_getUserState";			//获取玩家状态
	private static final String CHECK_BIND_PHONE_STATE	= "4399hz_checkBindPhoneState";	//获取手机号绑定状态
	private static final String REPORT_VIOLATION 	= "4399hz_reportViolation";			//调用举报窗口
	private static final String GET_NICK_NAME 		= "4399hz_getNickName";				//获取昵称
	private static final String SHARE 				= "4399hz_share";					//调用分享窗口
	private static final String COMMENT 			= "4399hz_comment";					//跳转到评论页面
	private static final String START_WECHAT 		= "4399hz_startWechat";				//跳转到微信
	private static final String START_WEIBO 		= "4399hz_startWeibo";				//跳转到微博
	private static final String PERFORM				= "4399hz_perform";					//执行指定操作
	private static final String OPEN_FEEDBACK 		= "4399hz_openFeedback";			//打开客服工单
	private static final String UPGRADE_IN_GAME_BOX = "4399hz_upgradeInGameBox";		//检查更新
	private static final String CHECK_IS_NEW_FEEDBACK = "4399hz_checkIsNewFeedback";		//检查是否有客服反馈

	//成就api
	private static final String INIT_ROLE			= "4399hz_initRole";			//角色初始化
	private static final String GET_ACHIEVEMENT_LIST= "4399hz_getAchievementList";	//获取成就列表
	private static final String UPDATE_ACHIEVEMENT	= "4399hz_updateAchievement";	//更新角色成就
	private static final String GET_ACHIEVEMENT		= "4399hz_getAchievement";		//获取成就

	//排行榜api
	private static final String GET_GAME_CHART		= "4399hz_getGameChart";		//获取排行榜信息
	private static final String GET_CHART_BY_RANGE	= "4399hz_getChartByRange";		//按范围获取排名
	private static final String GET_CHART_AROUND_ROLE	= "4399hz_getChartAroundRole";	//获取角色附近的榜单信息
	private static final String UPDATE_BY_ROLE		= "4399hz_updateByRole";		//角色榜单信息更新
	private static final String BIND_PHONE_NEW			= "4399hz_bindPhone_new";				//绑定手机-新接口
	private static final String CHECK_BIND_PHONE_STATE_NEW	= "4399hz_checkBindPhoneState_new";	//获取手机号绑定状态-新接口
	private static final String GET_USER_NICKNAME		= "getUserNickName";			//获取昵称

	/**
	 * DLC api names have no inline labels: list all SKUs, query purchase state, buy one, and fire
	 * a fake purchase event for testing.
	 */
	private static final String GET_DLC_LIST = "4399hz_getAllDlcInfo";
	private static final String QUERY_DLC = "4399hz_queryDlc";
	private static final String PURCHASE_DLC = "4399hz_purchaseDlc";
	private static final String TEST_DLC_PURCHASE_EVENT = "4399hz_testDlcPurchaseEvent";

	/**
	 * Set by init and used by every handler except testDlcPurchaseEvent, both to post work with
	 * runOnUiThread and as the Activity passed to the operate SDK, so init must run before invoke.
	 */
	private Activity mActivity = null;

	/**
	 * Lists every api name that invoke dispatches, including the friendship and chart literals
	 * that have no constant; a name added to invoke must also be added here.
	 */
	@Override
	public boolean isSurportApi(String api) {
		return isIn(api,
				//游戏盒API
				GET_USER_NICKNAME,
				SHOW_GAME_FORUM,
				START_GAME_BOX,
				SHOW_GAME_COMMENT_AREA,
				BIND_PHONE,
				BIND_PHONE_NEW,
				GET_USER_STATE,
				CHECK_BIND_PHONE_STATE,
				CHECK_BIND_PHONE_STATE_NEW,
				REPORT_VIOLATION,
				GET_NICK_NAME,
				START_WECHAT,
				START_WEIBO,
				SHARE,
				COMMENT,
				PERFORM,
				OPEN_FEEDBACK,
				CHECK_IS_NEW_FEEDBACK,
				UPGRADE_IN_GAME_BOX,

				//成就api
				INIT_ROLE,
				GET_ACHIEVEMENT_LIST,
				UPDATE_ACHIEVEMENT,
				GET_ACHIEVEMENT,

				//排行榜api
				GET_GAME_CHART,
				GET_CHART_BY_RANGE,
				GET_CHART_AROUND_ROLE,
				UPDATE_BY_ROLE,
				"4399hz_getGameChartPtUser",
				"4399hz_getFriendshipPtUser",
				"4399hz_getFriendshipList",
				"4399hz_follow",
				"4399hz_unfollow",
				"4399hz_search",
				"4399hz_invite",
				GET_DLC_LIST,
				QUERY_DLC,
				PURCHASE_DLC,
				TEST_DLC_PURCHASE_EVENT
		);
	}

	/**
	 * Keeps the Activity for later calls. The achievement and chart helpers are initialised only
	 * when FNConfig4399Hezi.publicKey is non-empty; otherwise their init is skipped while invoke
	 * still dispatches to them.
	 */
	@Override
	public void init(Activity activity, final SsjjFNAdapter adapter) {
		mActivity = activity;
		if (!TextUtils.isEmpty(FNConfig4399Hezi.publicKey)) {
			AchievementHelper.init();
			GameChartHelper.init();
		}
	}

	/**
	 * Compares with equalsIgnoreCase, so "4399HZ_SHARE" reaches share. An api that matches no
	 * branch returns without calling the listener. Only testDlcPurchaseEvent uses the activity
	 * argument; the other handlers use mActivity.
	 */
	@Override
	public void invoke(Activity activity, final String api, final SsjjFNParams params, final SsjjFNListener listener) {
		//游戏盒API
		if (SHOW_GAME_FORUM.equalsIgnoreCase(api)) {
			showGameForum(params, listener);
		}
		else if (START_GAME_BOX.equalsIgnoreCase(api)) {
			startGameBox(params, listener);
		}
		else if (SHOW_GAME_COMMENT_AREA.equalsIgnoreCase(api)) {
			showGameCommentArea(params, listener);
		}
		else if (BIND_PHONE.equalsIgnoreCase(api)) {
			bindPhone(params, listener);
		}
		else if (BIND_PHONE_NEW.equalsIgnoreCase(api)) {
			bindPhoneNew(params, listener);
		}
		else if (GET_USER_STATE.equalsIgnoreCase(api)) {
			getUserState(params, listener);
		}
		else if (CHECK_BIND_PHONE_STATE.equalsIgnoreCase(api)) {
			checkBindPhoneState(params, listener);
		}
		else if (CHECK_BIND_PHONE_STATE_NEW.equalsIgnoreCase(api)) {
			checkBindPhoneStateNew(params, listener);
		}
		else if (REPORT_VIOLATION.equalsIgnoreCase(api)) {
			reportViolation(params, listener);
		}
		else if (GET_NICK_NAME.equalsIgnoreCase(api) || GET_USER_NICKNAME.equalsIgnoreCase(api)) {
			getNickName(params, listener);
		}
		else if (START_WECHAT.equalsIgnoreCase(api)) {
			startWechat(params, listener);
		}
		else if (START_WEIBO.equalsIgnoreCase(api)) {
			startWeibo(params, listener);
		}
		else if (SHARE.equalsIgnoreCase(api)) {
			share(params, listener);
		}
		else if (COMMENT.equalsIgnoreCase(api)) {
			comment(params, listener);
		}
		else if (PERFORM.equalsIgnoreCase(api)) {
			perform(params, listener);
		}
		else if (OPEN_FEEDBACK.equalsIgnoreCase(api)) {
			openFeedback(params, listener);
		}
		else if (CHECK_IS_NEW_FEEDBACK.equalsIgnoreCase(api)) {
			checkIsNewFeedback(params, listener);
		}
		else if (UPGRADE_IN_GAME_BOX.equalsIgnoreCase(api)) {
			upgradeInGameBox(params, listener);
		}

		//成就API
		else if (api.equalsIgnoreCase(INIT_ROLE)) {
			AchievementHelper.initRole(params, listener);
		}
		else if (api.equalsIgnoreCase(GET_ACHIEVEMENT_LIST)) {
			AchievementHelper.getAchievementList(params, listener);
		}
		else if (api.equalsIgnoreCase(UPDATE_ACHIEVEMENT)) {
			AchievementHelper.updateAchievement(params, listener);
		}
		else if (api.equalsIgnoreCase(GET_ACHIEVEMENT)) {
			AchievementHelper.getGameAchievement(params, listener);
		}

		//排行榜API
		else if (api.equalsIgnoreCase(GET_GAME_CHART)) {
			GameChartHelper.getGameChart(params, listener);
		}
		else if (api.equalsIgnoreCase(GET_CHART_BY_RANGE)) {
			GameChartHelper.getChartByRange(params, listener);
		}
		else if (api.equalsIgnoreCase(GET_CHART_AROUND_ROLE)) {
			GameChartHelper.getChartAroundRole(params, listener);
		}
		else if (api.equalsIgnoreCase(UPDATE_BY_ROLE)) {
			GameChartHelper.updateByRole(params, listener);
		}
		else if (api.equalsIgnoreCase("4399hz_getGameChartPtUser")) {
			GameChartHelper.getPtUser(params, listener);
		}
		else if (api.equalsIgnoreCase("4399hz_getFriendshipPtUser")) {
			FriendshipHelper.getPtUser(params, listener);
		}
		else if (api.equalsIgnoreCase("4399hz_getFriendshipList")) {
			FriendshipHelper.getFriendshipList(params, listener);
		}
		else if (api.equalsIgnoreCase("4399hz_follow")) {
			FriendshipHelper.follow(params, listener);
		}
		else if (api.equalsIgnoreCase("4399hz_unfollow")) {
			FriendshipHelper.unfollow(params, listener);
		}
		else if (api.equalsIgnoreCase("4399hz_search")) {
			FriendshipHelper.search(params, listener);
		}
		else if (api.equalsIgnoreCase("4399hz_invite")) {
			FriendshipHelper.invite(params, listener);
		}
		else if (GET_DLC_LIST.equalsIgnoreCase(api)) {
			getDlcList(params, listener);
		}
		else if (QUERY_DLC.equalsIgnoreCase(api)) {
			queryDlc(params, listener);
		}
		else if (PURCHASE_DLC.equalsIgnoreCase(api)) {
			purchaseDlc(params, listener);
		}
		else if (TEST_DLC_PURCHASE_EVENT.equalsIgnoreCase(api)) {
			testDlcPurchaseEvent(activity, params, listener);
		}
	}

	/**
	 * Requires a logged-in user, then asks DLC.querySkuList for all SKUs and returns them as one
	 * JSON array string. The login check and the query run inside the posted Runnable, so the
	 * listener is always called asynchronously relative to invoke.
	 */
	private void getDlcList(final SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// When the user is not logged in, the call fails at once with code 1 and the
					// SKU query is never sent.
					if (!OperateCenter.getInstance().isLogin()) {
						if (listener != null) {
							listener.onCallback(1, "获取所有DLC信息失败，玩家未登录", new SsjjFNParams());
						}
						return;
					}

					LogUtil.i("获取DLC商品列表开始");
					DLC.querySkuList(new OpeDataListener<List<DLCSku>>() {
						@Override
						public void onFinished(int code, String msg, List<DLCSku> data) {
							// Any non-zero code from the SDK becomes a code 1 callback that keeps
							// the SDK's code and msg in the message text.
							if (code == 0) {
								JSONArray dlcInfoJsonArray = new JSONArray();
								for (DLCSku dlcSku : data) {
									LogUtil.i("DLC商品信息：id = " + dlcSku.getId() +
											", name = " + dlcSku.getName() +
											", price = " + dlcSku.getPrice() +
											", originalPrice = " + dlcSku.getOriginalPrice());
									SsjjFNParams dlcInfoParams = new SsjjFNParams();
									dlcInfoParams.put("skuId", dlcSku.getId());
									dlcInfoParams.put("name", dlcSku.getName());
									dlcInfoParams.put("price", dlcSku.getPrice());
									// The SDK's original price is renamed linePrice. Each entry is
									// the JSON object of a params map with skuId, name, price and
									// linePrice.
									dlcInfoParams.put("linePrice", dlcSku.getOriginalPrice());
									dlcInfoJsonArray.put(dlcInfoParams.toJsonObject());
								}
								SsjjFNParams retParams = new SsjjFNParams();
								// The array goes back as a string under dlcInfoJsonStr, e.g.
								// [{"skuId":"a","name":"n","price":"6",...}], and the caller must
								// parse it; an empty SKU list gives "[]".
								retParams.put("dlcInfoJsonStr", dlcInfoJsonArray.toString());
								if (listener != null) {
									listener.onCallback(0, "获取所有DLC信息成功", retParams);
								}
							}
							else {
								if (listener != null) {
									listener.onCallback(1, "获取DLC商品列表失败, code = " + code + ", msg = " + msg, new SsjjFNParams());
								}
							}
						}
					});
				} catch (Exception e) {
					if (listener != null) {
						listener.onCallback(1, "获取DLC商品列表失败, msg = " + e.getMessage(), new SsjjFNParams());
					}
				}
			}
		});
	}

	/**
	 * Reports, for each requested SKU, whether the logged-in user has bought it. The skuIds
	 * parameter is required and holds several ids joined by '|'.
	 */
	private void queryDlc(final SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!OperateCenter.getInstance().isLogin()) {
						if (listener != null) {
							listener.onCallback(1, "DLC查询失败，玩家未登录", new SsjjFNParams());
						}
						return;
					}

					// A missing or empty skuIds fails with code 1 before any SDK call.
					final String skuIds = params.get("skuIds");
					if (skuIds == null || skuIds.isEmpty()) {
						if (listener != null) {
							listener.onCallback(1, "DLC查询失败，skuIds is empty", new SsjjFNParams());
						}
						return;
					}

					// split takes a regex, so the pipe must be escaped. "a|b" gives [a, b];
					// String.split drops trailing empty pieces, so "a|b|" also gives [a, b], while
					// "a||b" passes an empty id in the middle.
					String[] dlcIdArray = skuIds.split("\\|");
					List<String> dlcIdList = new ArrayList<>();
					for (String dlcId : dlcIdArray) {
						LogUtil.i("添加待查询skuId: " + dlcId);
						dlcIdList.add(dlcId);
					}

					DLC.querySkuState(dlcIdList, new OpeDataListener<List<DLCSkuState>>() {
						@Override
						public void onFinished(int code, String msg, List<DLCSkuState> data) {
							if (code == 0) {
								SsjjFNParams retParams = new SsjjFNParams();
								for (DLCSkuState dlcSkuState : data) {
									LogUtil.i("DLC商品状态信息：id = " + dlcSkuState.getId() +
											", state = " + dlcSkuState.getStatus() +
											", isPurchased = " + dlcSkuState.isPurchased());
									// The result params are keyed by each SKU id returned by the
									// SDK, with "1" for purchased and "0" for not purchased, e.g.
									// {a=1, b=0}.
									retParams.put(dlcSkuState.getId(), dlcSkuState.isPurchased() ? "1" : "0");
								}

								if (listener != null) {
									listener.onCallback(0, "DLC查询成功", retParams);
								}
							}
							else {
								if (listener != null) {
									listener.onCallback(1, "DLC查询失败, code = " + code + ", msg = " + msg, new SsjjFNParams());
								}
							}
						}
					});
				} catch (Exception e) {
					if (listener != null) {
						listener.onCallback(1, "DLC查询失败, msg = " + e.getMessage(), new SsjjFNParams());
					}
				}
			}
		});
	}

	/**
	 * Buys one SKU for the logged-in user. skuId is required, and callbackInfo is optional and
	 * sent to DLC.purchase as "" when absent.
	 */
	private void purchaseDlc(final SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!OperateCenter.getInstance().isLogin()) {
						if (listener != null) {
							listener.onCallback(1, "DLC购买失败，玩家未登录", new SsjjFNParams());
						}
						return;
					}

					final String skuId = params.get("skuId");
					// callbackInfo is read before the skuId check, but nothing is sent until skuId
					// passes.
					String callbackInfo = params.get("callbackInfo", "");
					if (skuId == null || skuId.isEmpty()) {
						if (listener != null) {
							listener.onCallback(1, "DLC购买失败，skuId is empty", new SsjjFNParams());
						}
						return;
					}

					DLC.purchase(skuId, callbackInfo,
							new OpeResultListener() {
								@Override
								public void onResult(int code, String msg) {
									if (code == 0) {
										// The purchase event is started here, but the listener's
										// success callback below does not wait for it, because
										// notifyDlcPurchaseSuccess runs its own asynchronous SKU
										// query.
										notifyDlcPurchaseSuccess(skuId);
										if (listener != null) {
											listener.onCallback(0, "DLC购买成功", new SsjjFNParams());
										}
									}
									else {
										String failMsg = "DLC购买失败, code = " + code + ", msg = " + msg;
										// Codes 1, 5 and 7 replace the generic text with fixed
										// reasons (user cancelled, already bought, removed from
										// sale). Any other code keeps the SDK code and msg, and
										// every failure still reports code 1.
										if (1 == code) {
											failMsg = "DLC购买失败, 用户取消支付";
										}
										else if (5 == code) {
											failMsg = "DLC购买失败, 用户之前已购买过该商品";
										}
										else if (7 == code) {
											failMsg = "DLC购买失败, 商品已下架";
										}
										if (listener != null) {
											listener.onCallback(1, failMsg, new SsjjFNParams());
										}
									}
								}
							});
				} catch (Exception e) {
					if (listener != null) {
						listener.onCallback(1, "DLC购买失败, msg = " + e.getMessage(), new SsjjFNParams());
					}
				}
			}
		});
	}

	/**
	 * Wraps name, state and data into one params map and broadcasts it to FNEventManager
	 * subscribers under the event name itself.
	 */
	private void notifyFNEvent(String eventName, String state, String data) {
		SsjjFNParams params = new SsjjFNParams();
		params.put("eventName", eventName);
		params.put("eventState", state);
		params.put("eventData", data);
		FNEventManager.getInstance().notifyAll(eventName, params);
	}

	/**
	 * DLC.purchase returns only a code, so the SKU list is queried again to find the bought SKU's
	 * price and name for the event payload. No event is sent if the query fails or the id is not
	 * in the list.
	 */
	private void notifyDlcPurchaseSuccess(final String skuId) {
		DLC.querySkuList(new OpeDataListener<List<DLCSku>>() {
			@Override
			public void onFinished(int code, String msg, List<DLCSku> data) {
				if (code == 0) {
					for (DLCSku dlcSku : data) {
						// Stops at the first SKU whose id matches, so at most one event is sent
						// per purchase.
						if (dlcSku.getId().equals(skuId)) {
							String price = dlcSku.getPrice();
							String skuName = dlcSku.getName();
							SsjjFNParams params = new SsjjFNParams();
							params.put("price", price);
							params.put("goodsName", skuName);
							notifyFNEvent("onDlcPurchaseSuccess", "1", params.toJson());
							return;
						}
					}
				}
			}
		});
	}

	/**
	 * Sends the same onDlcPurchaseSuccess event that a real purchase sends, with fixed price "1"
	 * and a fixed test name, and needs no login or DLC call. It posts to the activity passed to
	 * invoke, not to mActivity.
	 */
	private void testDlcPurchaseEvent(Activity activity, final SsjjFNParams params, final SsjjFNListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String price = "1";
				String skuName = "测试DLC商品";
				// This local params hides the method parameter; the caller's params are never read
				// here.
				SsjjFNParams params = new SsjjFNParams();
				params.put("price", price);
				params.put("goodsName", skuName);
				notifyFNEvent("onDlcPurchaseSuccess", "1", params.toJson());
				LogUtil.i("测试DLC购买事件上报成功, price = " + price);
				if (listener != null) {
					listener.onCallback(0, "测试DLC购买事件上报成功", new SsjjFNParams());
				}
			}
		});
	}

	/**
	 * Starts the operate SDK's in-box update check and forwards its resultCode (as a string) and
	 * resultMessage.
	 */
	private void upgradeInGameBox(SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					OperateCenter.getInstance().upgradeInGameBox(mActivity, new OpeResultListener() {
						@Override
						public void onResult(int resultCode, String message) {
							String code = String.valueOf(resultCode);
							SsjjFNParams retParams = new SsjjFNParams();
							retParams.put("resultCode", code);
							retParams.put("resultMessage", message);
							if (listener != null) {
								// Reports code 0 for every SDK result, so callers must inspect
								// resultCode in the params to learn the outcome.
								listener.onCallback(0, "检查更新成功", retParams);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						// Failures in this group of UI handlers pass null params, unlike the DLC
						// and feedback handlers, which pass an empty SsjjFNParams.
						listener.onCallback(1, "检查更新失败, msg = " + e.getMessage(), null);
					}
				}
			}
		});
	}

	/**
	 * Opens a game-box screen on the UI thread and reports success as soon as the SDK call returns
	 * without throwing. Code 1 comes only from an exception thrown by that call, not from anything
	 * the user does afterwards.
	 */
	private void showGameForum(SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					OperateCenter.getInstance().showGameForum(mActivity);
					if (listener != null) {
						listener.onCallback(0, "跳转成功", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onCallback(1, "跳转失败, msg = " + e.getMessage(), null);
					}
				}
			}
		});
	}

	/**
	 * Uses the same pattern as showGameForum: the synchronous call succeeds or throws, and no SDK
	 * callback is involved.
	 */
	private void startGameBox(SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					OperateCenter.getInstance().startGameBox(mActivity);
					if (listener != null) {
						listener.onCallback(0, "跳转成功", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onCallback(1, "跳转失败, msg = " + e.getMessage(), null);
					}
				}
			}
		});
	}

	/**
	 * Uses the same synchronous pattern as showGameForum for the comment-area screen.
	 */
	private void showGameCommentArea(SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					OperateCenter.getInstance().showGameCommentArea(mActivity);
					if (listener != null) {
						listener.onCallback(0, "跳转成功", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onCallback(1, "跳转失败, msg = " + e.getMessage(), null);
					}
				}
			}
		});
	}
	
	/**
	 * Opens phone binding and always reports code 0 "succ" once the SDK answers. The SDK's own
	 * resultCode and message are in the params.
	 */
	private void bindPhone(SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					OperateCenter.getInstance().bindPhone(mActivity, new OpeResultListener() {
						@Override
						public void onResult(int resultCode, String message) {
							LogUtil.i("bindPhone: resultCode = " + resultCode + ", message = " + message);
							if (listener != null) {
								SsjjFNParams newParams = new SsjjFNParams();
								// Stored with putObj as an int; the _new variant stores the same
								// value as a string, and that type is the only difference between
								// the two handlers.
								newParams.putObj("resultCode", resultCode);
								newParams.put("message", message);
								listener.onCallback(0, "succ", newParams);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onCallback(1, "绑定失败, msg = " + e.getMessage(), null);
					}
				}
			}
		});
	}

	/**
	 * Identical to bindPhone except that resultCode is put as a string, e.g. 0 becomes "0".
	 */
	private void bindPhoneNew(SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					OperateCenter.getInstance().bindPhone(mActivity, new OpeResultListener() {
						@Override
						public void onResult(int resultCode, String message) {
							LogUtil.i("bindPhone: resultCode = " + resultCode + ", message = " + message);
							if (listener != null) {
								SsjjFNParams newParams = new SsjjFNParams();
								newParams.put("resultCode", String.valueOf(resultCode));
								newParams.put("message", message);
								listener.onCallback(0, "succ", newParams);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onCallback(1, "绑定失败, msg = " + e.getMessage(), null);
					}
				}
			}
		});
	}
	
	/**
	 * Reads the user state kept by the static FN4399HzApplication.mAdapter instead of calling the
	 * SDK. A null adapter is reported as uninitialised, and an empty state counts as a failure.
	 */
	private void getUserState(SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String userState = null;
					if (FN4399HzApplication.mAdapter != null) {
						userState = FN4399HzApplication.mAdapter.getUserState();
						if (userState != null && !TextUtils.isEmpty(userState)) {
							SsjjFNParams ssjjFNParams = new SsjjFNParams();
							ssjjFNParams.put("userState", userState);
							if (listener != null) {
								listener.onCallback(0, "获取userState成功", ssjjFNParams);
							}
						} else {
							if (listener != null) {
								listener.onCallback(1, "userState为空", null);
							}
						}
					} else {
						if (listener != null) {
							listener.onCallback(1, "FNSDK未初始化", null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onCallback(1, "获取userState失败, msg = " + e.getMessage(), null);
					}
				}
			}
		});
	}

	/**
	 * Asks the SDK for the phone-binding state and forwards resultCode and message with callback
	 * code 0 whatever the SDK returns; resultCode is stored as an int.
	 */
	private void checkBindPhoneState(SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					OperateCenter.getInstance().checkBindPhoneState(new OpeResultListener() {
						@Override
						public void onResult(int resultCode, String message) {
							LogUtil.i("checkBindPhoneState: resultCode = " + resultCode + ", message = " + message);
							if (listener != null) {
								SsjjFNParams newParams = new SsjjFNParams();
								newParams.putObj("resultCode", resultCode);
								newParams.put("message", message);
								listener.onCallback(0, "succ", newParams);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onCallback(1, "检查绑定手机号状态失败, msg = " + e.getMessage(), null);
					}
				}
			}
		});
	}

	/**
	 * Same as checkBindPhoneState except that resultCode is stored as a string.
	 */
	private void checkBindPhoneStateNew(SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					OperateCenter.getInstance().checkBindPhoneState(new OpeResultListener() {
						@Override
						public void onResult(int resultCode, String message) {
							LogUtil.i("checkBindPhoneState: resultCode = " + resultCode + ", message = " + message);
							if (listener != null) {
								SsjjFNParams newParams = new SsjjFNParams();
								newParams.put("resultCode", String.valueOf(resultCode));
								newParams.put("message", message);
								listener.onCallback(0, "succ", newParams);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onCallback(1, "检查绑定手机号状态失败, msg = " + e.getMessage(), null);
					}
				}
			}
		});
	}

	/**
	 * Builds the map for the SDK's report window from nine caller params and reports success once
	 * the window call returns.
	 */
	private void reportViolation(final SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> reportParams = new HashMap<>();

					// Each key defaults to "", so the map always holds all nine keys even when the
					// caller supplies none of them.
					reportParams.put("g_uid", params.get("g_uid", ""));
					reportParams.put("g_tid", params.get("g_tid", ""));
					reportParams.put("g_sid", params.get("g_sid", ""));
					reportParams.put("g_rid", params.get("g_rid", ""));
					reportParams.put("g_content", params.get("g_content", ""));
					reportParams.put("g_role", params.get("g_role", ""));
					reportParams.put("g_gname", params.get("g_gname", ""));
					reportParams.put("g_cname", params.get("g_cname", ""));
					reportParams.put("contact", params.get("contact", ""));

					OperateCenter.getInstance().reportViolation(mActivity, reportParams);
					if (listener != null) {
						listener.onCallback(0, "调用举报窗口成功", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onCallback(1, "调用举报窗口失败, msg = " + e.getMessage(), null);
					}
				}
			}
		});
	}
	
	/**
	 * Works like getUserState, reading the nick name from FN4399HzApplication.mAdapter, and serves
	 * both nick-name api names.
	 */
	private void getNickName(SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String nickName = null;
					if (FN4399HzApplication.mAdapter != null) {
						nickName = FN4399HzApplication.mAdapter.getNickName();
						if (nickName != null && !TextUtils.isEmpty(nickName)) {
							SsjjFNParams ssjjFNParams = new SsjjFNParams();
							ssjjFNParams.put("nickName", nickName);
							if (listener != null) {
								listener.onCallback(0, "获取nickName成功", ssjjFNParams);
							}
						} else {
							if (listener != null) {
								listener.onCallback(1, "nickName为空", null);
							}
						}
					} else {
						if (listener != null) {
							listener.onCallback(1, "FNSDK未初始化", null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onCallback(1, "获取nickName失败, msg = " + e.getMessage(), null);
					}
				}
			}
		});
	}

	/**
	 * Passes groupName (default "") to OperateAction.startWechat and maps SDK code 0 to success;
	 * any other code fails with that code in the message.
	 */
	private void startWechat(final SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String groupName = params.get("groupName", "");
					OperateAction.startWechat(mActivity, groupName, new OpeResultListener() {
						@Override
						public void onResult(int code, String msg) {
							LogUtil.i("startWechat: code = " + code + ", msg = " + msg);
							if (code == 0) {
								if (listener != null) {
									listener.onCallback(0, "跳转成功", null);
								}
							}
							else {
								if (listener != null) {
									listener.onCallback(1, "跳转失败, code = " + code, null);
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onCallback(1, "跳转失败, msg = " + e.getMessage(), null);
					}
				}
			}
		});
	}

	/**
	 * Same flow as startWechat, with weiboUid (default "") as the target.
	 */
	private void startWeibo(final SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String weiboUid = params.get("weiboUid", "");
					OperateAction.startWeibo(mActivity, weiboUid, new OpeResultListener() {
						@Override
						public void onResult(int code, String msg) {
							LogUtil.i("startWeibo: code = " + code + ", msg = " + msg);
							if (code == 0) {
								if (listener != null) {
									listener.onCallback(0, "跳转成功", null);
								}
							}
							else {
								if (listener != null) {
									listener.onCallback(1, "跳转失败, code = " + code, null);
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onCallback(1, "跳转失败, msg = " + e.getMessage(), null);
					}
				}
			}
		});
	}

	/**
	 * Opens the SDK share window; success means only that the call returned without throwing.
	 */
	private void share(final SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					OperateCenter.getInstance().share(mActivity);
					if (listener != null) {
						listener.onCallback(0, "调用分享窗口成功", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onCallback(1, "调用分享窗口失败, msg = " + e.getMessage(), null);
					}
				}
			}
		});
	}

	/**
	 * Opens the comment page with the same synchronous success rule as share.
	 */
	private void comment(SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					OperateCenter.getInstance().comment(mActivity);
					if (listener != null) {
						listener.onCallback(0, "跳转游戏盒评论页面成功", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onCallback(1, "跳转游戏盒评论页面失败, msg = " + e.getMessage(), null);
					}
				}
			}
		});
	}

	/**
	 * Runs the action named by key in two steps: OperateAction.support first checks the key, and
	 * OperateAction.perform runs only when that check returns code 0.
	 */
	private void perform(final SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					final String key = params.get("key", "");
					OperateAction.support(key, new OpeResultListener() {
						@Override
						public void onResult(int code, String msg) {
							LogUtil.i("OperateAction.support: code = " + code + ", msg = " + msg);
							if (code == 0) {
								// Success is reported right after perform is called; perform
								// itself gives no result.
								OperateAction.perform(key);
								if (listener != null) {
									listener.onCallback(0, "跳转成功", null);
								}
							}
							else {
								if (listener != null) {
									listener.onCallback(1, "跳转失败, code = " + code, null);
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onCallback(1, "跳转失败, msg = " + e.getMessage(), null);
					}
				}
			}
		});
	}

	/**
	 * Sets the game log URL on KefuHelper, then asks it for a feedback page URL and shows that URL
	 * in the host SDK's web view.
	 */
	private void openFeedback(final SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String logUrl = params.get("logUrl", "");
					// Must come before openFeedback so that the helper has the log URL when it
					// builds the request; an absent logUrl is set as "".
					KefuHelper.setGameLogUrl(logUrl);
					KefuHelper.openFeedback(mActivity, new KefuHelper.OnFeedbackListener() {
						@Override
						public void onSuccess(final String url) {
							// Both helper callbacks are posted back to the UI thread so that the
							// web view and the listener run there whichever thread the helper
							// answers on.
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LogUtil.i("openFeedback, onSuccess: url = " + url);
									if (listener != null) {
										// The web view is opened only inside the listener null
										// check, so a call with no listener shows nothing.
										FNParam fnParam = new FNParam();
										fnParam.put("webType", "url");
										fnParam.put("webUrl", url);
										fnParam.put("isFollowAppScreenOrientation", "false");
										fnParam.put("hideTitleBar", "true");
										fnParam.put("needBackPressedClose", "true");
										fnParam.put("needBackPressedBack", "true");
										// showWebView is invoked through FNSDK with no listener of
										// its own, so the code 0 below means only that the view
										// was requested.
										FNSDK.invoke("showWebView", fnParam, null);
										listener.onCallback(0, "打开客服工单成功", new SsjjFNParams());
									}
								}
							});
						}

						@Override
						public void onFail(final String msg) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LogUtil.i("openFeedback, onFail: msg = " + msg);
									if (listener != null) {
										listener.onCallback(1, "打开客服工单失败, msg = " + msg, new SsjjFNParams());
									}
								}
							});
						}
					});
				} catch (final Exception e) {
					// Posted again to the UI thread for the same reason as the helper callbacks,
					// even though this catch already runs inside a UI-thread Runnable.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onCallback(1, "打开客服工单失败, msg = " + e.getMessage(), new SsjjFNParams());
							}
							e.printStackTrace();
						}
					});
				}
			}
		});
	}

	/**
	 * Asks KefuHelper whether there is new customer-service feedback and returns the answer as a
	 * string flag. Results and errors are posted to the UI thread as in openFeedback.
	 */
	private void checkIsNewFeedback(SsjjFNParams params, final SsjjFNListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					KefuHelper.checkIsNewFeedback(mActivity, new KefuHelper.OnCheckIsNewFeedbackListener() {
						@Override
						public void onSuccess(final boolean isNew) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LogUtil.i("checkIsNewFeedback, onSuccess: isNew = " + isNew);
									if (listener != null) {
										SsjjFNParams retParams = new SsjjFNParams();
										// The boolean becomes "true" or "false" under isNew.
										retParams.put("isNew", String.valueOf(isNew));
										listener.onCallback(0, "检查是否有客服反馈成功", retParams);
									}
								}
							});
						}

						@Override
						public void onFail(final String msg) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LogUtil.i("checkIsNewFeedback, onFail: msg = " + msg);
									if (listener != null) {
										listener.onCallback(1, "检查是否有客服反馈失败, msg = " + msg, new SsjjFNParams());
									}
								}
							});
						}
					});
				} catch (final Exception e) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onCallback(1, "检查是否有客服反馈失败, msg = " + e.getMessage(), new SsjjFNParams());
							}
							e.printStackTrace();
						}
					});
				}
			}
		});
	}
}
