package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseModel;

/** The "real-name done" label (sdk_smrz_window_ok). */
public class WindowOkModel implements ResponseModel {
    public String text;

    @Override
    public boolean isSuccess(int code, JSONObject data) {
        return data != null && data.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject data) {
        JSONObject r = data.optJSONObject("result");
        text = (r == null ? data : r).optString("text");
    }
}
