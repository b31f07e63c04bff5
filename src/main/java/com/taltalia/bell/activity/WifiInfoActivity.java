/*
 * Shows nearby Wi-Fi networks from a scan, lets the user pull to rescan, and passes the tapped
 * network name on to the Wi-Fi configuration screen. initData builds an empty list and adapter,
 * then starts the first scan. Each scan result replaces scanResults and is pushed into the adapter
 * on the main thread, which also sets the warning and stops the spinner. The tapped row's position
 * indexes scanResults, so that list and the adapter's data must stay the same. An empty or failed
 * scan shows a warning whose text depends on whether location is on.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltalia.common.util.TextUtil;
import com.taltalia.bell.adapter.WifiInfoAdapter;
import com.taltalia.bell.app.BaseActivity;
import com.tantos.vhOme.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class WifiInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private TextView warningText;
    private ImageView backButton;
    private ImageView warningIcon;
    private List<ScanResult> scanResults;
    private WifiInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs the setup itself. BaseActivity's getLayoutId stays 0 here, so its own
        // initViews/setListeners/initData pass is skipped and each runs only once.
        setContentView(R.layout.activity_wifi_info);

        initViews();
        setListeners();
        initData();
    }

    @Override
    protected void initViews() {
        backButton = this.findViewById(R.id.lvBack);
        warningText = this.findViewById(R.id.tvWarning);
        warningIcon = findViewById(R.id.lvWarning);
        refreshLayout = findViewById(R.id.srl);
        listView = findViewById(R.id.lv);
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnRefreshListener(this);
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        /* refreshLayout */
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        /* listView */
        scanResults = new ArrayList<>();
        adapter = new WifiInfoAdapter(this,scanResults);
        listView.setAdapter(adapter);

        /* wifi list */
        loadWifiList();
    }

    /* wifi listView click listener */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent  intent = new Intent(WifiInfoActivity.this,DeviceConfWifiActivity.class);
        intent.putExtra("tag","WifiInfoActivity");
        // GID and before are copied unchanged from the intent that opened this screen, so the next
        // screen gets the same values. If they were absent, they go on as null.
        intent.putExtra("GID",getIntent().getStringExtra("GID"));
        intent.putExtra("before",getIntent().getStringExtra("before"));
        intent.putExtra("SSID", scanResults.get(position).SSID);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lvBack:
                finish();
                break;
        }
    }

    /* load wifi list that scanned use RxJava*/
    private void loadWifiList() {
        // The spinner is turned off only in updateWifiList, once a result list arrives or the
        // scan fails.
        refreshLayout.setRefreshing(true);

        // scanWifi(true) is consumed on the main thread, so onNext and onError can touch views
        // directly.
        TextUtil.getInstance()
                .scanWifi(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ScanResult>>(){
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<ScanResult> results) {
                        updateWifiList(results);
                    }

                    private void updateWifiList(List<ScanResult> results) {
                        // If the adapter or any of these views is missing, the result is dropped
                        // and the spinner is left as it is.
                        if (adapter == null || warningText == null || warningIcon == null || refreshLayout==null) {
                            return;
                        }
                        scanResults = results;
                        adapter.updateResults(scanResults);
                        if (scanResults.size() > 0) {
                            warningText.setVisibility(View.GONE);
                            warningIcon.setVisibility(View.GONE);
                        } else {
                            // With an empty list, the second warning line depends on location.
                            // When location is off, it also asks for location and tells the user
                            // to turn it on; otherwise it shows the Wi-Fi error text under the
                            // network error line.
                            boolean locationEnabled = TextUtil.isLocationEnabled();
                            if (!locationEnabled) {
                                TextUtil.requestLocation(WifiInfoActivity.this);
                            }
                            StringBuilder builder = new StringBuilder();
                            builder.append(getString(R.string.OT_Net_error));
                            builder.append("\n");
                            builder.append(locationEnabled ? getString(R.string.DM_Wi_Fi_ErrorInfo) : getString(R.string.key_device_add_open_location));
                            String errorString = builder.toString();
                            warningText.setText(errorString);
                            warningText.setVisibility(View.VISIBLE);
                            warningIcon.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failed scan shows as an empty one: the warning, and the spinner stops.
                        updateWifiList(new ArrayList<>());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh starts a new scan. The layout has already turned its spinner on, and
        // loadWifiList sets it again.
        loadWifiList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 10 and RESULT_OK starts a fresh scan; any other result leaves
        // the list as it is.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            loadWifiList();
        }
    }
}
