/*
 * Collects a device's name, GID, login and channel count from a form, checks them against the
 * local device table and inserts a new row. onCreate calls initViews, setListeners and initData in
 * that order, because the listeners and the starting values need the views and the channel dialog
 * that initViews creates. Pressing confirm runs addDevice, which validates through checkInput.
 * saveDevice's callback then inserts the row and schedules a second GID registration with
 * DeviceSdkManager three seconds later. The outer LoadingDialog then sets RESULT_OK and opens
 * MainTabActivity. The GID field can also be filled from the "result" extra that CaptureActivity
 * returns after a QR scan.
 */
package com.taltalia.bell.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.taltalia.common.util.Logger;
import com.taltalia.common.util.PermissionUtil;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.callback.LoadingView;
import com.taltalia.bell.callback.impl.LoadingDialog;
import com.taltalia.bell.channel.ChannelMapper;
import com.taltalia.bell.codec.CurrentDevice;
import com.taltalia.bell.db.DeviceDatabase;
import com.taltalia.bell.dialog.BottomOptionDialog;
import com.taltalia.bell.utils.DeviceSdkManager;
import com.taltalia.bell.utils.LayoutHelper;
import com.tantos.vhOme.R;
import com.zxing.activity.CaptureActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;


public class DeviceAddActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_dev_name, et_GID, et_dev_username, et_dev_userpwd;
    private TextView et_dev_channel;
    private Button btn_confirm;
    private ImageView iv_channels, iv_back, iv_qr, iv_show_pwd;
    private BottomOptionDialog channelDialog;

    private HashMap<String, Object> extras = null;
    private boolean bShowPwd = false;
    private HashMap<String, Integer> gidStatus = new HashMap<>();
    /**
     * channelIcon is indexed by a channel code, not by a channel count, so every lookup goes
     * through ChannelMapper.channelCountToCode first.
     */
    private String[] channels = ChannelMapper.CHANNEL_COUNTS;
    private int[] channelIcon = ChannelMapper.CHANNEL_ICONS;
    /**
     * Holds a channel count, starting at 1; the dialog listener converts the code it receives back
     * to a count before storing it here.
     */
    private int channelSelect = 1;
    private String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("onCreate()");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_add);
        initViews();
        setListeners();
        initData();

    }


    @Override
    protected void initViews() {
        et_dev_name = findViewById(R.id.et_dev_name);
        et_GID = findViewById(R.id.et_GID);
        et_dev_username = findViewById(R.id.et_dev_username);
        et_dev_userpwd = findViewById(R.id.et_dev_userpwd);
        et_dev_channel = findViewById(R.id.et_dev_channel);
        iv_channels = findViewById(R.id.iv_channels);
        iv_show_pwd = findViewById(R.id.iv_show_pwd);
        btn_confirm = findViewById(R.id.btn_confirm);
        iv_back = findViewById(R.id.iv_back);
        iv_qr = findViewById(R.id.iv_qr);
        // Only the icon is shown for choosing channels, though onClick opens the same dialog for
        // either view.
        et_dev_channel.setVisibility(View.GONE);
        iv_channels.setVisibility(View.VISIBLE);
        channelDialog = new BottomOptionDialog(this);
        channelDialog.setDialogTitle(getString(R.string.DM_Device_Channel));
        // In right-to-left layouts the text fields are aligned to the right, and the inner padding
        // of the two icons is removed.
        if (LayoutHelper.isRtl()) {
            et_dev_name.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            et_dev_username.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            et_dev_userpwd.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            et_GID.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            iv_qr.setPadding(0, 0, 0, 0);
            iv_show_pwd.setPadding(0, 0, 0, 0);
            et_dev_name.setSelection(et_dev_name.getText().toString().length());
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void setListeners() {
        btn_confirm.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        et_dev_channel.setOnClickListener(this);
        iv_channels.setOnClickListener(this);
        iv_show_pwd.setOnClickListener(this);
        iv_qr.setOnClickListener(this);
        // The dialog reports a channel code: the icon is set from that code directly, and
        // channelSelect stores the converted count, so the field never holds a code.
        channelDialog.setListener(index -> {
            setChannelImage(index);
            channelSelect = ChannelMapper.codeToChannelCount(index);
        });
    }

    @Override
    protected void initData() {
        // With the default count of 1, the count is turned into its code first, because
        // setChannelImage indexes channelIcon by code.
        setChannelImage(ChannelMapper.channelCountToCode(channelSelect));
        et_dev_name.setText(getString(R.string.OT_Default_DeviceName));
        et_dev_username.setText(getString(R.string.OT_Default_Username));
        et_dev_userpwd.setText(getString(R.string.OT_Default_Password));
        et_dev_userpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        Intent intent = getIntent();
        String id = intent.getStringExtra("_id");
        // A "GID" extra, when present, prefills the GID field; without it the field keeps its
        // layout text.
        String gid = intent.getStringExtra("GID");
        if (gid != null) {
            et_GID.setText(gid);
        }
        // The dialog lists every channel icon, with the code of the current count marked as
        // selected.
        channelDialog.setItems(channelIcon, ChannelMapper.channelCountToCode(channelSelect));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.btn_confirm:
                // On success this loading view sets RESULT_OK and opens MainTabActivity; this
                // activity is not finished here. stopLoading only defers to the base class.
                addDevice(new LoadingDialog(this) {
                    @Override
                    public void hideLoading(Object data) {
                        super.hideLoading(data);
                        setResult(RESULT_OK);
                        startActivity(new Intent(DeviceAddActivity.this, MainTabActivity.class));
                    }

                    @Override
                    public void stopLoading() {
                        super.stopLoading();
                    }
                });
                break;
            case R.id.iv_qr:
                // The camera opens only after the permission is granted. The request code 0 is not
                // checked later, because onActivityResult reads any OK result as a scanned GID.
                PermissionUtil.checkCameraPermission(
                        DeviceAddActivity.this, new PermissionUtil.PermissionResultCallback(
                                DeviceAddActivity.this
                        ) {
                            @Override
                            public void onPermissionGranted() {
                                Intent openCameraIntent = new Intent(
                                        DeviceAddActivity.this, CaptureActivity.class
                                );
                                startActivityForResult(openCameraIntent, 0);
                            }
                        }
                );
                break;
            case R.id.iv_show_pwd:
                togglePasswordVisibility();
                break;
            case R.id.et_dev_channel:
            case R.id.iv_channels:
                channelDialog.show();
                break;
            default:
                break;
        }
    }

    private void togglePasswordVisibility() {
        if (bShowPwd) {
            bShowPwd = false;
            et_dev_userpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            iv_show_pwd.setImageResource(R.drawable.btn_show_password_big);
        } else {
            bShowPwd = true;
            et_dev_userpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            iv_show_pwd.setImageResource(R.drawable.btn_show_password_big_selected);
        }
        // The cursor is put back at the end of the password after the transformation method
        // changes.
        et_dev_userpwd.setSelection(et_dev_userpwd.getText().length());
    }

    private void addDevice(final LoadingView loadView) {
        // Loading is shown before validation, so each early return must call stopLoading to close
        // it.
        loadView.showLoading();

        String gid = this.et_GID.getText().toString();
        String username = this.et_dev_username.getText().toString();
        String passwd = this.et_dev_userpwd.getText().toString();
        String name = this.et_dev_name.getText().toString();

        // On the first empty or duplicate field, checkInput has already shown its message, so the
        // method only needs to close the loading view.
        if (!checkInput(gid, username, passwd, name)) {
            loadView.stopLoading();
            return;
        }

        gidStatus.put(gid, 0);

        // The GID is registered now and then again by saveGidDelayed after the row is inserted.
        DeviceSdkManager.getInstance().addGid(this.et_GID.getText().toString());
        // saveDevice calls hideLoading synchronously, so the insert below runs at once on the
        // calling UI thread.
        saveDevice(gid, username, passwd, new LoadingDialog() {
            @Override
            public void hideLoading(Object data) {
                super.hideLoading(data);
                DeviceDatabase InfoHelper = new DeviceDatabase(DeviceAddActivity.this);
                Logger.debug("insert channels DeviceAddActivity ==> " + channelSelect);

                String sql = "insert into tb_device (_id,_name,_gid,_ip,_port,_username,_passwd,_channels"
                        + ",_alarmSW,_alarmCount,_validation,_status,_version,_type,_descrip,_reserve1,_delay_time,_seekbar_position,_unlock_time,_reserve2,_reserve3,_reserve4) values "
                        + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                // Columns after _reserve1 are left unbound
                Object bindArgs[] = {null, name, gid, "", "", username, passwd, channelSelect,
                        0, 0, 0, "", "", "", "", remark};

                InfoHelper.execute(sql, bindArgs);
                InfoHelper.close();
                // lastDeviceName receives the GID, not the name the user typed.
                CurrentDevice.lastDeviceName = gid;
                saveGidDelayed(gid);

                // The outer view is told of success only after the insert and the close, and that
                // triggers the result and the navigation.
                loadView.hideLoading(null);
            }

            @Override
            public void stopLoading() {
                super.stopLoading();
                // Forwards a failure to the outer loading view so its dialog is closed too.
                loadView.stopLoading();
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result is used, and its "result" string replaces whatever is in the GID
        // field.
        if (resultCode == RESULT_OK) {
            Bundle bundle = intent.getExtras();

            this.et_GID.setText(bundle.getString("result"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Fields are checked in the order name, GID, username, password, and only the first empty one
     * is reported. Duplicates are checked after that, name before GID. A non-null map from
     * queryMap counts as an existing row. For example, if both the name and the GID already exist,
     * only DM_Device_Exist is shown.
     */
    private boolean checkInput(String gid, String username, String passwd, String name) {
        if (TextUtils.isEmpty(name)) {
            showMessageById(R.string.DM_Input_Device_Name);
            return false;
        } else if (TextUtils.isEmpty(gid)) {
            showMessageById(R.string.DM_Input_GID);
            return false;
        } else if (TextUtils.isEmpty(username)) {
            showMessageById(R.string.DM_Input_Username);
            return false;
        } else if (TextUtils.isEmpty(passwd)) {
            showMessageById(R.string.DM_Input_Pwd);
            return false;
        } else {
            DeviceDatabase InfoHelper = new DeviceDatabase(this);
            String sql = "select * from tb_device where _name=?";
            String bindArgs[] = new String[]{name};

            String sql2 = "select * from tb_device where _gid=?";
            String bindArgs2[] = new String[]{gid};

            HashMap<String, Object> map = InfoHelper.queryMap(sql, bindArgs);
            HashMap<String, Object> map2 = InfoHelper.queryMap(sql2, bindArgs2);
            // Both queries run before the helper is closed, and the results are only examined
            // afterwards.
            InfoHelper.close();

            if (map != null) {
                showMessageById(R.string.DM_Device_Exist);
                return false;
            } else if (map2 != null) {
                showMessageById(R.string.DM_GID_Exist);
                return false;
            }
        }

        return true;
    }

    // Reports success straight away
    private void saveDevice(String gid, String username, String passwd, LoadingView loadingView) {
        loadingView.hideLoading(null);
    }

    /**
     * Waits three seconds, with the timer subscribed on the io scheduler, then registers the GID
     * again on the main thread; errors are ignored.
     */
    private void saveGidDelayed(final String gid) {
        Observable.timer(3, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        DeviceSdkManager.getInstance().addGid(gid);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Callers pass a channel code, either from channelCountToCode or the dialog index, and it
     * indexes channelIcon directly.
     */
    private void setChannelImage(int count) {
        iv_channels.setImageResource(channelIcon[count]);
    }
}
