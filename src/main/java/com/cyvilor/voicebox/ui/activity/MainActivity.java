/*
 * Start screen: shows the app version, asks for fine location permission through EasyPermissions
 * and, from API 21, offers to open location settings when the location service is off. If Wi-Fi is
 * on, the current network's name is stored in Constant.CURRENT_CONNECTED_SSID when it is not a
 * device hotspot and runs on 2.4 GHz, for later screens to use. Taps lead to SetWifiInfoActivity
 * or VideoTeachingActivity. Permission results flow from onRequestPermissionsResult through
 * EasyPermissions to the granted and denied callbacks.
 */
package com.cyvilor.voicebox.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.cyvilor.voicebox.R;
import com.cyvilor.voicebox.base.BaseActivity;
import com.cyvilor.voicebox.constants.Constant;
import com.cyvilor.voicebox.util.AppUtils;
import com.cyvilor.voicebox.util.LocalServiceUtils;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Request code sent with the location request; EasyPermissions hands it back to the callbacks
     * below.
     */
    private static final int RC_LOCATION_PERM = 124;
    private static final String[] LOCATION =
            {Manifest.permission.ACCESS_FINE_LOCATION};
    @BindView(R.id.tv_help_box)
    TextView tvHelpBox;
    @BindView(R.id.btn_start_config)
    Button btnStartConfig;
    @BindView(R.id.tv_teach_video)
    TextView tvTeachVideo;
    private WifiManager mWifiManager;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        //显示版本
        tvHelpBox.setText(String.format(getResources().getString(R.string.text_voice_box_version), AppUtils.getVersionName(this)));
        boolean hasLocationPerm = EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (!hasLocationPerm) {
            // The request does not block, so the SSID check below runs before the user answers and
            // may see no readable name yet.
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_local),
                    RC_LOCATION_PERM, LOCATION);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // The location settings prompt is offered only from API 21; below that no prompt
            // appears.
            if (!LocalServiceUtils.isOpenLocalService(getApplicationContext())) {
                showOpenGPSLocalDialog();
            }
        }
        // 如果WIFI已经打开的话
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager != null) {
            if (mWifiManager.isWifiEnabled()) {
                saveCurrentConnectWifiInfo(mWifiManager);
            }
        }
    }

    private void showOpenGPSLocalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("GPS定位");
        builder.setMessage(R.string.text_gps_message);
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // onActivityResult only logs this request code; the location state is not checked
                // again on return.
                startActivityForResult(intent, Constant.RESULT_LOCATION_GPS_CODE);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Leaves CURRENT_CONNECTED_SSID unchanged when there is no connection, the name is empty or
     * unknown, the network is a device hotspot, or it is not 2.4 GHz.
     */
    private void saveCurrentConnectWifiInfo(WifiManager wifiManager) {
        WifiInfo wifiInfoCurrent = wifiManager.getConnectionInfo();
        if (wifiInfoCurrent != null) {
            String ssidCurrent = wifiInfoCurrent.getSSID();
            // Without location permission recent Android gives "<unknown ssid>" in place of the name.
            if (!TextUtils.isEmpty(ssidCurrent) && !WifiManager.UNKNOWN_SSID.equals(ssidCurrent)) {
                // 如果连接的不是智音盒子
                if (!ssidCurrent.contains(Constant.DEVICES_SSID_HEADER)) {
                    // Below API 21 WifiInfo has no frequency, so it is read from the matching scan
                    // result.
                    if (Build.VERSION.SDK_INT < 21) {
                        List<ScanResult> scanResults = wifiManager.getScanResults();
                        for (ScanResult result : scanResults) {
                            // Stops at the first SSID match. If that entry is not 2.4 GHz, nothing
                            // is saved. getSSID quotes the name from API 17 on.
                            if (ssidCurrent.equals(result.SSID) || ssidCurrent.equals("\"" + result.SSID + "\"")) {
                                if (AppUtils.is24GHz(result.frequency)) {
                                    Constant.CURRENT_CONNECTED_SSID = result.SSID;
                                    Log.d("devtag", "当前存储的WIFI信息为：" + ssidCurrent);
                                }
                                break;
                            }
                        }
                    } else {//5.0以上才有这个方法
                        if (AppUtils.is24GHz(wifiInfoCurrent.getFrequency())) {
                            // getSSID wraps the name in quotes here, so cutting the first and last
                            // characters turns "Home" into Home.
                            Constant.CURRENT_CONNECTED_SSID = ssidCurrent.substring(1, ssidCurrent.length() - 1);
                            Log.d("devtag", "当前存储的WIFI信息为：" + ssidCurrent);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void initListener() {
        btnStartConfig.setOnClickListener(this);
        tvTeachVideo.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.RESULT_LOCATION_GPS_CODE) {
            Log.d("devtag", requestCode + "--code");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_config://开始设置
                Intent intent = new Intent(MainActivity.this, SetWifiInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_teach_video:
                startActivity(new Intent(this, VideoTeachingActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions matches the results to the request and calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 权限授权成功
     *
     * @param requestCode
     * @param perms
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // A grant is only logged; nothing on this screen is redone after it.
        Log.d("devtag", "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    /**
     * 权限取消
     *
     * @param requestCode
     * @param perms
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.d("devtag", "onPermissionsDenied:" + requestCode + ":" + perms.size());
        StringBuffer sb = new StringBuffer();
        for (String permission : perms) {
            sb.append(permission).append("\n");
        }
        // Drops the trailing newline: permissions A and B give A\nB\n, which becomes A\nB.
        sb.replace(sb.length() - 1, sb.length(), "");
        //权限被永久拒绝
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            Toast.makeText(this, "已拒绝权限" + sb + "并不再询问", Toast.LENGTH_SHORT).show();
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限被拒绝")
                    .setRationale("此功能需要" + sb + "权限，否则无法正常使用，是否打开设置")
                    .setPositiveButton("是")
                    .setNegativeButton("否")
                    .build()
                    .show();
        }
    }
}
