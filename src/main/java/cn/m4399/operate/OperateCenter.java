/*
 * Single shared instance through which the game starts the SDK and reaches its services. Until
 * init runs, getConfig and getOnInitGlobalListener return null, and the share and box methods
 * depend on the stored config. The other methods hand off: login state to ProviderCenter, phone
 * binding to AccountManager, box pages to OperateAction.box, while the share and report windows
 * are built here.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.account.AccountManager;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.initilize.Initializer;
import cn.m4399.operate.main.upgrade.UpgradeManager;
import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.support.ActivityExt;

import java.util.Map;

/**
 * The game's entry to the SDK: holds the config and the init listener, and reaches the account service.
 */
public class OperateCenter {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static final OperateCenter INSTANCE = new OperateCenter();
    private OperateConfig config;
    private OnInitGlobalListener initListener;

    public interface OnInitGlobalListener {
        void onInitFinished(boolean isLogin, User user);
    }

    public static OperateCenter getInstance() {
        return INSTANCE;
    }

    public OperateConfig getConfig() {
        return config;
    }

    public OnInitGlobalListener getOnInitGlobalListener() {
        return initListener;
    }

    /** Config and listener are set before the init chain reads them. */
    public void init(Activity activity, OperateConfig config, OnInitGlobalListener listener) {
        this.config = config;
        initListener = listener;
        Initializer.initialize(activity, config);
    }

    public boolean isLogin() {
        return ProviderCenter.getInstance().isUserValid();
    }

    public void bindPhone(Activity activity, OpeResultListener listener) {
        AccountManager.bindPhone(activity, listener);
    }

    public void checkBindPhoneState(OpeResultListener listener) {
        AccountManager.checkBindPhoneState(listener);
    }

    /**
     * Each box method only picks a page name for OperateAction.box.
     */
    public void startGameBox(Activity activity) {
        OperateAction.box("game");
    }

    public void showGameForum(Activity activity) {
        OperateAction.box("forum");
    }

    public void showGameCommentArea(Activity activity) {
        OperateAction.box("comments");
    }

    /** The box's page for writing a comment on this game. */
    public void comment(Activity activity) {
        OperateAction.box("comment");
    }

    /** The share sheet with the game's name and page. */
    public void share(Activity activity) {
        // The text is the app's label, a space, then the game page address ending in the game key,
        // e.g. label Demo and key abc give Demo followed by an address ending in /abc.
        String text = activity.getApplicationInfo().loadLabel(activity.getPackageManager())
                + " https://my.service.example/game/" + config.getGameKey();
        // A null chooser title leaves the system's default heading.
        ActivityExt.start(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text), null));
    }

    /** The SDK's report window, in-app, with the report fields. */
    public void reportViolation(Activity activity, Map<String, String> params) {
        // The user's state goes first, then each report field in the map's iteration order; a
        // field named state is appended as a second value rather than replacing it.
        Uri.Builder url = Uri.parse("https://my.service.example/report.html").buildUpon()
                .appendQueryParameter("state", ProviderCenter.getInstance().getUserModel().state);
        for (Map.Entry<String, String> e : params.entrySet()) {
            url.appendQueryParameter(e.getKey(), e.getValue());
        }
        HtmlFullScreenFragment54.create().navigation(1).url(url.toString()).start(activity, OperateActivity.class);
    }

    /** Asks the upgrade server for a newer build and passes its code on (200: there is one, 10501: none). */
    public void upgradeInGameBox(Activity activity, OpeResultListener listener) {
        UpgradeManager.check(r -> listener.onResult(r.code(), r.message()));
    }
}
