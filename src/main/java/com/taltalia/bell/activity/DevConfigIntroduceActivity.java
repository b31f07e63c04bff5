/*
 * Introduction step before device setup. It reads the device_type extra, and its continue button
 * runs a permission check that, when granted, opens AutoConnectWifiActivity with the same
 * device_type. The back icon just finishes; the cancel icon opens MainTabActivity and then
 * finishes, so this screen is not left behind.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltalia.common.util.PermissionUtil;
import com.taltalia.bell.app.BaseActivity;
import com.tantos.vhOme.R;

public class DevConfigIntroduceActivity extends BaseActivity implements View.OnClickListener {

    private Button continueButton;
    private ImageView ivBack;
    private ImageView ivCancel;
    private TextView noteText;
    /**
     * Stays null until initData reads the extra, and is forwarded as it is, null included.
     */
    private String deviceType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_condig_intro);
        initViews();
        setListeners();
        initData();
    }

    @Override
    protected void initViews() {
        noteText = findViewById(R.id.tvNote);
        continueButton = findViewById(R.id.btnContinue);
        ivBack = findViewById(R.id.iv_back);
        ivCancel = findViewById(R.id.iv_config_device_cancel);
    }

    @Override
    protected void setListeners() {
        continueButton.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The type is read only after the views and listeners exist; applyDeviceType receives it,
        // or null when the extra is absent.
        deviceType = getIntent().getStringExtra("device_type");
        applyDeviceType(deviceType);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnContinue:
                // The next screen starts only from onPermissionGranted; this class adds no
                // handling for any other outcome of the check.
                PermissionUtil.checkPermission(
                        DevConfigIntroduceActivity.this,
                        new PermissionUtil.PermissionResultCallback(DevConfigIntroduceActivity.this) {
                            @Override
                            public void onPermissionGranted() {
                                Intent i = new Intent(DevConfigIntroduceActivity.this, AutoConnectWifiActivity.class);
                                i.putExtra("device_type", DevConfigIntroduceActivity.this.deviceType);
                                DevConfigIntroduceActivity.this.startActivity(i);
                            }
                        }
                );
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_config_device_cancel:
                Intent intent = new Intent(this, MainTabActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    private void applyDeviceType(String model) {
    }
}
