/*
 * The default ResponseModel: success needs body code 200, whatever the HTTP status.
 */
package cn.m4399.operate.support.network.toolbox;

import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseModel;

/** A generic body holder: json() is the body's "result" object, or the body itself when it has none. */
public class JSONModel implements ResponseModel {
    private JSONObject json;

    @Override
    public boolean isSuccess(int statusCode, JSONObject data) {
        return new JSONLint().same(200, "code").on(data);
    }

    @Override
    public void parse(JSONObject data) {
        // optJSONObject gives null when result is missing or not an object, and then the whole
        // body is kept.
        JSONObject result = data.optJSONObject("result");
        json = result != null ? result : data;
    }

    public JSONObject json() {
        return json;
    }
}
