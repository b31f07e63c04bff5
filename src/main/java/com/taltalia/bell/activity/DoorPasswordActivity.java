/*
 * Changes a device's password. The user types the old password, the new one and a confirmation.
 * The change is sent to the device through DeviceManager.modifyPassword, and the new password is
 * written to tb_device only when the device reports success. When the screen is opened with
 * "intent_modify_default_password" set, the old password is filled from the device map and locked,
 * so only the new one needs typing.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.taltalia.common.util.Logger;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.channel2.DeviceManager;
import com.taltalia.bell.channel2.FileInfoCallback;
import com.taltalia.bell.db.DeviceDatabase;
import com.taltalia.bell.utils.LayoutHelper;
import com.tantos.vhOme.R;

import java.util.HashMap;

public class DoorPasswordActivity extends BaseActivity implements View.OnClickListener{
    private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    private String oldPassword, newPassword, confirmPassword, savedPassword;
    private ImageView backButton, saveButton;
    private HashMap<String, Object> deviceMap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_password);

        initViews();
        setListeners();
        initData();
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.iv_back);
        saveButton = findViewById(R.id.iv_save);
        oldPasswordInput = findViewById(R.id.et_input_old_pass);
        newPasswordInput = findViewById(R.id.et_input_pass);
        confirmPasswordInput = findViewById(R.id.et_confirm_pass);

        if (LayoutHelper.isRtl()) {
            oldPasswordInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            newPasswordInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            confirmPasswordInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    protected void setListeners() {
        oldPasswordInput.requestFocus();
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent getDev = getIntent();
        // Unchecked cast; the "dev" extra is required, because initData and the save path
        // dereference the map.
        deviceMap = (HashMap<String, Object>) getDev.getSerializableExtra("dev");
        boolean isNeedSetNewPwd = getDev.getBooleanExtra("intent_modify_default_password", false);
        // The old password is prefilled from the map's "_passwd", made read-only, and focus moves
        // to the new-password field.
        if (isNeedSetNewPwd) {
            oldPasswordInput.setText(String.valueOf(deviceMap.get("_passwd")));
            oldPasswordInput.setEnabled(false);
            newPasswordInput.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_save:
                DeviceDatabase dbHelper = new DeviceDatabase(this);
                // The stored password is looked up by gid; the cast means "_gid" must hold a
                // String.
                savedPassword =
                        dbHelper.queryPassword(
                                "select _passwd from tb_device where _gid=?",
                                new String[] { (String) deviceMap.get("_gid") }
                        );
                dbHelper.close();
                oldPassword = oldPasswordInput.getText().toString();
                newPassword = newPasswordInput.getText().toString();
                confirmPassword = confirmPasswordInput.getText().toString();
                Logger.debug("------mNewPwd length " + newPassword.length() + "-----mOldPwd length " + oldPassword.length()
                        + "------mConfirPwd length " + confirmPassword.length());
                // An empty old or new password stops the save. An empty confirmation with a
                // non-empty new password fails the mismatch check below.
                if (oldPassword.equals("") || newPassword.equals("")) {
                    showMessage(getString(R.string.DM_Input_Pwd));
                    return;
                }
                else if(!newPassword.equals(confirmPassword)){
                    showMessage(getString(R.string.DM_Device_OldPwd_Error));
                    return;
                }
                else {
                    changePassword();
                }
                break;
        }
    }

    protected void changePassword() {
        // The typed old password replaces the map's "_passwd" before the request, so the device
        // call uses what the user entered; the map keeps this value even when the change fails.
        deviceMap.put("_passwd", oldPassword);
        showProgress();
        // The progress dialog cannot be cancelled while the request is running.
        progressDialog.setCancelable(false);
        DeviceManager.getInstance(this).modifyPassword(deviceMap, oldPassword, newPassword, new FileInfoCallback() {
            @Override
            public void onSuccess(Object result) {
                hideProgress();
                DeviceDatabase dbHelper = new DeviceDatabase(DoorPasswordActivity.this);
                // The database is changed only after the device confirms, keyed by the device's
                // gid.
                dbHelper.execute("update tb_device set _passwd=? where _gid=?", new Object[]{newPassword, deviceMap.get("_gid")});
                dbHelper.close();
                // The activity is finished before the success message is shown.
                finish();
                showMessageById(R.string.DM_EditPwd_Success);
            }

            @Override
            public void onFailure(int errorCode) {
                hideProgress();
                showMessageById(R.string.DM_EditPwd_Fail);
            }
        });
    }
}
