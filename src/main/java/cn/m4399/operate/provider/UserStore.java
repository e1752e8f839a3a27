/*
 * Holds the current UserModel and tells observers of every change, null included, through setUser.
 * All server work goes through check, which posts the common parameters with a session state to
 * the user endpoint; a saved sign-in is that state string in SdkPreference. Auto-login,
 * handed-over sessions and refreshes all end in setUser, while saveUser is the only place that
 * persists a new state.
 */
package cn.m4399.operate.provider;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.account.AccountLogin;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.initilize.Initializer;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.persist.SdkPreference;

import java.util.Observable;

/** The current user: the sign-in service's client side; observers hear every change. */
public class UserStore extends Observable {
    private static final String KEY = "key_user_state";
    static final String USER_URL = "https://api.operate.example/openapiv2/user.html";
    UserModel user;
    /**
     * Wall-clock time of the last fetchUser reply, success or not.
     */
    long refreshTime;

    /** Auto-login: the saved session, checked with the server; always delivers a non-null model. */
    void login(Activity activity, final AlListener<UserModel> listener) {
        String state = SdkPreference.get(KEY, "");
        // Without a saved state no request is made: observers hear null and the listener gets BAD
        // with an empty model.
        if (TextUtils.isEmpty(state)) {
            setUser(null);
            listener.onFinished(new AlResult<>(AlResult.BAD, new UserModel()));
            return;
        }
        check(state, result -> {
            if (result.success()) {
                setUser(result.data());
                // Only this success path calls Initializer.finishInit, passing the converted user.
                Initializer.finishInit(true, result.data().toUser());
                listener.onFinished(result);
            } else {
                // A network error keeps the saved state for a later attempt; any other failure
                // discards it so the next launch does not retry it.
                if (!result.isNetworkError()) {
                    SdkPreference.rm(KEY);
                }
                setUser(null);
                listener.onFinished(new AlResult<>(result, new UserModel()));
            }
        });
    }

    /** A session handed over from outside: valid when the server knows it for that uid. */
    void login(final String uid, String sid, final AlListener<UserModel> listener) {
        check(sid, result -> {
            // The server must know the session and return the same uid; e.g. a live session of
            // another uid counts as failure and is not saved.
            boolean ok = result.success() && uid.equals(result.data().uid);
            if (ok) {
                saveUser(result.data());
            }
            listener.onFinished(ok ? result : new AlResult<>(AlResult.BAD, new UserModel()));
        });
    }

    /**
     * Posts straight to AccountLogin's login endpoint and hands the OauthModel reply to the
     * caller; the stored user is not changed.
     */
    void oauthLogin(String appid, String appkey, String oauthCode, AlListener<OauthModel> listener) {
        Request.post().api(AccountLogin.LOGIN_URL).body("appid", appid).body("appkey", appkey)
                .body("oauth_code", oauthCode).execute(OauthModel.class, listener);
    }

    void refresh() {
        // The outcome reaches others only through setUser and its observers.
        fetchUser(result -> {
        });
    }

    void fetchUser(final AlListener<UserModel> listener) {
        // With no user an empty state is sent.
        check(user == null ? "" : user.state, result -> {
            refreshTime = System.currentTimeMillis();
            // Network errors leave the current user untouched; any other failure replaces it with
            // the result's data.
            if (result.success() || !result.isNetworkError()) {
                setUser(result.data());
            }
            listener.onFinished(result);
        });
    }

    private void check(String state, AlListener<UserModel> listener) {
        Request.post().api(USER_URL).body(ProviderCenter.getInstance().getParams()).body("state", state)
                .execute(UserModel.class, listener);
    }

    void saveUser(UserModel model) {
        // Persists only the state string; on the next launch the auto-login checks it with the
        // server.
        SdkPreference.set(KEY, model.state);
        setUser(model);
    }

    void setUser(UserModel model) {
        user = model;
        // Observable ignores notifyObservers unless setChanged ran first, so both calls are needed
        // on every change.
        setChanged();
        notifyObservers(model);
    }
}
