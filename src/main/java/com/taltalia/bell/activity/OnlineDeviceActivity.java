/*
 * Gives three actions: search the local network, add a device by hand, or go back. The layout
 * comes from getLayoutId, and clicks reach onViewClicked through the ButterKnife binding rather
 * than through setListeners.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.taltalia.bell.app.BaseActivity;
import com.tantos.vhOme.R;

public class OnlineDeviceActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_configured_network_device;
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void initData() {

	}

	/**
	 * A single handler serves three views; each id listed here needs a matching case below.
	 */
	@OnClick({R.id.btn_add_device_manual, R.id.bt_online_device, R.id.iv_back})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.bt_online_device:
				startActivity(new Intent(this, LanSearchActivity.class));
				break;
			case R.id.btn_add_device_manual:
				startActivity(new Intent(this, DeviceAddActivity.class));
				break;
			case R.id.iv_back:
				finish();
				break;
			default:
				break;
		}
	}
}
