/*
 * Opens the customer-service feedback page and checks for new feedback replies through signed GET
 * requests. Player details are kept in static fields set by the setters; both request methods read
 * them when they build the request, so setUid must have been called first. Each request carries a
 * timestamp and an MD5 signature over a fixed partner value, the uid, the game id, the timestamp
 * and a configured secret. The response body is parsed as JSON in the async callback, and the
 * outcome goes to the caller's listener as onSuccess or onFail. Test mode switches both requests
 * to a second pair of endpoints.
 */
package com.lanvelor.fnsdk.platform.helpers;

import android.content.Context;

import com.lanvelor.fnsdk.core.FNInfo;
import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNUtility;
import com.lanvelor.fnsdk.core.http.FNHttp;
import com.lanvelor.fnsdk.core.http.FNHttpAfterRequestListener;
import com.lanvelor.fnsdk.core.http.FNHttpResponse;
import com.lanvelor.fnsdk.platform.FNConfig4399Hezi;

import java.net.URLEncoder;

import org.json.JSONObject;

public class KefuHelper {
    /**
     * Each endpoint has a DEMO twin, and mIsTestMode picks which one of the pair is used.
     */
    private static final String API_OPEN_FEEDBACK_DEMO = "https://devappticket.4399.com/api.php?m=api&c=feedback&a=appIndex";
    private static final String API_OPEN_FEEDBACK = "https://task.4399.com/api.php?m=api&c=feedback&a=appIndex";

    private static final String API_CHECK_IS_NEW_FEEDBACK_DEMO = "https://devappticket.4399.com/api.php?m=api&c=feedback&a=appMessage";
    private static final String API_CHECK_IS_NEW_FEEDBACK = "https://task.4399.com/api.php?m=api&c=feedback&a=appMessage";

    /**
     * Shared static state starts as false or empty strings; changes affect only requests built
     * afterwards.
     */
    private static boolean mIsTestMode = false;
    private static String mUsername = "";
    private static String mUid = "";
    private static String mNickName = "";
    private static String mServerId = "";
    private static String mGameLogUrl = "";

