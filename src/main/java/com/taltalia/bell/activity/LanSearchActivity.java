/*
 * Searches the local network for devices and lists each reply by its gid; tapping a row opens
 * DeviceAddActivity for that gid. Each onResume clears the list, shows a progress bar and posts a
 * start message. SearchHandler then starts the LanSearchIndep searcher and arms a ten-second
 * timeout. Replies arrive through onSearched, which appends to the list the adapter shares.
 * onSearchFinish cancels the timeout and posts a finish message, which either reports failure on
 * an empty list or refreshes the rows. onDestroy releases the searcher and drops queued messages.
 */
package com.taltalia.bell.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalia.common.util.Logger;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.db.DeviceDatabase;
import com.taltalia.bell.utils.SystemUtils;
import com.tantos.vhOme.R;

import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class LanSearchActivity extends BaseActivity implements View.OnClickListener, OnLanSearchListener {
    private RelativeLayout listContainer;
    private ImageView backButton;
    private ImageView cancelButton;
    private ListView listView=null;
    private DeviceListAdapter adapter = null;
    /**
     * One map per found device, with keys gid and ip. The adapter holds this same list, so
     * additions and clears show once notifyDataSetChanged runs.
     */
    private ArrayList<HashMap<String,Object>> devices = new ArrayList<>();
    /**
     * Created in initData with this activity as the listener for its callbacks, and released in
     * onDestroy.
     */
    private LanSearchIndep searcher = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lansearch);
        initViews();
        setListeners();
        initData();
    }

    @Override
    protected void initViews() {
        listContainer = findViewById(R.id.lanListView_RelativieLayout);
        backButton = findViewById(R.id.iv_back);
        cancelButton = findViewById(R.id.iv_config_device_cancel);
        listView=findViewById(R.id.lanListview);
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(LanSearchActivity.this,DeviceAddActivity.class);
                HashMap<String, Object> hashMap=devices.get(position);
                // The row position indexes devices directly, and the row's gid is passed as the
                // GID extra.
                intent.putExtra("GID", (CharSequence) hashMap.get("gid"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        adapter = new DeviceListAdapter(LanSearchActivity.this, devices);
        listView.setAdapter(adapter);
        searcher = new LanSearchIndep(this, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_config_device_cancel:
                Intent intent = new Intent(LanSearchActivity.this, MainTabActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Each row shows only a gid and a fixed icon. The list it draws is the activity's devices
     * list, passed in by reference.
     */
    class DeviceListAdapter extends BaseAdapter {
        private Context context = null;
        private LayoutInflater inflater ;
        private ArrayList<HashMap<String, Object>> devices = null;

        public DeviceListAdapter(Context context,
                                 ArrayList<HashMap<String, Object>> devices){
            this.context = context ;
            this.devices = devices;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if(devices == null) return 0;
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows are inflated once and their views cached in a ViewHolder tag; recycled rows
            // take the holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.item_lan_search_device, null);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_dev_name);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HashMap<String, Object> devMap = devices.get(position);
            holder.nameView.setText((CharSequence) devMap.get("gid"));
            holder.iconView.setImageResource(R.drawable.newdevice_list_icon);
            return convertView;
        }
        private class ViewHolder {
            private TextView nameView;
            private ImageView iconView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is emptied before every search, so coming back to the screen starts a fresh
        // scan instead of adding to old results.
        this.devices.clear();
        SystemUtils.showProgressBar(listContainer, getApplicationContext());
        // Starting through the handler puts the searcher start and its timeout on the same message
        // queue that onSearchFinish later posts to.
        handler.sendEmptyMessage(MSG_SEARCH_START);
        refreshDevices();
    }

    /**
     * Opens a DeviceDatabase for the refresh and closes it right after; the refresh itself only
     * notifies the adapter.
     */
    private void refreshDevices() {
        DeviceDatabase service = new DeviceDatabase(this);
        refreshList(service);
        service.close();
    }

    private void refreshList(DeviceDatabase service) {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        searcher.release();
        searcher = null;
        // Removing every pending message stops a queued start, finish or timeout from running
        // against the released searcher.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Message codes for SearchHandler; the values only need to be distinct.
     */
    private static final int MSG_SEARCH_FINISH = 5;
    private static final int MSG_SEARCH_START = 6;
    private static final int MSG_SEARCH_TIMEOUT = 7;

    SearchHandler handler = new SearchHandler(this);

    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class SearchHandler extends Handler {
        private final WeakReference<LanSearchActivity> activityRef;

        private SearchHandler(LanSearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LanSearchActivity activity = activityRef.get();
            if (activity == null)  return;

            switch (msg.what) {
                //启动搜索
                case MSG_SEARCH_START:
                    int ret = activity.searcher.start();
                    Logger.debug("lanSearcher.start: " + " ret =" + ret);
                    // If onSearchFinish does not arrive within 10000 ms, the timeout message hides
                    // the progress bar and reports failure.
                    activity.handler.sendEmptyMessageDelayed(MSG_SEARCH_TIMEOUT, 10000);
                    break;
                //搜索停止
                case MSG_SEARCH_FINISH:
                    SystemUtils.hideProgressBar(activity.listContainer);
                    // An empty result is reported as a failure, just like a timeout; otherwise the
                    // rows are refreshed.
                    if (activity.devices != null && activity.devices.size() == 0){
                        Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.DM_Search_Fail), Toast.LENGTH_SHORT).show();
                    } else {
                        activity.refreshDevices();
                    }
                    break;
                //搜索超时
                case MSG_SEARCH_TIMEOUT:
                    SystemUtils.hideProgressBar(activity.listContainer);
                    Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.DM_Search_Fail), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    public void onSearchFinish() {
        Logger.debug("onSearchFinish");
        // Cancelling the pending timeout first keeps a completed search from also being reported
        // as timed out.
        handler.removeMessages(MSG_SEARCH_TIMEOUT);
        handler.sendEmptyMessage(MSG_SEARCH_FINISH);
    }

    @Override
    public void onSearched(String gid, String ip) {
        Logger.debug("onSearched");
        HashMap<String, Object> hashMap=new HashMap<>();
        hashMap.put("gid", gid);
        hashMap.put("ip", ip);
        // Each reply is appended as it arrives; the list is redrawn only when the finish message
        // refreshes it.
        devices.add(hashMap);
    }

    @Override
    public void onSearched2(String gid, String ip) {

    }
}
