/*
 * Judges success from the reply body alone: JSONLint requires code to equal 200 and result to be
 * non-empty, the HTTP status is not consulted, and parse keeps nothing.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.support.network.ResponseModel;
import cn.m4399.operate.support.network.toolbox.JSONLint;

import org.json.JSONObject;

/** The reply to an OAuth code exchange; nothing reads its content. */
public class OauthModel implements ResponseModel {
    @Override
    public boolean isSuccess(int statusCode, JSONObject data) {
        return new JSONLint().same(200, "code").notEmpty("result").on(data);
    }

    @Override
    public void parse(JSONObject data) {
    }
}
