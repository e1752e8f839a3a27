/*
 * Acts as the process-wide hub for the SDK's runtime state. A single, eagerly created instance
 * owns the request-parameter builder, the user store, the config loader and several feature
 * helpers, and forwards most public calls to them. init stores the activity, prepares device and
 * app params, starts stats, and then loads the remote config through InitProvider. Its callback
 * decides, for cloud or non-cloud builds, which follow-up setup runs before the init callback gets
 * OK. The current activity is held weakly, while the login, init and result listeners are plain
 * settable fields read elsewhere through getters.
 */
package cn.m4399.operate.provider;

import android.app.Activity;

import cn.m4399.operate.InitModule;
import cn.m4399.operate.InitTask;
import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PayProvider;
import cn.m4399.operate.StatsTracker;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.aga.anti.AntiHelper;
import cn.m4399.operate.api.CloudGameCouponViewProvider;
import cn.m4399.operate.dll.DLL;
import cn.m4399.operate.extension.fab.FabController;
import cn.m4399.operate.main.comment.CommentProvider;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;
import cn.m4399.operate.support.persist.SdkPreference;

import java.lang.ref.WeakReference;
import java.util.Observer;

public class ProviderCenter extends InitModule implements AlContext.PropertyContainer {
    public static final String SERVER_ENVIRONMENT_KEY = "server_environment_key";
    public static final String SERVER_BRANCH_KEY = "server_branch_key";
    public static final String FCM_ENVIRONMENT_KEY = "fcm_environment_key";
    final static String MOCK_SM_KEY = "game_mock_sm_key";
    public static final String GAME_PACKAGE_NAME_KEY = "game_package_name_key";
    public static final String PAY_API_ENV = "pay_api_env";
    /**
     * Evaluates to "operate", because the leading prefix is stripped from the package-style
     * string.
     */
    public static final String MODULE = "cn.m4399.operate".replace("cn.m4399.", "");
    static final JULLogger LOG = JUL.getLogger("Provider");
    /**
     * Eager singleton; every field below is created with it when the class loads.
     */
    private static final ProviderCenter INSTANCE = new ProviderCenter();
    private boolean enabled = true;
    /**
     * Held weakly, so getActivity can return null once the activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    private final InitProvider configProvider = new InitProvider();
    private final RequestParams params = new RequestParams();
    private final UserStore userStore = new UserStore();
    private final FabController fab = new FabController(userStore);
    private final AntiHelper antiHelper = new AntiHelper();
    private final PayProvider payProvider = new PayProvider();
    private final StatsTracker stats = new StatsTracker();
    private final CommentProvider commentProvider = new CommentProvider();
    private final CloudGameCouponViewProvider couponProvider = new CloudGameCouponViewProvider();

    private AlListener<Void> loginCallback;
    private AlListener<Void> initListener;
    private OpeResultListener resultListener;

    /**
     * Stays null for cloud builds, and until a non-cloud config load succeeds.
     */
    private TimeMachine timeMachine;

    private ProviderCenter() {
    }

    public static String getSdkVersion() {
        // With no -SNAPSHOT suffix present, the replace changes nothing, giving 3.18.0.682.
        return "3.18.0".replace("-SNAPSHOT", "") + ".682";
    }

    public static ProviderCenter getInstance() {
        return INSTANCE;
    }

    public long getRefreshTime() {
        return userStore.refreshTime;
    }

    public boolean needAgreement() {
        // Defaults to true when the preference was never written, which makes RequestParams leave
        // out device details.
        return SdkPreference.get("key_need_agree", true);
    }

    /**
     * Needs setActivity or init to have run first, since activityRef is dereferenced directly. It
     * also runs the sysInfo setup that RequestParams.init skips while agreement is still needed.
     */
    public void initOperate() {
        params.sysInfo.init();
        DLL.initOperate(activityRef.get());
    }

    public void refreshUser() {
        userStore.refresh();
    }

    public TimeMachine getTimeMachine() {
        return timeMachine;
    }

    public String getUid() {
        return params.getUdid();
    }

    public UserModel getUserModel() {
        // Never null: callers get an empty UserModel when no user is stored.
        return userStore.user == null ? new UserModel() : userStore.user;
    }

    public void setActivity(Activity a) {
        // Only a different activity replaces the reference and refreshes the Res display metrics;
        // passing the same one again does nothing.
        if (activityRef == null || a != activityRef.get()) {
            activityRef = new WeakReference<>(a);
            Res.displayMetrics(a);
        }
    }

    public void setUdid(String udid) {
        params.setUdid(udid);
    }

    public void fetchUser(AlListener<UserModel> listener) {
        userStore.fetchUser(listener);
    }

