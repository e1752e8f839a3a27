/*
 * Asks a remote endpoint for the current user's face-verification status and turns the reply into
 * a FaceVerifyStatus. requestStatus posts the provider's shared params together with the user
 * state, key and type. The Key enum maps a key name to a numeric type code and a localized title,
 * and both seed the status before the response is parsed. On success the listener gets an OK
 * result. On failure the listener is not called; instead a warning dialog offers only to quit the
 * app. Either way, the passed dialog, if any, is dismissed afterwards.
 */
package cn.m4399.operate.fv;

import android.content.DialogInterface;

import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import java.util.Map;

public class FVStatusProvider {
    private static final String url = "https://sdk-api.example/openapiv2/faceDetect-index.html";

    /**
     * Each constant holds a lowercase string equal to its own name.
     */
    public enum Type {
        login("login"), play("play"), pay("pay"), setting("setting");

        public final String type;

        Type(String type) {
            this.type = type;
        }
    }

    /**
     * key must be the exact name of a Key constant. Key.valueOf throws IllegalArgumentException
     * otherwise, and that would happen inside the network callback. The state, key and type
     * entries are put into the map returned by getParams.
     */
    public static void requestStatus(final DialogInterface dialog, final String key, final String type,
                                     final AlListener<FaceVerifyStatus> listener) {
        final Map<String, String> params = ProviderCenter.getInstance().getParams();
        params.put("state", ProviderCenter.getInstance().getUserModel().state);
        params.put("key", key);
        params.put("type", type);

        Request.post().api(url)
                .body(params)
                .execute(JSONModel.class, new AlListener<JSONModel>() {
                    @Override
                    public void onFinished(AlResult<JSONModel> result) {
                        // The status is seeded from the key before parsing. For key "fail" it gets
                        // type 2 and the fail title.
                        FaceVerifyStatus faceVerifyStatus = new FaceVerifyStatus(Key.valueOf(key).type(), Key.valueOf(key).title());
                        if (result.success()) {
                            faceVerifyStatus.parse(result.data().json());
                            listener.onFinished(new AlResult<FaceVerifyStatus>(AlResult.OK, faceVerifyStatus));
                        } else {
                            // Failure path: the listener is never called, and the confirm dialog's
                            // only button force-quits the app through the provider's activity.
                            new ConfirmDialog(ProviderCenter.getInstance().getActivity(),
                                    new AbsDialog.Builder().title(Res.string("m4399_ope_warning"))
                                            .positiveButton(Res.string("m4399_ope_quit_game"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    App.forceQuit(ProviderCenter.getInstance().getActivity());
                                                }
                                            }), Res.string("m4399_ope_anti_error")).show();
                        }
                        // The dismissal runs after both branches, and a null dialog is allowed.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * The type codes 0 to 3 are what FVBaseDialog compares against to choose its icon. Each
     * constant's key string equals its name.
     */
    public enum Key {
        maintain("maintain") {
            @Override
            public String title() {
                // Each call looks up the title from string resources again, so it follows the
                // current resources.
                return Res.getString(Res.string("m4399_ope_fv_status_maintain"));
            }

            @Override
            public int type() {
                return 0;
            }
        },
        success("success") {
            @Override
            public String title() {
                return Res.getString(Res.string("m4399_ope_fv_status_success"));
            }

            @Override
            public int type() {
                return 1;
            }
        },
        fail("fail") {
            @Override
            public String title() {
                return Res.getString(Res.string("m4399_ope_fv_status_fail"));
            }

            @Override
            public int type() {
                return 2;
            }
        },
        limit("limit") {
            @Override
            public String title() {
                return Res.getString(Res.string("m4399_ope_fv_status_limit"));
            }

            @Override
            public int type() {
                return 3;
            }
        };
        final String key;

        Key(String key) {
            this.key = key;
        }

        public abstract String title();

        public abstract int type();
    }
}
