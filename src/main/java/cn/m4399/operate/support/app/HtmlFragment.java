package cn.m4399.operate.support.app;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.FileChooseWebChromeClient;
import cn.m4399.operate.support.component.webview.UrlErrorHandler;
import cn.m4399.operate.support.component.webview.UrlInterceptor;

/** A page of the SDK: loads the url in its arguments; a load error shows over it and a tap retries. */
public class HtmlFragment extends Fragment implements UrlErrorHandler {
    public static final String KEY_URL = "url";
    protected AlWebView webView;
    private FileChooseWebChromeClient chromeClient;
    private TextView errorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        webView = new AlWebView(getActivity());
        webView.urlErrorHandler = this;
        webView.setWebChromeClient(chromeClient = new FileChooseWebChromeClient(this, webView));
        // Links for other apps (store, game box, social apps) go to them; the page stays.
        webView.setInterceptors(new UrlInterceptor() {
            @Override
            public boolean test(String url) {
                return !url.startsWith("http") && !url.startsWith("about:");
            }

            @Override
            public boolean intercept(WebView view, String url) {
                ActivityExt.start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return false;
            }
        });
        errorView = new TextView(getActivity());
        errorView.setGravity(Gravity.CENTER);
        errorView.setBackgroundColor(Color.WHITE);
        errorView.setVisibility(View.GONE);
        root.addView(webView);
        root.addView(errorView);
        webView.loadUrl(getArguments().getString(KEY_URL));
        return root;
    }

    @Override
    public void onUrlError(final String url, String message) {
        errorView.setText(getString(Res.string("m4399_ope_web_retry"), message));
        errorView.setVisibility(View.VISIBLE);
        errorView.setOnClickListener(v -> {
            errorView.setVisibility(View.GONE);
            webView.loadUrl(url);
        });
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
