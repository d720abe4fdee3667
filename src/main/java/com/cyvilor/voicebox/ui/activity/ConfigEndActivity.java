/*
 * Final setup screen: its one button starts the flow over at SetWifiInfoActivity.
 */
package com.cyvilor.voicebox.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.cyvilor.voicebox.R;
import com.cyvilor.voicebox.base.BaseActivity;

/**
 * 设置完成页
 */
public class ConfigEndActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.btn_restart_config)
    Button btnRestartConfig;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_config_end;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
        btnRestartConfig.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // finish() removes this screen from the back stack, so pressing back from
        // SetWifiInfoActivity does not return here; ConfigEndActivityTest checks both steps.
        startActivity(new Intent(this, SetWifiInfoActivity.class));
        finish();
    }
}
