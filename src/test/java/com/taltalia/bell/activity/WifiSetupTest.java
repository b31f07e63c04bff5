/*
 * Walks the device Wi-Fi setup screens under Robolectric: the location request, finding the
 * device's access point, choosing the home network, sending its password, and saving the device.
 * Helpers shape the shadowed phone. inReach sets the scan list, joined sets the connected SSID
 * along with an active Wi-Fi network, and scanDone broadcasts that a scan finished. SimDevices
 * holds the device records whose online, lan and wifi fields the sending tests set and read. Each
 * test builds the phone state first, then opens a screen, then triggers it; results are checked
 * through started intents, toasts and the database.
 */
package com.taltalia.bell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltalia.bell.AppTestCase;
import com.taltalia.bell.db.DeviceDao;
import com.tantos.vhOme.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import glnk.client.SimDevices;

/** The phone's Wi-Fi as Android's shadows hold it: the networks in reach and the one it is on. */
public class WifiSetupTest extends AppTestCase {
    /**
     * The shadowed WifiManager, set before each test; every scan and connection helper writes to
     * it.
     */
    private WifiManager wifi;

    @Before
    public void phone() {
        // Both location permissions start out granted; the introduction test revokes them to see
        // the request.
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Takes SSIDs and signal levels in pairs, so ("Home", -40, "UIDX", -45) gives two results. An
     * odd count fails on the missing level, and no arguments clears the list. Every result gets
     * the same "[ESS]" capabilities.
     */
    private void inReach(Object... ssidAndLevel) {
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < ssidAndLevel.length; i += 2) {
            ScanResult r = new ScanResult();
            r.SSID = (String) ssidAndLevel[i];
            r.level = (Integer) ssidAndLevel[i + 1];
            r.capabilities = "[ESS]";
            results.add(r);
        }
        shadowOf(wifi).setScanResults(results);
    }

