/*
 * Connects the three views of OnlineDeviceActivity to its onViewClicked method and later
 * disconnects them. The constructor finds each view in source, and findRequiredView fails if any
 * of the ids is missing. Each view then gets a debouncing listener that forwards the click. unbind
 * clears the target, removes the listeners and drops the view references, and it may run only
 * once.
 */
package com.taltalia.bell.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.vhOme.R;

public class OnlineDeviceActivity_ViewBinding implements Unbinder {
	/**
	 * Set in the constructor and nulled by unbind; a null value marks the bindings as already
	 * cleared.
	 */
	private OnlineDeviceActivity target;

	private View backView;
	private View onlineDeviceView;
	private View addDeviceManualView;

	public OnlineDeviceActivity_ViewBinding(final OnlineDeviceActivity target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
		backView = view;
		// The debouncing wrapper filters out rapid repeat clicks before doClick passes the view to
		// the activity.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.bt_online_device, "method 'onViewClicked'");
		onlineDeviceView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_add_device_manual, "method 'onViewClicked'");
		addDeviceManualView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
	}

	@Override
	public void unbind() {
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target = null;

		backView.setOnClickListener(null);
		backView = null;
		onlineDeviceView.setOnClickListener(null);
		onlineDeviceView = null;
		addDeviceManualView.setOnClickListener(null);
		addDeviceManualView = null;
	}
}
