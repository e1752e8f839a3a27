/*
 * Drives an AlWebView's page loading: it sends tel, sms and mailto links to system activities,
 * hands .apk links to a downloader, and lets registered UrlInterceptors take over matching URLs
 * before the WebView loads them. Each page start arms a 30-second LoadTimeout on the main looper,
 * and each page finish disarms it, so a page that is still current when the timer fires is stopped
 * and reported through the view's urlErrorHandler. Load and HTTP errors pass through
 * shouldIgnoreError; those that remain are reported to network recovery and, for the main frame,
 * turned into a localized message by getErrorMessage. release() drops the view, context,
 * interceptors and timer, and cancels any pending timeout.
 */
package cn.m4399.operate.support.component.webview;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.Device;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.download.WebkitDownloader;
import cn.m4399.operate.support.network.NetworkContext;

import java.util.HashSet;
import java.util.Set;

public class AlWebClient extends WebViewClient {
    /**
     * Hosts whose load errors are ignored.
     */
    private static final Set<String> IGNORED_HOSTS;

    static {
        // Membership is an exact match on Uri.getHost(), so subdomains of the listed hosts are not
        // covered.
        IGNORED_HOSTS = new HashSet<>();
        IGNORED_HOSTS.add("www.95516.com");
        IGNORED_HOSTS.add("mcashiermd.95516.com");
        IGNORED_HOSTS.add("analytics.95516.com");
        IGNORED_HOSTS.add("cn.unionpay.com");
        IGNORED_HOSTS.add("tj.img4399.com");
        IGNORED_HOSTS.add("mcashierbj.95516.com");
        IGNORED_HOSTS.add("mcashier.95516.com");
    }

    /**
     * When true, the generic net:: failures listed in shouldIgnoreError are dropped instead of
     * reported; it is package-visible, so other classes in this package can switch it.
     */
    boolean ignoreNetErrors = true;
    private static final long LOAD_TIMEOUT_MS = 30 * 1000L;
    private Context context;
    /**
     * A single reusable timer that becomes null after release() or after the first interception,
     * which turns off load timeouts for the rest of this client's life.
     */
    private LoadTimeout timeoutTask;
    /**
     * Holds the last URL seen by onPageStarted; LoadTimeout only reports an error when its URL
     * still equals this, so a redirect that starts a new page voids the older timer.
     */
    private String currentUrl;
    private AlWebView webView;
    /**
     * Tried in array order, and the first whose test matches wins.
     */
    private UrlInterceptor[] interceptors;
    /**
     * Once an interceptor reports that it fully handled a URL, interception stays off until
     * setInterceptors is called again.
     */
    private boolean intercepted;

    protected AlWebClient(Context context, AlWebView webView) {
        this.webView = webView;
        this.context = context;
        timeoutTask = new LoadTimeout();
    }

    /**
     * Only acts when something follows the first colon: "tel:123" splits into two parts and opens
     * the dialer, while a bare "tel" returns false and loading continues; the result is whether an
     * activity was started.
     */
    private boolean dialPhone(String url) {
        // Open phone activity
        if (url.startsWith("tel")) {
            String[] split = url.split(":");

            if (split != null && split.length >= 2) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                return ActivityExt.start(intent);
            }
        }

        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AlContext.supportLog.e("++++++  onPageFinished: {0}", url);
        // Ensures automatic image loading is on after every finished page, whatever earlier code
        // set.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }

        if (timeoutTask != null) {
            // Clearing the URL makes any still-pending timeout run a no-op, since run() skips an
            // empty URL.
            timeoutTask.url = "";
        }
        view.requestFocus();

        // Clearing history when the initial URL finishes keeps back navigation from returning to
        // pages loaded before it.
        if (url.equals(webView.initialUrl)) {
            view.clearHistory();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        AlContext.supportLog.e(">>>>>>  onPageStarted : {0}", url);
        // Recorded before interception, so LoadTimeout always compares against the latest started
        // page.
        currentUrl = url;

        // An intercepted URL is stopped and gets no timeout.
        if (interceptUrl(view, url)) {
            return;
        }

        if (timeoutTask != null) {
            // Re-arming replaces the previous page's pending timer; for example, page A at 0s and
            // a redirect to B at 5s leave one timer, which fires for B at 35s.
            timeoutTask.scheduleTimeout(url);
        }
    }

