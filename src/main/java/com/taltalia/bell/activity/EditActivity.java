/*
 * Shows a device's name, gid, user, password and channel count, all read-only until edit mode is
 * unlocked. The values come from the "dev" intent map. Edit mode opens only when the ring and move
 * settings for this gid are both true. The channel count is chosen in a bottom dialog whose item
 * index ChannelMapper converts to and from a count. Saving validates the inputs, checks the new
 * name is not already used, writes the map to the database and may reset a per-device setting. The
 * screen closes only when something was actually saved.
 */
package com.taltalia.bell.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalia.common.util.Logger;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.channel.ChannelMapper;
import com.taltalia.bell.db.DeviceDatabase;
import com.taltalia.bell.dialog.BottomOptionDialog;
import com.taltalia.bell.utils.LayoutHelper;
import com.taltalia.bell.utils.SettingsPrefs;
import com.tantos.vhOme.R;

import java.util.HashMap;

/**
 * 编辑设备信息界面
 */
public class EditActivity extends BaseActivity implements View.OnClickListener {
    /** 返回按钮 */
    private ImageView backButton;
    /** 编辑按钮 */
    private ImageView editButton;
    /** 保存按钮 */
    private ImageView saveButton;
    /** 设备名称 */
    private EditText nameInput;
    /** GID */
    private EditText gidInput;
    /** 用户名 */
    private EditText userInput;
    /** 密码 */
    private EditText pwdInput;
    /** 通道数量 */
    private int channelNum;
    /** 用于比较是否有改变通道数量 */
    private int oldChannelNum;
    /** 选择通道 */
    private BottomOptionDialog channelDialog;
    /** 通道显示文本 */
    private TextView channelText;
    /** 通道显示图标 */
    private ImageView channelIcon;
    /** 设备键值对 */
    private HashMap<String, Object> deviceMap = new HashMap<>();

