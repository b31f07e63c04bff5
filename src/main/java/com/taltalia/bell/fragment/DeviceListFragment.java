/*
 * Shows the device rows of table tb_device in a list and keeps their "_status" values current.
 * Each resume reloads the rows and seeds each status from DeviceStateStore. While the view exists,
 * DeviceStateEvent posts on EventBus update single rows. The title shows the device count, and an
 * empty list swaps the add icon for a large add button and hint; both open AddListActivity.
 */
package com.taltalia.bell.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taltalia.common.util.Logger;
import com.taltalia.bell.activity.AddListActivity;
import com.taltalia.bell.adapter.DeviceListAdapter;
import com.taltalia.bell.codec.DeviceStateStore;
import com.taltalia.bell.db.DeviceDatabase;
import com.taltalia.bell.entity.event.DeviceStateEvent;
import com.tantos.vhOme.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceListFragment extends Fragment implements View.OnClickListener {

    private TextView titleView;
    private Button addButton;
    private ImageView addIcon;
    private ListView listView;
    private TextView emptyHint;
    /**
     * This list is static and is handed by reference both to the adapter and to queryDevices. The
     * adapter therefore shows whatever the list holds after notifyDataSetChanged, without being
     * rebuilt.
     */
    public static ArrayList<HashMap<String, Object>> devices = new ArrayList<>();
    private DeviceListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("onCreateView()");

        View view = inflater.inflate(R.layout.fragment_device, null);
        titleView = view.findViewById(R.id.tv_app_title_text);
        emptyHint = view.findViewById(R.id.tv_add_dev);
        addIcon = view.findViewById(R.id.iv_add_dev);
        addButton = view.findViewById(R.id.btn_add_device);
        addIcon.setOnClickListener(this);
        addButton.setOnClickListener(this);
        listView = view.findViewById(R.id.lanListview);
        adapter = new DeviceListAdapter(getActivity(), devices);
        listView.setAdapter(adapter);

        // Registration here pairs with unregister in onDestroyView, so events reach this object
        // only while its views and adapter exist.
        EventBus.getDefault().register(this);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the adapter can be notified directly. Only the first device
     * whose "_gid" equals the event's gid is updated. A device without "_gid" throws, which is
     * caught and logged, and the adapter is then not notified.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChange(DeviceStateEvent e) {
        Logger.info("gid: " + e.getGid() + ", status: " + e.getStatus());
        try {
            for (HashMap<String, Object> device : devices) {
                if (device.get("_gid").equals(e.getGid())) {
                    device.put("_status", e.getStatus());
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.info("onActivityCreated()");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_device:
            case R.id.iv_add_dev:
                startActivity(new Intent(getActivity(), AddListActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up devices added in AddListActivity. The title is set
        // after the load so it uses the new count.
        loadDevices();
        updateTitle(devices.size() != 0);
    }

    private void updateTitle(boolean hasDevices) {
        if (hasDevices) {
            // Example: 3 devices give the TB_Device text followed by "(3)".
            titleView.setText(getResources().getString(R.string.TB_Device) + "(" + devices.size() + ")");
            addButton.setVisibility(View.GONE);
            emptyHint.setVisibility(View.GONE);
            addIcon.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(R.string.TB_Device);
            addButton.setVisibility(View.VISIBLE);
            emptyHint.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.GONE);
        }
    }

    private void loadDevices() {
        final String sql = "select * from tb_device";
        DeviceDatabase database = new DeviceDatabase(getActivity());
        database.queryDevices(devices, sql, null);
        database.close();

        // Reverses the query order, so the last row returned is listed first.
        Collections.reverse(devices);

        for (HashMap<String, Object> device : devices) {
            // Status is seeded from DeviceStateStore using the string form of "_gid". Later events
            // overwrite it.
            device.put("_status", DeviceStateStore.getValue(String.valueOf(device.get("_gid"))));
        }

        adapter.notifyDataSetChanged();
    }
}
