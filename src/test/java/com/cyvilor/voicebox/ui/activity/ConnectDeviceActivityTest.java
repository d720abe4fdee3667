/*
 * Robolectric tests that drive ConnectDeviceActivity through the shadowed Wi-Fi radio from
 * WifiTestSupport. They cover four things: joining the strongest box hotspot automatically when
 * location is granted, cancelling that attempt, joining by hand through the system Wi-Fi settings
 * when it is not, and giving up without a hotspot. A further test checks that back clears the
 * chosen home network. The activity shares static Constant fields with the tests, so setUp resets
 * them. Its worker threads are waited for with sleeps and idleUntil.
 */
package com.cyvilor.voicebox.ui.activity;

import static com.cyvilor.voicebox.WifiTestSupport.connectTo;
import static com.cyvilor.voicebox.WifiTestSupport.idleUntil;
import static com.cyvilor.voicebox.WifiTestSupport.scanFinds;
import static com.cyvilor.voicebox.WifiTestSupport.scanResult;
import static com.cyvilor.voicebox.WifiTestSupport.wifiManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvilor.voicebox.R;
import com.cyvilor.voicebox.WifiTestSupport.RealSignalLevels;
import com.cyvilor.voicebox.constants.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSignalLevels.class)
public class ConnectDeviceActivityTest {
    /**
     * The box hotspot's name is the shared prefix plus a suffix; a scan with "01" and "02" shows
     * that the stronger one is picked.
     */
    private static final String BOX = Constant.DEVICES_SSID_HEADER + "02";

    private ConnectDeviceActivity activity;
    /**
     * The status text view, read after each step to see which state the activity is in.
     */
    private TextView states;

    @Before
    public void setUp() {
        // The Constant fields are static and keep their values between tests, so every test starts
        // from the home network Home/pass1234 and no remembered connected SSID.
        Constant.CONFIG_SSID = "Home";
        Constant.CONFIG_PWD = "pass1234";
        Constant.CURRENT_CONNECTED_SSID = null;
    }

    private void start(boolean locationPermission) {
        // The fine-location grant decides the path: granted gives the automatic prompt, and denied
        // gives text_connect_devices_first and a settings dialog.
        if (locationPermission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        activity = Robolectric.setupActivity(ConnectDeviceActivity.class);
        states = (TextView) activity.findViewById(R.id.tv_connect_states);
    }

    /**
     * Shared ending for a successful join: status text, pressed button image, then a hand-off to
     * DevicesConnectingNetActivity, after which this screen finishes.
     */
    private void assertConnectedThenHandsOn() {
        assertEquals(activity.getString(R.string.text_connected), states.getText().toString());
        ImageView button = (ImageView) activity.findViewById(R.id.iv_connect_devices);
        assertEquals(R.drawable.img_button_press, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The hand-off runs only after the main looper's clock moves on, so 2 s of looper time is
        // let pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(DevicesConnectingNetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void joinsTheStrongestBoxHotspotByItself() throws Exception {
        start(true);
        assertEquals(activity.getString(R.string.text_connect_devices_first_auto), states.getText().toString());
        // Wi-Fi starts off so that the later check at isWifiEnabled proves the activity turned it
        // back on.
        wifiManager().setWifiEnabled(false);
        // Three networks: box 01 at -80 dBm, the home network without the prefix, and BOX at -40
        // dBm. RealSignalLevels keeps the two levels apart, so BOX must win.
        scanFinds(scanResult(Constant.DEVICES_SSID_HEADER + "01", 2412, -80, "[WPA2-PSK-CCMP][ESS]"),
                scanResult("Home", 2437, -30, "[WPA2-PSK-CCMP][ESS]"),
                scanResult(BOX, 2412, -40, "[WPA2-PSK-CCMP][ESS]"));
        Thread.sleep(500); // the hotspots are sorted on a worker thread

        // The click starts the attempt and shows a progress dialog, which the test keeps so it can
        // wait for it to close.
        activity.findViewById(R.id.iv_connect_devices).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // the radio joins the box while the app waits 5 s
        connectTo(BOX, 2412);
        // The dialog closing marks the end of the attempt; idleUntil moves the looper until then
        // or fails after 20 s.
        idleUntil(() -> !progress.isShowing());

        assertTrue(wifiManager().isWifiEnabled());
        // getLastEnabledNetwork holds the netId of the last enableNetwork call; finding the config
        // by that id proves the app both added and enabled it.
        int netId = shadowOf(wifiManager()).getLastEnabledNetwork().first;
        WifiConfiguration config = wifiManager().getConfiguredNetworks().stream()
                .filter(c -> c.networkId == netId).findFirst().get();
        assertEquals("\"" + BOX + "\"", config.SSID);
        // The box is joined with Constant.CONFIG_PWD_NO as the WPA key, not with the home password
        // set in setUp.
        assertEquals("\"" + Constant.CONFIG_PWD_NO + "\"", config.preSharedKey);
        // WPA_PSK key management is the path createWifiInfo takes for type 3.
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertConnectedThenHandsOn();
    }

    @Test
    public void cancelStopsTheAttempt() throws Exception {
        start(true);
        scanFinds(scanResult(BOX, 2412, -40, "[WPA2-PSK-CCMP][ESS]"));
        Thread.sleep(500);
        activity.findViewById(R.id.iv_connect_devices).performClick();
        Thread.sleep(500); // the app waits 5 s for the radio
        // The radio is put on BOX before the cancel, so only the cancel can explain why no
        // hand-off follows.
        connectTo(BOX, 2412);
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        Thread.sleep(500);
        // Three more seconds of looper time are past the 2 s hand-off delay, so a hand-off that
        // was still pending would have started by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(activity.getString(R.string.text_connect_devices_first_auto), states.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void joinsTheBoxThroughTheWifiSettings() {
        start(false);
        assertEquals(activity.getString(R.string.text_connect_devices_first), states.getText().toString());
        activity.findViewById(R.id.iv_connect_devices).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.WIFI_SETTINGS", settings.intent.getAction());
        // The request code is Constant.CONNECT_DEVICE_RESULT_CODE, which the activity must also
        // match when the result comes back.
        assertEquals(Constant.CONNECT_DEVICE_RESULT_CODE, settings.requestCode);

        // back from the settings on the home network: it is remembered, and the box is still to join
        connectTo("Home", 2437);
        // Result code 0 with no data: the activity decides from the current connection, not from
        // what the settings returned.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        // A non-box network on 2.4 GHz is saved as CURRENT_CONNECTED_SSID, and the screen keeps
        // asking for the box.
        assertEquals("Home", Constant.CURRENT_CONNECTED_SSID);
        assertEquals(activity.getString(R.string.text_connect_devices_first), states.getText().toString());

        connectTo(BOX, 2412);
        // The same result again, now on BOX, finishes the join.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        assertConnectedThenHandsOn();
    }

    @Test
    public void givesUpOnTheThirdTryWithoutAHotspot() throws Exception {
        start(true);
        activity.findViewById(R.id.iv_connect_devices).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // The attempt ends on its own within idleUntil's 20 s; the status returns to the automatic
        // prompt, and nothing is started.
        idleUntil(() -> !progress.isShowing());
        assertEquals(activity.getString(R.string.text_connect_devices_first_auto), states.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backForgetsTheChosenWifi() {
        start(true);
        // Back discards the chosen home Wi-Fi and returns to the screen where it is entered.
        activity.findViewById(R.id.iv_back).performClick();
        assertNull(Constant.CONFIG_SSID);
        assertNull(Constant.CONFIG_PWD);
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetWifiInfoActivity.class.getName(), back.getComponent().getClassName());
    }
}
