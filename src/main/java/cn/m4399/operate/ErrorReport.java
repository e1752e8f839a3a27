/*
 * Collects a tag, params, a numeric code and a message through chained setters; submit hands them
 * to Stats.send, which posts them along with the current user state. The code travels as its
 * decimal string, and unset fields go as null or zero.
 */
package cn.m4399.operate;

import java.util.Map;

/** A server error report, sent to the statistics endpoint without waiting. */
public class ErrorReport {
    private String tag;
    private Map<String, String> params;
    private int code;
    private String message;

    public ErrorReport tag(String tag) {
        this.tag = tag;
        return this;
    }

    public ErrorReport params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public ErrorReport code(int code) {
        this.code = code;
        return this;
    }

    public ErrorReport message(String message) {
        this.message = message;
        return this;
    }

    public void submit() {
        Stats.send(params, tag, String.valueOf(code), message);
    }
}
