/*
 * Static checks used around Wi-Fi setup: the platform level for runtime permissions, the app's
 * version name, the 2.4 GHz band, and open networks.
 */
package com.cyvilor.voicebox.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppUtils {

    /**
     * 6.0及以上需要运行时权限
     */
    public static boolean isMarshmallow() {
        // Build.VERSION_CODES.M is API 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup gives an empty name instead of an exception.
            return "";
        }
    }

    /**
     * 2.4GHz频段的信道频率在2412到2484MHz之间
     */
    public static boolean is24GHz(int frequency) {
        // Both bounds are exclusive: 2412 and 2484 pass, while 5180 fails.
        return frequency > 2400 && frequency < 2500;
    }

    /**
     * 没有WEP、PSK和EAP加密的是开放网络
     */
    public static boolean isOpenWlan(String capabilities) {
        // Plain substring search: "[WPA2-PSK-CCMP][ESS]" contains PSK, so it is not open; "[ESS]"
        // is.
        return !capabilities.contains("WEP") && !capabilities.contains("PSK") && !capabilities.contains("EAP");
    }
}
