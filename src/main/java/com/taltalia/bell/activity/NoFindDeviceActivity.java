/*
 * Offers three ways onward from one screen: yes opens the Wi-Fi connect activity, no opens the
 * configuration introduction, and cancel returns to the main tabs. Each of these, like the back
 * arrow, finishes this screen.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.codec.DeviceResources;
import com.tantos.vhOme.R;

public class NoFindDeviceActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backButton;
	private ImageView cancelButton;
	private Button yesButton;
	private Button noButton;
	/**
	 * Set from the device_type extra in initData; it is null when the extra is absent.
	 */
	private String deviceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_find_device);
		initViews();
		setListeners();
		initData();
	}

	@Override
	protected void initViews() {
		backButton = this.findViewById(R.id.iv_back);
		cancelButton = findViewById(R.id.iv_config_device_cancel);
		yesButton = findViewById(R.id.btnYes);
		noButton = findViewById(R.id.btnNo);
	}

	@Override
	protected void setListeners() {
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		deviceType = getIntent().getStringExtra("device_type");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.btnYes:
				startActivity(new Intent(NoFindDeviceActivity.this, HandleConnectWifiActivity.class));
				finish();
				break;
			case R.id.btnNo:
				Intent intent = new Intent(NoFindDeviceActivity.this, DevConfigIntroduceActivity.class);
				// Always sends entry 1 of DeviceResources.deviceModels as device_type, whatever
				// type this screen was given.
				intent.putExtra("device_type", DeviceResources.deviceModels[1]);
				startActivity(intent);
				finish();
				break;
			case R.id.iv_config_device_cancel:
				// Cancel starts the main tab screen with a plain intent carrying no flags.
				startActivity(new Intent(NoFindDeviceActivity.this, MainTabActivity.class));
				finish();
				break;
			default:
		}

	}
}
