/*
 * Lets the user choose a door delay on a seekbar and saves the choice for one device. The device
 * gid comes from the "gid" extra. Saving writes the chosen setting's name and id into tb_device's
 * _delay_time and _seekbar_position for that gid, shows a toast and closes the screen.
 */
package com.taltalia.bell.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalia.common.app.WindowHelper;
import com.taltalia.bell.db.DeviceDatabase;
import com.taltalia.bell.widget.MySeekbar;
import com.tantos.vhOme.R;

public class DoorDelayActivity extends Activity {
    private ImageView backButton, saveButton;
    private MySeekbar seekbar;
    /**
     * Static fields, so they are shared by every instance and can be reached without an activity
     * reference; each onCreate overwrites deviceGid and each initViews overwrites tv.
     */
    public static TextView tv;
    public static String deviceGid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceGid = getIntent().getStringExtra("gid");
        WindowHelper.setupWindow(this);
        setContentView(R.layout.activity_door_delay);
        initViews();
        setListeners();
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoorDelayActivity.this.finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time;
                int seekPosition;

                // If no setting has been chosen on the seekbar, a delay of "0" and position 0 are
                // saved.
                if (seekbar.lastSetting == null) {
                    time = "0";
                    seekPosition = 0;
                }else {
                    time = seekbar.lastSetting.getName();
                    seekPosition = seekbar.lastSetting.getId();
                }

                DeviceDatabase dbHelper = new DeviceDatabase(DoorDelayActivity.this);
                // Two separate updates, both keyed by the gid; rows of other devices are
                // untouched, and if no row has this gid nothing changes.
                dbHelper.execute("update tb_device set _delay_time=? where _gid=?", new Object[]{time, deviceGid});
                dbHelper.execute("update tb_device set _seekbar_position=? where _gid=?", new Object[]{seekPosition, deviceGid});

                Toast.makeText(DoorDelayActivity.this, "Save successfully", Toast.LENGTH_LONG).show();
                DoorDelayActivity.this.finish();
            }
        });
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back_door_delay);
        saveButton = findViewById(R.id.iv_save_door_delay);
        seekbar = findViewById(R.id.seekbar_cloud_step);
        tv = findViewById(R.id.tv_delay_time);
    }
}
