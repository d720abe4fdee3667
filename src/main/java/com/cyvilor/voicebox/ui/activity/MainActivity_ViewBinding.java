/*
 * Fills MainActivity's help text, start button and tutorial-link fields from the window's views,
 * and clears them on unbind. Each constructor call binds one activity, and its unbind may be
 * called once.
 */
package com.cyvilor.voicebox.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvilor.voicebox.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view covers the whole window content, so all three ids are searched in the layout
    // MainActivity set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // The string names the field in the error thrown when the id is absent or the view has another
    // class.
    target.tvHelpBox = Utils.findRequiredViewAsType(source, R.id.tv_help_box, "field 'tvHelpBox'", TextView.class);
    target.btnStartConfig = Utils.findRequiredViewAsType(source, R.id.btn_start_config, "field 'btnStartConfig'", Button.class);
    target.tvTeachVideo = Utils.findRequiredViewAsType(source, R.id.tv_teach_video, "field 'tvTeachVideo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A null target means unbind already ran, and a repeat call is refused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHelpBox = null;
    target.btnStartConfig = null;
    target.tvTeachVideo = null;
  }
}
