/*
 * Callback for every Service.call; on failure the code is the reply's own code and data is null.
 */
package cn.m4399.operate.api;

/** Result of a platform data call: code 0 is success, with non-null data. */
public interface OpeDataListener<T> {
    void onFinished(int code, String msg, T data);
}
