/*
 * Lets the user pick the Wi-Fi network and password that a device will be configured with, either
 * from a live scan list or by typing them in. initView decides which of the two panels is shown.
 * On the list path, mWifiScanReceiver hands scan results to sortResult, which filters and sorts
 * them on executor; mHandler then copies the result into mScanResults, the list the adapter
 * displays. Every path ends in setWifiInfo, which stores the choice in Constant's static fields
 * before ConnectDeviceActivity starts and this screen finishes.
 */
package com.cyvilor.voicebox.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.cyvilor.voicebox.R;
import com.cyvilor.voicebox.adapter.WifiListAdapter;
import com.cyvilor.voicebox.base.BaseActivity;
import com.cyvilor.voicebox.constants.Constant;
import com.cyvilor.voicebox.util.AppUtils;
import com.cyvilor.voicebox.util.LocalServiceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 设置WiFi信息页
 */

public class SetWifiInfoActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher, WifiListAdapter.OnWifiItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private WifiManager mWifiManager;
    private WifiListAdapter adapter;
    /**
     * Matched against the upper-cased SSID text, so "Home_5g" becomes "HOME_5G" and matches, which
     * turns the tip orange.
     */
    private String reg = ".*5G.*";//正则用来判断输入的ssid是否是5GHz网络
    /**
     * Set only by initWifiList after registering, and read by onDestroy to decide whether to
     * unregister.
     */
    private boolean isRegister = false;//标记是否已经注册了监听
    /**
     * The adapter's backing list: only the main thread changes it, in mHandler and onRefresh, and
     * it is refilled in place rather than replaced.
     */
    private List<ScanResult> mScanResults;
    /**
     * Created on the first scan result; with a single thread, filtered lists are built one at a
     * time in arrival order.
     */
    private ExecutorService executor;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.edit_ssid)
    EditText editSsid;
    @BindView(R.id.edit_pwd)
    EditText editPwd;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.tv_input)
    TextView tvManualInput;
    @BindView(R.id.recycler_view_wifi)
    RecyclerView recyclerViewWifi;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.ll_wifi_list)
    LinearLayout llWifiList;
    @BindView(R.id.ll_input_wifi_info)
    RelativeLayout llInputWifiInfo;

    @Override
    protected void onDestroy() {
        // Unregisters the receiver only if it is still registered, and drops any queued sorting
        // tasks.
        super.onDestroy();
        if (isRegister)
            unregisterReceiver(mWifiScanReceiver);

        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_send_config;
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.text_config_network);
        // Where AppUtils.isMarshmallow() holds, the list needs both the location service and
        // fine-location permission, which Android requires for returning scan results from 6.0 on;
        // without them the manual-input panel is shown instead.
        if (AppUtils.isMarshmallow()) {
            if (LocalServiceUtils.isOpenLocalService(getApplicationContext()) && EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                initWifiList();
                llInputWifiInfo.setVisibility(View.GONE);
                llWifiList.setVisibility(View.VISIBLE);
            } else {
                initWifiInput();
                llInputWifiInfo.setVisibility(View.VISIBLE);
                llWifiList.setVisibility(View.GONE);
            }
        } else {
            llInputWifiInfo.setVisibility(View.GONE);
            llWifiList.setVisibility(View.VISIBLE);
            initWifiList();
        }
    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(this);
        tvManualInput.setOnClickListener(this);
    }

    /**
     * 初始化用户输入配网信息的UI
     */
    private void initWifiInput() {
        // On the tv_input path the receiver has just been unregistered, so clearing the flag keeps
        // onDestroy from unregistering it a second time.
        isRegister = false;
        tvManualInput.setVisibility(View.GONE);
        tvTip.setTextColor(getResources().getColor(R.color.color_b4b4b4));
        btnNext.setOnClickListener(this);
        // Prefills the SSID with the currently connected network if one is known. The emptiness
        // check that follows sets the button state, so a blank field leaves Next disabled.
        if (!TextUtils.isEmpty(Constant.CURRENT_CONNECTED_SSID)) {
            editSsid.setText(Constant.CURRENT_CONNECTED_SSID);
            btnNext.setClickable(true);
            btnNext.setBackgroundResource(R.drawable.shape_btn_config_bg);
        }
        String ssidInput = editSsid.getText().toString();
        if (TextUtils.isEmpty(ssidInput)) {
            btnNext.setClickable(false);
            btnNext.setBackgroundResource(R.drawable.shape_btn_next_no_bg);
        }
        // The watcher is added after the prefill, so setText above does not reach it; from here on
        // afterTextChanged keeps the Next button in step with the field.
        editSsid.addTextChangedListener(this);
    }

    /**
     * 初始化WiFi列表
     */
    private void initWifiList() {
        tvManualInput.setVisibility(View.VISIBLE);
        mWifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Scanning needs Wi-Fi on, so it is switched on here if it is off.
        if (!mWifiManager.isWifiEnabled()) mWifiManager.setWifiEnabled(true);

        mScanResults = new ArrayList<>();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered before startScan so the first SCAN_RESULTS_AVAILABLE broadcast is not missed.
        // The spinner started below stays on until mHandler delivers a list.
        registerReceiver(mWifiScanReceiver, intentFilter);
        isRegister = true;
        mWifiManager.startScan();

        recyclerViewWifi.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this mScanResults instance, so each later list is copied into it.
        adapter = new WifiListAdapter(this, mScanResults);
        recyclerViewWifi.setAdapter(adapter);
        adapter.setOnWifiItemClickListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_09bb07));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                check();
                break;
            case R.id.iv_back:
                // Back goes explicitly to MainActivity and closes this screen.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.tv_input:
                // Stops scan updates before switching to the manual-input panel.
                unregisterReceiver(mWifiScanReceiver);
                initWifiInput();
                llInputWifiInfo.setVisibility(View.VISIBLE);
                llWifiList.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * 用户输入的Wi-Fi校验
     */
    private void check() {
        String ssidInput = editSsid.getText().toString();
        String pwdInput = editPwd.getText().toString();
        // An empty SSID does nothing. A blank password must be confirmed as an open network in a
        // dialog; otherwise the typed pair is stored and configuration moves on.
        if (!TextUtils.isEmpty(ssidInput)) {
            if (TextUtils.isEmpty(pwdInput)) {
                showSureDialog(ssidInput, "当前检测您未输入密码,确认是开放式网络?");
            } else {
                setWifiInfo(ssidInput, pwdInput);
                startActivity(new Intent(this, ConnectDeviceActivity.class));
                finish();
            }
        }
    }

    /**
     * 无密码无法保证网络是否是开放网络，所以选择无密码网络时需要再次确认网络是否是开放式的
     */
    private void showSureDialog(final String ssid, String message) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("WIFI密码确认");
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming stores Constant.CONFIG_PWD_NO as the password, the same marker used
                // for open networks picked from the list.
                setWifiInfo(ssid, Constant.CONFIG_PWD_NO);
                dialog.dismiss();
                startActivity(new Intent(SetWifiInfoActivity.this, ConnectDeviceActivity.class));
                finish();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling returns focus to the password field so the user can type one.
                editPwd.requestFocus();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setWifiInfo(String ssid, String pwd) {
        // The choice is passed on through static fields rather than Intent extras, so every caller
        // sets it before starting ConnectDeviceActivity.
        Constant.CONFIG_SSID = ssid;
        Constant.CONFIG_PWD = pwd;
    }

    /**
     * 监听输入WiFi信息的变化UI
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d("devlog", "beforeTextChanged---" + s.toString());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d("devlog", s.toString());
        if (s.toString().toUpperCase().matches(reg))
            tvTip.setTextColor(getResources().getColor(R.color.color_ffac03));
        else tvTip.setTextColor(getResources().getColor(R.color.color_b4b4b4));

    }

    @Override
    public void afterTextChanged(Editable s) {

        Log.d("devlog", "afterTextChanged:" + s.toString());
        // Next is clickable exactly when the SSID field has text; the password is checked later,
        // in check().
        if (TextUtils.isEmpty(s.toString())) {
            btnNext.setClickable(false);
            btnNext.setBackgroundResource(R.drawable.shape_btn_next_no_bg);
        } else {
            btnNext.setClickable(true);
            btnNext.setBackgroundResource(R.drawable.shape_btn_config_bg);
        }
    }

    private final BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // WIFI_STATE_CHANGED_ACTION is registered as well but ignored here. A null or empty
            // scan leaves the shown list and the spinner as they were.
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                List<ScanResult> scanResults = mWifiManager.getScanResults();
                if (scanResults != null && !scanResults.isEmpty()) {
                    sortResult(scanResults);
                }
            }
        }
    };

    /**
     * 利用线程池+List去除重复扫描热点
     */
    private void sortResult(final List<ScanResult> scanResults) {
        // The list is built off the main thread, one scan after another on the same executor, and
        // handed to the main thread through mHandler, which alone changes what the adapter shows.
        if (executor == null) executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (mScanResults != null) {
                    List<ScanResult> scanResultList = new ArrayList<>();
                    for (ScanResult sr : scanResults) {
                        // Entries with an empty SSID are skipped, and only 2.4 GHz entries whose
                        // SSID does not contain Constant.DEVICES_SSID_HEADER are added; an entry
                        // already in the list is removed instead of being added again.
                        if (!TextUtils.isEmpty(sr.SSID)) {
                            if (scanResultList.contains(sr)) {
                                scanResultList.remove(sr);
                            } else {
                                if (AppUtils.is24GHz(sr.frequency) && !sr.SSID.contains(Constant.DEVICES_SSID_HEADER)) {
                                    scanResultList.add(sr);
                                    Log.d("devlog", "添加的SSID:" + sr.SSID + ", BSSID: " + sr.BSSID);
                                }
                            }
                        }
                    }
                    //按信号强度从大到小排序
                    Collections.sort(scanResultList, new Comparator<ScanResult>() {
                        @Override
                        public int compare(ScanResult rst1, ScanResult rst2) {
                            // calculateSignalLevel maps each RSSI onto 10 steps, so close signals
                            // tie. For example, a -50 dBm network reaches a higher step than a -85
                            // dBm one and is listed first, while ties keep their scan order
                            // because Collections.sort is stable.
                            int numberOfLevels = 10;
                            int level1 = WifiManager.calculateSignalLevel(rst1.level, numberOfLevels);
                            int level2 = WifiManager.calculateSignalLevel(rst2.level, numberOfLevels);
                            // Returning -1 for the stronger entry puts it first, giving a
                            // strongest-first order.
                            if (level1 > level2) return -1;
                            else if (level1 < level2) return 1;
                            return 0;
                        }
                    });
                    // Message 0 is what stops the spinner and shows the new list on the main
                    // thread.
                    mHandler.obtainMessage(0, scanResultList).sendToTarget();
                }
            }
        });
    }

    @Override
    public void onWifiItemClick(ScanResult scanResult, int position) {
        showWifiConfigDialog(scanResult);
    }

    /**
     * 显示WiFi信息配置对话框
     */
    private void showWifiConfigDialog(final ScanResult result) {
        // A null result, or one without a capabilities string, is ignored because its security
        // type cannot be judged.
        if (result == null) return;

        String capabilities = result.capabilities;
        if (TextUtils.isEmpty(capabilities)) return;

        // Open networks skip the password dialog and continue at once with Constant.CONFIG_PWD_NO.
        if (AppUtils.isOpenWlan(capabilities)) {
            setWifiInfo(result.SSID, Constant.CONFIG_PWD_NO);
            startActivity(new Intent(this, ConnectDeviceActivity.class));
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = View.inflate(this, R.layout.dialog_input_wifi_pwd, null);
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            TextView tvWifiListName = view.findViewById(R.id.tv_wifi_list_name);
            final EditText editWifiListPwd = view.findViewById(R.id.edit_wifi_list_pwd);
            TextView tvWifiListCancel = view.findViewById(R.id.tv_wifi_list_cancel);
            final TextView tvWifiListSure = view.findViewById(R.id.tv_wifi_list_sure);

            tvWifiListName.setText(result.SSID);
            editWifiListPwd.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The Sure text is greyed and unclickable while the password field is empty.
                    if (s.toString().length() == 0) {
                        tvWifiListSure.setTextColor(getResources().getColor(R.color.color_818181));
                        tvWifiListSure.setClickable(false);
                    } else {
                        tvWifiListSure.setTextColor(getResources().getColor(R.color.color_09bb07));
                        tvWifiListSure.setClickable(true);
                    }
                }
            });

            tvWifiListCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            tvWifiListSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty password shows a toast and keeps the dialog open, so a secured
                    // network cannot go on without one.
                    if (editWifiListPwd != null) {
                        String password = editWifiListPwd.getText().toString();
                        if (!TextUtils.isEmpty(password)) {
                            Log.d("devlog", "----SSID:" + result.SSID);
                            setWifiInfo(result.SSID, password);
                            startActivity(new Intent(SetWifiInfoActivity.this, ConnectDeviceActivity.class));
                            finish();
                            alertDialog.dismiss();

                        } else {
                            Toast.makeText(SetWifiInfoActivity.this, "必须输入WIFI密码才能继续", Toast.LENGTH_SHORT).show();
                            editWifiListPwd.requestFocus();
                        }
                    }
                }
            });
            alertDialog.show();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) return;
            switch (msg.what) {
                case 0:
                    // Runs on the main thread. Nothing happens while adapter is null, that is,
                    // before initWifiList has run.
                    if (adapter != null) {
                        mScanResults.clear();
                        mScanResults.addAll((List<ScanResult>) msg.obj);
                        if (refreshLayout != null && refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);

                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // mWifiManager is set only by initWifiList, so a pull on the manual-input panel does
        // nothing. The old list is cleared at once, and the new one arrives through the receiver.
        if (mWifiManager != null) {
            mScanResults.clear();
            adapter.notifyDataSetChanged();
            mWifiManager.startScan();
        }
    }
}
