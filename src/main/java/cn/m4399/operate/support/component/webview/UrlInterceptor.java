/*
 * A url filter: test selects urls and intercept handles them; HtmlFragment hands non-web schemes
 * to other apps.
 */
package cn.m4399.operate.support.component.webview;

import android.webkit.WebView;

public interface UrlInterceptor {
    boolean test(String url);

    /** Handles the url once its load has stopped; true ends interception until the interceptors are set again. */
    boolean intercept(WebView view, String url);
}
