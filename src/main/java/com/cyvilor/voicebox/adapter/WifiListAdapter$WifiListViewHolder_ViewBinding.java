/*
 * Links the name text view of a Wi-Fi row holder to its layout view and clears that link on
 * unbind; because unbind nulls the target first, a second unbind throws.
 */
package com.cyvilor.voicebox.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvilor.voicebox.R;

public class WifiListAdapter$WifiListViewHolder_ViewBinding implements Unbinder {
  private WifiListAdapter.WifiListViewHolder target;

  @UiThread
  public WifiListAdapter$WifiListViewHolder_ViewBinding(WifiListAdapter.WifiListViewHolder target, View source) {
    this.target = target;

    // This throws if the layout lacks this id or the view is not a TextView, so a wrong item
    // layout fails as soon as the holder is created.
    target.tvWifiName = Utils.findRequiredViewAsType(source, R.id.tv_wifi_name, "field 'tvWifiName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WifiListAdapter.WifiListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvWifiName = null;
  }
}
