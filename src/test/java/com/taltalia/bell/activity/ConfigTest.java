/*
 * Exercises the settings of one stored four-channel device and the screens they open. It covers
 * the lock number, editing the name and channels, changing the door password, the push switch,
 * time sync, deleting, the hidden stream row, and firmware upgrade with its refusals. Results are
 * read back from the device table through DeviceDao, from SettingsPrefs, and from the simulated
 * device that SimDevices keeps for the gid. Toasts and dialogs are read through Robolectric's
 * shadows after a short idle, since the app posts them to the main thread.
 */
package com.taltalia.bell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.sydefen.net.NetRequest;
import com.taltalia.bell.AppTestCase;
import com.taltalia.bell.db.DeviceDao;
import com.taltalia.bell.dialog.ConfirmDialog;
import com.taltalia.bell.utils.SettingsPrefs;
import com.tantos.vhOme.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import glnk.client.SimDevices;

public class ConfigTest extends AppTestCase {
    private static final String GID = "BELL00000B2";

    private HashMap<String, Object> device() {
        // Returns the stored row as a map, or null once the device is deleted, which
        // deletingRemovesTheDevice relies on.
        return DeviceDao.getDeviceByGid(app, GID);
    }

    private ConfigActivity settings() {
        addDevice("Back", GID, "5678", 4);
        return open(ConfigActivity.class, new Intent().putExtra("dev", device()));
    }

    /**
     * Sets both flags true, which these tests treat as alerts turned off: only then are editing
     * and deleting allowed.
     */
    private void alertsOff() {
        SettingsPrefs.getInstance(app).setRing(GID, true);
        SettingsPrefs.getInstance(app).setMove(GID, true);
    }

    private String toast() {
        // The idle runs one 100 ms step, so a toast posted to the main looper is shown before it
        // is read.
        idle(10);
        return ShadowToast.getTextOfLatestToast();
    }

