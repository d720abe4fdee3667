package com.cyvilor.voicebox;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The Wi-Fi shadow standing in for the radio, and waiting for the app's worker threads. */
public class WifiTestSupport {

    /** Robolectric gives every network the same signal level: this gives back Android's own. */
    @Implements(WifiManager.class)
    public static class RealSignalLevels extends ShadowWifiManager {
        @Implementation
        protected static int calculateSignalLevel(int rssi, int numLevels) {
            // directlyOn runs WifiManager's own static method, bypassing the shadow.
            return Shadow.directlyOn(WifiManager.class, "calculateSignalLevel",
                    ClassParameter.from(int.class, rssi), ClassParameter.from(int.class, numLevels));
        }
    }

    public static WifiManager wifiManager() {
        // This is the same WifiManager that the app under test gets from the application.
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    public static ScanResult scanResult(String ssid, int frequency, int level, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.frequency = frequency;
        result.level = level;
        result.capabilities = capabilities;
        return result;
    }

    /** The radio finds these networks and Android broadcasts that scan results are ready. */
    public static void scanFinds(ScanResult... results) {
        shadowOf(wifiManager()).setScanResults(Arrays.asList(results));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Idling the main looper delivers the broadcast before this returns, so receivers have
        // already run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void connectTo(String ssid, int frequency) {
        // Only changes what getConnectionInfo returns; no connectivity broadcast is sent.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setFrequency(frequency);
        shadowOf(wifiManager()).setConnectionInfo(info);
    }

    /** Runs the main looper, its clock moving on, until the app's threads bring the condition about. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The fake clock moves 100 ms for every 20 ms of sleep, so a 5 s wait in the app takes
        // about 50 rounds; the 20 s deadline is wall-clock time.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
