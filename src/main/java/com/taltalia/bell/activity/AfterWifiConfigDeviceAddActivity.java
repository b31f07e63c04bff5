/*
 * Collects the name, GID, login and channel count for a device after Wi-Fi setup, saves them as a
 * new row in tb_device and, three seconds later, registers the GID with DeviceSdkManager. onCreate
 * builds the screen and runs initViews, setListeners and initData in that order. initData seeds
 * defaults, then overrides them from a stored device row or a GID passed in the intent. The
 * confirm button runs saveDevice, which validates the input and rejects duplicate names or GIDs
 * before inserting, while the channel dialog and chlIndex keep the chosen count and its icon in
 * step.
 */
package com.taltalia.bell.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalia.common.app.WindowHelper;
import com.taltalia.common.util.Logger;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.codec.CurrentDevice;
import com.taltalia.bell.channel.ChannelMapper;
import com.taltalia.bell.db.DeviceDatabase;
import com.taltalia.bell.dialog.BottomOptionDialog;
import com.taltalia.bell.utils.DeviceSdkManager;
import com.taltalia.bell.utils.LayoutHelper;
import com.tantos.vhOme.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * 通过wifi配置设备后，添加设备基本参数
 */

public class AfterWifiConfigDeviceAddActivity extends BaseActivity implements View.OnClickListener {

    private EditText gidEditText, usernameEditText, passwordEditText, deviceNameEditText;
    private TextView channelTextView;
    private ImageView channelsImageView;
    private ImageView showPwdImageView;
    private Button confirmButton;
    private ImageView cancelImageView;

    /**
     * Holds the row loaded for the "_id" extra; stays null when none is given.
     */
    private HashMap<String, Object> deviceInfo = null;

    // 显示密码状态标志位
    private boolean showPwd = false;

    private HashMap<String, Integer> aHashMap = new HashMap<>();

    private BottomOptionDialog channelDialog;
    /**
     * Holds a channel count, not a list index: ChannelMapper converts it to the code that indexes
     * the drawable array and the dialog, and back again. Starts at 1.
     */
    private int chlIndex = 1;
    private String[] channelNameArray = ChannelMapper.CHANNEL_COUNTS;
    private int[] channelDrawableArray = ChannelMapper.CHANNEL_ICONS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // requestWindowFeature has to run before setContentView, because Android refuses window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_add_after_config_wifi);

