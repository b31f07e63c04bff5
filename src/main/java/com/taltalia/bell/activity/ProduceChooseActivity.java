/*
 * Lets the user pick one of two device models for setup and opens the configuration intro screen
 * with that model, or leaves the wizard. Views, listeners and the reusable intent are set up here
 * in onCreate. BaseActivity's own setup pass is skipped because getLayoutId is not overridden and
 * stays 0.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.codec.DeviceResources;
import com.tantos.vhOme.R;

public class ProduceChooseActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private ImageView cancelButton;

	private LinearLayout deviceType7410Layout;
	private LinearLayout deviceType9440Layout;

	private Intent deviceIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_produce_choose);
		setTitleBar("Setup Wizard",0);

		initViews();
		setListeners();
		initData();
	}

	@Override
	protected void initViews() {
		deviceType7410Layout = findViewById(R.id.llDeviceType7410);
		deviceType9440Layout = findViewById(R.id.llDeviceType9440);
		backButton = findViewById(R.id.iv_back);
		cancelButton = findViewById(R.id.iv_config_device_cancel);
	}

	@Override
	protected void setListeners() {
		deviceType7410Layout.setOnClickListener(this);
		deviceType9440Layout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Built once and reused for both device rows. Each tap rewrites the "device_type" extra
		// before starting it, so only the latest choice is sent.
		deviceIntent = new Intent(this, DevConfigIntroduceActivity.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_config_device_cancel:
				// Cancel goes to the main tab screen and closes this one, while back only closes
				// this screen.
				Intent intent = new Intent(ProduceChooseActivity.this, MainTabActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.llDeviceType7410:
				deviceIntent.putExtra("device_type", DeviceResources.deviceModels[0]);
				startActivity(deviceIntent);
				break;
			case R.id.llDeviceType9440:
				deviceIntent.putExtra("device_type", DeviceResources.deviceModels[1]);
				startActivity(deviceIntent);
				break;
		}
	}
}
