/*
 * Receives an asynchronous operation's AlResult; Request delivers it on the main thread.
 */
package cn.m4399.operate.support;

public interface AlListener<T> {
    void onFinished(AlResult<T> result);
}
