/*
 * Launches MainActivity the way Android would and checks what it does on start. That includes the
 * help text, the location permission request, and which connected network it remembers in
 * Constant.CURRENT_CONNECTED_SSID. It also checks the two buttons, the app-settings offer after a
 * permanent permission denial, and the prompt to turn on location.
 */
package com.cyvilor.voicebox.ui.activity;

import static com.cyvilor.voicebox.WifiTestSupport.connectTo;
import static com.cyvilor.voicebox.WifiTestSupport.scanResult;
import static com.cyvilor.voicebox.WifiTestSupport.wifiManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.cyvilor.voicebox.R;
import com.cyvilor.voicebox.constants.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // CURRENT_CONNECTED_SSID is static, so a value from an earlier test could otherwise fake a
        // pass.
        Constant.CURRENT_CONNECTED_SSID = null;
    }

    /** Starts the activity that the manifest names as launcher, as Android would. */
    private Activity launch() throws ClassNotFoundException {
        // The launch intent is looked up in the package manager, so the test also shows that the
        // manifest names MainActivity as the launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so the work done on start is over when it
        // returns.
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        // the permission request
        shadowOf(activity).getNextStartedActivityForResult();
        return activity;
    }

    @Test
    public void startsAsLauncher() throws Exception {
        // The connection is set before the launch, because the activity reads it while starting.
        connectTo("Home", 2437);
        Activity activity = launch();

        assertTrue(activity instanceof MainActivity);
        assertEquals("智音盒子 版本：1.0", ((TextView) activity.findViewById(R.id.tv_help_box)).getText().toString());
        // Fine location is the first permission requested.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("Home", Constant.CURRENT_CONNECTED_SSID);

        // Each click starts one activity, read in turn from the queue of started activities.
        activity.findViewById(R.id.btn_start_config).performClick();
        assertEquals(SetWifiInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_teach_video).performClick();
        assertEquals(VideoTeachingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void remembersOnly24GHzNetworksThatAreNoBox() throws Exception {
        // A 5 GHz network at 5180 MHz is not remembered.
        connectTo("Home5G", 5180);
        launch();
        assertNull(Constant.CURRENT_CONNECTED_SSID);

        // A network with the box prefix is not remembered, even on 2.4 GHz.
        connectTo(Constant.DEVICES_SSID_HEADER + "01", 2412);
        launch();
        assertNull(Constant.CURRENT_CONNECTED_SSID);

        // without the location permission Android hides the network's name
        WifiInfo hidden = ShadowWifiInfo.newInstance();
        // Only the frequency is set; the SSID stays at the shadow's default, and the network still
        // must not be remembered.
        shadowOf(hidden).setFrequency(2437);
        shadowOf(wifiManager()).setConnectionInfo(hidden);
        launch();
        assertNull(Constant.CURRENT_CONNECTED_SSID);
    }

    @Test
    public void beforeLollipopFindsTheNetworkInTheScan() throws Exception {
        // Frequency 0 on the connection; WifiInfo.getFrequency appeared in API 21, so at API 19
        // the band comes from the scan result with the same name, 2437 MHz.
        connectTo("Home", 0);
        shadowOf(wifiManager()).setScanResults(Arrays.asList(scanResult("Home", 2437, -40, "[ESS]")));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed through reflection and restored in finally, so later tests see the
        // real level even if launch throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            launch();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("Home", Constant.CURRENT_CONNECTED_SSID);
    }

    @Test
    public void permissionDeniedForGoodOffersAppSettings() throws Exception {
        Activity activity = launch();
        // A denial for request code 124 is reported straight to the activity.
        activity.onRequestPermissionsResult(124, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});

        // The toast names the denied permission.
        assertEquals("已拒绝权限" + Manifest.permission.ACCESS_FINE_LOCATION + "并不再询问",
                ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is a package: URI of the app's own package, which opens its details page.
        assertEquals("package:com.cyvilor.voicebox", settings.getDataString());
    }

    @Test
    public void locationOffAsksToOpenIt() throws Exception {
        // With location off, the activity must open a support AlertDialog at start.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        Activity activity = launch();

        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the location settings for a result, so the activity can check
        // location again on return.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
