/*
 * Static helpers over tb_device. Each call opens its own DeviceDatabase, runs one query or update,
 * and closes it before returning, so no connection is held between calls. Lookups return rows as
 * maps built by DeviceDatabase.readDevice. The ByDevice variants take such a map and pass its _id
 * on to the id-based update.
 */
package com.taltalia.bell.db;

import android.content.Context;
import android.text.TextUtils;

import com.taltalia.common.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 操作tb_device表数据的工具类，提供查询、修改的方法
 */
public class DeviceDao {

    /**
     * 获取表中所有的数据
     */
    public static List<HashMap<String, Object>> getDevices(Context context) {
        // An empty table yields an empty list, never null.
        ArrayList<HashMap<String, Object>> devices = new ArrayList<>();
        DeviceDatabase db = new DeviceDatabase(context);
        db.queryDevices(devices, "select * from tb_device", null);
        db.close();
        return devices;
    }

    /**
     * 通过Gid查询表中符合的数据
     */
    public static HashMap<String, Object> getDeviceByGid(Context context, String gid) {
        // TextUtils.isEmpty covers both null and "", so neither reaches the query. A gid with no
        // matching row also returns null.
        if(TextUtils.isEmpty(gid)) {
            Logger.error("云ID为空!");
            return null;
        }
        DeviceDatabase db = new DeviceDatabase(context);
        HashMap<String, Object> obj = db.queryMap("select * from tb_device where _gid=?", new String[] { gid });
        db.close();
        return obj;
    }

    /**
     * 获取设备的_reserve1字段
     */
    public static String getReserve1(HashMap<String, Object> device){
        // String.valueOf turns a missing or null value into the text "null", which is mapped back
        // to null here. A stored string "null" is returned as null too.
        String result = String.valueOf(device.get("_reserve1"));
        if(result.equals("null")) {
            result = null;
        }
        return result;
    }

    /**
     * 通过当前的设备信息保存设备版本
     */
    public static void updateVersionByDevice(Context context, HashMap<String, Object> device, String newSoftwareVersion, String newHardwareVersion){
        // _id is held as an Integer in the map, so 7 is passed on as "7".
        updateVersion(context, String.valueOf(device.get("_id")), newSoftwareVersion, newHardwareVersion);
    }

    /**
     * 保存设备版本
     */
    public static void updateVersion(Context context, String deviceId, String newSoftwareVersion, String newHardwareVersion){
        DeviceDatabase db = new DeviceDatabase(context);
        db.updateVersion(deviceId, newSoftwareVersion, newHardwareVersion);
        db.close();
    }

    /**
     * 通过当前的设备信息保存设备的_reserve1字段
     */
    public static void updateReserve1ByDevice(Context context, HashMap<String, Object> device, String reserve1){
        updateReserve1(context, String.valueOf(device.get("_id")), reserve1);
    }

    /**
     * 保存设备的_reserve1字段
     */
    public static void updateReserve1(Context context, String deviceId, String reserve1){
        DeviceDatabase db = new DeviceDatabase(context);
        db.updateReserve1(deviceId, reserve1);
        db.close();
    }

}
