/*
 * Wraps one SQLite connection to Bell.db, which holds the tb_device and tb_call_log tables. The
 * constructor opens the database through the inner DatabaseHelper, which first creates or upgrades
 * the schema. Every query and update then goes through the single db field until close releases
 * it. Rows are copied out of cursors into HashMaps keyed by column name. readDevice and
 * readCallLog decide which columns come back as Integer and which as String.
 */
package com.taltalia.bell.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltalia.common.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据库操作的工具类，提供操作表的方法
 */
public class DeviceDatabase {
    /**
     * Both fields are set in the constructor and nulled by close. Each instance therefore serves
     * one open, use, close cycle.
     */
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;
    private int count = 0;

    public DeviceDatabase(Context context) {
        super();
        dbHelper = new DatabaseHelper(context);
        // getWritableDatabase is where onCreate or onUpgrade runs: onCreate on first use of the
        // file, onUpgrade when the stored version is below 4.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * 执行sql语句
     */
    public void execute(String sql) {
        db.execSQL(sql);
    }

    /**
     * 执行带参数的sql语句
     */
    public void execute(String sql, Object[] objects) {
        db.execSQL(sql, objects);
    }

    /**
     * 查询执行的sql语句所对应的Cursor结果集
     */
    public Cursor query(String sql, String[] objects) {
        // The caller owns the returned Cursor and must close it. Every query helper below closes
        // its cursor once the rows are read.
        return db.rawQuery(sql, objects);
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // Nulling each field after closing makes repeat calls harmless. finalize calls close again
        // even on instances their owner already closed.
        if(db != null) {
            db.close();
            db = null;
        }
        if(dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Fallback for instances that were never closed. It runs only when the garbage collector
        // finalizes the object, at no fixed time.
        close();
        super.finalize();
    }

    // 设备表的创建语句，version区分版本的改变，用于两个表的结构的版本改变
    public class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // 4 is the schema version. An existing file with a lower version goes through
            // onUpgrade. A new file gets the full current schema from onCreate with no upgrade
            // step.
            super(context, "Bell.db", null, 4);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // tb_device is created with the columns the upgrade steps add (_reserve2 to _reserve4)
            // already in place.
            db.execSQL("CREATE TABLE IF NOT EXISTS [tb_device] (" +
                    "[_id] INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "[_name] VARCHAR2(32)," +
                    "[_gid] VARCHAR2(32)," +
                    "[_ip] VARCHAR2(64)," +
                    "[_port] INTEGER," +
                    "[_username] VARCHAR2(32)," +
                    "[_passwd] VARCHAR2(32)," +
                    "[_channels] INTEGER," +
                    "[_alarmSW] INTEGER," +
                    "[_alarmCount] INTEGER," +
                    "[_validation] INTEGER," +
                    "[_status] INTEGER," +
                    "[_version] VARCHAR2(8)," +
                    "[_type] VARCHAR2(8)," +
                    "[_descrip] VARCHAR2(128)," +
                    "[_reserve1] VARCHAR2(32)," +
                    "[_delay_time] VARCHAR2(32)," +
                    "[_seekbar_position] INTEGER," +  //进度条位置
                    "[_unlock_time] LONG," +
                    "[_reserve2] VARCHAR2(32)," +
                    "[_reserve3] INTEGER," +
                    "[_reserve4] INTEGER" +
                    " )");
            // Likewise, _channelId, _accept_or_refuse_time and _username through _reserve3 exist
            // in tb_call_log from the start.
            db.execSQL("CREATE TABLE IF NOT EXISTS [tb_call_log] (" +
                        "[_id] INTEGER PRIMARY KEY AUTOINCREMENT," +//数据库自增id
                        "[_name] VARCHAR2(32)," +
                        "[_gid] VARCHAR2(32)," +
                        "[_date] VARCHAR2(32)," +
                        "[_is_call_in] INTEGER, " +  // 1.call in
                        "[_is_refuse] INTEGER," +//是否接听
                        "[_file_name] VARCHAR2(32), " +
                        "[_channelId] INTEGER, " +
                        "[_accept_or_refuse_time] VARCHAR2(32), " +//通话时间
                        "[_username] VARCHAR2(32), " +// username
                        "[_passwd] VARCHAR2(32), " +// password
                        "[_reserve1] VARCHAR2(32), " +
                        "[_reserve2] VARCHAR2(32), " +
                        "[_reserve3] INTEGER" + ")"
            );
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each branch replays the missing steps in order. Version 1 to 4 runs V2, V3, V4 and
            // then the call-log columns; 2 to 4 skips V2; 3 to 4 runs only the last two. A
            // newVersion other than 2, 3 or 4 changes nothing.
            if(2 == newVersion)
            {
                upgradeToV2(db);
            }
            else if(3 == newVersion)
            {
                if(1 == oldVersion)
                {
                    upgradeToV2(db);
                }
                upgradeToV3(db);
            }
            else if(4 == newVersion)
            {
                if(1 == oldVersion)
                {
                    upgradeToV2(db);
                    upgradeToV3(db);
                }
                else if(2 == oldVersion)
                {
                    upgradeToV3(db);
                }
                // addCallLogColumns has no catch of its own, so its SQLException lands here.
                // upgradeToV4 catches its own failures, so addCallLogColumns still runs after a
                // failed V4 step.
                try {
                    Logger.debug("onUpgrade()");
                    upgradeToV4(db);
                    addCallLogColumns(db);
                } catch (SQLException e) {
                    Logger.error("Exception upgrading from version 3 to version 4");
                }
            }
        }

    }