    /**
     * Makes the phone look joined to ssid in every place a screen may read it: WifiManager's
     * connection info, the active NetworkInfo, and the active network's capabilities, marked as
     * Wi-Fi transport.
     */
    private void joined(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Runs queued work, sends the scan-finished broadcast, then gives receivers 100 ms to read the
     * results.
     */
    private void scanDone() {
        idle(10);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle(100);
    }

    @Test
    public void theIntroductionAsksForLocationThenTurnsWifiOn() {
        // With location denied, Continue asks for it; the grant then opens the auto-connect
        // screen.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DevConfigIntroduceActivity intro = open(DevConfigIntroduceActivity.class, new Intent().putExtra("device_type", "9440"));
        intro.findViewById(R.id.btnContinue).performClick();
        answerPermissions(true);
        AutoConnectWifiActivity auto = follow(AutoConnectWifiActivity.class);

        joined("Home");
        // Once the phone is joined, this broadcast moves the screen to manual connect, carrying
        // the device type, and finishes it.
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(connected);
        idle(100);
        Intent next = nextStarted();
        assertEquals(HandleConnectWifiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9440", next.getStringExtra("device_type"));
        assertTrue(auto.isFinishing());

        // With Wi-Fi off, opening the auto-connect screen goes straight to the manual screen and
        // finishes.
        wifi.setWifiEnabled(false);
        AutoConnectWifiActivity off = open(AutoConnectWifiActivity.class, new Intent());
        assertEquals(HandleConnectWifiActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(off.isFinishing());
    }

    @Test
    public void theDeviceAccessPointIsFoundAndJoined() {
        joined("Home");
        // Of these three networks only "UIDBELL00000A1" is expected in the device list; "Home" and
        // "UIDX" stay out, so one row shows.
        inReach("Home", -40, "UIDBELL00000A1", -50, "UIDX", -45);
        DevConfigActivity search = open(DevConfigActivity.class, new Intent());
        // Runs 3000 ms of search time before the scan-finished broadcast arrives.
        idle(3000);
        scanDone();
        ListView found = search.findViewById(R.id.devList);
        assertEquals(1, found.getAdapter().getCount());
        // Choosing the row joins the access point. Once the phone reports that SSID, the part
        // after "UID" ("UIDBELL00000A1" gives "BELL00000A1") goes to WifiInfoActivity as GID.
        found.performItemClick(null, 0, 0);
        joined("UIDBELL00000A1");
        idle(600);
        Intent next = nextStarted();
        assertEquals(WifiInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("BELL00000A1", next.getStringExtra("GID"));

        // With no device access point in reach, the search leads to the not-found screen, and its
        // yes button leads to manual joining.
        inReach("Home", -40);
        joined("Home");
        open(DevConfigActivity.class, new Intent());
        idle(3000);
        scanDone();
        NoFindDeviceActivity none = follow(NoFindDeviceActivity.class);
        none.findViewById(R.id.btnYes).performClick();
        HandleConnectWifiActivity manual = follow(HandleConnectWifiActivity.class);
        // Next while still on "Home" only toasts the request to open Wi-Fi; after the access point
        // is joined, the same button opens WifiInfoActivity with the gid.
        manual.findViewById(R.id.btnNext).performClick();
        idle(10);
        assertEquals(app.getString(R.string.DM_please_open_wifi_connect), ShadowToast.getTextOfLatestToast());
        joined("UIDBELL00000A1");
        manual.findViewById(R.id.btnNext).performClick();
        assertEquals("BELL00000A1", follow(WifiInfoActivity.class).getIntent().getStringExtra("GID"));
    }

    @Test
    public void theHomeNetworkIsChosenFromTheScanStrongestFirst() {
        // Only two rows must remain: the two "Home" entries collapse into one, the empty SSID is
        // dropped, and the device's own "UID" access point is left out. "Home" at -45 outranks
        // "Weak" at -75, so it comes first, with the wifi_4 icon.
        inReach("Weak", -75, "UIDBELL00000A1", -30, "Home", -45, "Home", -60, "", -20);
        WifiInfoActivity list = open(WifiInfoActivity.class, new Intent().putExtra("GID", "BELL00000A1").putExtra("before", "DevConfigActivity"));
        scanDone();
        ListView networks = list.findViewById(R.id.lv);
        assertEquals(2, networks.getAdapter().getCount());
        View first = networks.getAdapter().getView(0, null, networks);
        assertEquals("Home", ((TextView) first.findViewById(R.id.tvSSID)).getText().toString());
        assertEquals(R.drawable.wifi_4, shadowOf(((android.widget.ImageView) first.findViewById(R.id.lvSign)).getDrawable()).getCreatedFromResId());

        // An empty scan with location mode off must empty the list, show the warning and start the
        // location settings for a result.
        inReach();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) list.findViewById(R.id.srl)).setRefreshing(true);
        // onRefresh is called by hand after the layout is set refreshing, the way a pull would set
        // it.
        list.onRefresh();
        scanDone();
        assertEquals(0, networks.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvWarning).getVisibility());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(list).getNextStartedActivityForResult().intent.getAction());

        // With "Home" back in reach, a tap passes its SSID and the device GID on to the password
        // screen.
        inReach("Home", -45);
        list.onRefresh();
        scanDone();
        networks.performItemClick(null, 0, 0);
        Intent next = nextStarted();
        assertEquals(DeviceConfWifiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Home", next.getStringExtra("SSID"));
        assertEquals("BELL00000A1", next.getStringExtra("GID"));
    }

    /** The settings screen for the "Home" network, opened for this device from the screen named. */
    private static Intent homeSettings(String gid, String before) {
        return new Intent().putExtra("SSID", "Home").putExtra("GID", gid).putExtra("before", before);
    }

    /**
     * Opens the password screen for "Home", enters "secret99", taps next and runs 3000 ms of the
     * send. The screen is returned so callers can keep checking it.
     */
    private DeviceConfWifiActivity sendSettings(String gid, String before) {
        DeviceConfWifiActivity send = open(DeviceConfWifiActivity.class, homeSettings(gid, before));
        ((EditText) send.findViewById(R.id.et_wifi_password)).setText("secret99");
        send.findViewById(R.id.btn_next).performClick();
        idle(3000);
        return send;
    }

    @Test
    public void theWifiSettingsReachTheDeviceWhichIsThenSaved() {
        // Putting another device on the LAN checks that the settings reach only the device whose
        // gid was given.
        SimDevices.find("BELL00000B2").lan = true;
        joined("UIDBELL00000A1");
        sendSettings("BELL00000A1", "DevConfigActivity");
        assertEquals("Home", SimDevices.find("BELL00000A1").wifiSsid);
        assertEquals("secret99", SimDevices.find("BELL00000A1").wifiPassword);
        assertNull(SimDevices.find("BELL00000B2").wifiSsid);
        // After a send that came from DevConfigActivity, the save screen follows with the gid
        // filled in.
        AfterWifiConfigDeviceAddActivity save = follow(AfterWifiConfigDeviceAddActivity.class);
        assertEquals("BELL00000A1", ((EditText) save.findViewById(R.id.et_GID)).getText().toString());
        // Confirm stores the device and opens the main screen, where a push success toast shows
        // within 500 ms.
        save.findViewById(R.id.btn_confirm).performClick();
        assertEquals("G0006", DeviceDao.getReserve1(DeviceDao.getDeviceByGid(app, "BELL00000A1")));
        follow(MainTabActivity.class);
        idle(500);
        assertEquals(app.getString(R.string.DM_OpenPush_Success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeviceThatDoesNotAnswerFailsAndTheScreenStaysUsable() {
        // An offline device never answers, so after another 30000 ms the send ends with the
        // configuration-fail toast.
        SimDevices.find("BELL00000A1").online = false;
        joined("UIDBELL00000A1");
        sendSettings("BELL00000A1", "DevConfigActivity");
        idle(30000);
        assertEquals(app.getString(R.string.DM_Configuration_Fail), ShadowToast.getTextOfLatestToast());

        SimDevices.find("BELL00000A1").online = true;
        // The device now answers the search, then goes offline. Within 15000 ms the send must end
        // with the server error, write nothing to the device, leave no dialog showing and enable
        // Next again for a retry.
        DeviceConfWifiActivity send = open(DeviceConfWifiActivity.class, homeSettings("BELL00000A1", "DevConfigActivity"));
        send.findViewById(R.id.btn_next).performClick();
        idle(500);
        SimDevices.find("BELL00000A1").online = false; // answers the search, then drops off
        idle(15000);
        assertEquals(app.getString(R.string.DM_Login_ConnectServer_Error), ShadowToast.getTextOfLatestToast());
        assertNull(SimDevices.find("BELL00000A1").wifiSsid);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == null
                || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(send.findViewById(R.id.btn_next).isEnabled());

        // Toasts are cleared so that a null later proves no toast came after leaving.
        ShadowToast.reset();
        SimDevices.find("BELL00000A1").online = true;
        ActivityController<DeviceConfWifiActivity> leaving = Robolectric.buildActivity(
                DeviceConfWifiActivity.class, homeSettings("BELL00000A1", "DevConfigActivity")).setup();
        leaving.get().findViewById(R.id.btn_next).performClick();
        // The screen is destroyed right after Next, and the 30000 ms that follow must produce
        // neither a toast nor a write to the device.
        leaving.pause().stop().destroy();
        idle(30000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(SimDevices.find("BELL00000A1").wifiSsid);
    }

    @Test
    public void theSavedDeviceRefusesEmptyFieldsAndTakenNamesOrGids() {
        // One stored device, named "Front" with gid BELL00000B2, supplies both a taken name and a
        // taken gid.
        addDevice("Front", "BELL00000B2", "5678", 4);
        AfterWifiConfigDeviceAddActivity save = open(AfterWifiConfigDeviceAddActivity.class, new Intent().putExtra("GID", "BELL00000A1"));
        EditText name = save.findViewById(R.id.et_dev_name), gid = save.findViewById(R.id.et_GID);
        // Each case is a name, a gid and the expected toast: empty name, empty gid, the taken
        // name, then the taken gid.
        Object[][] cases = {{"", "BELL00000A1", R.string.DM_Input_Device_Name}, {"Gate", "", R.string.DM_Input_GID},
                {"Front", "BELL00000A1", R.string.DM_Device_Exist}, {"Gate", "BELL00000B2", R.string.DM_GID_Exist}};
        for (Object[] c : cases) {
            name.setText((String) c[0]);
            gid.setText((String) c[1]);
            save.findViewById(R.id.btn_confirm).performClick();
            assertEquals(app.getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
        }
        // All four are refused, so only the device added above stays stored.
        assertEquals(1, DeviceDao.getDevices(app).size());
    }

    @Test
    public void aStoredDeviceChangesItsWifiFromItsSettings() {
        addDevice("Front", "BELL00000A1", "1234", 2);
        // The settings screen is given the stored device's record as its "dev" extra.
        ConfigActivity config = open(ConfigActivity.class, new Intent().putExtra("dev", DeviceDao.getDeviceByGid(app, "BELL00000A1")));
        config.findViewById(R.id.ll_config_wifi).performClick();
        Intent list = nextStarted();
        assertEquals(WifiInfoActivity.class.getName(), list.getComponent().getClassName());
        // The Wi-Fi entry passes "ConfigActivity" as before, which makes the send return to the
        // settings screen instead of going to the save screen.
        assertEquals("ConfigActivity", list.getStringExtra("before"));
        sendSettings(list.getStringExtra("GID"), "ConfigActivity");
        assertEquals("Home", SimDevices.find("BELL00000A1").wifiSsid);
        Intent back = nextStarted();
        assertEquals(ConfigActivity.class.getName(), back.getComponent().getClassName());
        // The return brings the existing settings screen to the front rather than stacking a new
        // one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }
}
