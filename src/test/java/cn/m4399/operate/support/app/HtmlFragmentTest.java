/*
 * Exercises the web page fragment opened from the real-name window. openHelpPage signs in, accepts
 * the notice, follows the help link and builds OperateActivity from the intent that link started;
 * it keeps the fragment, its WebView and its WebViewClient in fields for each test. Tests call the
 * client and chrome-client methods directly with hand-made requests, errors and file chooser
 * parameters. They read the outcome from the last loaded URL, from toasts, from started activities
 * and from DownloadManager requests.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.EditText;

import cn.m4399.operate.aga.anti.UCFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.Res;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import testsupport.AppRule;

import static com.lanvelor.fnsdk.platform.FNAdapter4399HeziTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HtmlFragmentTest {
    @Rule
    public AppRule app = new AppRule();
    private Activity game;
    private OperateActivity page;
    private HtmlFragment fragment;
    private WebViewClient client;

    /**
     * Several dialogs appear in turn, so this waits for one that holds the given view id; shown()
     * alone could still return the previous dialog.
     */
    private static Dialog showing(String id) {
        AppRule.waitFor(() -> shown() != null && shown().findViewById(Res.id(id)) != null);
        return shown();
    }

    /** Signs in; the real-name notice opens the real-name window, whose help link opens the page in OperateActivity. */
    @Before
    public void openHelpPage() {
        game = game();
        start(game);
        Dialog login = showing("m4399_ope_login_account");
        ((EditText) login.findViewById(Res.id("m4399_ope_login_account"))).setText("webby");
        click(login, "m4399_ope_login_button");
        // The sign-in dialog must close before the next dialog is looked for.
        AppRule.waitFor(() -> !login.isShowing());
        // Accepts the real-name notice, which opens the real-name window; its help link then
        // starts OperateActivity from the game activity.
        click(showing("m4399_ope_support_positive"), "m4399_ope_support_positive");
        click(showing("m4399_ope_id_atv_link"), "m4399_ope_id_atv_link");
        Intent intent = shadowOf(game).getNextStartedActivity();
        page = Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
        // The page is added as the fragment filling android.R.id.content, so it is found by that
        // id.
        fragment = (HtmlFragment) page.getFragmentManager().findFragmentById(android.R.id.content);
        client = shadowOf(fragment.webView).getWebViewClient();
    }

    private String loaded() {
        return shadowOf(fragment.webView).getLastLoadedUrl();
    }

    @Test
    public void helpLinkOpensItsPageAndLinksGoToOtherApps() {
        assertTrue(fragment instanceof UCFragment);
        assertTrue(loaded(), loaded().startsWith("https://my.service.example/feedback/?from=anti&udid="));
        // Non-web schemes are taken by the client (true) and start another app: tel becomes a dial
        // intent, sms is rewritten to smsto, and market is passed through unchanged.
        assertTrue(client.shouldOverrideUrlLoading(fragment.webView, "tel:10086"));
        Intent dial = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(fragment.webView, "sms:10086"));
        assertEquals("smsto:10086", shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(fragment.webView, "market://details?id=x"));
        assertEquals("market://details?id=x", shadowOf(game).getNextStartedActivity().getDataString());
        // An apk link becomes one DownloadManager request instead of a page load.
        assertTrue(client.shouldOverrideUrlLoading(fragment.webView, "https://dl.example/game.apk"));
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // A plain https link is left to the WebView (false) and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(fragment.webView, "https://my.service.example/next"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /**
     * WebResourceRequest is an interface, so a dynamic proxy answers getUrl and isForMainFrame and
     * returns null for every other method. Only those two may be called on it.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(HtmlFragmentTest.class.getClassLoader(),
                new Class[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url)
                        : m.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    /**
     * The error code is fixed; tests vary only the description.
     */
    private static WebResourceError error(String description) {
        return new WebResourceError() {
            public int getErrorCode() {
                return -6;
            }

            public CharSequence getDescription() {
                return description;
            }
        };
    }

    @Test
    public void loadErrorsReachThePageUnlessIgnoredAndTimeOut() {
        String url = "https://my.service.example/feedback/list";
        // Drains pending main-thread work first and records the toast count, so only toasts caused
        // by these errors are compared.
        ShadowLooper.idleMainLooper();
        int toasts = ShadowToast.shownToastCount();
        // The name-resolution error on the main URL, the favicon failure and the errors for a
        // request that is not the main frame must all leave the page and the toast count
        // unchanged.
        client.onReceivedError(fragment.webView, request(url, true), error("net::ERR_NAME_NOT_RESOLVED"));
        client.onReceivedError(fragment.webView, request("https://my.service.example/favicon.ico", true), error("net::ERR_CONNECTION_REFUSED"));
        client.onReceivedError(fragment.webView, request("https://my.service.example/logo.png", false), error("net::ERR_CONNECTION_REFUSED"));
        client.onReceivedHttpError(fragment.webView, request("https://my.service.example/logo.png", false),
                new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        ShadowLooper.idleMainLooper();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNotEquals("about:blank", loaded());
        // A connection-refused error on the main frame's own URL blanks the page and shows the
        // normal network-error toast.
        client.onReceivedError(fragment.webView, request(url, true), error("net::ERR_CONNECTION_REFUSED"));
        assertEquals("about:blank", loaded());
        AppRule.waitFor(() -> Res.getString(Res.string("m4399_network_error_normal")).equals(ShadowToast.getTextOfLatestToast()));

        // A page start with no finish arms a timeout. Advancing the looper by 30 seconds lets it
        // fire and show the timeout toast.
        client.onPageStarted(fragment.webView, url, null);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        AppRule.waitFor(() -> Res.getString(Res.string("m4399_network_error_timeout")).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Only the accept types vary. createIntent returns null, and the checks below show the
     * fragment builds its own pick intent.
     */
    private static WebChromeClient.FileChooserParams params(String accept) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{accept};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        };
    }

    @Test
    public void fileChooserAsksOnceThenReturnsThePick() {
        WebChromeClient chrome = shadowOf(fragment.webView).getWebChromeClient();
        List<Uri[]> picks = new ArrayList<>();
        WebChromeClient.FileChooserParams params = params("image/png");
        chrome.onShowFileChooser(fragment.webView, picks::add, params);
        Dialog consent = shown();
        click(consent, "m4399_ope_support_positive");
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // no provider knows this uri's type, so the page gets null (a known type needs WebView's parseResult, absent here)
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files.example/1")));
        assertEquals(1, picks.size());
        assertNull(picks.get(0));

        // A second request skips the dialog (shown() is null) and starts the chooser directly. A
        // canceled result still calls back once.
        chrome.onShowFileChooser(fragment.webView, picks::add, params);
        assertNull(shown());
        chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(2, picks.size());

        // an input with no accept attribute gives one empty type: any file may be picked
        chrome.onShowFileChooser(fragment.webView, picks::add, params(""));
        pick = shadowOf(page).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"*/*"}, pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    }
}
