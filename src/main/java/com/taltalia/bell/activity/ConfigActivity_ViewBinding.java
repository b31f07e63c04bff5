/*
 * Binds the views of ConfigActivity's layout to the activity's fields and routes their clicks to
 * its single onClick(View). The constructor looks up each id in the given root view, checks the
 * view's type and assigns it to the matching activity field. For clickable views it also keeps the
 * view in a private field and installs a debouncing listener. unbind() reverses this once: it
 * clears the activity fields, detaches every stored listener and drops the references, so it must
 * follow the constructor and may be called only one time.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.vhOme.R;

public class ConfigActivity_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound/unbound flag: the constructor sets it and unbind() nulls it, which is how
   * a second unbind() call is detected.
   */
  private ConfigActivity target;

  /**
   * Each of these holds a view that got a click listener, kept only so unbind() can detach it;
   * views without listeners need no such field.
   */
  private View ivBackView;
  private View llSettingView;
  private View llModifyPasswordView;
  private View llBitSwitchView;
  private View llSelectLockNumView;
  private View llConfigWifiView;
  private View ivRingAlertView;
  private View ivMoveAlertView;
  private View llUpgradeView;
  private View btSynTimeView;
  private View btDelDeviceView;

  /**
   * source must already contain every id used below, so call this after the activity's layout is
   * set. A missing id or a view of the wrong class makes the Utils lookup throw, and the quoted
   * description string names the field in the error.
   */
  public ConfigActivity_ViewBinding(ConfigActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener drops a click that arrives before the previous debounced click has
    // been re-enabled on the main thread, so a fast double tap on one or several of these views
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every clickable view calls the same onClick, so the activity must tell them apart by
        // v.getId(). The listener captures the constructor's target rather than the field, so it
        // would still reach the activity after unbind() if it were left attached.
        target.onClick(v);
      }
    });
    // Display-only views are looked up and cast in one call and get no listener.
    target.tvDevConfig = Utils.findRequiredViewAsType(source, R.id.tv_dev_config, "field 'tvDevConfig'", TextView.class);
    target.tvDevName = Utils.findRequiredViewAsType(source, R.id.tv_dev_name, "field 'tvDevName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_setting, "field 'llSetting' and method 'onClick'");
    target.llSetting = Utils.castView(view, R.id.ll_setting, "field 'llSetting'", LinearLayout.class);
    llSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_modify_password, "field 'llModifyPassword' and method 'onClick'");
    target.llModifyPassword = Utils.castView(view, R.id.ll_modify_password, "field 'llModifyPassword'", LinearLayout.class);
    llModifyPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvBitCurrent = Utils.findRequiredViewAsType(source, R.id.tv_bit_current, "field 'tvBitCurrent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_bit_switch, "field 'llBitSwitch' and method 'onClick'");
    target.llBitSwitch = Utils.castView(view, R.id.ll_bit_switch, "field 'llBitSwitch'", LinearLayout.class);
    llBitSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvLockNum = Utils.findRequiredViewAsType(source, R.id.tv_lock_num, "field 'tvLockNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_select_lock_num, "field 'llSelectLockNum' and method 'onClick'");
    target.llSelectLockNum = Utils.castView(view, R.id.ll_select_lock_num, "field 'llSelectLockNum'", LinearLayout.class);
    llSelectLockNumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_config_wifi, "field 'llConfigWifi' and method 'onClick'");
    target.llConfigWifi = Utils.castView(view, R.id.ll_config_wifi, "field 'llConfigWifi'", LinearLayout.class);
    llConfigWifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_ring_alert, "field 'ivRingAlert' and method 'onClick'");
    target.ivRingAlert = Utils.castView(view, R.id.iv_ring_alert, "field 'ivRingAlert'", ImageView.class);
    ivRingAlertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rlRingAlert = Utils.findRequiredViewAsType(source, R.id.rl_ring_alert, "field 'rlRingAlert'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_move_alert, "field 'ivMoveAlert' and method 'onClick'");
    target.ivMoveAlert = Utils.castView(view, R.id.iv_move_alert, "field 'ivMoveAlert'", ImageView.class);
    ivMoveAlertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rlMoveAlert = Utils.findRequiredViewAsType(source, R.id.rl_move_alert, "field 'rlMoveAlert'", RelativeLayout.class);
    // ivUpgrade is bound for display only; the click handler for the upgrade entry is on
    // llUpgrade.
    target.ivUpgrade = Utils.findRequiredViewAsType(source, R.id.iv_upgrade, "field 'ivUpgrade'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_upgrade, "field 'llUpgrade' and method 'onClick'");
    target.llUpgrade = Utils.castView(view, R.id.ll_upgrade, "field 'llUpgrade'", LinearLayout.class);
    llUpgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_syn_time, "field 'btSynTime' and method 'onClick'");
    target.btSynTime = Utils.castView(view, R.id.bt_syn_time, "field 'btSynTime'", Button.class);
    btSynTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_del_device, "field 'btDelDevice' and method 'onClick'");
    target.btDelDevice = Utils.castView(view, R.id.bt_del_device, "field 'btDelDevice'", Button.class);
    btDelDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Reading the field into a local first lets this.target be cleared before any other work, so a
    // repeated call fails fast with IllegalStateException instead of nulling the fields twice.
    ConfigActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, so activity code that runs after unbind()
    // must not dereference them.
    target.ivBack = null;
    target.tvDevConfig = null;
    target.tvDevName = null;
    target.llSetting = null;
    target.llModifyPassword = null;
    target.tvBitCurrent = null;
    target.llBitSwitch = null;
    target.tvLockNum = null;
    target.llSelectLockNum = null;
    target.llConfigWifi = null;
    target.ivRingAlert = null;
    target.rlRingAlert = null;
    target.ivMoveAlert = null;
    target.rlMoveAlert = null;
    target.ivUpgrade = null;
    target.llUpgrade = null;
    target.btSynTime = null;
    target.btDelDevice = null;

    // Removing the listeners stops later clicks on these views from reaching the activity, since
    // each listener still holds the original target.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    llSettingView.setOnClickListener(null);
    llSettingView = null;
    llModifyPasswordView.setOnClickListener(null);
    llModifyPasswordView = null;
    llBitSwitchView.setOnClickListener(null);
    llBitSwitchView = null;
    llSelectLockNumView.setOnClickListener(null);
    llSelectLockNumView = null;
    llConfigWifiView.setOnClickListener(null);
    llConfigWifiView = null;
    ivRingAlertView.setOnClickListener(null);
    ivRingAlertView = null;
    ivMoveAlertView.setOnClickListener(null);
    ivMoveAlertView = null;
    llUpgradeView.setOnClickListener(null);
    llUpgradeView = null;
    btSynTimeView.setOnClickListener(null);
    btSynTimeView = null;
    btDelDeviceView.setOnClickListener(null);
    btDelDeviceView = null;
  }
}
