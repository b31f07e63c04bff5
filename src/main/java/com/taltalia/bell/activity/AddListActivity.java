/*
 * Menu screen for adding a device. Back closes it, one button starts configuring a new device
 * through DevConfigIntroduceActivity, and the other opens OnlineDeviceActivity. The lifecycle
 * hooks are empty; all behaviour is in the click handler.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.codec.DeviceResources;
import com.tantos.vhOme.R;

public class AddListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_add;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListeners() {

    }

    @OnClick({R.id.iv_back, R.id.bt_new_device, R.id.bt_online_device})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_new_device:
                Intent intent = new Intent();
                intent.setClass(this, DevConfigIntroduceActivity.class);
                // Passes the second entry of DeviceResources.deviceModels under the key
                // device_type.
                intent.putExtra("device_type", DeviceResources.deviceModels[1]);
                startActivity(intent);
                break;
            case R.id.bt_online_device:
                startActivity(new Intent(this, OnlineDeviceActivity.class));
                break;
        }
    }
}
