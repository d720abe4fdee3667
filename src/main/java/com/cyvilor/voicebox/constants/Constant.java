/*
 * Shared constants and mutable static strings for the device configuration flow; CONFIG is the
 * prefix of the UTF-8 part of the UDP payload, and TAG is the log tag.
 */
package com.cyvilor.voicebox.constants;

public class Constant {
    public static final String DEVICES_SSID_HEADER = "Airphone_A1_";
    public static final String TAG = "liuyang";
    public static final String CONFIG = "Airphone_CONFIG=";
    public static final String CONFIG_PWD_NO = "12345678";
    public static String CURRENT_CONNECTED_SSID;
    public static String CONFIG_SSID;
    public static String CONFIG_PWD;

    public static final int RESULT_DATA_CODE = 3;
    public static final int RESULT_LOCATION_GPS_CODE = 0;
    public static final int CONNECT_DEVICE_RESULT_CODE = 2;

}
