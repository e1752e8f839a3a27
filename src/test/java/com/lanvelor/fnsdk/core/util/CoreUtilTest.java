/*
 * Exercises device and UI helpers under Robolectric: image download to a file, phone signal
 * reporting, shake detection from accelerometer events, sensor listing off the main thread, back
 * handling of SDK dialogs, and toast replacement. Most helpers answer through a three-argument
 * callback that the tests route to heard, which records codes and params in arrival order so each
 * test reads the entries it expects by index. Work on background threads is awaited with
 * AppRule.waitFor. Work queued on the main thread is run by idling the shadow main looper before
 * asserting.
 */
package com.lanvelor.fnsdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.telephony.*;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvelor.fnsdk.core.SsjjFNParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import testsupport.AppRule;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * JUnit builds a fresh test instance for every test, so this activity and the two lists start
     * new and empty each time.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> codes = new ArrayList<>();
    private final List<SsjjFNParams> results = new ArrayList<>();

    /**
     * Shared callback for every helper. It appends code and params together, so index i of both
     * lists belongs to the i-th callback. The message is ignored.
     */
    private void heard(int code, String msg, SsjjFNParams params) {
        codes.add(code);
        results.add(params);
    }

    @Test
    public void downloadImageSavesTheImageOrReportsFailure() {
        // Base address of the local test server, read from the system property named by
        // StandInServer.SETTING.
        String base = System.getProperty(StandInServer.SETTING);
        File dest = new File(activity.getCacheDir(), "pic.jpg");
        // The query asks the server for a 12 by 6 image. Success must be code 0 with savePath
        // equal to the requested destination, and the decoded file must measure 12 by 6.
        DeviceUtils.downloadImage(activity, base + "/image.png?w=12&h=6", dest.getPath(), this::heard);
        AppRule.waitFor(() -> codes.size() == 1);
        assertEquals(0, (int) codes.get(0));
        assertEquals(dest.getPath(), results.get(0).get("savePath"));
        Bitmap saved = BitmapFactory.decodeFile(dest.getPath());
        assertEquals(12, saved.getWidth());
        assertEquals(6, saved.getHeight());

        // A path the server does not have must give code 1 and no savePath. Waiting for size 2
        // works because the first callback is already recorded.
        DeviceUtils.downloadImage(activity, base + "/no-such.png", new File(activity.getCacheDir(), "x.jpg").getPath(), this::heard);
        AppRule.waitFor(() -> codes.size() == 2);
        assertEquals(1, (int) codes.get(1));
        assertEquals(null, results.get(1).get("savePath"));
    }

    @Test
    public void phoneSignalLevelIsReportedOnEachChange() {
        DeviceUtils.getPhoneSignalLevel(activity, this::heard);
        // A GSM reading of -60 dBm gives a level above zero, and the assert confirms the expected
        // value is nonzero before it is compared with the reported one.
        SignalStrength strong = new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-60, 0, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
        assertTrue(strong.getLevel() > 0);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSignalStrength(strong);
        // Idling runs the signal listener's main-looper work, after which the latest result must
        // hold the level as a string and code 0.
        shadowMainLooper().idle();
        assertEquals(String.valueOf(strong.getLevel()), results.get(results.size() - 1).get("phoneSignalLevel"));
        assertEquals(0, (int) codes.get(codes.size() - 1));
    }

    @Test
    public void shakeStartsContinuesAndEndsAfterAQuietGap() {
        SensorManager sm = activity.getSystemService(SensorManager.class);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        // The accelerometer is added to the shadow manager before startShake is called.
        new FNSensorManager().startShake(activity, this::heard);
        List<String> states = new ArrayList<>();
        // The readings are: rest with gravity only, a strong push along x, a strong push the other
        // way, then near rest. Delivered in this order they must yield shakeStart followed by
        // shaking.
        for (float[] v : new float[][]{{0, 0, 9.8f}, {15, 2, 9.8f}, {-14, 0, 9.8f}, {0, 0.2f, 9.7f}}) {
            shadowOf(sm).sendSensorEventToListeners(new SensorEvent(acc, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 0, v));
        }
        // Advancing 600 ms of quiet main-looper time lets the end of the shake be reported, so the
        // full sequence is exactly three states.
        shadowMainLooper().idleFor(Duration.ofMillis(600));
        for (SsjjFNParams p : results) states.add(p.get("state"));
        assertEquals(Arrays.asList("shakeStart", "shaking", "shakeEnd"), states);
    }

    @Test
    public void emulatorInfoLoadsOffTheMainThreadWithSortedSensors() {
        SensorManager sm = activity.getSystemService(SensorManager.class);
        // The sensors are added as light, accelerometer, gyroscope, but the expected list follows
        // the type constants 1, 4, 5, which is accelerometer, gyroscope, light.
        for (int type : new int[]{Sensor.TYPE_LIGHT, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE}) {
            shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
        }
        boolean[] told = new boolean[1];
        // loadAsync returns at once, and the callback sets a flag that waitFor polls before the
        // sensors are read.
        MnqInfo info = MnqInfo.loadAsync(activity, () -> told[0] = true);
        AppRule.waitFor(() -> told[0]);
        List<Integer> types = new ArrayList<>();
        for (Sensor s : info.getSensors()) types.add(s.getType());
        assertEquals(Arrays.asList(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LIGHT), types);
    }

    @Test
    public void sdkDialogBackGoesToTheCallbackAndTheTemplateClosesOnBack() {
        int[] backs = new int[1];
        // Back on this dialog goes only to the callback: the count becomes 1 and the dialog stays
        // showing.
        Dialog dialog = SdkDialog.create(activity, 0, () -> backs[0]++);
        dialog.show();
        dialog.onBackPressed();
        assertEquals(1, backs[0]);
        assertTrue(dialog.isShowing());

        boolean[] dismissed = new boolean[1];
        TextView own = new TextView(activity);
        // An anonymous template subclass supplies its own view and records handleDismiss. The
        // decor-view check proves the template put that exact view into the dialog's window.
        new SdkDialogTemplate(activity) {
            @Override
            protected View onCreateView(Context context) {
                return own;
            }

            @Override
            protected void handleDismiss() {
                dismissed[0] = true;
            }
        }.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertSame(shown.getWindow().getDecorView(), own.getRootView());
        shown.onBackPressed();
        // Runs any main-looper work queued by the back press before checking that the dialog
        // closed and handleDismiss ran.
        shadowMainLooper().idle();
        assertFalse(shown.isShowing());
        assertTrue(dismissed[0]);
    }

    @Test
    public void toastReplacesThePreviousOne() {
        GameLogUtil.showToast(activity, "first");
        shadowMainLooper().idle();
        // GameLogUtil.toast holds the current toast. It is captured before the second call so the
        // test can check that this toast gets cancelled.
        Toast first = GameLogUtil.toast;
        GameLogUtil.showToast(activity, "second");
        shadowMainLooper().idle();
        assertTrue(shadowOf(first).isCancelled());
        assertEquals("second", ShadowToast.getTextOfLatestToast());
    }
}
