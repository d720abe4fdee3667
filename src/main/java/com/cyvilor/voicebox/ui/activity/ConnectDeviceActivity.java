/*
 * Joins the phone to the device's own Wi-Fi hotspot, then moves on to
 * DevicesConnectingNetActivity. With location access (or below Marshmallow) a broadcast receiver
 * collects scan results, and a background executor filters them down to device hotspots sorted by
 * signal. A tap on the connect image starts a second executor that joins the strongest hotspot,
 * waits 5 s and checks the SSID. Both workers share mScanResults under its lock and report to the
 * UI thread through handler message codes 1 to 4. Without permission or location service, the user
 * is sent to the system Wi-Fi settings, and onActivityResult checks what was joined.
 */
package com.cyvilor.voicebox.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.cyvilor.voicebox.R;
import com.cyvilor.voicebox.base.BaseActivity;
import com.cyvilor.voicebox.constants.Constant;
import com.cyvilor.voicebox.util.AppUtils;
import com.cyvilor.voicebox.util.LocalServiceUtils;
import com.cyvilor.voicebox.util.WifiConnectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pub.devrel.easypermissions.EasyPermissions;

public class ConnectDeviceActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_connect_devices)
    ImageView ivConnectDevices;
    @BindView(R.id.tv_connect_states)
    TextView tvConnectStates;
    private WifiManager mWifiManager;
    /**
     * Device hotspots from the latest scan, strongest first. The list object is also the lock both
     * executors use, so it is cleared and refilled in place and never replaced.
     */
    private List<ScanResult> mScanResults = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Created again by every connect attempt on the connect worker, and used by autoConnectWifi on
     * that same thread.
     */
    private WifiConnectUtils wifiConnect;
    /**
     * Set once in initView. It decides whether the scan receiver is registered, and onDestroy
     * checks it so unregisterReceiver only runs for a receiver that was registered.
     */
    private boolean hasPermission;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hasPermission) {
            unregisterReceiver(mWifiScanReceiver);
        }
        if (handler != null) {
            // Dropping pending messages keeps a delayed code 1 or a retry from starting activities
            // after the screen is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (searchExecutor != null && !searchExecutor.isShutdown()) {
            // shutdownNow interrupts the workers, which lets a connect attempt leave its 5 s sleep
            // early and return.
            searchExecutor.shutdownNow();
        }

        if (connectExecutor != null && !connectExecutor.isShutdown()) {
            connectExecutor.shutdownNow();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_connect_device;
    }

    @Override
    protected void initView() {
        // One ProgressDialog serves every status message of this screen; showAutoConnectDialog
        // resets its title, text and button on each call.
        progressDialog = new ProgressDialog(this);
        tvTitle.setText(R.string.text_start_config);
        // Three cases: below Marshmallow no runtime check is needed; from Marshmallow on, both the
        // location service and fine location permission are required, and missing either leaves
        // hasPermission false and shows the manual prompt text.
        if (AppUtils.isMarshmallow()) {
            if (LocalServiceUtils.isOpenLocalService(getApplicationContext())) {
                if (EasyPermissions.hasPermissions(ConnectDeviceActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    hasPermission = true;
                    tvConnectStates.setText(getResources().getString(R.string.text_connect_devices_first_auto));
                } else {
                    hasPermission = false;
                    tvConnectStates.setText(getResources().getString(R.string.text_connect_devices_first));
                }
            } else {//没有开启GPS
                hasPermission = false;
                tvConnectStates.setText(getResources().getString(R.string.text_connect_devices_first));
            }
        } else {//拥有搜索热点权限
            hasPermission = true;
            tvConnectStates.setText(getResources().getString(R.string.text_connect_devices_first_auto));
        }

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (hasPermission) {
            registerReceiverWifiInfo();
        }
        if (mWifiManager != null) {
            // Starts a first scan so results may be waiting before the user taps; its results are
            // only read if the receiver was registered.
            mWifiManager.startScan();
        }
    }

    /**
     * Reached from the UI thread after an automatic join and after a return from Wi-Fi settings.
     * The button is made unclickable so no second attempt starts during the 2 s wait before code 1
     * opens the next screen.
     */
    private void connectCompletion() {
        ivConnectDevices.setImageResource(R.drawable.img_button_press);
        ivConnectDevices.setClickable(false);
        tvConnectStates.setText(R.string.text_connected);
        //2s之后跳转到设备联网界面
        Message message = Message.obtain();
        message.what = 1;
        handler.sendMessageDelayed(message, 2000);
    }

    @Override
    protected void initListener() {
        ivConnectDevices.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Clearing the stored credentials before going back makes SetWifiInfoActivity
                // start from empty values.
                Constant.CONFIG_PWD = null;
                Constant.CONFIG_SSID = null;
                startActivity(new Intent(this, SetWifiInfoActivity.class));
                finish();
                break;
            case R.id.iv_connect_devices://连接设备
                // Repeats the three-way check from initView at tap time, so a permission granted
                // or a location service turned on since then takes effect. The handler's retries
                // also come through here via performClick.
                tvConnectStates.setText(R.string.text_connectting);
                if (AppUtils.isMarshmallow()) {
                    if (LocalServiceUtils.isOpenLocalService(getApplicationContext())) {
                        if (EasyPermissions.hasPermissions(ConnectDeviceActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            autoAndGetInfo();
                        } else {
                            showDialog();
                        }
                    } else {//没有开启GPS
                        showDialog();
                    }
                } else {
                    autoAndGetInfo();
                }
                break;
            default:
                break;
        }
    }

    private void autoAndGetInfo() {
        showAutoConnectDialog(getString(R.string.text_search_devices));
        getConnectInfo();
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_connect_net_dialog_title));
        builder.setMessage(R.string.text_set_device_wifi);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivityForResult(wifiSettingsIntent, Constant.CONNECT_DEVICE_RESULT_CODE);
            }
        });
        builder.show();
    }

    /**
     * Called again while already showing, only to change the text, as the retries and code 4 do;
     * show is then skipped.
     */
    private void showAutoConnectDialog(String message) {
        progressDialog.setTitle(getString(R.string.text_connect_net_dialog_title));
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        // Cancel interrupts the connect worker (its sleep ends through the InterruptedException
        // return) and nulls it so getConnectInfo builds a new one. It also resets the retry count
        // and drops queued retries and status messages.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvConnectStates.setText(getResources().getString(R.string.text_connect_devices_first_auto));
                if (connectExecutor != null && !connectExecutor.isShutdown()) {
                    connectExecutor.shutdownNow();
                    connectExecutor = null;
                }
                count = 0;
                handler.removeCallbacksAndMessages(null);
                dialog.dismiss();
            }
        });
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private ExecutorService connectExecutor;

    private void getConnectInfo() {
        // One single-thread executor, made again after a cancel, keeps network calls and the 5 s
        // sleep off the UI thread.
        if (connectExecutor == null) connectExecutor = Executors.newSingleThreadExecutor();
        connectExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //连接设备WIFI
                wifiConnect = new WifiConnectUtils(getApplicationContext());
                // The hotspot list stays as it is until this attempt ends.
                synchronized (mScanResults) {
                    // Empty list: asks for a fresh scan and posts code 3 after 5.5 s, with arg1
                    // set to the attempt number.
                    if (mScanResults != null &&
                            mScanResults.size() > 0) {
                        connectDevicesNet();
                    } else {
                        Message message = handler.obtainMessage(3);
                        mWifiManager.startScan();
                        // Trace: a tap with no hotspot sends arg1 0 and count becomes 1; the
                        // handler clicks again, sending arg1 1 and count 2; that click sends arg1
                        // 2 and count 3; arg1 2 then ends the search and resets count to 0, about
                        // 16.5 s after the tap.
                        if (count < 3) {
                            Log.d("devtag", "没有发现设备WIFI热点");
                            message.arg1 = count;
                            handler.sendMessageDelayed(message, 5500);
                        }
                        count++;
                    }
                }
            }
        });
    }

    /**
     * Number of empty-list attempts in the current search, reset to 0 by cancel and by the third
     * retry.
     */
    private int count = 0;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 1) {
                    startActivity(new Intent(ConnectDeviceActivity.this, DevicesConnectingNetActivity.class));
                    finish();
                } else if (msg.what == 2) {
                    Log.e("devtag", "自动连接失败");
                    Toast.makeText(ConnectDeviceActivity.this, R.string.text_toast_faild, Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivityForResult(wifiSettingsIntent, Constant.CONNECT_DEVICE_RESULT_CODE);
                } else if (msg.what == 3) {
                    switch (msg.arg1) {
                        case 0:
                            // Retry: the click runs the whole tap path again, which rescans and
                            // checks the list.
                            ivConnectDevices.performClick();
                            break;
                        case 1:
                            ivConnectDevices.performClick();
                            // The click first sets the dialog back to the searching text, so the
                            // not-found text is applied after it.
                            showAutoConnectDialog(getString(R.string.text_not_fonud_devices));
                            break;
                        case 2:
                            // Third empty attempt: the search stops and the idle text returns.
                            tvConnectStates.setText(getResources().getString(R.string.text_connect_devices_first_auto));
                            progressDialog.dismiss();
                            count = 0;
                            break;
                        default:
                            break;
                    }
                } else if (msg.what == 4) {
                    showAutoConnectDialog(getString(R.string.text_connect_devicing));
                }
            }
        }
    };

    /**
     * Runs on the connect worker inside the mScanResults lock, after the caller saw a non-empty
     * list, so get(0) is the strongest hotspot. Removing all messages first cancels any pending
     * code 3 retry.
     */
    private void connectDevicesNet() {
        handler.removeCallbacksAndMessages(null);
        Message message = Message.obtain();
        message.what = 4;
        handler.sendMessage(message);
        ScanResult scanResult = mScanResults.get(0);
        autoConnectWifi(scanResult);
        try {
            //自动连接需要点时间，停5秒再检测连接状态
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // 取消或者退出界面时停止这次连接
            return;
        }
        // A null connection info counts as a failed join and sends code 2.
        if (mWifiManager != null) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();
                Log.e("devtag", "当前连接的WIFI名称为：" + wifiInfo.getSSID());
                if (!TextUtils.isEmpty(ssid)) {
                    // contains is used because getSSID may return the name wrapped in double
                    // quotes; for example "AB" still contains AB.
                    if (ssid.contains(scanResult.SSID)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog and views can only be changed on the UI thread, hence
                                // runOnUiThread.
                                progressDialog.dismiss();
                                connectCompletion();
                            }
                        });
                    } else {
                        //如果连接别的wifi了，需要做一些操作
                        Message msg = Message.obtain();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
    }

    private void autoConnectWifi(ScanResult scanResult) {
        if (mWifiManager != null) {
            //先断开连接WIFI
            mWifiManager.disconnect();
            //把指定WIFI设备的SSID存起来
            wifiConnect.openWifi();
            // Builds a configuration for the chosen hotspot's SSID and adds it. The addNetwork
            // result is not checked; the SSID check after the sleep decides success.
            wifiConnect.addNetwork(wifiConnect.createWifiInfo(scanResult.SSID, "12345678", 3));
        }
    }

    private void registerReceiverWifiInfo() {
        // 注册广播接收器,当有新的设备的加入时刷新列表
        IntentFilter intentFilter = new IntentFilter();
        // 接收wifi状态改变的消息，扫描结果已经返回
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // onReceive acts only on SCAN_RESULTS_AVAILABLE_ACTION; the Wi-Fi state action arrives
        // there and is ignored.
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mWifiScanReceiver, intentFilter);
    }

    private final BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ScanResults --- 表示一个已完成放入缓存的扫描结果
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // Runs on the main thread. A null or empty result leaves the previous list in
                // place.
                List<ScanResult> results = mWifiManager.getScanResults();
                if (results != null && !results.isEmpty()) {
                    searchWifiSSID(results);
                }
            }
        }
    };
    private ExecutorService searchExecutor;

    /**
     * 获取所有热点中名称包含Airphone_A1_， 按照强度排序
     *
     * @param results
     */
    private void searchWifiSSID(final List<ScanResult> results) {
        // Filtering runs on one executor, one broadcast after another. The matches are put in
        // mScanResults under its lock, which the connect worker holds while it reads them.
        if (searchExecutor == null) searchExecutor = Executors.newSingleThreadExecutor();
        searchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mScanResults != null) {
                    List<ScanResult> devicesResults = new ArrayList<>();
                    for (ScanResult result : results) {
                        // Substring match, so the header may appear anywhere in the SSID; entries
                        // with empty SSIDs are skipped.
                        if (!TextUtils.isEmpty(result.SSID) && result.SSID.contains(Constant.DEVICES_SSID_HEADER)) {
                            Log.d("devtag", result.toString());
                            devicesResults.add(result);
                        }
                    }
                    Collections.sort(devicesResults, new Comparator<ScanResult>() {
                        public int compare(ScanResult left, ScanResult right) {
                            // Raw dBm readings are first put into buckets 0 to 9, and the higher
                            // bucket sorts first. Hotspots in the same bucket compare equal and
                            // keep their scan order, because Collections.sort is stable.
                            int leftLevel = WifiManager.calculateSignalLevel(left.level, 10);
                            int rightLevel = WifiManager.calculateSignalLevel(right.level, 10);
                            if (leftLevel > rightLevel) {
                                return -1;
                            } else if (leftLevel < rightLevel) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    synchronized (mScanResults) {
                        // Filtering and sorting happen outside the lock, so the connect worker
                        // waits only for this swap.
                        mScanResults.clear();
                        mScanResults.addAll(devicesResults);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the manual prompt and code 2 return here from the Wi-Fi settings screen.
        if (requestCode == Constant.CONNECT_DEVICE_RESULT_CODE) {
            if (mWifiManager != null) {
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    String ssid = wifiInfo.getSSID();
                    Log.e("devtag", "当前连接的WIFI名称为：" + wifiInfo.getSSID());
                    // Without location permission recent Android gives "<unknown ssid>" in place of the name.
                    if (!TextUtils.isEmpty(ssid) && !WifiManager.UNKNOWN_SSID.equals(ssid)) {
                        // Any SSID containing the device header counts as joined; which device it
                        // is does not matter.
                        if (ssid.contains(Constant.DEVICES_SSID_HEADER)) {
                            connectCompletion();
                        } else {
                            // On another network the button is reset, and if that network runs on
                            // 2.4 GHz its name is kept in CURRENT_CONNECTED_SSID.
                            ivConnectDevices.setImageResource(R.drawable.img_button_normal);
                            tvConnectStates.setText(getResources().getString(R.string.text_connect_devices_first));
                            //5.0以下
                            if (Build.VERSION.SDK_INT < 21) {
                                List<ScanResult> scanResults = mWifiManager.getScanResults();
                                for (ScanResult result : scanResults) {
                                    // getSSID quotes the name from API 17 on
                                    if (ssid.equals(result.SSID) || ssid.equals("\"" + result.SSID + "\"")) {
                                        if (AppUtils.is24GHz(result.frequency)) {
                                            Constant.CURRENT_CONNECTED_SSID = result.SSID;
                                            Log.d("devtag", "当前存储的WIFI信息为：" + "5.0以下" + ssid);
                                        }
                                        break;
                                    }
                                }
                            } else {//5.0以上才有这个方法
                                if (AppUtils.is24GHz(wifiInfo.getFrequency())) {
                                    // getSSID quotes the name here, so the first and last
                                    // characters are cut: "Home" becomes Home.
                                    Constant.CURRENT_CONNECTED_SSID = ssid.substring(1,ssid.length() -1);
                                    Log.d("devtag", "当前存储的WIFI信息为：" + "5.0以上" + ssid);
                                }
                            }
                        }
                    } else {//当前没有连接wifi
                        ivConnectDevices.setImageResource(R.drawable.img_button_normal);
                        tvConnectStates.setText(getResources().getString(R.string.text_connect_devices_first));
                    }
                } else {
                    ivConnectDevices.setImageResource(R.drawable.img_button_normal);
                    tvConnectStates.setText(getResources().getString(R.string.text_connect_devices_first));
                }
            }
        } else if (requestCode == Constant.RESULT_DATA_CODE) {
            //2s之后跳转到设备联网界面
            Message message = Message.obtain();
            // The same delayed move to the next screen as connectCompletion, without its view
            // changes.
            message.what = 1;
            handler.sendMessageDelayed(message, 2000);
        }
    }
}
