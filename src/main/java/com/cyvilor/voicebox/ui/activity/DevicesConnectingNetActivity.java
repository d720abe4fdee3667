/*
 * Screen that sends the chosen home Wi-Fi name and password to the box on a background Client.
 * When the box answers, it opens the setup-finished screen and closes itself.
 */
package com.cyvilor.voicebox.ui.activity;

import android.content.Intent;

import com.cyvilor.voicebox.R;
import com.cyvilor.voicebox.base.BaseActivity;
import com.cyvilor.voicebox.callback.IReceiveCallBack;
import com.cyvilor.voicebox.constants.Constant;
import com.cyvilor.voicebox.udp.Client;

/**
 * 设备联网页：把家里的WIFI发给音箱，音箱回复后进入设置完成页
 */
public class DevicesConnectingNetActivity extends BaseActivity implements IReceiveCallBack {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_devices_connecting_net;
    }

    @Override
    protected void initView() {
        // Client blocks until the box answers, so it runs off the UI thread.
        new Thread(new Client(Constant.CONFIG_SSID, Constant.CONFIG_PWD, this)).start();
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void receiveResponse() {
        // receiveResponse is called on the Client's thread, and starting an activity is UI work,
        // so it is posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(DevicesConnectingNetActivity.this, ConfigEndActivity.class));
                // finish() keeps back navigation from returning to a send that has already
                // succeeded.
                finish();
            }
        });
    }
}
