/*
 * Puts the views of ConnectDeviceActivity's layout into the activity's fields by id, and sets them
 * back to null on unbind. A binding holds its target until unbind clears it, and unbind works only
 * once.
 */
package com.cyvilor.voicebox.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvilor.voicebox.R;

public class ConnectDeviceActivity_ViewBinding implements Unbinder {
  private ConnectDeviceActivity target;

  @UiThread
  public ConnectDeviceActivity_ViewBinding(ConnectDeviceActivity target) {
    // With no root given, the search starts at the window's decor view, so setContentView must
    // already have run, as it has in BaseActivity.onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectDeviceActivity_ViewBinding(ConnectDeviceActivity target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class fails at once with an error naming the field given
    // in the string.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivConnectDevices = Utils.findRequiredViewAsType(source, R.id.iv_connect_devices, "field 'ivConnectDevices'", ImageView.class);
    target.tvConnectStates = Utils.findRequiredViewAsType(source, R.id.tv_connect_states, "field 'tvConnectStates'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectDeviceActivity target = this.target;
    // A second unbind throws, because the first one has already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivConnectDevices = null;
    target.tvConnectStates = null;
  }
}
