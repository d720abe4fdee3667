/*
 * Finds the views of SetWifiInfoActivity's screen and stores them in that activity's fields, then
 * nulls them on unbind. The screen holds a title bar with a back icon, a tip, SSID and password
 * inputs with a next button, a manual-input link, and a pull-to-refresh list of Wi-Fi networks
 * inside its own container. Another container holds the input fields. Each binding serves one
 * activity, and unbind may run only once.
 */
package com.cyvilor.voicebox.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvilor.voicebox.R;

public class SetWifiInfoActivity_ViewBinding implements Unbinder {
  private SetWifiInfoActivity target;

  @UiThread
  public SetWifiInfoActivity_ViewBinding(SetWifiInfoActivity target) {
    // One-argument form: searches from the decor view, so it needs the layout already set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetWifiInfoActivity_ViewBinding(SetWifiInfoActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.editSsid = Utils.findRequiredViewAsType(source, R.id.edit_ssid, "field 'editSsid'", EditText.class);
    target.editPwd = Utils.findRequiredViewAsType(source, R.id.edit_pwd, "field 'editPwd'", EditText.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", Button.class);
    // The id tv_input fills the field tvManualInput; the id and the field name differ, and a
    // renamed id must be changed here as well.
    target.tvManualInput = Utils.findRequiredViewAsType(source, R.id.tv_input, "field 'tvManualInput'", TextView.class);
    // The RecyclerView sits inside refreshLayout, and both are looked up by id on their own, not
    // through each other.
    target.recyclerViewWifi = Utils.findRequiredViewAsType(source, R.id.recycler_view_wifi, "field 'recyclerViewWifi'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    // llWifiList is a LinearLayout while llInputWifiInfo is a RelativeLayout; the class passed
    // must match the layout file, or binding fails.
    target.llWifiList = Utils.findRequiredViewAsType(source, R.id.ll_wifi_list, "field 'llWifiList'", LinearLayout.class);
    target.llInputWifiInfo = Utils.findRequiredViewAsType(source, R.id.ll_input_wifi_info, "field 'llInputWifiInfo'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetWifiInfoActivity target = this.target;
    // Refuses a second unbind; the target is read into a local before this.target is cleared, so
    // the fields below can still be reset.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.tvTip = null;
    target.editSsid = null;
    target.editPwd = null;
    target.btnNext = null;
    target.tvManualInput = null;
    target.recyclerViewWifi = null;
    target.refreshLayout = null;
    target.llWifiList = null;
    target.llInputWifiInfo = null;
  }
}
