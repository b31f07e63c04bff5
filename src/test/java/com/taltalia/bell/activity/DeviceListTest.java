/*
 * Drives the device screens end to end against the simulated devices in glnk.client.SimDevices:
 * the main device list, the add-device menu, the LAN search, the manual form and the QR scan that
 * fills the form. Each test opens activities through the AppTestCase helpers. It follows every
 * started Intent with nextStarted or follow, then asserts on views, toasts and the rows DeviceDao
 * has stored. Device rows created by addDevice or by the form carry over within a test, so the
 * order of steps inside each test matters.
 */
package com.taltalia.bell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltalia.bell.AppTestCase;
import com.taltalia.bell.db.DeviceDao;
import com.tantos.vhOme.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class DeviceListTest extends AppTestCase {
    /**
     * Builds the adapter's view for row i. The list is measured and laid out at 480 by 4000 first,
     * so the row is made against a parent that has real dimensions, and the tall height leaves
     * room for every row.
     */
    private View row(ListView list, int i) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * With no device stored, the add button shows and leads to AddListActivity. Once two devices
     * exist, the button is GONE and the title counts them.
     */
    @Test
    public void theListShowsTheStoredDevicesNewestFirstWithTheirState() {
        MainTabActivity main = open(MainTabActivity.class, new Intent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_add_device).getVisibility());
        main.findViewById(R.id.btn_add_device).performClick();
        assertEquals(AddListActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Gate is added after Front, so with newest first it is row 0 and Front is row 1.
        addDevice("Front", "BELL00000A1", "1234", 2);
        addDevice("Gate", "BELL00000C3", "1234", 1);
        // Main is left and reopened so that it reloads the list from the database. The idle lets
        // its asynchronous loading and any state checks finish.
        main.onBackPressed();
        main = open(MainTabActivity.class, new Intent());
        idle(500);
        ListView list = main.findViewById(R.id.lanListview);
        assertEquals("Devices(2)", ((TextView) main.findViewById(R.id.tv_app_title_text)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.btn_add_device).getVisibility());
        View gate = row(list, 0), front = row(list, 1);
        assertEquals("Gate", ((TextView) gate.findViewById(R.id.camera_name_text)).getText().toString());
        // The state icon is compared by drawable resource id: the Gate row gets the offline icon
        // and the Front row the online one, matching the simulated devices.
        assertEquals(R.drawable.icotip_offline, shadowOf(gate.findViewById(R.id.state_image).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icotip_online, shadowOf(front.findViewById(R.id.state_image).getBackground()).getCreatedFromResId());

        // Tapping a row's thumbnail opens the preview and passes the row's GID in the "gid" extra.
        front.findViewById(R.id.camera_thumbnail_image).performClick();
        Intent preview = nextStarted();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("BELL00000A1", preview.getStringExtra("gid"));
    }

    /**
     * Walks the add menu: new device goes to the Wi-Fi introduction, and the online-device path
     * offers a manual form and a LAN search. A hit from the LAN search opens the form with its GID
     * filled in.
     */
    @Test
    public void theAddListLeadsToTheWifiSetupTheLanSearchAndTheForm() {
        AddListActivity add = open(AddListActivity.class, new Intent());
        add.findViewById(R.id.bt_new_device).performClick();
        assertEquals(DevConfigIntroduceActivity.class.getName(), nextStarted().getComponent().getClassName());
        add.findViewById(R.id.bt_online_device).performClick();
        OnlineDeviceActivity online = follow(OnlineDeviceActivity.class);
        online.findViewById(R.id.btn_add_device_manual).performClick();
        assertEquals(DeviceAddActivity.class.getName(), nextStarted().getComponent().getClassName());
        online.findViewById(R.id.bt_online_device).performClick();
        LanSearchActivity search = follow(LanSearchActivity.class);

        // The search needs about a second of looper time before the simulated network reports its
        // one device.
        idle(1000);
        ListView found = search.findViewById(R.id.lanListview);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(row(found, 0), 0, 0);
        DeviceAddActivity form = follow(DeviceAddActivity.class);
        assertEquals("BELL00000A1", ((EditText) form.findViewById(R.id.et_GID)).getText().toString());

        // Marking the simulated device offline makes a fresh search come back empty, and the empty
        // result is shown as a toast.
        glnk.client.SimDevices.find("BELL00000A1").online = false;
        open(LanSearchActivity.class, new Intent());
        idle(1000);
        assertEquals("No device found on this network", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills the form from its defaults, picks a channel count from the dialog and saves. Main then
     * shows the push-registration toast. A second save shows the failure toast, because the
     * licence check is refused.
     */
    @Test
    public void theFormSavesADeviceThatTheMainScreenRegistersForPushUntilTheLicenceIsRefused() {
        DeviceAddActivity form = open(DeviceAddActivity.class, new Intent());
        assertEquals("Doorbell", ((EditText) form.findViewById(R.id.et_dev_name)).getText().toString());
        assertEquals("admin", ((EditText) form.findViewById(R.id.et_dev_username)).getText().toString());
        assertEquals("1234", ((EditText) form.findViewById(R.id.et_dev_userpwd)).getText().toString());
        ((EditText) form.findViewById(R.id.et_GID)).setText("BELL00000A1");
        // The channel icon opens a dialog whose list sets the channel count. Choosing position 2
        // stores 4 channels, as the _channels assertion expects.
        form.findViewById(R.id.iv_channels).performClick();
        ListView channels = ((android.app.Dialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).findViewById(R.id.lv_adddev);
        channels.performItemClick(null, 2, 2);
        form.findViewById(R.id.btn_confirm).performClick();

        HashMap<String, Object> stored = DeviceDao.getDeviceByGid(app, "BELL00000A1");
        assertEquals("Doorbell", stored.get("_name"));
        assertEquals(4, stored.get("_channels"));
        // A device saved from the form starts with no reserve1 value, which is the field the
        // preview tests later fill with a customer code.
        assertNull(DeviceDao.getReserve1(stored));
        MainTabActivity main = follow(MainTabActivity.class);
        idle(500);
        assertEquals(app.getString(R.string.DM_OpenPush_Success), ShadowToast.getTextOfLatestToast());
        assertEquals("Devices(1)", ((TextView) main.findViewById(R.id.tv_app_title_text)).getText().toString());

        // That registration ran the push SDK's licence check, which the server refuses.
        form = open(DeviceAddActivity.class, new Intent());
        ((EditText) form.findViewById(R.id.et_dev_name)).setText("Back");
        ((EditText) form.findViewById(R.id.et_dev_userpwd)).setText("5678");
        ((EditText) form.findViewById(R.id.et_GID)).setText("BELL00000B2");
        form.findViewById(R.id.btn_confirm).performClick();
        follow(MainTabActivity.class);
        idle(500);
        assertEquals(app.getString(R.string.DM_OpenPush_Fail), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each row of cases leaves exactly one field blank or clashing with the stored Front device.
     * The last element is the string resource of the toast expected for that row.
     */
    @Test
    public void theFormRefusesEmptyFieldsAndTakenNamesOrGids() {
        addDevice("Front", "BELL00000A1", "1234", 2);
        DeviceAddActivity form = open(DeviceAddActivity.class, new Intent());
        EditText name = form.findViewById(R.id.et_dev_name), gid = form.findViewById(R.id.et_GID),
                user = form.findViewById(R.id.et_dev_username), pwd = form.findViewById(R.id.et_dev_userpwd);
        // The rows run in the order the form checks them: name, GID, user, password, then a name
        // already stored, then a GID already stored.
        Object[][] cases = {
                {"", "UID1", "admin", "1", R.string.DM_Input_Device_Name},
                {"New", "", "admin", "1", R.string.DM_Input_GID},
                {"New", "UID1", "", "1", R.string.DM_Input_Username},
                {"New", "UID1", "admin", "", R.string.DM_Input_Pwd},
                {"Front", "UID1", "admin", "1", R.string.DM_Device_Exist},
                {"New", "BELL00000A1", "admin", "1", R.string.DM_GID_Exist}};
        for (Object[] c : cases) {
            name.setText((String) c[0]);
            gid.setText((String) c[1]);
            user.setText((String) c[2]);
            pwd.setText((String) c[3]);
            form.findViewById(R.id.btn_confirm).performClick();
            // A short idle lets the toast post before it is read.
            idle(10);
            assertEquals(app.getString((Integer) c[4]), ShadowToast.getTextOfLatestToast());
        }
        // None of the refused inputs may add a row or start another screen.
        assertEquals(1, DeviceDao.getDevices(app).size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Draws a QR code holding BELL00000B2 into a PNG and points the capture screen at it through
     * the capture.image system property. It then checks that the scan result lands in the GID
     * field.
     */
    @Test
    public void theQrButtonFillsTheGidFromTheScannedCode() throws Exception {
        java.io.File picture = java.io.File.createTempFile("scan", ".png");
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                .encode("BELL00000B2", com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888);
        // Each cell of the 200 by 200 matrix becomes one pixel: set cells are opaque black and
        // unset cells opaque white.
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) image.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            image.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("capture.image", picture.getPath());
        try {
            DeviceAddActivity form = open(DeviceAddActivity.class, new Intent());
            form.findViewById(R.id.iv_qr).performClick();
            // Grants the pending permission request so that the QR button goes on to start the
            // capture activity.
            answerPermissions(true);
            Intent scan = nextStarted();
            assertEquals(com.zxing.activity.CaptureActivity.class.getName(), scan.getComponent().getClassName());
            // The capture activity is started separately with the same Intent. It reads the image
            // and finishes at once, so its result code and data can be handed back to the form by
            // hand.
            org.robolectric.android.controller.ActivityController<com.zxing.activity.CaptureActivity> camera =
                    org.robolectric.Robolectric.buildActivity(com.zxing.activity.CaptureActivity.class, scan).setup();
            assertTrue(camera.get().isFinishing());
            shadowOf(form).receiveResult(scan, shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());
            assertEquals("BELL00000B2", ((EditText) form.findViewById(R.id.et_GID)).getText().toString());
        } finally {
            // The property is cleared in finally so that later tests never see the temporary
            // picture.
            System.clearProperty("capture.image");
        }
    }
}