    /**
     * onUpgrade runs inside getWritableDatabase in the constructor, before the db field is
     * assigned. These steps therefore use the passed database, whose parameter shadows the field.
     * DatabaseHelper is an inner class and reaches these private methods through its enclosing
     * instance.
     */
    private void upgradeToV2(SQLiteDatabase db) {
        try {
            Logger.debug("onUpgrade()");
            // A failing ALTER, for example when the column already exists, is logged and swallowed
            // so the upgrade continues.
            db.execSQL("alter table tb_call_log add column _channelId integer;");
        } catch (SQLException e) {
            Logger.error("Exception upgrading from version 1 to version 2");
        }
    }

    private void upgradeToV3(SQLiteDatabase db) {
        try {
            Logger.debug("onUpgrade()");
            db.execSQL("alter table tb_call_log add column _accept_or_refuse_time varchar2(32);");
        } catch (SQLException e) {
            Logger.error("Exception upgrading from version 2 to version 3");
        }
    }

    private void upgradeToV4(SQLiteDatabase db) {
        try {
            Logger.debug("onUpgrade()");
            // All three ALTERs share one try. If one fails, the ones after it are skipped and the
            // error is only logged.
            db.execSQL("alter table tb_device add column _reserve2 varchar2(32);");
            db.execSQL("alter table tb_device add column _reserve3 integer;");
            db.execSQL("alter table tb_device add column _reserve4 integer;");
        } catch (SQLException e) {
            Logger.error("Exception upgrading from version 3 to version 4");
        }
    }

    /**
     * Stops at the first failing ALTER with an SQLException, leaving earlier columns added and
     * later ones not.
     */
    public void addCallLogColumns(SQLiteDatabase db) {
        db.execSQL("alter table tb_call_log add column _username varchar2(32);");
        db.execSQL("alter table tb_call_log add column _passwd varchar2(32);");
        db.execSQL("alter table tb_call_log add column _reserve1 varchar2(32);");
        db.execSQL("alter table tb_call_log add column _reserve2 varchar2(32);");
        db.execSQL("alter table tb_call_log add column _reserve3 integer;");
    }

