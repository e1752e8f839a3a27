/*
 * Checks the device data sent at init and the stored device id. The first test marks the
 * permission dialog as shown, starts the game and reads the device form that ConfigApi last
 * decoded. The second seeds SdkPreference with a device id and checks that UdidProvider replaces
 * it, stores the new one and reads it back unchanged.
 */
package cn.m4399.operate.provider;

import android.content.Context;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.persist.SdkPreference;

import com.lanvelor.fnsdk.core.SsjjFNParams;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.ConfigApi;
import testsupport.AppRule;

import static com.lanvelor.fnsdk.platform.FNAdapter4399HeziTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void theServerReadsTheEncryptedDeviceFormAndTheConsentAddsTheDeviceDetails() throws Exception {
        // Marks the permission dialog as already shown, so consent is in place before init and the
        // device form carries SCREEN_RESOLUTION.
        RuntimeEnvironment.getApplication().getSharedPreferences("fn_sp_permission", Context.MODE_PRIVATE)
                .edit().putBoolean("fn_has_show_per_dialog", true).commit();
        List<SsjjFNParams> calls = start(game());
        AppRule.waitFor(() -> calls.size() == 1);
        JSONObject sent = ConfigApi.lastDevice;
        ProviderCenter pc = ProviderCenter.getInstance();
        assertEquals(pc.deviceId(), sent.getString("DEVICE_IDENTIFIER"));
        assertEquals(com.lanvelor.fnsdk.platform.FNConfig4399Hezi.gameKey, sent.getString("GAME_KEY"));
        assertTrue(sent.has("SCREEN_RESOLUTION")); // the consent reaches the SDK before init's requests
        assertFalse(pc.needAgreement());
        // The device details travel in the encrypted form, not as a plain "device" parameter.
        assertFalse(pc.getParams().containsKey("device"));
    }

    @Test
    public void theDeviceIdIsKeptAndAnInvalidOneIsReplaced() {
        AlContext.init(RuntimeEnvironment.getApplication());
        // A 62-character value (14 + 32 + 2 + 14) that the provider must reject. The new id keeps
        // that length but not the first 14 characters, and it is written back under the same key.
        SdkPreference.set("local_udid", "20260101000000" + "0123456789abcdef0123456789abcdef" + "00" + "00000000000000");
        String id = new UdidProvider().getUdid();
        assertEquals(62, id.length());
        assertNotEquals("bad checksum kept", "20260101000000", id.substring(0, 14));
        assertEquals(id, SdkPreference.get("local_udid", ""));
        assertEquals(id, new UdidProvider().getUdid()); // the next run reads the same id
    }
}