        // initViews must come first: it finds the views and creates channelDialog, which
        // setListeners and initData then use.
        initViews();
        setListeners();
        initData();
        WindowHelper.setupWindow(this);
    }

    @Override
    protected void initViews() {
        deviceNameEditText = findViewById(R.id.et_dev_name);
        gidEditText = findViewById(R.id.et_GID);
        usernameEditText = findViewById(R.id.et_dev_username);
        passwordEditText = findViewById(R.id.et_dev_userpwd);
        channelTextView = findViewById(R.id.tv_after_wifi_config_dev_channel);
        channelsImageView = findViewById(R.id.iv_channels);
        showPwdImageView = findViewById(R.id.iv_show_pwd);
        confirmButton = findViewById(R.id.btn_confirm);
        cancelImageView = findViewById(R.id.iv_config_device_cancel);
        channelTextView.setVisibility(View.GONE);
        channelsImageView.setVisibility(View.VISIBLE);

        // 选择通道弹出对话框
        channelDialog = new BottomOptionDialog(this);
        channelDialog.setDialogTitle(getString(R.string.DM_Device_Channel));

        // In right-to-left layouts the fields are right-aligned and the cursor is placed at the
        // end of the device name.
        if (LayoutHelper.isRtl()) {
            deviceNameEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            usernameEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            passwordEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            gidEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            deviceNameEditText.requestFocus();
            deviceNameEditText.setSelection(deviceNameEditText.getText().toString().length());
        }
    }

    @Override
    protected void setListeners() {
        confirmButton.setOnClickListener(this);
        cancelImageView.setOnClickListener(this);
        channelTextView.setOnClickListener(this);
        channelsImageView.setOnClickListener(this);
        showPwdImageView.setOnClickListener(this);
        // Dialog selections report a code, which onChannelSelected handles.
        channelDialog.setListener(this::onChannelSelected);
    }

    /**
     * Updates the icon from the selected code and stores the matching channel count in chlIndex,
     * so saveDevice inserts the count rather than the code.
     */
    private void onChannelSelected(int position) {
        showChannelIcon(position);
        chlIndex = ChannelMapper.codeToChannelCount(position);
    }

    @Override
    protected void initData() {
        // Shows the icon for the starting count of 1, converted to its code.
        showChannelIcon(ChannelMapper.channelCountToCode(chlIndex));
        deviceNameEditText.setText(getString(R.string.OT_Default_DeviceName));
        usernameEditText.setText(getString(R.string.OT_Default_Username));	// 初始化默认用户名
        passwordEditText.setText(getString(R.string.OT_Default_Password));	// 初始化默认密码
        // 初始化密码按钮的状态：不显示密码
        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        Intent intent = getIntent();
        String id = intent.getStringExtra("_id");
        // A blank or whitespace-only "_id" is ignored. Otherwise the stored GID, username and
        // password replace the defaults, while the name keeps its default.
        if (id != null && !"".equals(id.trim())) {
            DeviceDatabase deviceDataBase = new DeviceDatabase(this);
            deviceInfo = deviceDataBase.queryMap("select * from tb_device where _id=?",
                    new String[]{id});
            deviceDataBase.close();

            gidEditText.setText("" + deviceInfo.get("_gid"));
            usernameEditText.setText("" + deviceInfo.get("_username"));
            passwordEditText.setText("" + deviceInfo.get("_passwd"));
        }

        String GID = intent.getStringExtra("GID");
        // A "GID" extra wins over both the default and any stored GID because it is applied last.
        if (GID != null) {
            gidEditText.setText(GID);
        }

        // Gives the dialog its icons and preselects the code for the current count.
        channelDialog.setItems(channelDrawableArray,
                ChannelMapper.channelCountToCode(chlIndex));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // RESULT_OK is set and MainTabActivity started only when saveDevice returned true.
                // On failure the user stays here with the toast it showed.
                if (saveDevice()) {
                    setResult(Activity.RESULT_OK);
                    Intent intent = new Intent(this, MainTabActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_channels:
            // Both channel views open the same dialog.
            case R.id.tv_after_wifi_config_dev_channel:
                channelDialog.show();
                break;
            case R.id.iv_config_device_cancel:
                openMainTab();
                break;
            case R.id.iv_show_pwd:
                togglePasswordVisibility();
                break;

            default:
                break;
        }
    }

    private void openMainTab() {
        Intent intent = new Intent(AfterWifiConfigDeviceAddActivity.this, MainTabActivity.class);
        startActivity(intent);
    }

    /**
     * Flips showPwd and switches between masked and plain text, with the matching icon.
     */
    private void togglePasswordVisibility() {
        if (showPwd) {
            showPwd = false;
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPwdImageView.setImageResource(R.drawable.btn_show_password_big);
        } else {
            showPwd = true;
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPwdImageView.setImageResource(R.drawable.btn_show_password_big_selected);
        }
        // Moves the cursor to the end, since changing the transformation method re-renders the
        // text and can reset the selection.
        Editable etable = passwordEditText.getText();
        Selection.setSelection(etable, etable.length());
    }

    /**
     * Returns true only after inserting a new row. Inputs are checked in the order name, GID,
     * username, password. The first one that is empty after trimming shows its toast and returns
     * false, so "   " counts as empty.
     */
    private boolean saveDevice() {
        String gid = gidEditText.getText().toString();
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String name = deviceNameEditText.getText().toString();
        aHashMap.put(gid, 0);

        if (name == null || "".equals(name.trim())) {
            Toast.makeText(this, R.string.DM_Input_Device_Name, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (gid == null || "".equals(gid.trim())) {
            Toast.makeText(this, R.string.DM_Input_GID, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (username == null || "".equals(username.trim())) {
            Toast.makeText(this, R.string.DM_Input_Username, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (password == null || "".equals(password.trim())) {
            Toast.makeText(this, R.string.DM_Input_Pwd, Toast.LENGTH_SHORT).show();
            return false;
        }

        // 判断deviceName是否已存在
        DeviceDatabase deviceDataBase = new DeviceDatabase(this);
        HashMap<String, Object> hashmap = deviceDataBase.queryMap(
                "select * from tb_device where _name=?", new String[]{name});
        // 判断gid是否已存在
        HashMap<String, Object> hashmap1 = deviceDataBase.queryMap(
                "select * from tb_device where _gid=?", new String[]{gid});
        // Inserts only when neither the name nor the GID matches an existing row.
        if (hashmap == null && hashmap1 == null) {
            // 保存新设备信息
            Logger.info("insert channels AfterWifiConfigDeviceAddActivity ==> "+chlIndex);
            Object[] arrayOfObject = new Object[]{null, name, gid, "", "", username,
                    password, chlIndex, 0, 0, 0,
                    "", "", "", "", "G0006"};
            // Values follow the column list in order: _id is passed null, and _channels receives
            // chlIndex, the channel count.
            deviceDataBase.execute("insert into tb_device (_id,_name,_gid,_ip,_port,_username,_passwd,_channels,_alarmSW,_alarmCount,_validation,_status,_version,_type,_descrip,_reserve1,_delay_time,_seekbar_position,_unlock_time,_reserve2,_reserve3,_reserve4) "
                    + "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", arrayOfObject);
            // Remembers the saved GID as the last device.
            CurrentDevice.lastDeviceName = gid;
           scheduleDeviceRegistration(gid);
        } else {
            deviceDataBase.close();
            // When both match, the name message wins because it is checked first. Example: a new
            // name with an already stored GID gives DM_GID_Exist and returns false.
            if (hashmap != null) {
                Toast.makeText(this, R.string.DM_Device_Exist, Toast.LENGTH_SHORT).show();
                return false;
            } else if (hashmap1 != null) {
                Toast.makeText(this, R.string.DM_GID_Exist, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // Reached only after the insert, because every duplicate path returns early.
        deviceDataBase.close();
        return true;
    }

    /**
     * Waits three seconds on an io-scheduler timer, then calls DeviceSdkManager.addGid with the
     * saved GID on the main thread. The timer emits a single value, so registration happens once,
     * and errors are ignored.
     */
    private void scheduleDeviceRegistration(final String gid) {
        Observable.timer(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        //添加设备
                        DeviceSdkManager.getInstance().addGid(gid);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For any request code, RESULT_OK fills the GID field from the "result" extra.
        if (resultCode == RESULT_OK) {
            String result = data.getExtras().getString("result");
            gidEditText.setText(result);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back both closes this screen and opens MainTabActivity, the same destination as the cancel
     * button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        openMainTab();
    }

    /**
     * code must be a valid index into ChannelMapper.CHANNEL_ICONS.
     */
    private void showChannelIcon(int code){
        channelsImageView.setImageResource(channelDrawableArray[code]);
    }
}
