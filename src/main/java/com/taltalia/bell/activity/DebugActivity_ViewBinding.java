/*
 * Binds DebugActivity's token text and debug checkbox fields and sends clicks on the back icon and
 * the send-log button to its onViewClicked(View), which switches on the view id. The two clickable
 * views are kept so that unbind(), which may run only once, can detach their listeners before
 * dropping them.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.vhOme.R;

public class DebugActivity_ViewBinding implements Unbinder {
  private DebugActivity target;

  private View backView;
  private View sendLogView;

  public DebugActivity_ViewBinding(DebugActivity target, View source) {
    this.target = target;

    View view;
    target.tvToken = Utils.findRequiredViewAsType(source, R.id.tv_token, "field 'tvToken'", TextView.class);
    target.cbDebugMode = Utils.findRequiredViewAsType(source, R.id.cb_debug_mode, "field 'cbDebugMode'", CheckBox.class);
    // These views have no field on the activity; the lookup fails only if the id is absent, and
    // the view is stored solely for unbind().
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_send_log, "method 'onViewClicked'");
    sendLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    DebugActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvToken = null;
    target.cbDebugMode = null;

    backView.setOnClickListener(null);
    backView = null;
    sendLogView.setOnClickListener(null);
    sendLogView = null;
  }
}
