/*
 * Runs SDK startup as a static three-state machine: idle, initializing, initialized. initialize
 * refuses calls while a run is active. If already initialized for the same game key and activity,
 * it just reports the stored user again. A new run executes steps through InitStepRunner, then
 * chains the checks asynchronously: lint, upgrade, maintenance, pad flavor, then login. Each stage
 * starts the next one from its callback or from a dialog's dismissal. Results reach the global
 * init listener through notifyInitFinished, and finishInit reports only the first completion.
 */
package cn.m4399.operate.initilize;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.User;
import cn.m4399.operate.SdkCheckStep;
import cn.m4399.operate.DebugModeStep;
import cn.m4399.operate.ConfigLoadStep;
import cn.m4399.operate.ReportStep;
import cn.m4399.operate.InitStepRunner;
import cn.m4399.operate.PostInitManager;
import cn.m4399.operate.PostInitTask;
import cn.m4399.operate.TaskExecutor;
import cn.m4399.operate.account.AccountManager;
import cn.m4399.operate.dll.DLL;
import cn.m4399.operate.flavor.pad.PadFlavor;
import cn.m4399.operate.main.upgrade.UpgradeManager;
import cn.m4399.operate.main.upgrade.UpgradeResult;
import cn.m4399.operate.provider.InitConfigModel;
import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;

public class Initializer {
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZING = 1;
    private static final int STATE_INITIALIZED = 2;

    /**
     * Shared logger for initialization messages; the static block assigns it once the log context
     * is set up.
     */
    public static JULLogger logger;

    static {
        AlContext.initLog(ProviderCenter.MODULE, "release");
        state = STATE_IDLE;
        logger = JUL.getLogger("Initialize");
    }

    protected static int state;

    public static void initialize(final Activity activity, final OperateConfig config) {
        // A second call during a run returns without notifying anyone.
        if (state == STATE_INITIALIZING) {
            JUL.sLog.v(ProviderCenter.MODULE + " is initializing, refuse this time!!!");
            return;
        }

        if (state == STATE_INITIALIZED) {
            String gameID = ProviderCenter.getInstance().getConfigModel().gameKey;
            JUL.sLog.v("{0}: {1} had initialized, while current is {2}", ProviderCenter.MODULE, gameID, config.getGameKey());
            // Both the game key and the activity hashCode must match to re-report. A different
            // key, for example, falls through and starts a full new run.
            if (gameID.equals(config.getGameKey()) &&
                    activity.hashCode() == ProviderCenter.getInstance().getActivity().hashCode()) {
                ProviderCenter.getInstance().setActivity(activity);
                UserModel model = ProviderCenter.getInstance().getUserModel();
                notifyInitFinished(model.isValid(), model.toUser());
                return;
            }
        }

        // Marked before the steps start, so re-entrant calls made while they run are refused.
        state = STATE_INITIALIZING;
        startInitialize(activity, config);
    }

    private static void startInitialize(final Activity activity, final OperateConfig config) {
        // The runner's three callbacks: a cancel reports failure with an empty User, a failure
        // goes to handleInitFailure, and a success continues with runInitChecks.
        final InitStepRunner runner = new InitStepRunner() {
            @Override
            public void onCancel() {
                finishInit(false, new User());
            }

            @Override
            public void onFailure() {
                handleInitFailure(config);
            }

            @Override
            public void onSuccess() {
                runInitChecks(activity, config);
            }
        };

        runner.add(TaskExecutor.getInstance());
        runner.add(new DebugModeStep(config.isDebugEnabled()));
        runner.add(new SdkCheckStep());
        runner.add(new ConfigLoadStep());
        runner.add(new ReportStep());
        runner.add(ProviderCenter.getInstance());
        runner.run(activity, config);
    }

    public static void finishInit(boolean success, User user) {
        // This guard makes the report happen once. After the first finishInit, later calls such as
        // a failed login are ignored here.
        if (isInitialized()) return;
        state = STATE_INITIALIZED;
        notifyInitFinished(success, user);
    }

    public static boolean isInitialized() {
        return state == STATE_INITIALIZED;
    }

    private static void notifyInitFinished(boolean success, User user) {
        OperateCenter.getInstance().getOnInitGlobalListener().onInitFinished(success, user);
    }

