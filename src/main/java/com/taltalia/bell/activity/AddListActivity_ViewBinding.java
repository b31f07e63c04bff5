/*
 * Wires AddListActivity's three buttons to its onViewClicked handler. The constructor looks each
 * view up, keeps a reference and attaches a debouncing listener that forwards the clicked view.
 * unbind detaches those listeners, drops the references and throws if called a second time.
 */
package com.taltalia.bell.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.vhOme.R;

public class AddListActivity_ViewBinding implements Unbinder {
  private AddListActivity target;

  private View viewBack;

  private View viewNewDevice;

  private View viewOnlineDevice;

  public AddListActivity_ViewBinding(final AddListActivity target, View source) {
    this.target = target;

    View view;
    // A missing id throws with the given description, so all three views must exist in the layout.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_new_device, "method 'onViewClicked'");
    viewNewDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_online_device, "method 'onViewClicked'");
    viewOnlineDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    AddListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first is what makes a repeated unbind fail fast.
    this.target = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewNewDevice.setOnClickListener(null);
    viewNewDevice = null;
    viewOnlineDevice.setOnClickListener(null);
    viewOnlineDevice = null;
  }
}
