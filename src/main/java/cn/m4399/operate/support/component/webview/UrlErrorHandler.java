/*
 * Receives a failed url and a message; HtmlFragment answers with a toast.
 */
package cn.m4399.operate.support.component.webview;

public interface UrlErrorHandler {
    void onUrlError(String url, String message);
}
