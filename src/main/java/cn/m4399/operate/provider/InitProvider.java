/*
 * Loads the SDK's startup configuration through three sequential POST requests and reports the
 * outcome to a caller-supplied listener on the main thread. InitProvider.init creates one
 * ConfigFetcher and starts it. The fetcher runs on the AlContext executor, keeps each successful
 * step's result in a field, and posts either the assembled InitConfigModel or the first failure
 * back through a main-looper Handler. On failure, InitProvider shows a retry dialog for network
 * errors or a quit dialog otherwise. A retry reuses the same fetcher, so steps that already
 * succeeded are skipped. The stored model is what ProviderCenter later exposes as the config.
 */
package cn.m4399.operate.provider;

import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.ErrorReport;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.RetryHelper;
import cn.m4399.operate.component.NetworkErrorDialog;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.ResponseModel;
import cn.m4399.operate.support.network.toolbox.JSONLint;

import java.util.Map;

import org.json.JSONObject;

public class InitProvider {
    /**
     * Created once per init call and kept, so a retry resumes from the step that failed instead of
     * repeating finished requests.
     */
    ConfigFetcher fetcher;
    /**
     * Set only after a successful fetch; it stays null before that and after failures.
     */
    InitConfigModel model;

    /**
     * Each call replaces the fetcher, so earlier partial results are dropped and all three
     * requests run again.
     */
    public void init(final AlListener<InitConfigModel> listener) {
        fetcher = new ConfigFetcher();
        fetchConfig(listener);
    }

    /**
     * The retry path also calls this, with a wrapping listener; because the fetcher persists, it
     * is resubmitted to the executor with its cached results intact.
     */
    private void fetchConfig(final AlListener<InitConfigModel> listener) {
        // Fetch Cfg.
        fetcher.start(
                new AlListener<InitConfigModel>() {
                    @Override
                    public void onFinished(AlResult<InitConfigModel> result) {
                        if (result.success()) {
                            // The model is stored before notifying, so a listener that reads
                            // ProviderCenter.getConfigModel already sees it.
                            model = result.data();
                            listener.onFinished(result);
                            return;
                        }
                        // Offer a retry on network failure
                        if (result.isNetworkError()) {
                            showRetryDialog(listener, result);
                        } else {
                            // Any non-network failure gets a dialog whose single button ends init
                            // with the original error.
                            showQuitDialog(listener, result);
                        }
                    }
                });
    }

    private void showQuitDialog(
            final AlListener<InitConfigModel> listener, final AlResult<?> error) {
        new ConfirmDialog(
                        ProviderCenter.getInstance().getActivity(),
                        new AbsDialog.Builder()
                                .title(error.message())
                                .positiveButton(Res.string("m4399_ope_quit_game"), (d, __) -> {
                                    d.dismiss();
                                    // Wraps the original failure in a new AlResult, so the caller
                                    // receives the same error whose message titled the dialog.
                                    listener.onFinished(new AlResult<>(error));
                                })
                )
                .show();
    }

