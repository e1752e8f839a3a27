/*
 * Hosts an AlWebView as its whole view and loads the url passed under KEY_URL. It registers itself
 * as the view's error handler and attaches a file-choosing chrome client that receives this
 * fragment's activity results. Non-web links go to other apps through ActivityExt, and the web
 * view is destroyed with the fragment.
 */
package cn.m4399.operate.support.app;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.FileChooseWebChromeClient;
import cn.m4399.operate.support.component.webview.UrlErrorHandler;
import cn.m4399.operate.support.component.webview.UrlInterceptor;

/** A page of the SDK: loads the url in its arguments; a load error is toasted. */
public class HtmlFragment extends Fragment implements UrlErrorHandler {
    public static final String KEY_URL = "url";
    protected AlWebView webView;
    private FileChooseWebChromeClient chromeClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new AlWebView(getActivity());
        webView.urlErrorHandler = this;
        webView.setWebChromeClient(chromeClient = new FileChooseWebChromeClient(this, webView));
        // Links for other apps (store, game box, social apps) go to them; the page stays.
        webView.setInterceptors(new UrlInterceptor() {
            @Override
            public boolean test(String url) {
                // Anything not starting with http (https included) or about: is treated as another
                // app's link, e.g. a tel: url.
                return !url.startsWith("http") && !url.startsWith("about:");
            }

            @Override
            public boolean intercept(WebView view, String url) {
                ActivityExt.start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Returning false keeps this interceptor active for later links.
                return false;
            }
        });
        // The arguments must carry KEY_URL; a fragment without arguments fails here.
        webView.loadUrl(getArguments().getString(KEY_URL));
        return webView;
    }

    @Override
    public void onUrlError(String url, String message) {
        ActivityExt.toast(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        chromeClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