    @Override
    public String deviceId() {
        return params.getDeviceId();
    }

    public String getChannel() {
        return params.getChannel();
    }

    public InitConfigModel getConfigModel() {
        // Null until the config fetch has succeeded.
        return configProvider.model;
    }

    public ChainedMap<String, String> getParams() {
        // Builds a fresh map on each call from the current user and encryption state.
        return params.buildParams();
    }

    public String getEncryptedUid() {
        return params.getEncryptedUid();
    }

    public String getAppInfoJson() {
        return params.buildAppInfoJson();
    }

    public String getUidValue() {
        return params.getUid();
    }

    public String getDeviceModel() {
        return params.getDeviceModel();
    }

    public boolean isForCloud() {
        return OperateCenter.getInstance().getConfig().isForCloud();
    }

    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public AntiHelper getAntiHelper() {
        return antiHelper;
    }

    public CloudGameCouponViewProvider getCouponProvider() {
        return couponProvider;
    }

    public CommentProvider getCommentProvider() {
        return commentProvider;
    }

    public AlListener<Void> getLoginCallback() {
        return loginCallback;
    }

    public PayProvider getPayProvider() {
        return payProvider;
    }

    public FabController getFab() {
        return fab;
    }

    public AlListener<Void> getInitListener() {
        return initListener;
    }

    public OpeResultListener getResultListener() {
        return resultListener;
    }

    public boolean isTimeValid() {
        // Counts as valid when no TimeMachine exists, as for cloud builds or before init finishes.
        return timeMachine == null || timeMachine.isValid();
    }

    public boolean hasContext() {
        return AlContext.appContext() != null;
    }

    public boolean isUserValid() {
        return userStore.user != null && userStore.user.isValid();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setInitListener(AlListener<Void> initListener) {
        this.initListener = initListener;
    }

    @Override
    public void init(Activity activity) {
        // Order matters: the activity and params must be ready before the config fetch, because
        // the fetcher builds its first request body from getAppInfoJson when it is created.
        setActivity(activity);
        params.init();
        stats.start();

        configProvider.init(
                new AlListener<InitConfigModel>() {
                    @Override
                    public void onFinished(AlResult<InitConfigModel> result) {
                        // Fetched inside the callback, so whatever init callback is in place when
                        // the config finishes is the one used.
                        final AlListener<Void> listener = getInitCallback();
                        if (!result.success()) {
                            // The failure is forwarded wrapped in a new AlResult, and none of the
                            // setup below runs.
                            listener.onFinished(new AlResult<>(result));
                            return;
                        }

                        // Cloud builds report success at once and skip the anti helper, InitTask
                        // and time setup, so timeMachine stays null.
                        if (isForCloud()) {
                            listener.onFinished(AlResult.OK);
                            return;
                        }

                        // Only for non-cloud games
                        antiHelper.onInitialized();
                        new InitTask().execute();

                        // Requires the fetched model to carry a timeConfig: its foreground tick
                        // goes to App, and its timeMachineConfig builds the TimeMachine checked by
                        // isTimeValid.
                        final InitConfigModel.TimeConfig time = result.data().timeConfig;
                        App.foregroundTick(time.foregroundTick);
                        timeMachine = new TimeMachine(time.timeMachineConfig);
                        listener.onFinished(AlResult.OK);
                    }
                });
    }

    public void setEncrypted(boolean encrypted) {
        // Called by the config fetcher on the executor thread once the first response reveals
        // env_encrypt.
        params.setEncrypted(encrypted);
    }

    public void setCustomUid(String customUid) {
        params.setCustomUid(customUid);
    }

    public void saveUser(UserModel model) {
        userStore.saveUser(model);
    }

    public void login(Activity activity, AlListener<UserModel> listener) {
        userStore.login(activity, listener);
    }

    public void removeObserver(Observer o) {
        userStore.deleteObserver(o);
    }

    public void login(String uid, String sid, AlListener<UserModel> listener) {
        userStore.login(uid, sid, listener);
    }

    public void setLoginCallback(AlListener<Void> loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * Like getParams, but puts the given uid into the JSON instead of the current user's.
     */
    public ChainedMap<String, String> getParamsFor(String uid) {
        return params.buildUidParams(uid);
    }

    public void setUserModel(UserModel user) {
        userStore.setUser(user);
    }

    public void oauthLogin(
            String appid, String appkey, String oauthCode, AlListener<OauthModel> listener) {
        userStore.oauthLogin(appid, appkey, oauthCode, listener);
    }

    public void addObserver(Observer o) {
        userStore.addObserver(o);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setResultListener(OpeResultListener r) {
        resultListener = r;
    }
}
