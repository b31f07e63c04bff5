/*
 * Turns a notification tap broadcast into an activity launch. It reads the gid, device_name and
 * device_channels extras and looks the gid up in tb_device. When a matching device exists it opens
 * PreviewActivity with those extras plus the row's _id. Otherwise, including when gid is absent,
 * it opens MainTabActivity with no extras.
 */
package com.taltalia.bell.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltalia.common.util.Logger;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.db.DeviceDatabase;

import java.util.HashMap;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent src) {
        Logger.error("-----receive gid:" + src.getStringExtra("gid") + "device_name：" + src.getStringExtra("device_name") + "device_channels: " + src.getStringExtra("device_channels"));

        String gid = src.getStringExtra("gid");
        String name = src.getStringExtra("device_name");
        String channels = src.getStringExtra("device_channels");

        HashMap<String, Object> device;
        if (gid != null) {
            // The database is opened for this one lookup and closed straight after. queryMap
            // returns the first matching row, or null when none matches.
            DeviceDatabase db = new DeviceDatabase(context);
            device = db.queryMap("select * from tb_device where _gid=?", new String[] { gid });
            db.close();
        } else {
            device = null;
        }

        Intent intent;
        if (device != null)
        {
            intent = new Intent(context, PreviewActivity.class);
            intent.putExtra("gid", gid);
            intent.putExtra("device_name", name);
            intent.putExtra("device_channels", channels);
            // readDevice stores _id as an Integer, so String.valueOf turns 12 into "12" for the
            // receiving activity.
            intent.putExtra("_id", String.valueOf(device.get("_id")));
            // A receiver's Context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else
        {
            intent = new Intent(context, MainTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
