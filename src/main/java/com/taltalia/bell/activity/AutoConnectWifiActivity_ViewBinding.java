/*
 * Binds AutoConnectWifiActivity to its layout. It assigns the loading image field and attaches
 * debouncing click listeners on the back and cancel views that forward to onViewClicked. unbind
 * clears the field and detaches both listeners, and a second call throws.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.vhOme.R;

public class AutoConnectWifiActivity_ViewBinding implements Unbinder {
  private AutoConnectWifiActivity target;

  private View viewBack;

  private View viewConfigDeviceCancel;

  public AutoConnectWifiActivity_ViewBinding(final AutoConnectWifiActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks iv_animLoading; initData reads the animation drawable through
    // this field.
    target.ivAnimLoading = Utils.findRequiredViewAsType(source, R.id.iv_animLoading, "field 'ivAnimLoading'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_config_device_cancel, "method 'onViewClicked'");
    viewConfigDeviceCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    AutoConnectWifiActivity target = this.target;
    // A null target marks the bindings as already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAnimLoading = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewConfigDeviceCancel.setOnClickListener(null);
    viewConfigDeviceCancel = null;
  }
}
