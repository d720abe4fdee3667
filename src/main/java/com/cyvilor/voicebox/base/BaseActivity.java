/*
 * Base for the app's screens: onCreate sets the subclass's layout, binds its annotated view
 * fields, then calls initView and initListener, in that fixed order.
 */
package com.cyvilor.voicebox.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * 页面基类：设置布局，绑定控件，再初始化界面和监听
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        // Binding must follow setContentView, since views are looked up in that content; initView
        // and initListener come after it because the bound fields are null until then.
        ButterKnife.bind(this);
        initView();
        initListener();
    }

    protected abstract int getLayoutResource();

    protected abstract void initView();

    protected abstract void initListener();
}