    // 根据表中的各个字段，获取对应的数据
    private void readDevice(HashMap<String, Object> obj, Cursor cur) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent from the
        // result. Queries given to queryMap or queryDevices must therefore select every tb_device
        // column, as "select *" does.
        obj.put("_id", cur.getInt(cur.getColumnIndexOrThrow("_id")));
        obj.put("_name", cur.getString(cur.getColumnIndexOrThrow("_name")));
        obj.put("_gid", cur.getString(cur.getColumnIndexOrThrow("_gid")));
        obj.put("_ip", cur.getString(cur.getColumnIndexOrThrow("_ip")));
        obj.put("_port", cur.getInt(cur.getColumnIndexOrThrow("_port")));
        obj.put("_username", cur.getString(cur.getColumnIndexOrThrow("_username")));
        obj.put("_passwd", cur.getString(cur.getColumnIndexOrThrow("_passwd")));
        obj.put("_channels", cur.getInt(cur.getColumnIndexOrThrow("_channels")));
        obj.put("_alarmSW", cur.getInt(cur.getColumnIndexOrThrow("_alarmSW")));
        obj.put("_alarmCount", cur.getInt(cur.getColumnIndexOrThrow("_alarmCount")));
        obj.put("_validation", cur.getInt(cur.getColumnIndexOrThrow("_validation")));
        obj.put("_status", cur.getInt(cur.getColumnIndexOrThrow("_status")));
        obj.put("_version", cur.getString(cur.getColumnIndexOrThrow("_version")));
        obj.put("_type", cur.getInt(cur.getColumnIndexOrThrow("_type")));
        obj.put("_descrip", cur.getString(cur.getColumnIndexOrThrow("_descrip")));
        obj.put("_reserve1", cur.getString(cur.getColumnIndexOrThrow("_reserve1")));
        obj.put("_delay_time", cur.getString(cur.getColumnIndexOrThrow("_delay_time")));
        // _seekbar_position, _unlock_time, _reserve3 and _reserve4 come back as String although
        // declared numeric. _type comes back as Integer although declared VARCHAR2. Code reading
        // the map must cast to match.
        obj.put("_seekbar_position", cur.getString(cur.getColumnIndexOrThrow("_seekbar_position")));//进度条位置
        obj.put("_unlock_time", cur.getString(cur.getColumnIndexOrThrow("_unlock_time")));
        obj.put("_reserve2", cur.getString(cur.getColumnIndexOrThrow("_reserve2")));
        obj.put("_reserve3", cur.getString(cur.getColumnIndexOrThrow("_reserve3")));
        obj.put("_reserve4", cur.getString(cur.getColumnIndexOrThrow("_reserve4")));
    }

    private void readCallLog(HashMap<String, Object> obj, Cursor cur) {
        // The same rule applies here: the query must return every tb_call_log column. _channelId
        // and _reserve3 come back as String.
        obj.put("_id", cur.getInt(cur.getColumnIndexOrThrow("_id")));
        obj.put("_name", cur.getString(cur.getColumnIndexOrThrow("_name")));
        obj.put("_gid", cur.getString(cur.getColumnIndexOrThrow("_gid")));
        obj.put("_date", cur.getString(cur.getColumnIndexOrThrow("_date")));
        obj.put("_is_call_in", cur.getInt(cur.getColumnIndexOrThrow("_is_call_in")));
        obj.put("_is_refuse", cur.getInt(cur.getColumnIndexOrThrow("_is_refuse")));
        obj.put("_file_name", cur.getString(cur.getColumnIndexOrThrow("_file_name")));
        obj.put("_channelId", cur.getString(cur.getColumnIndexOrThrow("_channelId")));
        obj.put("_accept_or_refuse_time", cur.getString(cur.getColumnIndexOrThrow("_accept_or_refuse_time")));
        obj.put("_username", cur.getString(cur.getColumnIndexOrThrow("_username")));
        obj.put("_passwd", cur.getString(cur.getColumnIndexOrThrow("_passwd")));
        obj.put("_reserve1", cur.getString(cur.getColumnIndexOrThrow("_reserve1")));
        obj.put("_reserve2", cur.getString(cur.getColumnIndexOrThrow("_reserve2")));
        obj.put("_reserve3", cur.getString(cur.getColumnIndexOrThrow("_reserve3")));
    }

    // 将设备信息的object更新到数据库中
    public void updateDevice(HashMap<String, Object> obj) {
        // Placeholders and bind values are in matching order, with _id last. _status, _unlock_time
        // and _reserve2 to _reserve4 are not written, so their stored values stay as they were.
        execute("update tb_device set _name=?,_gid=?,_ip=?,_port=?,_username=?,_passwd=?,_channels=?,_alarmSW=?,_alarmCount=?,_validation=?,_version=?,_type=?,_descrip=?,_reserve1=?,_delay_time=?,_seekbar_position=? " +
                        "where _id=?",
                new Object[]{obj.get("_name"), obj.get("_gid"), obj.get("_ip"), obj.get("_port"), obj.get("_username"), obj.get("_passwd"),
                        obj.get("_channels"), obj.get("_alarmSW"), obj.get("_alarmCount"), obj.get("_validation"), obj.get("_version"), obj.get("_type"), obj.get("_descrip"), obj.get("_reserve1"), obj.get("_delay_time"), obj.get("_seekbar_position"), obj.get("_id")});
    }

    // 将查询的设备信息使用HashMap封装
    public HashMap<String, Object> queryMap(String sql, String[] objects) {
        // Only the first row is read, since the loop breaks after one pass. null means no match,
        // and any further matching rows are ignored.
        HashMap<String, Object> obj = null;
        Cursor cur = query(sql, objects);
        while(cur.moveToNext()) {
            obj = new HashMap<String, Object>();
            readDevice(obj, cur);
            break;
        }
        cur.close();
        return obj;
    }

    public String queryDelayTime(String sql, String[] objects) {
        // "0" is returned both when no row matches and when the stored _delay_time is NULL.
        String delayTime = "0";
        Cursor cur = query(sql, objects);
        if (cur.moveToNext())
        {
            String dtmp = cur.getString(cur.getColumnIndexOrThrow("_delay_time"));
            if (dtmp != null) delayTime = dtmp;
        }
        cur.close();
        return delayTime;
    }

    public int querySeekbarPosition(String sql, String[] objects){
        int newProgress = 0;
        Cursor cur = query(sql, objects);
        try {
            // The NULL check guards the parse: "35" gives 35, while NULL or no row gives 0.
            // Non-numeric text throws NumberFormatException, and the finally block still closes
            // the cursor.
            if(cur.moveToNext() && cur.getString(cur.getColumnIndexOrThrow("_seekbar_position")) != null){
                    newProgress = Integer.parseInt(cur.getString(cur.getColumnIndexOrThrow("_seekbar_position")));
            }
        } finally {
            cur.close();
        }
        return newProgress;
    }

    public String queryPassword(String sql, String[] objects) {
        // "" means no row matched. A row whose _passwd is NULL returns null instead.
        String password = "";
        Cursor cur = query(sql, objects);
        if (cur.moveToNext())
        {
            password = cur.getString(cur.getColumnIndexOrThrow("_passwd"));
        }
        cur.close();
        return password;
    }

    //为设备信息的ArrayList添加多个设备信息HashMap封装的对象
    public void queryDevices(ArrayList<HashMap<String, Object>> devices, String sql, String[] objects) {
        Cursor cur = query(sql, objects);
        // The list is cleared first, so it ends holding exactly the matching rows in cursor order,
        // or nothing when none match.
        devices.clear();
        while (cur.moveToNext()) {
            HashMap<String, Object> obj = new HashMap<String, Object>();
            readDevice(obj, cur);
            devices.add(obj);
        }
        cur.close();
    }

    //为呼叫信息的ArrayList添加多个呼叫对象
    public void queryCallLogs(ArrayList<HashMap<String, Object>> callLogs, String sql, String[] objects) {
        Cursor cur = query(sql, objects);
        // Same contract as queryDevices, but each row is filled by readCallLog.
        callLogs.clear();
        while (cur.moveToNext()) {
            HashMap<String, Object> obj = new HashMap<String, Object>();
            readCallLog(obj, cur);
            callLogs.add(obj);
        }
        cur.close();
    }

    //保存设备版本
    public void updateVersion(String deviceId, String softwareVersion, String hardwareVersion) {
        // Both versions share one column as "software,hardware", so "1.2" and "A3" become
        // "1.2,A3". A null argument is written as the text null. SQLite does not enforce the
        // declared VARCHAR2(8) length.
        execute("update tb_device set _version=? where _id=?", new Object[]{softwareVersion + "," + hardwareVersion, deviceId});
    }

    //保存设备的_reserve1字段
    public void updateReserve1(String deviceId, String reserve1) {
        // A deviceId that matches no row updates nothing and raises no error.
        execute("update tb_device set _reserve1=? where _id=?", new Object[]{reserve1, deviceId});
    }
}