    /**
     * Lint checking runs only when checking is enabled and the build is not for cloud.
     */
    private static void runInitChecks(final Activity activity, final OperateConfig config) {
        // Check SDK integration correctness
        if (config.isCheckEnable() && !config.isForCloud()) {
            LintResult result = new LintResult(activity.getApplicationContext(),
                    config.isDebugEnabled(), ProviderCenter.getInstance().getConfigModel().lintInfo);
            result.check(activity);
        } else {
            logger.v("SAMPLE OPERATE WARNING: sdk checker disabled, check developer guide " +
                    "carefully...");
        }

        // Cloud builds end here with a failure report and skip the upgrade check and module
        // loading.
        if (config.isForCloud()) {
            finishInit(false, new User());
            return;
        }
        checkUpgrade(activity, ProviderCenter.getInstance().getConfigModel());

        // 使用 SDK 内置的代码
        if (DLL.prefBuiltinImpl()) {
            DLL.initOperate(activity);
        } else {
            // When the built-in implementation is not preferred and an agreement is needed, this
            // method stops without loading the module and without calling finishInit.
            if (ProviderCenter.getInstance().needAgreement()) {
                return;
            }

            DLL.initOperate(activity);
        }
    }

    /**
     * For cloud builds the state goes back to idle, so initialize can be called again. Otherwise
     * the state is marked initialized, failure is reported, and the app is force-quit.
     */
    private static void handleInitFailure(OperateConfig config) {
        if (config.isForCloud()) {
            ActivityExt.toast(Res.string("m4399_ope_pay_cloud_error_init"));
            state = STATE_IDLE;
            notifyInitFinished(false, new User());
        } else {
            ActivityExt.toast(Res.string("m4399_ope_init_config_error"));
            finishInit(false, new User());
            App.forceQuit(ProviderCenter.getInstance().getActivity());
        }
    }

    private static void checkUpgrade(final Activity activity, final InitConfigModel config) {
        final InitConfigModel.UpgradeSettings upgrade = config.upgrade;
        // A disabled or silent upgrade goes straight on to the maintenance check.
        if (!upgrade.enabled || upgrade.silent) {
            checkMaintenance(activity, config);
            return;
        }

        UpgradeManager.check(new AlListener<UpgradeResult>() {
            @Override
            public void onFinished(AlResult<UpgradeResult> result) {
                int code = result.code();
                // Every branch ends in checkMaintenance. Only a 200 result that should prompt
                // waits for the prompt's dismissal first.
                if (code == 200) {
                    if (result.data().shouldPrompt()) {
                        UpgradeManager.prompt(result.data(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                checkMaintenance(activity, config);
                            }
                        });
                    } else {
                        checkMaintenance(activity, config);
                    }
                } else if (code == 10501 || code == 610) {
                    checkMaintenance(activity, config);
                }  else {
                    JUL.sLog.v("Quick check upgrade failed: %s", result.message());
                    checkMaintenance(activity, config);
                }
            }
        });
    }

    private static void checkMaintenance(final Activity activity,
                                         final InitConfigModel config) {
        final InitConfigModel.MaintainInfo conf = config.maintain;
        // The maintenance dialog appears only when enabled and visible. Its dismissal continues
        // the chain, just as skipping it does.
        if (!conf.enabled || !conf.visible) {
            checkPadFlavor(activity);
            return;
        }

        MaintainDialog dialog = new MaintainDialog(activity, conf.title, conf.message, conf.url);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                checkPadFlavor(activity);
            }
        });
        dialog.show();
    }

    private static void checkPadFlavor(final Activity activity) {
        PadFlavor.check(activity, new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                // Runs whatever the pad-flavor result. Login is checked, the post-init task
                // executes, and the manager starts only when postInit is enabled in the config.
                checkLogin(activity);
                new PostInitTask().execute();
                if (ProviderCenter.getInstance().getConfigModel().postInit.enabled) {
                    PostInitManager.getInstance().start();
                }
            }
        });
    }

    private static void checkLogin(final Activity activity) {
        ProviderCenter.getInstance().login(activity, new AlListener<UserModel>() {
            @Override
            public void onFinished(AlResult<UserModel> result) {
                // Only an invalid login reports failure and opens the login screen. A valid result
                // triggers nothing in this callback.
                if (!result.data().isValid()) {
                    Initializer.finishInit(false, new User());
                    AccountManager.showLogin(activity);
                }
            }
        });
    }
}
