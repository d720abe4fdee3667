/*
 * Wraps WifiManager to turn Wi-Fi on, build a WifiConfiguration for a name, password and security
 * type, and add and join it. The usual order is openWifi, then createWifiInfo, then addNetwork.
 */
package com.cyvilor.voicebox.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

public class WifiConnectUtils {
    private WifiManager mWifiManager;

    public WifiConnectUtils(Context context) {
        // The WifiManager is fetched once and kept for the life of this helper.
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        // setWifiEnabled is called only when Wi-Fi is off.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * @param type 1 开放网络，2 WEP，3 WPA-PSK
     */
    public WifiConfiguration createWifiInfo(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes a text SSID inside double quotes, so Home is stored as "Home"
        // with the quotes.
        config.SSID = "\"" + ssid + "\"";
        if (type == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 2) {
            // The WEP key is quoted the same way and put in slot 0, which is also the transmit
            // index; both open and shared authentication are allowed.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 3) {
            // A quoted preSharedKey is read as a passphrase; ConnectDeviceActivityTest expects
            // exactly this quoted form for the box.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        // A type other than 1, 2 or 3 returns a configuration that has only the SSID set.
        return config;
    }

    /**
     * 添加配置并连接
     */
    public void addNetwork(WifiConfiguration config) {
        int netId = mWifiManager.addNetwork(config);
        // The true argument asks Android to disable the other saved networks, so that the device
        // joins this one.
        mWifiManager.enableNetwork(netId, true);
    }
}
