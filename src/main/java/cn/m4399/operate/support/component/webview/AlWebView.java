/*
 * Ties a WebView to its own AlWebClient. Interceptors set here go to that client, the first url
 * loaded is kept in initialUrl, and destroy releases the client before the view.
 */
package cn.m4399.operate.support.component.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.m4399.operate.support.download.WebkitDownloader;

/** The SDK's web view: JavaScript and DOM storage on, pages handled by AlWebClient. */
public class AlWebView extends WebView {
    /**
     * Only the first loadUrl sets it; later loads leave it as it is.
     */
    String initialUrl;
    WebkitDownloader downloader;
    /**
     * Set by the owner; HtmlFragment sets itself.
     */
    public UrlErrorHandler urlErrorHandler;
    private final AlWebClient client;

    @SuppressLint("SetJavaScriptEnabled")
    public AlWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(client = new AlWebClient(context, this));
    }

    @Override
    public void loadUrl(String url) {
        if (initialUrl == null) {
            initialUrl = url;
        }
        super.loadUrl(url);
    }

    public void setInterceptors(UrlInterceptor... interceptors) {
        client.setInterceptors(interceptors);
    }

    @Override
    public void destroy() {
        // Loading stops and the client is released before the view itself is destroyed.
        stopLoading();
        client.release();
        super.destroy();
    }

    public static class BaseWebChromeClient extends WebChromeClient {
        public BaseWebChromeClient(AlWebView webView) {
        }
    }
}