    @Override
    public void onReceivedHttpError(
            WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // The WebResourceRequest form exists only from Lollipop; on older releases this goes
        // straight to the default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String url = request.getUrl().toString();
            int errorCode = errorResponse.getStatusCode();
            // Ignore------
            if (shouldIgnoreError("===--- onReceivedHttpError", errorCode, url,
                                  errorResponse.getReasonPhrase())) {
                return;
            }
            // Status codes that are not ignored are reported for network recovery before any UI is
            // shown.
            NetworkContext.recovery().reportHttp(url, errorCode);

            // Subresource failures such as a missing image are only reported and never shown to
            // the user.
            if (webView.urlErrorHandler != null && request.isForMainFrame()) {
                webView.urlErrorHandler.onUrlError(url, getErrorMessage(errorResponse.getReasonPhrase()));
            }
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(
            WebView view, final SslErrorHandler handler, SslError error) {
        // With the option set, the default WebViewClient behaviour applies, which cancels the
        // load; otherwise the user decides through a dialog whose buttons proceed with or cancel
        // the request.
        if (AlContext.options().ignoreSslError) {
            super.onReceivedSslError(view, handler, error);
        } else {
            new AlertDialog.Builder(context).setTitle(
                    Res.string("m4399_webview_ssl_error_title"))
                    .setMessage(Res.string("m4399_webview_ssl_error_message"))
                    .setPositiveButton(Res.string("m4399_action_goon"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.proceed();
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(Res.string("m4399_action_cancel"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.cancel();
                                    dialog.dismiss();
                                }
                            })
                    .create()
                    .show();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AlContext.supportLog.e("******  shouldOverrideUrlLoading: {0}", url);
        // Html5 call Android native sms, phone dial or mail.
        if (sendSms(url) || dialPhone(url) || sendMail(url)) {
            return true;
        }
        // check apk file and download.
        if (downloadApk(view, url)) {
            return true;
        }

        if (interceptUrl(view, url)) {
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Unlike dialPhone and sendSms, this returns true even when no mail app starts, showing a
     * toast instead, so the mailto URL is never passed on to the WebView.
     */
    private boolean sendMail(String url) {
        if (url.startsWith("mailto")) {
            String[] split = url.split(":");

            if (split != null && split.length >= 2) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));

                boolean callUnSuccessfully = !ActivityExt.start(intent);
                if (callUnSuccessfully) {
                    ActivityExt.toast(
                            Res.string("m4399_webview_unsupported_scheme"));
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Rewrites the URL to the smsto scheme using only the text between the first and second colon:
     * "sms:123" becomes "smsto:123".
     */
    private boolean sendSms(String url) {
        if (url.startsWith("sms")) {
            String[] split = url.split(":");

            if (split != null && split.length >= 2) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("smsto:" + split[1]));
                return ActivityExt.start(intent);
            }
        }

        return false;
    }

    /**
     * Release objects or cancel something's task.
     */
    void release() {
        interceptors = null;
        if (null != timeoutTask) {
            // reset() also drops any pending timeout callback from the main-thread handler.
            timeoutTask.reset();
            timeoutTask = null;
        }
        webView = null;
        context = null;
    }

    private boolean interceptUrl(WebView webView, String url) {
        // When there are no interceptors, or one has already handled a URL, nothing is
        // intercepted.
        if (interceptors == null || interceptors.length <= 0 || intercepted) {
            return false;
        }

        boolean found = false;
        for (UrlInterceptor interceptor : interceptors) {
            if (null == interceptor || !interceptor.test(url)) {
                continue;
            }

            found = true;
            webView.stopLoading();
            // Reset timeoutTask while intercepted.
            if (null != timeoutTask) {
                // The timer is discarded for good, not just reset, so no later page in this client
                // gets a load timeout.
                timeoutTask.reset();
                timeoutTask = null;
            }

            // The interceptor's return value decides whether later URLs can still be intercepted;
            // found is true either way, so the caller treats this URL as handled.
            intercepted = interceptor.intercept(webView, url);
            break;
        }
        return found;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(
            WebView view, WebResourceRequest request) {
        // Uses the same order as the String overload: native schemes, then .apk download, then
        // interceptors.
        if (Device.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String url = request.getUrl().toString();
            AlContext.supportLog.e("++++++  shouldOverrideUrlLoading: {0}", url);
            // Html5 call Android native sms, phone dial or mail.
            if (sendSms(url) || dialPhone(url) || sendMail(url)) {
                return true;
            }
            // check apk file and download.
            if (downloadApk(view, url)) {
                return true;
            }

            if (interceptUrl(view, url)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, request);
        } else {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * Replacing the interceptors re-enables interception even if an earlier one had handled a URL.
     */
    void setInterceptors(UrlInterceptor... interceptors) {
        this.interceptors = interceptors;
        intercepted = false;
    }

    // ---------------------------------- priv APIs -----------------------------------

    private boolean downloadApk(WebView view, final String url) {
        // This is a plain suffix check, so a URL with a query after .apk is not treated as a
        // download.
        if (!url.endsWith(".apk")) {
            return false;
        }
        view.stopLoading();

        // Falls back to a fresh WebkitDownloader when the view supplies none.
        final boolean isDownloaderValid = webView.downloader != null;
        WebkitDownloader downloader =
                isDownloaderValid ? webView.downloader : new WebkitDownloader();
        downloader.startDownload(url);

        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String url) {
        // From Marshmallow on, the WebResourceRequest overload handles errors, so this one returns
        // at once and each error is handled by exactly one overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }

        // An error on a URL that an interceptor claims is treated as intercepted, not as a
        // failure.
        if (interceptUrl(view, url)) {
            return;
        }
        if (shouldIgnoreError("---=== onReceivedError", errorCode, url, description)) {
            // Ignore------
            return;
        }
        NetworkContext.recovery().reportWebView(url, errorCode);

        // This older callback has no main-frame flag, so every error that is not ignored blanks
        // the page before the handler is told.
        if (webView.urlErrorHandler != null) {
            view.loadUrl("about:blank");
            webView.urlErrorHandler.onUrlError(url, getErrorMessage(description));
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(
            WebView view, WebResourceRequest request, WebResourceError error) {
        // This lower bound mirrors the legacy overload's upper bound.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        String url = request.getUrl().toString();
        String description = error.getDescription().toString();
        int errorCode = error.getErrorCode();

        if (interceptUrl(view, url)) {
            return;
        }

        if (shouldIgnoreError("====== onReceivedError", errorCode, url, description)) {
            return;
        }

        NetworkContext.recovery().reportWebView(url, errorCode);
        // Only main-frame failures replace the page with about:blank and reach the handler.
        if (webView.urlErrorHandler != null && request.isForMainFrame()) {
            view.loadUrl("about:blank");
            webView.urlErrorHandler.onUrlError(url, getErrorMessage(description));
        }
    }

    /**
     * On some errors, we should ignore to decide if we should call
     * {@link UrlErrorHandler#onUrlError(String, String)}
     *
     * @return true if should ignore
     */
    private boolean shouldIgnoreError(String prefix, int errorCode, String url, String description) {
        // getHost() is null for URLs without a host, and contains(null) is simply false for this
        // set.
        String host = Uri.parse(url).getHost();
        boolean ignoreError = IGNORED_HOSTS.contains(host);

        AlContext.supportLog.e("{0}: {1}, {2}, {3}", prefix, url, description, errorCode);

        // The checks run in order: the listed net:: descriptions when ignoreNetErrors is set, then
        // ignored hosts, then any URL ending in favicon.ico. For example, a 404 on .../favicon.ico
        // is ignored even from a host that is not listed. For HTTP errors the description is the
        // reason phrase.
        if (ignoreNetErrors && (
                description.equals("net::ERR_FAILED")
                        || description.equals("net::ERR_NAME_NOT_RESOLVED")
                        || description.equals("net::ERR_CONNECTION_ABORTED")
                        || description.equals("net::ERR_UNKNOWN_URL_SCHEME"))) {
            AlContext.supportLog.e("ignore received error: {0}", url);
            ignoreError = true;
        } else if (ignoreError) {
            AlContext.supportLog.e("ignore received error: {0}", url);
        } else if (url.endsWith("favicon.ico")) {
            AlContext.supportLog.e("ignore favicon.ico error: {0}", url);
            ignoreError = true;
        }

        return ignoreError;
    }

    private String getErrorMessage(String defaultError) {
        // A missing connection takes precedence over whatever the error text says.
        if (!AlChecker.isNetworkValid()) {
            return Res.getString(Res.string(
                    "m4399_network_error_no_connection"));
        }

        // Matching is a case-insensitive substring test: "net::ERR_TIMED_OUT" gives the timeout
        // text, "net::ERR_INTERNET_DISCONNECTED" the no-connection text, and null or anything else
        // the generic message.
        String errorCode = defaultError == null ? "" : defaultError.toUpperCase();
        if (errorCode.contains("INTERNET_DISCONNECTED")) {
            return Res.getString(Res.string(
                    "m4399_network_error_no_connection"));
        } else if (errorCode.contains("TIMED_OUT")) {
            return Res.getString(Res.string("m4399_network_error_timeout"));
        } else {
            return Res.getString(Res.string("m4399_network_error_normal"));
        }
    }

    /**
     * A timer bound to the main looper; one instance is reused for every page, and its url field
     * names the page it guards.
     */
    private class LoadTimeout implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private String url;

        @Override
        public void run() {
            // Fires only if the guarded page has neither finished (which clears url) nor been
            // replaced by a newer onPageStarted.
            if (!TextUtils.isEmpty(url) && url.equals(currentUrl) && webView.urlErrorHandler != null) {
                webView.stopLoading();
                webView.urlErrorHandler.onUrlError(url,
                        Res.getString(Res.string("m4399_network_error_timeout")));
            }
        }

        void reset() {
            this.url = "";
            // Removes every callback and message on this handler, including a pending run.
            handler.removeCallbacksAndMessages(null);
        }

        void scheduleTimeout(String url) {
            // Posts the outer timeoutTask, which is this same instance while the client is live;
            // removing it first keeps at most one timeout pending.
            handler.removeCallbacks(timeoutTask);
            timeoutTask.url = url;

            handler.postDelayed(timeoutTask, LOAD_TIMEOUT_MS);
        }
    }
}
