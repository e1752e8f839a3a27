/*
 * Bridges a game-ranking SDK to the caller's listener: each public method reads string arguments
 * from SsjjFNParams, calls the matching GameChart method and turns the answer into an
 * SsjjFNListener callback. Callback code 0 means success and 1 means failure, with a readable
 * message in both cases. List results are flattened into one string field of the returned params.
 * getPtUser reads its answer directly from GameChart. The other three request methods hand an
 * OpeDataListener to GameChart and report to the caller from its onFinished callback.
 */
package com.lanvelor.fnsdk.platform.helpers;

import cn.m4399.operate.api.ChartDescriptor;
import cn.m4399.operate.api.ChartItem;
import cn.m4399.operate.api.GameChart;
import cn.m4399.operate.api.OpeDataListener;
import cn.m4399.operate.api.PtUser;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.platform.FNConfig4399Hezi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameChartHelper {
    /**
     * Action names a caller can use to pick one of the methods below; none of them is read inside
     * this class.
     */
    public static final String GET_GAME_CHART = "4399hz_getGameChart";
    public static final String GET_CHART_BY_RANGE = "4399hz_getChartByRange";
    public static final String GET_CHART_AROUND_ROLE = "4399hz_getChartAroundRole";
    public static final String UPDATE_BY_ROLE = "4399hz_updateByRole";
    public static final String GET_PT_USER = "4399hz_getGameChartPtUser";

    /**
     * Passes the configured public key to GameChart.init; none of the other methods here calls it
     * themselves.
     */
    public static void init() {
        GameChart.init(FNConfig4399Hezi.publicKey);
    }

    /**
     * The params argument is not read; the outcome reaches the listener only through onFinished or
     * the catch below, never as a return value.
     */
    public static void getGameChart(SsjjFNParams params, final SsjjFNListener listener) {
        try {
            GameChart.getGameChart(new OpeDataListener<List<ChartDescriptor>>() {
                @Override
                public void onFinished(int code, String message, List<ChartDescriptor> chartDescriptors) {
                    // A null list is the only failure this callback checks for, and the SDK's code
                    // and message are copied into the failure text; an empty list still succeeds
                    // with an empty result.
                    if (chartDescriptors == null) {
                        if (listener != null) {
                            listener.onCallback(1, "获取排行榜失败：code = " + code + ", msg = " + message, null);
                        }
                        return;
                    }
                    // Each descriptor is copied field by field into its own SsjjFNParams, keeping
                    // the SDK's field names as keys.
                    List<SsjjFNParams> list = new ArrayList();
                    for (ChartDescriptor chartDescriptor : chartDescriptors)
                    {
                        SsjjFNParams p = new SsjjFNParams();

                        p.put("rankId", chartDescriptor.rankId);
                        p.put("rankName", chartDescriptor.rankName);
                        p.put("gameKey", chartDescriptor.gameKey);
                        p.put("interval", chartDescriptor.interval);
                        p.put("strategy", chartDescriptor.strategy);
                        p.put("order", chartDescriptor.order);
                        p.put("version", chartDescriptor.version);
                        p.put("maintain", chartDescriptor.maintain);
                        p.put("expiredAt", chartDescriptor.expiredAt);
                        p.put("activatedAt", chartDescriptor.activatedAt);

                        list.add(p);
                    }

                    SsjjFNParams paramsRet = new SsjjFNParams();

                    // The string comes from ArrayList.toString, which wraps each element's own
                    // toString in brackets separated by ", ", so an empty list yields "[]".
                    paramsRet.put("chartJsonStr", list.toString());

                    if (listener != null) {
                        listener.onCallback(0,"获取排行榜成功", paramsRet);
                    }
                }
            });
        } catch (Exception e) {
            // Failures raised while starting the request are reported as code 1 with the exception
            // message.
            e.printStackTrace();
            if (listener != null) {
                listener.onCallback(1,"获取排行榜失败：" + e.getMessage(), null);
            }
        }
    }

    public static void getChartByRange(SsjjFNParams params, final SsjjFNListener listener) {
        try {
            // serverId, start and end must be decimal integer strings; a missing or non-numeric
            // value makes Integer.parseInt throw before any request is made, and the outer catch
            // reports code 1.
            GameChart.getChartByRange(params.get("rankId"), Integer.parseInt(params.get("serverId")), Integer.parseInt(params.get("start")), Integer.parseInt(params.get("end")), new OpeDataListener<List<ChartItem>>() {
                @Override
                public void onFinished(int code, String message, List<ChartItem> chartItems) {
                    // This try covers the conversion: a null chartItems list makes the loop throw,
                    // and that, like any JSON error, becomes a code 1 callback.
                    try {
                        JSONArray array = new JSONArray();
                        for (ChartItem chartItem : chartItems) {
                            JSONObject object = new JSONObject();

                            object.put("rank", chartItem.rank);
                            object.put("roleAvatar", chartItem.roleAvatar);
                            object.put("roleId", chartItem.roleId);
                            object.put("roleName", chartItem.roleName);
                            // score is stored as its String.valueOf text, not as a JSON number.
                            object.put("score", String.valueOf(chartItem.score));
                            array.put(object);
                        }

                        SsjjFNParams paramsRet = new SsjjFNParams();

                        // JSONArray.toString gives compact JSON such as [{"rank":1,...}]; the key
                        // differs from the one used by getChartAroundRole, so callers must read
                        // the matching name.
                        paramsRet.put("chartByRangeJsonStr", array.toString());
                        if (listener != null) {
                            listener.onCallback(0, "获取榜单排名区间数据成功", paramsRet);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onCallback(1, "获取榜单排名区间数据失败" + e.getMessage(), null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onCallback(1, "获取榜单排名区间数据失败" + e.getMessage(), null);
            }
        }
    }

    public static void getChartAroundRole(SsjjFNParams params, final SsjjFNListener listener) {
        try {
            // roleId is passed through as text, while serverId, before and after are parsed as
            // ints, with the same failure path as in getChartByRange.
            GameChart.getChartAroundRole(params.get("rankId"), Integer.parseInt(params.get("serverId")), params.get("roleId"), Integer.parseInt(params.get("before")), Integer.parseInt(params.get("after")), new OpeDataListener<List<ChartItem>>() {
                @Override
                public void onFinished(int code, String message, List<ChartItem> chartItems) {
                    try {
                        JSONArray array = new JSONArray();
                        for (ChartItem chartItem : chartItems) {
                            JSONObject object = new JSONObject();

                            object.put("rank", chartItem.rank);
                            object.put("roleAvatar", chartItem.roleAvatar);
                            object.put("roleId", chartItem.roleId);
                            object.put("roleName", chartItem.roleName);
                            object.put("score", String.valueOf(chartItem.score));
                            array.put(object);
                        }

                        SsjjFNParams paramsRet = new SsjjFNParams();

                        // The result key here is chartAroundJsonStr; the item layout matches
                        // getChartByRange.
                        paramsRet.put("chartAroundJsonStr", array.toString());
                        if (listener != null) {
                            listener.onCallback(0, "获取角色附近排名数据成功", paramsRet);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onCallback(1, "获获取角色附近排名数据失败：" + e.getMessage(), null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onCallback(1, "获获取角色附近排名数据失败：" + e.getMessage(), null);
            }
        }
    }

    public static void updateByRole(SsjjFNParams params, final SsjjFNListener listener) {
        try {
            // An empty roleAvatar or roleName is sent as null; a missing key makes equals throw
            // and the outer catch reports code 1. score is parsed as a float, so "99.5" becomes
            // 99.5f.
            GameChart.updateByRole(params.get("rankId"), Integer.parseInt(params.get("serverId")), params.get("roleId"), params.get("roleAvatar").equals("") ? null : params.get("roleAvatar"), params.get("roleName").equals("") ? null : params.get("roleName"), Float.parseFloat(params.get("score")), new OpeDataListener<Boolean>() {
                @Override
                public void onFinished(int code, String message, Boolean success) {
                    // The null check comes before unboxing, so a null Boolean counts as failure
                    // instead of throwing.
                    if (success != null && success) {
                        if (listener != null) {
                            // Success carries no params; only the code tells the caller the update
                            // went through.
                            listener.onCallback(0, "更新角色排行数据成功", null);
                        }
                    } else {
                        if (listener != null) {
                            listener.onCallback(1, "更新角色排行数据失败：code = " + code + ", msg = " + message, null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onCallback(1, "更新角色排行数据失败：" + e.getMessage(), null);
            }
        }
    }

    /**
     * GameChart.getPtUser answers directly, so the listener is called before this method returns;
     * a null user makes the field reads throw and gives code 1.
     */
    public static void getPtUser(SsjjFNParams params, SsjjFNListener listener) {
        try {
            PtUser ptUser = GameChart.getPtUser();
            SsjjFNParams p = new SsjjFNParams();
            p.put("ptUid", ptUser.ptUid);
            p.put("sFace", ptUser.sFace);
            p.put("nick", ptUser.nick);
            if (listener != null) {
                listener.onCallback(0, "获取当前用户在平台的信息成功", p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onCallback(1, "获取当前用户在平台的信息失败：" + e.getMessage(), null);
            }
        }
    }
}
