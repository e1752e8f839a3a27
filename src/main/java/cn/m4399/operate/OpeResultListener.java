/*
 * Callback for operate actions: a numeric code and a message, whose meaning each caller defines.
 */
package cn.m4399.operate;

public interface OpeResultListener {
    void onResult(int code, String msg);
}
