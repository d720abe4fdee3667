/*
 * Links the restart button field of the end-of-configuration screen to its view and clears it on
 * unbind; a second unbind throws.
 */
package com.cyvilor.voicebox.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvilor.voicebox.R;

public class ConfigEndActivity_ViewBinding implements Unbinder {
  private ConfigEndActivity target;

  @UiThread
  public ConfigEndActivity_ViewBinding(ConfigEndActivity target) {
    // With only the activity given, the lookup searches the window's decor view, so the activity's
    // content must already hold the button or the lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConfigEndActivity_ViewBinding(ConfigEndActivity target, View source) {
    this.target = target;

    target.btnRestartConfig = Utils.findRequiredViewAsType(source, R.id.btn_restart_config, "field 'btnRestartConfig'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfigEndActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnRestartConfig = null;
  }
}
