/*
 * Singleton front of the SDK. init stores the game activity, builds the channel adapter and the
 * special adapter, hands the first to the second, and then starts the channel. invoke first asks
 * the special adapter whether it handles the function name; only names it declines fall through to
 * the built-in web dialog and cutout handling, and any other name does nothing. Before init,
 * special is null, so isSurportFunc is false and only the built-ins work.
 */
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvelor.common.fn.web.base.ui.DialogUtils;
import com.lanvelor.fnsdk.platform.FNAdapter4399Hezi;
import com.lanvelor.fnsdk.platform.FNSpecialAdapter4399Hezi;

/** The game's entry: init creates the channel adapters; invoke routes a function to the special adapter or a built-in. */
public class SsjjFNSDK {

    private static final SsjjFNSDK INSTANCE = new SsjjFNSDK();
    private Activity activity;
    private SsjjFNSpecialAdapter special;

    public static SsjjFNSDK getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, SsjjFNListener listener) {
        this.activity = activity;
        SsjjFNAdapter adapter = new FNAdapter4399Hezi();
        special = new FNSpecialAdapter4399Hezi();
        // special.init runs before adapter.init, so the special adapter already holds the channel
        // adapter when the channel's init callback can arrive.
        special.init(activity, adapter);
        adapter.init(activity, listener);
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isSurportFunc(String func) {
        return special != null && special.isSurportApi(func);
    }

    public void invoke(Activity activity, String func, SsjjFNParams params, SsjjFNListener listener) {
        if (special != null && special.isSurportApi(func)) {
            special.invoke(activity, func, params, listener);
        } else if ("showWebView".equals(func)) {
            showWebView(activity, params);
        } else if ("adaptCutout".equals(func) && Build.VERSION.SDK_INT >= 28) {
            // Lets the window draw into the display cutout area.
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    private void showWebView(Activity activity, SsjjFNParams params) {
        // Each flag is on only for the exact text "true"; a missing key or "TRUE" leaves it off.
        final boolean back = "true".equals(params.get("needBackPressedBack"));
        final boolean close = "true".equals(params.get("needBackPressedClose"));
        final WebView web = new WebView(activity);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(params.get("webUrl"));
        final Dialog dialog = DialogUtils.createDialog(activity);
        dialog.setContentView(web);
        // Both the down and up events of the back key are consumed, so the dialog never cancels
        // itself. Only the up event acts: it goes back in page history when allowed and possible,
        // otherwise closes the dialog when allowed, otherwise does nothing.
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
            if (back && web.canGoBack()) {
                web.goBack();
            } else if (close) {
                d.dismiss();
            }
            return true;
        });
        dialog.show();
        // Stretches the shown dialog's window to fill the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
