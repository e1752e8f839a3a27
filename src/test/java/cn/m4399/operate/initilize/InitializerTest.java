/*
 * Checks the start-up sequence through start() and the StandInServer routes. A manifest lacking a
 * required entry leads to a list of issues with help links, and a second start while one is
 * running is refused. An error from the upgrade check still ends in the sign-in dialog, and a
 * retry after a network error sends only the request that failed. The tests that change
 * ConfigApi.REQUIRED or the upgrade route put them back in finally, because both are shared across
 * tests.
 */
package cn.m4399.operate.initilize;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import cn.m4399.operate.component.NetworkErrorDialog;

import com.lanvelor.fnsdk.core.SsjjFNParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ConfigApi;
import standin.StandInServer;
import testsupport.AppRule;

import static com.lanvelor.fnsdk.platform.FNAdapter4399HeziTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitializerTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void integrationCheckListsWhatTheManifestLacksWithHelpLinks() {
        // Adds a permission the manifest does not declare, so the integration check has exactly
        // one issue to list.
        ConfigApi.REQUIRED.add("android.permission.CAMERA");
        try {
            Activity game = game();
            start(game);
            AppRule.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof InitIssuesDialog));
            Dialog d = ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof InitIssuesDialog).findFirst().get();
            ViewGroup rows = d.findViewById(cn.m4399.operate.support.Res.id("m4399_ope_init_issues_container"));
            // There is one row per missing item. Clicking it starts an ACTION_VIEW intent whose
            // fragment is the permission name.
            assertEquals(1, rows.getChildCount());
            rows.getChildAt(0).performClick();
            Intent link = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("https://api.operate.example/help/sdk-check.html#android.permission.CAMERA", link.getDataString());
        } finally {
            ConfigApi.REQUIRED.remove("android.permission.CAMERA");
        }
    }

    @Test
    public void aConcurrentInitIsRefusedAndTheSameKeyReportsAgainWithoutRequests() {
        AtomicInteger hits = new AtomicInteger();
        StandInServer.on("/openapiv2/conf-init.html", (p, ex) -> {
            hits.incrementAndGet();
            return ConfigApi.confInit(p);
        });
        Activity game = game();
        // Two starts back to back on the same activity: only one may complete, and only one
        // conf-init request may reach the server.
        List<SsjjFNParams> first = start(game), second = start(game);
        AppRule.waitFor(() -> first.size() + second.size() == 1);
        // Waits a further 500 ms, so a late second callback or request would show up before the
        // counts are checked.
        long end = System.currentTimeMillis() + 500;
        AppRule.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, first.size() + second.size());
        assertEquals(1, hits.get());

        // Once init has finished, another start answers straight away, again without a conf-init
        // request.
        List<SsjjFNParams> again = start(game);
        assertEquals(1, again.size());
        assertEquals(1, hits.get());
    }

    @Test
    public void anUpgradeCheckAnsweringAnErrorStillEndsInSignIn() {
        // Every upgrade check now throws. The finally calls ConfigApi.register() to register the
        // routes again.
        StandInServer.on("/openapiv2/upgrade.html", (p, ex) -> {
            throw new IllegalStateException("HTTP 500");
        });
        try {
            List<SsjjFNParams> calls = start(game());
            AppRule.waitFor(() -> calls.size() == 1 && shown() != null);
            assertNotNull(shown().findViewById(cn.m4399.operate.support.Res.id("m4399_ope_login_account")));
        } finally {
            ConfigApi.register();
        }
    }

    @Test
    public void aRetryAfterANetworkErrorResumesAtTheMissingRequest() {
        // Saves the server setting so it can be put back before the retry.
        String server = System.getProperty(StandInServer.SETTING);
        AtomicInteger hits = new AtomicInteger();
        StandInServer.on("/openapiv2/conf-init.html", (p, ex) -> {
            // Only the first conf-init answer gets through. The setting is then changed, so the
            // following request fails and a NetworkErrorDialog appears.
            if (hits.incrementAndGet() == 1) {
                System.setProperty(StandInServer.SETTING, "http://127.0.0.1:1"); // the server is gone after this answer
            }
            return ConfigApi.confInit(p);
        });
        List<SsjjFNParams> calls = start(game());
        AppRule.waitFor(() -> shown() instanceof NetworkErrorDialog);
        Dialog retry = shown();
        System.setProperty(StandInServer.SETTING, server);
        // With the setting restored, the retry must finish start with one callback and close the
        // dialog, while hits stays at 1, so conf-init is not sent again.
        click(retry, "m4399_ope_support_positive");
        AppRule.waitFor(() -> calls.size() == 1);
        assertFalse(retry.isShowing());
        assertEquals(1, hits.get());
    }
}