    private void pick(int position) {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_adddev)).performItemClick(null, position, position);
        idle(10);
    }

    @Test
    public void theSettingsShowTheDeviceAndRememberItsLockNumber() {
        addDevice("Back", GID, "5678", 4);
        // Storing a newer version beside the current one is what makes the upgrade icon show.
        DeviceDao.updateVersionByDevice(app, device(), "100200300", "100200301");
        ConfigActivity config = open(ConfigActivity.class, new Intent().putExtra("dev", device()));
        assertEquals("Back", ((TextView) config.findViewById(R.id.tv_dev_name)).getText().toString());
        // With nothing chosen yet the lock number reads 1; the dialog offers two choices, and
        // picking position 1 stores 2.
        assertEquals("1", ((TextView) config.findViewById(R.id.tv_lock_num)).getText().toString());
        assertEquals(View.VISIBLE, config.findViewById(R.id.iv_upgrade).getVisibility());
        for (int hidden : new int[]{R.id.ll_bit_switch, R.id.ll_upgrade, R.id.rl_move_alert}) {
            assertEquals(View.GONE, config.findViewById(hidden).getVisibility());
        }

        config.findViewById(R.id.ll_select_lock_num).performClick();
        assertEquals(2, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_adddev)).getAdapter().getCount());
        pick(1);
        assertEquals("2", ((TextView) config.findViewById(R.id.tv_lock_num)).getText().toString());
        assertEquals(2, SettingsPrefs.getInstance(app).getLockNumber(GID));
        // Preview shows one go button per lock: buttons 1 and 2 visible and button 3 invisible.
        PreviewActivity preview = open(PreviewActivity.class, new Intent().putExtra("gid", GID));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.bt_go_1).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.bt_go_2).getVisibility());
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.bt_go_3).getVisibility());
    }

    @Test
    public void editingChangesTheStoredDevice() {
        ConfigActivity config = settings();
        alertsOff();
        // sss starts at 4; saving with the channels picked at position 1, which stores 2 channels,
        // leaves it at 1.
        SettingsPrefs.getInstance(app).setSss(GID, 4);
        config.findViewById(R.id.ll_setting).performClick();
        EditActivity edit = follow(EditActivity.class);
        EditText name = edit.findViewById(R.id.et_dev_name);
        assertFalse(name.isEnabled());
        assertEquals(GID, ((EditText) edit.findViewById(R.id.et_dev_gid)).getText().toString());
        edit.findViewById(R.id.iv_edit).performClick();
        assertTrue(name.isEnabled());
        // Only the name becomes editable; the gid field stays disabled.
        assertFalse(edit.findViewById(R.id.et_dev_gid).isEnabled());
        name.setText("Porch");
        edit.findViewById(R.id.iv_channels).performClick();
        pick(1);
        edit.findViewById(R.id.iv_save).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("Porch", device().get("_name"));
        assertEquals(2, device().get("_channels"));
        assertEquals(1, SettingsPrefs.getInstance(app).getSss(GID));

        edit = open(EditActivity.class, new Intent().putExtra("dev", device()));
        edit.findViewById(R.id.iv_edit).performClick();
        ((EditText) edit.findViewById(R.id.et_dev_name)).setText("Changed");
        // Backing out of edit discards the typed name.
        edit.findViewById(R.id.iv_back_edit).performClick();
        assertEquals("Porch", device().get("_name"));
    }

    @Test
    public void theDoorPasswordChangesOnTheDevice() {
        ConfigActivity config = settings();
        config.findViewById(R.id.ll_modify_password).performClick();
        DoorPasswordActivity change = follow(DoorPasswordActivity.class);
        ((EditText) change.findViewById(R.id.et_input_old_pass)).setText("5678");
        ((EditText) change.findViewById(R.id.et_input_pass)).setText("2468");
        ((EditText) change.findViewById(R.id.et_confirm_pass)).setText("2468");
        change.findViewById(R.id.iv_save).performClick();
        idle(1000);
        // The new password must reach both the simulated device and the table.
        assertEquals("2468", SimDevices.find(GID).password);
        assertEquals("2468", device().get("_passwd"));
        assertEquals(app.getString(R.string.DM_EditPwd_Success), toast());
        assertTrue(change.isFinishing());

        // A wrong old password fails and leaves both copies unchanged.
        change = open(DoorPasswordActivity.class, new Intent().putExtra("dev", device()));
        ((EditText) change.findViewById(R.id.et_input_old_pass)).setText("1111");
        ((EditText) change.findViewById(R.id.et_input_pass)).setText("3579");
        ((EditText) change.findViewById(R.id.et_confirm_pass)).setText("3579");
        change.findViewById(R.id.iv_save).performClick();
        idle(1000);
        assertEquals(app.getString(R.string.DM_EditPwd_Fail), toast());
        assertEquals("2468", SimDevices.find(GID).password);
        assertEquals("2468", device().get("_passwd"));
    }

    @Test
    public void thePushSwitchTurnsBothAlertsOffAtTheServerUntilTheLicenceIsRefused() {
        ConfigActivity config = settings();
        ImageView ring = config.findViewById(R.id.iv_ring_alert);
        ring.performClick();
        idle(100);
        assertEquals(app.getString(R.string.DM_ClosePush_Success), toast());
        assertTrue(SettingsPrefs.getInstance(app).isRing(GID) && SettingsPrefs.getInstance(app).isMove(GID));
        assertEquals(R.drawable.btn_switch_off, shadowOf(ring.getDrawable()).getCreatedFromResId());
        // The token is the app name and the ANDROID_ID joined by a slash; kept is read with that
        // token and the gid.
        String token = app.getString(R.string.app_name) + "/" + android.provider.Settings.Secure.getString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        assertEquals("1:26,2,14", NetRequest.getInstanse().kept(token, GID));

        // The SDK checked its licence after that first call and was refused: the switch stays.
        ring.performClick();
        idle(100);
        assertEquals(app.getString(R.string.DM_OpenPush_Fail), toast());
        // The refused call leaves the flags, the icon and the kept value as they were.
        assertTrue(SettingsPrefs.getInstance(app).isRing(GID));
        assertEquals(R.drawable.btn_switch_off, shadowOf(ring.getDrawable()).getCreatedFromResId());
        assertEquals("1:26,2,14", NetRequest.getInstanse().kept(token, GID));
    }

    @Test
    public void theTimeSyncReachesTheDevice() {
        ConfigActivity config = settings();
        config.findViewById(R.id.bt_syn_time).performClick();
        idle(1000);
        assertEquals(app.getString(R.string.DM_Synchronization_Success), toast());
        // The simulated device's clock must be within a minute of the phone's.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - SimDevices.find(GID).timeSeconds) < 60);

        // An offline device makes the sync fail.
        SimDevices.find(GID).online = false;
        config.findViewById(R.id.bt_syn_time).performClick();
        idle(1000);
        assertEquals(app.getString(R.string.DM_Synchronization_Fail), toast());
    }

    @Test
    public void deletingRemovesTheDevice() {
        ConfigActivity config = settings();
        alertsOff();
        config.findViewById(R.id.bt_del_device).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertNull(device());
        assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theHiddenStreamRowReachesTheDevice() {
        ConfigActivity config = settings();
        config.findViewById(R.id.ll_bit_switch).performClick();
        // Position 1 in the stream dialog sets recordSwitch to 2 on the device and shows the
        // matching label.
        pick(1);
        idle(1000);
        assertEquals(2, SimDevices.find(GID).recordSwitch);
        assertEquals(app.getString(R.string.DM_Preview_AoWithVo_10), ((TextView) config.findViewById(R.id.tv_bit_current)).getText().toString());
    }

    private DeviceUpgradeActivity upgrade() {
        addDevice("Back", GID, "5678", 4);
        return open(DeviceUpgradeActivity.class, new Intent().putExtra("dev", device()));
    }

    private String upgradeMessage(DeviceUpgradeActivity screen) {
        screen.findViewById(R.id.upgrade_button).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only the confirm dialog with the upgrade prompt gets a yes and five seconds of fake
        // time; any other dialog, such as a refusal or an up-to-date notice, is read as it stands.
        if (latest instanceof ConfirmDialog && ((TextView) latest.findViewById(R.id.message)).getText().toString()
                .equals(app.getString(R.string.K2687_upgradeInfo))) {
            latest.findViewById(R.id.yes).performClick();
            idle(5000);
        }
        // The newest dialog after that supplies the message returned.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void theFirmwareUpgradeRunsToTheNewVersion() {
        // Set before the screen opens, so the version check it makes on start finds an upgrade.
        SimDevices.find(GID).newVersion = "100200301";
        DeviceUpgradeActivity screen = upgrade();
        idle(500);
        // Each nine-digit version is shown split into three groups of three, placed after V, R and
        // B.
        assertEquals("V100R200B300", ((TextView) screen.findViewById(R.id.current_version_contain)).getText().toString());
        assertEquals("V100R200B301", ((TextView) screen.findViewById(R.id.new_version_contain)).getText().toString());
        // _version holds the current and the new version joined by a comma; after the upgrade,
        // both read the new one.
        assertEquals("100200300,100200301", device().get("_version"));
        assertEquals(app.getString(R.string.K2688_upgradeSuccess_1), upgradeMessage(screen));
        assertEquals("100200301", SimDevices.find(GID).version);
        assertEquals("100200301,100200301", device().get("_version"));
    }

    @Test
    public void theDeviceRefusalsOfAnUpgradeSayWhy() {
        String[][] cases = {{"upgrading", app.getString(R.string.K2693_upgrading)}, {"busy", app.getString(R.string.K2694_server_busy)}};
        for (String[] c : cases) {
            // Each case starts from reloaded devices and an empty device table, so addDevice does
            // not add a second row.
            SimDevices.load();
            SimDevices.find(GID).newVersion = "100200301";
            SimDevices.find(GID).upgrade = c[0];
            new com.taltalia.bell.db.DeviceDatabase(app).execute("delete from tb_device");
            DeviceUpgradeActivity screen = upgrade();
            idle(500);
            // Clearing the dialogs shown while opening means upgradeMessage reads only the dialog
            // that this tap brings up.
            ShadowDialog.reset();
            assertEquals(c[1], upgradeMessage(screen));
        }
        SimDevices.load();
        // With no newer version, the screen answers that the device is up to date.
        SimDevices.find(GID).newVersion = SimDevices.find(GID).version;
        new com.taltalia.bell.db.DeviceDatabase(app).execute("delete from tb_device");
        DeviceUpgradeActivity screen = upgrade();
        idle(500);
        assertEquals(app.getString(R.string.K2685_isNewVersion), upgradeMessage(screen));
    }

    @Test
    public void editingAndDeletingAreRefusedWhileAlertsAreOnAndBadInputIsRefused() {
        ConfigActivity config = settings();
        // With alerts still on, as settings leaves them, both delete and edit are refused with the
        // same toast.
        config.findViewById(R.id.bt_del_device).performClick();
        assertEquals(app.getString(R.string.DM_Turn_Off_Ring_Alerts_First), toast());
        EditActivity edit = open(EditActivity.class, new Intent().putExtra("dev", device()));
        edit.findViewById(R.id.iv_edit).performClick();
        assertEquals(app.getString(R.string.DM_Turn_Off_Ring_Alerts_First), toast());
        assertFalse(edit.findViewById(R.id.et_dev_name).isEnabled());

        alertsOff();
        // A second device named Front makes the third case a duplicate name.
        addDevice("Front", "BELL00000A1", "1234", 2);
        edit.findViewById(R.id.iv_edit).performClick();
        // Each case is a name, a username and the toast it should bring: an empty name, an empty
        // username, then a name already stored.
        Object[][] cases = {{"", "admin", R.string.DM_Input_Device_Name}, {"Back", "", R.string.DM_Input_Username},
                {"Front", "admin", R.string.DM_Device_Exist}};
        for (Object[] c : cases) {
            ((EditText) edit.findViewById(R.id.et_dev_name)).setText((String) c[0]);
            ((EditText) edit.findViewById(R.id.et_dev_user)).setText((String) c[1]);
            edit.findViewById(R.id.iv_save).performClick();
            assertEquals(app.getString((Integer) c[2]), toast());
        }
        assertEquals("Back", device().get("_name"));

        DoorPasswordActivity change = open(DoorPasswordActivity.class, new Intent().putExtra("dev", device()));
        // Saving with every field empty asks for the password.
        change.findViewById(R.id.iv_save).performClick();
        assertEquals(app.getString(R.string.DM_Input_Pwd), toast());
        ((EditText) change.findViewById(R.id.et_input_old_pass)).setText("5678");
        ((EditText) change.findViewById(R.id.et_input_pass)).setText("2468");
        ((EditText) change.findViewById(R.id.et_confirm_pass)).setText("2460");
        // A confirmation that differs from the new password is refused with the message asserted
        // here, and the device keeps its password.
        change.findViewById(R.id.iv_save).performClick();
        assertEquals(app.getString(R.string.DM_Device_OldPwd_Error), toast());
        assertEquals("5678", SimDevices.find(GID).password);
    }
}
