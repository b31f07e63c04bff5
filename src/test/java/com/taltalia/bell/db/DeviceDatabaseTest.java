/*
 * Checks the app's SQLite store through two entry points under Robolectric: a DeviceDatabase
 * instance and the static DeviceDao helpers, which take only a context. One test starts from an
 * empty install and writes and updates devices and call logs. The other builds each older schema
 * by hand in Bell.db and expects opening a DeviceDatabase to upgrade it without losing rows. Both
 * entry points must reach the same file, and each DeviceDatabase is closed before DeviceDao reads.
 */
package com.taltalia.bell.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DeviceDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The device table that every prepared old file is given; only the call-log table differs
     * between the versions built below.
     */
    private static final String DEVICE_V1 = "create table tb_device (_id integer primary key autoincrement, _name varchar2(32),"
            + " _gid varchar2(32), _ip varchar2(64), _port integer, _username varchar2(32), _passwd varchar2(32),"
            + " _channels integer, _alarmSW integer, _alarmCount integer, _validation integer, _status integer,"
            + " _version varchar2(8), _type varchar2(8), _descrip varchar2(128), _reserve1 varchar2(32),"
            + " _delay_time varchar2(32), _seekbar_position integer, _unlock_time long)";

    /**
     * Inserts only the columns the assertions read. Every other column stays at its default, and
     * the delay-time and reserve checks below depend on those defaults.
     */
    private void addDevice(DeviceDatabase db, String name, String gid) {
        db.execute("insert into tb_device (_name,_gid,_username,_passwd,_channels) values (?,?,?,?,?)",
                new Object[]{name, gid, "admin", "1234", 2});
    }

    @Test
    public void freshInstallStoresAndUpdatesDevices() {
        DeviceDatabase db = new DeviceDatabase(context);
        addDevice(db, "Door", "GID0001");
        // A gid with no row must give the empty string rather than null, and an unset _delay_time
        // must read as "0".
        assertEquals("", db.queryPassword("select * from tb_device where _gid=?", new String[]{"none"}));
        assertEquals("0", db.queryDelayTime("select * from tb_device where _gid=?", new String[]{"GID0001"}));
        // On a fresh install the call-log table must already have _channelId and _reserve1, or
        // this insert fails.
        db.execute("insert into tb_call_log (_name,_gid,_date,_is_refuse,_channelId,_username,_reserve1) values (?,?,?,?,?,?,?)",
                new Object[]{"Door", "GID0001", "20261216101010", 1, 1, "admin", "14"});
        ArrayList<HashMap<String, Object>> logs = new ArrayList<>();
        db.queryCallLogs(logs, "select * from tb_call_log", null);
        db.close();
        // Values come back typed: _reserve1 as a String and _is_refuse as an Integer. The equals
        // checks depend on this, because a Long 1 would not equal 1.
        assertEquals("14", logs.get(0).get("_reserve1"));
        assertEquals(1, logs.get(0).get("_is_refuse"));

        // DeviceDao is given only the context, yet it must see the row written through the
        // now-closed instance, so both reach the same file.
        HashMap<String, Object> device = DeviceDao.getDeviceByGid(context, "GID0001");
        assertEquals(2, device.get("_channels"));
        assertNull(DeviceDao.getReserve1(device));
        // The two version strings are expected to be stored in _version, joined by a comma.
        DeviceDao.updateVersionByDevice(context, device, "200100001", "200100002");
        DeviceDao.updateReserve1ByDevice(context, device, "G0006");
        device = DeviceDao.getDevices(context).get(0);
        assertEquals("200100001,200100002", device.get("_version"));
        assertEquals("G0006", DeviceDao.getReserve1(device));
        // An empty gid must match no device and give null.
        assertNull(DeviceDao.getDeviceByGid(context, ""));
    }

    @Test
    public void upgradesEveryOldVersionKeepingRows() {
        // The three old call-log tables differ only in their trailing columns. The first has
        // neither later column, the second adds _channelId, and the third also adds
        // _accept_or_refuse_time; none of them has _reserve1.
        String callLogV1 = "create table tb_call_log (_id integer primary key autoincrement, _name varchar2(32),"
                + " _gid varchar2(32), _date varchar2(32), _is_call_in integer, _is_refuse integer, _file_name varchar2(32)";
        String[] callLogs = {callLogV1 + ")", callLogV1 + ", _channelId integer)",
                callLogV1 + ", _channelId integer, _accept_or_refuse_time varchar2(32))"};
        // Each pass rebuilds Bell.db at a single old version, so each upgrade path runs on its own
        // and not on top of a previous pass.
        for (int version = 1; version <= 3; version++) {
            // Deleting first matters: otherwise openOrCreateDatabase would reopen the previous
            // pass's upgraded file, and the create statements would fail on tables that already
            // exist.
            context.deleteDatabase("Bell.db");
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Bell.db"), null);
            old.execSQL(DEVICE_V1);
            old.execSQL(callLogs[version - 1]);
            old.execSQL("insert into tb_device (_name,_gid,_channels) values ('Door','GID0001',4)");
            old.execSQL("insert into tb_call_log (_name,_gid,_date,_is_refuse) values ('Door','GID0001','20261216101010',0)");
            // setVersion writes the file's user version, which is the version the upgrade on open
            // is expected to start from.
            old.setVersion(version);
            old.close();

            DeviceDatabase db = new DeviceDatabase(context);
            ArrayList<HashMap<String, Object>> logs = new ArrayList<>();
            db.queryCallLogs(logs, "select * from tb_call_log", null);
            db.close();
            // The message names the starting version, so a failure shows which upgrade path lost
            // the row.
            assertEquals("from v" + version, "20261216101010", logs.get(0).get("_date"));
            // After every upgrade _reserve1 must exist, and rows written before it must read null.
            assertNull(logs.get(0).get("_reserve1"));
            assertEquals(4, DeviceDao.getDevices(context).get(0).get("_channels"));
        }
    }
}
