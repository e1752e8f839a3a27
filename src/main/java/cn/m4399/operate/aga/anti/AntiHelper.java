/*
 * Hooks the anti-addiction checks into ProviderCenter: onInitialized reports OK to the provider's
 * init listener and then registers as an observer, so update runs on each provider change. update
 * asks the server once per distinct signed-in session state and hands the reply to show.
 * checkedState is the only state kept; it is cleared on sign-out, so signing back in with the same
 * state checks again.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;

import org.json.JSONObject;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import cn.m4399.operate.AntiBubbleModel;
import cn.m4399.operate.AntiDestroyModel;
import cn.m4399.operate.component.ActivityTools;
import cn.m4399.operate.fv.FVBaseDialog;
import cn.m4399.operate.fv.FVStatusProvider;
import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

/**
 * Fires the provider init event, and for each new signed-in session asks the server what the user
 * needs (real-name window, play-time bubble, deletion notice, face verify) and shows it.
 */
public class AntiHelper implements Observer {
    /**
     * The state of the session last sent to the server; null while signed out.
     */
    private String checkedState;

    public void onInitialized() {
        ProviderCenter pc = ProviderCenter.getInstance();
        // The listener may be absent, in which case only the observer is registered.
        AlListener<Void> l = pc.getInitListener();
        if (l != null) {
            l.onFinished(AlResult.OK);
        }
        // Observation starts only here, so no check runs for changes before this point.
        pc.addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        UserModel user = ProviderCenter.getInstance().getUserModel();
        if (!user.isValid()) {
            checkedState = null;
            return;
        }
        // A repeat notification for the same state sends no second request.
        if (user.state.equals(checkedState)) {
            return;
        }
        // Recorded before the request, so notifications arriving while it is in flight send no
        // duplicate; a failed request is not retried for that state.
        checkedState = user.state;
        Map<String, String> params = ProviderCenter.getInstance().getParams();
        params.put("state", user.state);
        Request.post().api("https://api.operate.example/openapiv2/anti-needs.html").body(params)
                .execute(JSONModel.class, result -> {
                    if (result.success()) {
                        // The activity is fetched when the reply arrives, not when the request was
                        // sent.
                        show(ProviderCenter.getInstance().getActivity(), result.data().json());
                    }
                });
    }

    private void show(Activity a, JSONObject needs) {
        // Each need is checked on its own, so one reply can open the notice, the bubble, the
        // deletion dialog and face verification together.
        if (needs.optBoolean("realName")) {
            new AgaDialog(a).show();
        }
        JSONObject bubble = needs.optJSONObject("bubble");
        if (bubble != null) {
            AntiBubbleBanner.createAntiBubble(a, new AntiBubbleModel().parse(bubble),
                    link -> ActivityTools.handleLink(a, null, link.data())).show(a);
        }
        JSONObject destroy = needs.optJSONObject("destroy");
        if (destroy != null) {
            new AntiDestroyDialog(a, new AntiDestroyModel().parse(destroy), new AbsDialog.Builder()
                    .layout(Res.layout("m4399_ope_anti_destroy_dialog"))
                    .width(Res.dimen("m4399_ope_dialog_width_304"))).show();
        }
        String face = needs.optString("faceVerify");
        // An absent key gives an empty string, which means no face verification.
        if (!face.isEmpty()) {
            FVStatusProvider.requestStatus(null, face, FVStatusProvider.Type.login.type, status -> {
                // The negative button only closes; the positive one opens the status's
                // positive-button url and then closes.
                FVBaseDialog d = new FVBaseDialog(a, status.data(), (di, w) -> di.dismiss(), (di, w) -> {
                    ActivityTools.openLink(a, di, status.data().positiveButton.url);
                    di.dismiss();
                });
                // The account action signs in and continues from this dialog, with no callback.
                d.setCloseListener(v -> d.dismiss())
                        .setDoubtListener(v -> ActivityTools.openLink(a, d, status.data().doubt.url))
                        .setAccountListener(v -> AntiAuthLauncher.loginAndContinue(a, d, null)).show();
            });
        }
    }
}
