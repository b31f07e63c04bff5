/*
 * Shows a device's current and latest firmware versions and runs a firmware upgrade through
 * DeviceManager. The versions come from the "_version" entry of the intent's device map. If either
 * version is missing, they come from a device query instead, and the answer is also stored through
 * DeviceDao. The upgrade button compares the two versions as integers, asks for confirmation, then
 * shows progress in a dialog the user cannot dismiss. Each terminal branch ends in
 * showUpgradeMessage, which also clears the keep-screen-on flag. Leaving by the back icon or
 * system back returns the current version to the caller.
 */
package com.taltalia.bell.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltalia.common.util.Logger;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.callback.impl.LoadingDialog;
import com.taltalia.bell.channel2.DeviceCheckListener;
import com.taltalia.bell.channel2.DeviceManager;
import com.taltalia.bell.channel2.DeviceVersionApi;
import com.taltalia.bell.db.DeviceDao;
import com.taltalia.bell.dialog.ConfirmDialog;
import com.taltalia.bell.dialog.HorizontalProgressDialog;
import com.taltalia.bell.entity.DeviceModel;
import com.taltalia.bell.utils.SystemUtils;
import com.tantos.vhOme.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;

public class DeviceUpgradeActivity  extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView currentVersionView;
    private TextView newVersionView;
    private Button upgradeButton;
    /**
     * Raw version strings, null until initData parses them or the device query answers;
     * formatVersion renders them for display and onClick compares them numerically.
     */
    private String newVersion;
    private String currentVersion;
    /**
     * Device row passed in the "dev" extra; it is handed as is to each DeviceManager and DeviceDao
     * call in this class.
     */
    private HashMap<String, Object> deviceMap;
    private CompositeDisposable disposables;
    private DeviceModel deviceInfo;
    /**
     * The one result dialog; it is reset to null by its own Yes and cancel handlers, so the next
     * showUpgradeMessage builds a new one.
     */
    private ConfirmDialog upgradeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_upgrade);

        // Views must exist before loadVersions writes labels, and initData must run before
        // loadVersions because it fills deviceMap and may already supply both versions.
        initViews();
        setListeners();
        initData();
        loadVersions();
    }

    private void loadVersions() {
        // The device is queried only when initData could not parse both versions; otherwise the
        // labels are filled straight away.
        if (newVersion == null || currentVersion == null) {
            DeviceManager.getInstance(this).queryVersion(deviceMap, new LoadingDialog(DeviceUpgradeActivity.this) {
                @Override
                public void hideLoading(Object result) {
                    super.hideLoading(result);
                    // The query result passed to hideLoading is expected to be a VersionInfo; any
                    // other type fails this cast.
                    DeviceVersionApi.VersionInfo versionInfo = (DeviceVersionApi.VersionInfo)result;
                    newVersion = versionInfo.latestVersion;
                    currentVersion = versionInfo.currentVersion;
                    // Both freshly reported versions are stored against this device before the
                    // labels are updated.
                    DeviceDao.updateVersionByDevice(
                            DeviceUpgradeActivity.this,
                            deviceMap,
                            currentVersion,
                            newVersion
                    );

                    currentVersionView.setText(formatVersion(currentVersion));
                    newVersionView.setText(formatVersion(newVersion));
                }
                @Override
                public void stopLoading() {
                    super.stopLoading();
                    showMessage(getString(R.string.K2686_queryVersionFailed));
                    currentVersionView.setText(formatVersion(currentVersion));
                    newVersionView.setText(formatVersion(currentVersion));
                }

                @Override
                public void onUserCancel() {
                    super.onUserCancel();
                    // Cancelling the loading dialog releases the DeviceManager instance.
                    DeviceManager.getInstance(DeviceUpgradeActivity.this).release();
                }
            });
        } else {
            currentVersionView.setText(formatVersion(currentVersion));
            newVersionView.setText(formatVersion(newVersion));
        }
    }

    @Override
    protected void initViews() {
        currentVersionView = findViewById(R.id.current_version_contain);
        newVersionView = findViewById(R.id.new_version_contain);
        upgradeButton = findViewById(R.id.upgrade_button);
        backButton = findViewById(R.id.iv_back);
    }

    @Override
    protected void setListeners() {
        upgradeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        disposables = new CompositeDisposable();

        // Unchecked cast; the "dev" extra is required, since every following line dereferences the
        // map.
        deviceMap = (HashMap) getIntent().getSerializableExtra("dev");

        deviceInfo = new DeviceModel();
        deviceInfo.setDid("" + deviceMap.get("_id"));
        deviceInfo.setDevno("" + deviceMap.get("_gid"));
        deviceInfo.setDevUser("" + deviceMap.get("_username"));
        deviceInfo.setDevPwd("" + deviceMap.get("_passwd"));
        deviceInfo.setChanums("" + deviceMap.get("_channels"));

        // format: "current,new"
        String result = String.valueOf(deviceMap.get("_version"));

        String[] array = result.split(",");
        if (array.length == 2) {
            currentVersion = array[0];
            newVersion = array[1];
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishWithResult();
                break;
            case R.id.upgrade_button:
                // Both versions must be non-empty decimal strings, because Integer.valueOf throws
                // on anything else. Example: "001002004" minus "001002003" is 1002004 − 1002003 =
                // 1, which is greater than 0, so the confirm dialog is shown.
                if (!TextUtils.isEmpty(this.newVersion)
                        && !TextUtils.isEmpty(this.currentVersion)
                        && Integer.valueOf(this.newVersion) - Integer.valueOf(this.currentVersion) > 0) {

                    final ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setMessageText(getString(R.string.K2687_upgradeInfo));
                    // Yes dismisses the confirm dialog before startUpgrade opens the progress
                    // dialog.
                    dialog.setYesAction(getString(R.string.yes), new ConfirmDialog.OnYesClickListener() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                            startUpgrade();
                        }
                    });
                    dialog.setNoAction(getString(R.string.no), new ConfirmDialog.OnNoClickListener() {
                        @Override
                        public void onNoClick() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // Equal versions, an older reported latest version, or a missing version all
                    // land here.
                    showUpgradeMessage(getString(R.string.K2685_isNewVersion));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * 开始升级
     */
    private void startUpgrade() {
        // Checked before the keep-screen-on flag is set, so this early exit leaves the flag
        // untouched.
        if (!SystemUtils.isNetworkAvailable(this)) {
            showUpgradeMessage(getString(R.string.K2690_upgradeFailed));
            return;
        }

        // Kept on for the whole upgrade. Every ending branch below reaches showUpgradeMessage,
        // which clears it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The range is 0 to 100. Because the dialog is not cancelable, only the callback branches
        // below can close it.
        final HorizontalProgressDialog progressDialog = new HorizontalProgressDialog(this);
        progressDialog.setCancelableOption(false)
                .setMaxValue(100)
                .setTitleText(getString(R.string.K2691_upgradeProgress) + "...")
                .show();
        DeviceManager.getInstance(this).connectAndUpgrade(deviceMap, new DeviceCheckListener() {
            @Override
            public void onSuccess(int result, Object obj) {
                switch (result) {
                    // Code 10 is ignored and the dialog keeps running.
                    case 10:
                        break;

                    // Code 17 counts as success without checking the reported version.
                    case 17:
                        progressDialog.dismiss();
                        onUpgradeSuccess(getString(R.string.K2688_upgradeSuccess_1));
                        break;
                    case 18:
                        // Code 18 compares the reported version in obj with newVersion. A match is
                        // success and anything else is failure. obj must be non-null here.
                        if (obj.equals(newVersion)) {
                            Logger.info("current version is latest ");
                            progressDialog.dismiss();
                            onUpgradeSuccess(getString(R.string.K2689_upgradeSuccess));
                        } else {
                            progressDialog.dismiss();
                            showUpgradeMessage(getString(R.string.K2690_upgradeFailed));
                        }
                        break;

                    // Code 13 carries the progress value in obj, converted through its string
                    // form, so it must be an integer string.
                    case 13:
                        progressDialog.updateProgress(Integer.valueOf(String.valueOf(obj)));
                        break;

                    default:
                        progressDialog.dismiss();
                        showUpgradeMessage(getString(R.string.K2690_upgradeFailed));
                        break;
                }
            }

            @Override
            public void onFail(int errorCode) {
                Logger.log("error: " + errorCode);

                // Codes -12 and -16 get their own messages. Code -11 and every unlisted code show
                // the generic failure.
                switch (errorCode) {
                    case -11:
                        progressDialog.dismiss();
                        showUpgradeMessage(getString(R.string.K2690_upgradeFailed));
                        break;
                    case -12:
                        progressDialog.dismiss();
                        showUpgradeMessage(getString(R.string.K2693_upgrading));
                        break;
                    case -16:
                        progressDialog.dismiss();
                        showUpgradeMessage(getString(R.string.K2694_server_busy));
                        break;
                    default:
                        progressDialog.dismiss();
                        showUpgradeMessage(getString(R.string.K2690_upgradeFailed));
                        break;
                }
            }
        });
    }

    private void onUpgradeSuccess(String infoMsg) {
        // After success the current version becomes the new one, so a later tap on the upgrade
        // button reports the device as up to date. The stored record is updated to match.
        currentVersion = newVersion;
        currentVersionView.setText(formatVersion(currentVersion));

        DeviceDao.updateVersionByDevice(
                this,
                deviceMap,
                currentVersion,
                newVersion
        );
        showUpgradeMessage(infoMsg);
    }

    private void showUpgradeMessage(String msg) {
        // Clearing the flag here releases the screen on every terminal path, since each of them
        // calls this method.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Avoid repeated creation of Dialog
        if (upgradeDialog == null) {
            upgradeDialog = new ConfirmDialog(this);
            upgradeDialog.setMessageText(msg);
            upgradeDialog.setYesAction(getString(R.string.yes), new ConfirmDialog.OnYesClickListener() {
                @Override
                public void onClick() {
                    upgradeDialog.dismiss();
                    upgradeDialog = null;
                }
            });
            upgradeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    upgradeDialog = null;
                }
            });
        }
        // A dialog still held from an earlier call is shown again as it was built, keeping its
        // first message.
        upgradeDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    /**
     * Splits a nine-character version into three-character groups. Example: "001002003" becomes
     * "V001R002B003". Null or any other length gives an empty string.
     */
    private String formatVersion(String originVersion) {
        if (originVersion == null || originVersion.length() != 9) {
            return "";
        }
        String bmajor = originVersion.substring(0, 3);
        String bminor = originVersion.substring(3, 6);
        String release = originVersion.substring(6, 9);
        return "V" + bmajor + "R" + bminor + "B" + release;
    }

    /**
     * Both exits report RESULT_CANCELED and return currentVersion, which may have changed after a
     * successful upgrade, under "dev_info_callback".
     */
    private void finishWithResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("dev_info_callback", currentVersion);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }
}
