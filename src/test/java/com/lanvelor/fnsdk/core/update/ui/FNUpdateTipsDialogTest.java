/*
 * Checks FNUpdateTipsDialog's chained setup, the info log written when it is shown, and how its
 * buttons call the listener. Whether a click also closes the dialog depends on setAutoDismiss.
 */
package com.lanvelor.fnsdk.core.update.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppRule;

@RunWith(RobolectricTestRunner.class)
public class FNUpdateTipsDialogTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * JUnit creates a new instance for every test, so each test gets its own activity and an empty
     * clicks list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();

    private FNUpdateTipsDialog tips() {
        return new FNUpdateTipsDialog(activity).setTitle("Update").setContent("Use mobile data?")
                .setTipsDialogListener(new FNUpdateTipsDialog.onTipsDialogListener() {
                    public void onLeftClick() {
                        clicks.add("left");
                    }

                    public void onRightClick() {
                        clicks.add("right");
                    }
                });
    }

    @Test
    public void showLogsTheEventAndAButtonCallsBackAndCloses() {
        FNUpdateTipsDialog tips = tips().show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // Any INFO log item containing both the ui_action tag and the JSON for the shown content
        // counts. The loop ORs the results, so the item's position in the log does not matter.
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.type == Log.INFO && item.msg.contains("ui_action")
                    && item.msg.contains("{\"action\":\"tips_show\",\"content\":\"Use mobile data?\"}");
        }
        assertTrue(logged);
        // By default a button click reaches the listener and then closes the dialog.
        tips.rightButton.performClick();
        assertEquals("[right]", clicks.toString());
        assertFalse(shown.isShowing());
    }

    @Test
    public void withAutoDismissOffTheDialogStaysOpen() {
        // With auto-dismiss off, every left click reaches the listener and the dialog stays shown,
        // so two clicks record two entries.
        FNUpdateTipsDialog tips = tips().setAutoDismiss(false).show();
        Dialog shown = ShadowDialog.getLatestDialog();
        tips.leftButton.performClick();
        tips.leftButton.performClick();
        assertEquals("[left, left]", clicks.toString());
        assertTrue(shown.isShowing());
    }
}
