/*
 * Turns a response body into a model: Request calls isSuccess, then calls parse only on success.
 */
package cn.m4399.operate.support.network;

import org.json.JSONObject;

public interface ResponseModel {
    /** data is null when the body is not JSON. */
    boolean isSuccess(int statusCode, JSONObject data);

    void parse(JSONObject data);
}
