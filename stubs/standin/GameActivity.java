// Stand-in for the host game's main activity (the manifest's launcher): initialises the SDK as a game does and prints SDK events.
package standin;

import android.app.Activity;
import android.os.Bundle;

import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.listener.FNEventManager;

public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SsjjFNSDK.getInstance().init(this, (code, msg, params) -> System.out.println("init: " + code + " " + msg + " " + params));
        FNEventManager.getInstance().addListener("onDlcPurchaseSuccess", (code, name, params) -> System.out.println("event " + name + ": " + params));
    }
}