    public static void openFeedback(Context context, final OnFeedbackListener listener) {
        // Only the uid is checked, and an empty one fails before any signing or network work; the
        // other player fields may stay empty.
        if (mUid == null || mUid.isEmpty()) {
            if (listener != null) {
                listener.onFail("uid is empty!");
            }
            return;
        }
        String url = getOpenFeedbackUrl();
        String gid = getKefuGid();
        String gName = FNInfo.getValue("appname");
        String gVersion = FNInfo.getValue("appver");
        String gLine = FNInfo.getNetworkName(context);
        // The fixed partner value is both the ticket_source parameter and the first part of the
        // signed text.
        String fnPartner = "1";
        String feedbackSecretKey = FNConfig4399Hezi.kefuFeedbackSecretKey;
        long miliseconds = System.currentTimeMillis();
        // The signed text is plain concatenation with no separators, e.g. "1" + "42" + gid +
        // "1700" + secret for uid 42 and timestamp 1700, so the server must rebuild it with the
        // same order and values sent in the request.
        String sign = SsjjFNUtility.md5(fnPartner + mUid + gid + miliseconds + feedbackSecretKey);
        // The response is handled in afterRequestAsync, so openFeedback returns before the
        // listener hears anything.
        FNHttp.create().url(url).method("GET")
                .addParam("ticket_source", fnPartner)
                .addParam("uid", mUid)
                .addParam("username", mUsername)
                .addParam("nick", mNickName)
                .addParam("gid", gid)
                .addParam("gname", gName)
                .addParam("gversion", gVersion)
                .addParam("gline", gLine)
                .addParam("logurl", mGameLogUrl)
                .addParam("phone_type", URLEncoder.encode(FNInfo.getDeviceName()))
                .addParam("server_id", mServerId)
                .addParam("timestamp", String.valueOf(miliseconds))
                .addParam("sign", sign)
                .afterRequestAsync(new FNHttpAfterRequestListener() {
                    @Override
                    public FNHttpResponse afterRequest(FNHttpResponse response) {
                        // The raw body is logged before parsing, so failed parses can still be
                        // inspected.
                        LogUtil.i("openFeedback response: " + response.data);

                        String result = response.data;
                        try {
                            // Only code 10000 counts as success, and then result.index_url is
                            // handed to onSuccess. A non-JSON body, a missing field or a null body
                            // ends in the catch, which passes the raw data to onFail.
                            JSONObject resultObj = new JSONObject(result);
                            int code = resultObj.getInt("code");
                            String msg = resultObj.getString("msg");
                            if (10000 == code) {
                                String indexUrl = resultObj.getJSONObject("result").getString("index_url");
                                if (listener != null) {
                                    listener.onSuccess(indexUrl);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFail("open feedback fail, code = " + code + ", msg = " + msg);
                                }
                            }
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onFail("open feedback error, data: " + result);
                            }
                            e.printStackTrace();
                        }
                        return response;
                    }
                })
                .exec(context);
    }

    public static void checkIsNewFeedback(Context context, final OnCheckIsNewFeedbackListener listener) {
        if (mUid == null || mUid.isEmpty()) {
            if (listener != null) {
                listener.onFail("uid is empty!");
            }
            return;
        }
        String url = getCheckIsNewFeedbackUrl();
        String gid = getKefuGid();
        String fnPartner = "1";
        String feedbackSecretKey = FNConfig4399Hezi.kefuFeedbackSecretKey;
        long miliseconds = System.currentTimeMillis();
        String sign = SsjjFNUtility.md5(fnPartner + mUid + gid + miliseconds + feedbackSecretKey);
        // Same signing as openFeedback, but only the uid, game id, timestamp and signature are
        // sent.
        FNHttp.create().url(url).method("GET")
                .addParam("ticket_source", fnPartner)
                .addParam("uid", mUid)
                .addParam("gid", gid)
                .addParam("timestamp", String.valueOf(miliseconds))
                .addParam("sign", sign)
                .afterRequestAsync(new FNHttpAfterRequestListener() {
                    @Override
                    public FNHttpResponse afterRequest(FNHttpResponse response) {
                        LogUtil.i("checkIsNewFeedback response: " + response.data);

                        String result = response.data;
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            int code = resultObj.getInt("code");
                            String msg = resultObj.getString("msg");
                            if (code == 10000) {
                                // Only an is_new value of 1 maps to true; 0 or any other integer
                                // reports false.
                                int isNew = resultObj.getJSONObject("result").getInt("is_new");
                                if (listener != null) {
                                    listener.onSuccess(isNew == 1);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFail("check is new feedback fail, code = " + code + ", msg = " + msg);
                                }
                            }
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onFail("check is new feedback error, data: " + result);
                            }
                            e.printStackTrace();
                        }
                        return response;
                    }
                })
                .exec(context);
    }

    private static String getOpenFeedbackUrl() {
        // Read on each call, so setIsTestMode takes effect for the next request.
        return mIsTestMode ? API_OPEN_FEEDBACK_DEMO : API_OPEN_FEEDBACK;
    }

    private static String getCheckIsNewFeedbackUrl() {
        return mIsTestMode ? API_CHECK_IS_NEW_FEEDBACK_DEMO : API_CHECK_IS_NEW_FEEDBACK;
    }

    private static String getKefuGid() {
        // The game id comes from configuration and is used both as a parameter and inside the
        // signature.
        return FNConfig4399Hezi.kefuGid;
    }

    public static void setIsTestMode(boolean isTestMode) {
        mIsTestMode = isTestMode;
    }

    public static void setUid(String uid) {
        // Setting null or an empty string makes both request methods fail at once with "uid is
        // empty!".
        KefuHelper.mUid = uid;
    }

    public static void setUsername(String username) {
        KefuHelper.mUsername = username;
    }

    public static void setNickName(String nickName) {
        KefuHelper.mNickName = nickName;
    }

    public static void setServerId(String serverId) {
        KefuHelper.mServerId = serverId;
    }

    public static void setGameLogUrl(String gameLogUrl) {
        KefuHelper.mGameLogUrl = gameLogUrl;
    }

    //--------------Listener--------------

    public interface OnFeedbackListener {
        /**
         * Receives the index_url returned by the open-feedback endpoint.
         */
        public void onSuccess(String url);

        /**
         * Called for a missing uid, a non-10000 code (with code and msg) or an unparsable response
         * (with the raw body).
         */
        public void onFail(String msg);
    }

    public interface OnCheckIsNewFeedbackListener {
        /**
         * True only when the server's is_new field equals 1.
         */
        public void onSuccess(boolean isNew);

        /**
         * Same failure cases as OnFeedbackListener.onFail.
         */
        public void onFail(String msg);
    }
}
