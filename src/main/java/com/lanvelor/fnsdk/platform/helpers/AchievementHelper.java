/*
 * Connects the generic command layer to the operate SDK's Achievement API. Each method reads
 * string fields from an SsjjFNParams, calls the matching Achievement method with an
 * OpeDataListener, and answers the SsjjFNListener with 0 for success or 1 for failure, skipping
 * the callback when the listener is null. List results are flattened into a JSON array string
 * under the key achievementDetailJsonStr. The class keeps no state: init only hands
 * FNConfig4399Hezi.publicKey to Achievement.init. An exception thrown while building a request
 * becomes a failure callback instead of propagating.
 */
package com.lanvelor.fnsdk.platform.helpers;

import cn.m4399.operate.api.Achievement;
import cn.m4399.operate.api.AchievementDetail;
import cn.m4399.operate.api.OpeDataListener;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.platform.FNConfig4399Hezi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AchievementHelper {

	public static final String INIT_ROLE = "4399hz_initRole";
	public static final String GET_ACHIEVEMENT_LIST = "4399hz_getAchievementList";
	public static final String UPDATE_ACHIEVEMENT = "4399hz_updateAchievement";
	public static final String GET_ACHIEVEMENT = "4399hz_getAchievement";

	public static void init() {
		Achievement.init(FNConfig4399Hezi.publicKey);
	}

	// 初始化角色
	public static void initRole(SsjjFNParams params, final SsjjFNListener listener) {
		// This try only covers issuing the request; anything thrown later inside onFinished runs
		// after this method has returned and is not caught here.
		try {
			String serverId = params.get("serverId");
			String roleId = params.get("roleId");
			Achievement.initRole(serverId, roleId, new OpeDataListener<Void>() {

				@Override
				public void onFinished(int code, String message, Void data) {
					// Code 0 is the only success value; any other code is reported with the SDK's
					// code and message folded into the failure text.
					if (code == 0) {
						if (null != listener) {
							listener.onCallback(0, "初始化角色成就成功", null);
						}
					} else {
						if (null != listener) {
							listener.onCallback(1, "初始化角色成就失败：code = " + code + ", msg = " + message, null);
						}
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			if (null != listener) {
				listener.onCallback(1, "初始化角色成就失败" + e.getMessage(), null);
			}
		}
	}

	// 获取角色成就列表
	public static void getAchievementList(SsjjFNParams params, final SsjjFNListener listener) {
		try {
			String serverId = params.get("serverId");
			String roleId = params.get("roleId");
			Achievement.getAchievementList(serverId, roleId, new OpeDataListener<List<AchievementDetail>>() {

				@Override
				public void onFinished(int code, String message, List<AchievementDetail> data) {
					LogUtil.i("getAchievementList onFinished code = " + code + ", message = " + message + ", data = " + data);
					// Success here depends on data being non-null, not on code, so a non-zero code
					// that still comes with a list reports success.
					if (null != data) {
						try {
							JSONArray array = new JSONArray();
							for (AchievementDetail achievement : data) {
								JSONObject obj = new JSONObject();
								// Ids, counts and flags are turned into strings with
								// String.valueOf, while name, achieveTime and currentSteps are
								// stored as they come, so their JSON type follows the field's own
								// type.
								obj.put("name", achievement.name);
								obj.put("id", String.valueOf(achievement.id));
								obj.put("totalStepCounted", String.valueOf(achievement.totalStepCounted));
								obj.put("isHide", String.valueOf(achievement.isHide));
								// rarityStatistics and personalAchieve are dereferenced without
								// checks; if either is null, the NullPointerException lands in the
								// catch below and the whole list reports failure.
								obj.put("countCompleted", String.valueOf(achievement.rarityStatistics.countCompleted));
								obj.put("countAll", String.valueOf(achievement.rarityStatistics.countAll));
								obj.put("achieveTime", achievement.personalAchieve.achieveTime);
								obj.put("currentSteps", achievement.personalAchieve.currentSteps);
								array.put(obj);
							}

							SsjjFNParams resultParams = new SsjjFNParams();
							resultParams.put("achievementDetailJsonStr", array.toString());

							if (null != listener) {
								listener.onCallback(0, "获取角色成就列表成功", resultParams);
							}

						} catch (Exception e) {
							// This inner catch reports conversion errors, because the outer try
							// has already finished by the time onFinished runs.
							e.printStackTrace();
							if (null != listener) {
								listener.onCallback(1, "获取角色成就列表失败" + e.getMessage(), null);
							}

						}
					} else {
						if (null != listener) {
							listener.onCallback(1, "获取角色成就列表失败：code = " + code + ", msg = " + message, null);
						}
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			if (null != listener) {
				listener.onCallback(1, "获取角色成就列表失败" + e.getMessage(), null);
			}
		}
	}

	// 更新角色成就
	public static void updateAchievement(SsjjFNParams params, final SsjjFNListener listener) {
		try {
			Achievement.UpdateMode updateMode;
			// The mode maps 0 to UPDATE_ADD, 1 to UPDATE_SET, and any other integer (for example 2
			// or -1) to UPDATE_MAX. A missing or non-numeric value throws NumberFormatException,
			// which the outer catch reports as failure.
			int updateModeInt = Integer.parseInt(params.get("updateMode"));
			if (updateModeInt == 0) {
				updateMode = Achievement.UpdateMode.UPDATE_ADD;
			} else if (updateModeInt == 1) {
				updateMode = Achievement.UpdateMode.UPDATE_SET;
			} else {
				updateMode = Achievement.UpdateMode.UPDATE_MAX;
			}

			String serverId = params.get("serverId");
			String roleId = params.get("roleId");
			String achvId = params.get("achvId");
			// step must also parse as an int. For example, updateMode "0" with step "5" passes 5
			// together with UPDATE_ADD for achvId.
			int step = Integer.parseInt(params.get("step"));

			Achievement.updateAchievement(serverId, roleId, updateMode, achvId, step, new OpeDataListener<Void>() {

				@Override
				public void onFinished(int code, String message, Void data) {
					if (code == 0) {
						if (null != listener) {
							listener.onCallback(0, "更新角色成就成功", null);
						}
					} else {
						if (null != listener) {
							listener.onCallback(1, "更新角色成就失败：code = " + code + ", msg = " + message, null);
						}
					}
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
			if (null != listener) {
				listener.onCallback(1, "更新角色成就失败" + e.getMessage(), null);
			}
		}
	}

	// 获取游戏所有成就列表
	public static void getGameAchievement(SsjjFNParams params, final SsjjFNListener listener) {
		try {

			// params is not read, because the game-wide list takes no server or role.
			Achievement.getGameAchievement(new OpeDataListener<List<AchievementDetail>>() {

				@Override
				public void onFinished(int code, String message, List<AchievementDetail> data) {

					// Both code 0 and a non-null list are required here. The JSON shape is
					// identical to getAchievementList, so callers can parse both results the same
					// way.
					if (code == 0 && null != data) {
						try {
							JSONArray array = new JSONArray();
							for (AchievementDetail achievement : data) {
								JSONObject obj = new JSONObject();
								obj.put("name", achievement.name);
								obj.put("id", String.valueOf(achievement.id));
								obj.put("totalStepCounted", String.valueOf(achievement.totalStepCounted));
								obj.put("isHide", String.valueOf(achievement.isHide));
								obj.put("countCompleted", String.valueOf(achievement.rarityStatistics.countCompleted));
								obj.put("countAll", String.valueOf(achievement.rarityStatistics.countAll));
								obj.put("achieveTime", achievement.personalAchieve.achieveTime);
								obj.put("currentSteps", achievement.personalAchieve.currentSteps);
								array.put(obj);
							}

							SsjjFNParams resultParams = new SsjjFNParams();
							resultParams.put("achievementDetailJsonStr", array.toString());

							if (null != listener) {
								listener.onCallback(0, "获取游戏所有成就列表成功", resultParams);
							}

						} catch (Exception e) {
							e.printStackTrace();
							if (null != listener) {
								listener.onCallback(1, "获取游戏所有成就列表失败" + e.getMessage(), null);
							}

						}

					} else {
						if (null != listener) {
							listener.onCallback(1, "获取游戏所有成就列表失败：code = " + code + ", msg = " + message, null);
						}
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			if (null != listener) {
				listener.onCallback(1, "获取游戏所有成就列表失败" + e.getMessage(), null);
			}
		}
	}

}