    private void showRetryDialog(
            final AlListener<InitConfigModel> listener, final AlResult<?> error) {
        final AbsDialog.Builder builder = new AbsDialog.Builder();
        // Retry runs in two stages: RetryHelper.prepare first, then fetchConfig again, but only if
        // prepare succeeds.
        builder.positiveButton(Res.string("m4399_ope_retry"), (dialog, which) -> RetryHelper.prepare(new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                if (result.success()) {
                    // If the refetch fails, fetchConfig opens another dialog wired to this inner
                    // listener; this dialog then stays open beneath it, and the outer listener
                    // hears only what the new dialog reports.
                    fetchConfig(new AlListener<InitConfigModel>() {
                        @Override
                        public void onFinished(AlResult<InitConfigModel> result) {
                            if (result.success()) {
                                dialog.dismiss();
                            }
                            listener.onFinished(result);
                        }
                    });
                }
            }
        }));
        // Cloud builds offer a cancel that closes the dialog and reports the generic AlResult.BAD.
        // Other builds offer quit, which passes the original error on without dismissing the
        // dialog.
        if (OperateCenter.getInstance().getConfig().isForCloud()) {
            builder.negativeButton(Res.string("m4399_action_cancel"), (dialog, which) -> {
                dialog.cancel();
                listener.onFinished(new AlResult<>(AlResult.BAD));
            });
        } else {
            builder.negativeButton(Res.string("m4399_ope_quit_game"), (dialog, which) -> listener.onFinished(new AlResult<>(error)));
        }
        new NetworkErrorDialog(ProviderCenter.getInstance().getActivity(), builder).show();
    }


    /**
     * Parses the first request's response: env_encrypt is true only when it equals 1, and
     * sdk_check is an optional object.
     */
    private static class SwitchModel implements ResponseModel {
        boolean envEncrypt;
        JSONObject sdkCheck;

        JSONObject getSdkCheck() {
            // Never returns null, so conf.setSdkCheck always receives an object, which is empty
            // when the response lacked sdk_check.
            return sdkCheck == null ? new JSONObject() : sdkCheck;
        }

        @Override
        public boolean isSuccess(int statusCode, JSONObject data) {
            return new JSONLint().same(200, "code").on(data);
        }

        @Override
        public void parse(JSONObject data) {
            // A null payload leaves both fields at their defaults, false and null.
            if (data != null) {
                envEncrypt = data.optInt("env_encrypt", 0) == 1;
                sdkCheck = data.optJSONObject("sdk_check");
            }
        }
    }

    /**
     * Holds the second request's response. parse keeps the entire payload, not only its result
     * entry, and notifySuccess hands that whole object to setSwitches.
     */
    static class ResultModel implements ResponseModel {
        JSONObject result;

        @Override
        public boolean isSuccess(int statusCode, JSONObject data) {
            // Success needs the JSONLint check of "code" against 200 plus a non-empty "result"
            // entry; if either fails, the request counts as failed.
            return new JSONLint()
                    .same(200, "code")
                    .notEmpty("result")
                    .on(data);
        }

        @Override
        public void parse(JSONObject data) {
            result = data == null ? new JSONObject() : data;
        }
    }

    // Fetches the three configs one after another on the executor.
    private static class ConfigFetcher implements Runnable {
        private static final String INIT_URL =
                "https://api.operate.example/openapiv2/conf-init.html";
        private static final String SWITCH_URL =
                "https://api.operate.example/openapiv2/func-switch.html";
        private static final String CONF_URL =
                "https://api.operate.example/openapiv2/conf.html";

        /**
         * Bound to the main looper, so listener callbacks run on the UI thread even though run
         * executes on the executor thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * The body is built when InitProvider.init creates the fetcher, from the app info JSON at
         * that moment; it needs no user params.
         */
        private final Request initRequest =
                Request.post()
                        .api(INIT_URL)
                        .body("data", ProviderCenter.getInstance().getAppInfoJson());
        private final Request switchRequest = Request.post().api(SWITCH_URL);
        private final Request confRequest = Request.post().api(CONF_URL);

        private AlListener<InitConfigModel> listener;

        /**
         * switchConfig holds the second response, conf the third and initConfig the first. A null
         * field means that step has not succeeded yet, which is what lets a rerun skip finished
         * steps.
         */
        ResultModel switchConfig;
        InitConfigModel conf;
        SwitchModel initConfig;

        @Override
        public void run() {
            // Fetch init config. Execute first.
            if (initConfig == null) {
                AlResult<SwitchModel> initResult = initRequest.execute(SwitchModel.class);
                if (!initResult.success()) {
                    notifyFailure(initResult);
                    return;
                }
                initConfig = initResult.data();
                // Must happen before getParams below, because toParams picks between the env and
                // device keys from this flag.
                ProviderCenter.getInstance().setEncrypted(initConfig.envEncrypt);
            }

            // Params are built only after the init config is known.
            final ChainedMap<String, String> params = ProviderCenter.getInstance().getParams();

            // Fetch function switches.
            if (switchConfig == null) {
                // Both later requests share the one params map built earlier in this run.
                switchRequest.body(params);
                AlResult<ResultModel> switchResult = switchRequest.execute(ResultModel.class);
                if (!switchResult.success()) {
                    // Only non-network errors are reported. The failure is then posted and run
                    // stops, leaving switchConfig null for the next attempt.
                    reportError(params, switchResult);
                    notifyFailure(switchResult);
                    return;
                }
                switchConfig = switchResult.data();
            }

            // Fetch the main config.
            if (conf == null) {
                confRequest.body(params);
                AlResult<InitConfigModel> confResult = confRequest.execute(InitConfigModel.class);
                if (!confResult.success()) {
                    reportError(params, confResult);
                    notifyFailure(confResult);
                    return;
                }
                conf = confResult.data();
                // sdk_check comes from the first response, so conf is complete only after all
                // three steps have succeeded.
                conf.setSdkCheck(initConfig.getSdkCheck());
            }

            notifySuccess();
        }

        void start(AlListener<InitConfigModel> listener) {
            this.listener = listener;
            // Each start submits the same Runnable again and overwrites the listener, so only the
            // latest caller is notified.
            AlContext.executor().submit(this);
        }

        private void notifyFailure(final AlResult<?> result) {
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Re-wraps the failure as an AlResult typed for InitConfigModel,
                            // delivered on the main thread.
                            listener.onFinished(new AlResult<InitConfigModel>(result));
                        }
                    });
        }

        private void notifySuccess() {
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Switches are attached to conf on the main thread just before
                            // delivery.
                            conf.setSwitches(switchConfig.result);
                            listener.onFinished(new AlResult<>(AlResult.OK, conf));
                        }
                    });
        }

        private void reportError(final Map<String, String> params, final AlResult<?> result) {
            // Network errors are not reported
            if (result == null || result.isNetworkError()) {
                return;
            }
            // Sends the request params with the code and message, so the failure can be matched to
            // the device data that was sent.
            new ErrorReport()
                    .tag("init.config")
                    .params(params)
                    .code(result.code())
                    .message(result.message())
                    .submit();
        }
    }
}