    /** 通道数量枚举 */
    private String[] channelNames = ChannelMapper.CHANNEL_COUNTS;
    /** 通道数量图标枚举 */
    private int[] channelIcons = ChannelMapper.CHANNEL_ICONS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        initViews();
        setListeners();
        initData();
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.iv_back_edit);
        editButton = findViewById(R.id.iv_edit);
        saveButton = findViewById(R.id.iv_save);
        nameInput = findViewById(R.id.et_dev_name);
        gidInput = findViewById(R.id.et_dev_gid);
        userInput = findViewById(R.id.et_dev_user);
        pwdInput = findViewById(R.id.et_dev_pwd);
        channelText = findViewById(R.id.device_add_activity_tv_dev_channel);
        channelIcon = findViewById(R.id.iv_channels);
        // All inputs start disabled; only the edit button enables them. The channel count is shown
        // as an icon, not as text.
        nameInput.setEnabled(false);
        gidInput.setEnabled(false);
        userInput.setEnabled(false);
        pwdInput.setEnabled(false);
        channelText.setEnabled(false);
        channelIcon.setEnabled(false);
        channelText.setVisibility(View.GONE);
        channelIcon.setVisibility(View.VISIBLE);

        channelDialog = new BottomOptionDialog(this);
        channelDialog.setDialogTitle(getString(R.string.DM_Device_Channel));

        if (LayoutHelper.isRtl()) {
            nameInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            userInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            pwdInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            gidInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        channelText.setOnClickListener(this);
        channelIcon.setOnClickListener(this);

        channelDialog.setListener(channelIndex -> onChannelSelected(channelIndex));
    }

    private void onChannelSelected(int index) {
        // The dialog reports an item index; ChannelMapper converts it to a channel count, and the
        // same index selects the icon.
        channelNum = ChannelMapper.codeToChannelCount(index);
        showChannelIcon(index);
    }

    @Override
    protected void initData() {
        // Unchecked cast; "_name", "_gid", "_username", "_passwd" and "_channels" must all be
        // present, because toString and the Integer cast below dereference them.
        deviceMap = (HashMap<String, Object>) getIntent().getSerializableExtra("dev");

        nameInput.setText(deviceMap.get("_name").toString());
        gidInput.setText(deviceMap.get("_gid").toString());
        userInput.setText(deviceMap.get("_username").toString());
        pwdInput.setText(deviceMap.get("_passwd").toString());
        channelNum = (Integer) deviceMap.get("_channels");
        // The starting count is kept so saveChanges can tell whether only the channels changed.
        oldChannelNum = channelNum;
        int channelCode = ChannelMapper.channelCountToCode(channelNum);
        showChannelIcon(channelCode);
        // The dialog is preselected with the code of the current count, which is the same index
        // used for the icon.
        channelDialog.setItems(channelIcons, ChannelMapper.channelCountToCode(channelNum));
        Logger.log("mTvChannel set Text ==> " + deviceMap.get("_channels"));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_add_activity_tv_dev_channel:
            case R.id.iv_channels:
                channelDialog.show();
                break;

            case R.id.iv_back_edit:
                // The inputs are reset from the unchanged map before the screen closes, so unsaved
                // edits are discarded.
                nameInput.setText(deviceMap.get("_name").toString());
                gidInput.setText(deviceMap.get("_gid").toString());
                userInput.setText(deviceMap.get("_username").toString());
                pwdInput.setText(deviceMap.get("_passwd").toString());
                channelText.setText(deviceMap.get("_channels").toString());
                finish();
                break;

            case R.id.iv_edit:
                // Both the ring and the move setting for this gid must be true to unlock editing;
                // otherwise only a toast is shown. The gid always stays disabled.
                if (SettingsPrefs.getInstance(this).isRing(deviceMap.get("_gid").toString()) && SettingsPrefs.getInstance(EditActivity.this).isMove(deviceMap.get("_gid").toString())) {
                    editButton.setVisibility(View.GONE);
                    saveButton.setVisibility(View.VISIBLE);
                    nameInput.setEnabled(true);
                    nameInput.requestFocus();
                    gidInput.setEnabled(false);
                    userInput.setEnabled(true);
                    pwdInput.setEnabled(true);
                    channelText.setEnabled(true);
                    channelIcon.setEnabled(true);
                    // Returning false lets the EditText still handle the touch; the hint appears
                    // once per finger lift.
                    pwdInput.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                showMessageById(R.string.DM_Pwd_Only_Number);
                            }
                            return false;
                        }
                    });

                } else {
                    Toast.makeText(EditActivity.this, this.getString(R.string.DM_Turn_Off_Ring_Alerts_First), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.iv_save:
                // The screen stays open when saveChanges returns false, including when nothing was
                // changed.
                if (saveChanges()) { finish(); }
                break;
        }
    }

    private boolean saveChanges() {
        boolean isSuccess;
        String mDevGid = gidInput.getText().toString();
        String mDevUser = userInput.getText().toString();
        String mDevPwd = pwdInput.getText().toString();
        String mDevName = nameInput.getText().toString();
        // The name and user must be non-empty. The password has no emptiness check.
        if (TextUtils.isEmpty(mDevName)) {
            showMessageById(R.string.DM_Input_Device_Name);
            isSuccess = false;
            return isSuccess;
        } else if (TextUtils.isEmpty(mDevUser)) {
            showMessageById(R.string.DM_Input_Username);
            isSuccess = false;
            return isSuccess;
        }

        Logger.log("---" + deviceMap.get("_username") + "--user-" + mDevUser
                + "---oldChannelNum" + oldChannelNum + "---channelNum" + channelNum);
        DeviceDatabase dbHelper = new DeviceDatabase(this);
        // An unchanged name skips the uniqueness query. If user, password and channel count are
        // also unchanged, the method returns false with no message.
        if (deviceMap.get("_name").equals(mDevName)) {
            Logger.log("name is same");
            if (deviceMap.get("_username").equals(mDevUser) && deviceMap.get("_passwd").equals(mDevPwd) && oldChannelNum == channelNum) {
                Logger.log("nothing change");
                isSuccess = false;
                dbHelper.close();
                return isSuccess;
            }
        } else {
            Logger.log("name is not same");
            // A renamed device is rejected if any row already has that name.
            if (dbHelper.queryMap("select * from tb_device where _name=?", new String[]{mDevName}) != null) { // 更改了名称，就要查询是已经存在名字
                showMessageById(R.string.DM_Device_Exist);
                isSuccess = false;
                dbHelper.close();
                return isSuccess;
            }
        }

        // The map is updated in place before updateDevice, so it reflects the saved values.
        deviceMap.put("_name", mDevName);
        deviceMap.put("_gid", mDevGid);
        deviceMap.put("_username", mDevUser);
        deviceMap.put("_passwd", mDevPwd);
        deviceMap.put("_channels", channelNum);

        dbHelper.updateDevice(deviceMap);
        dbHelper.close();
        // A stored per-gid value above the new channel count is reset to 1. For example, a value
        // of 4 with the count lowered to 2 becomes 1.
        if (SettingsPrefs.getInstance(this).getSss(mDevGid) > channelNum) {
            SettingsPrefs.getInstance(this).setSss(mDevGid, 1);
        }
        isSuccess = true;
        return isSuccess;
    }

    private void showChannelIcon(int code) {
        // The code must be a valid index into channelIcons, otherwise the array access throws.
        channelIcon.setImageResource(channelIcons[code]);
    }
}
