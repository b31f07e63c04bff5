/*
 * Lists the rings page's call-log entries and opens a tapped entry for remote video playback, with
 * an edit mode for selecting and deleting entries. onResume reads tb_call_log, filters the rows
 * into callLogRings and refreshes the adapter. The parent DialInfoFragment can trigger the same
 * reload or leave edit mode through the listener registered in onCreateView. A long press enters
 * edit mode, which swaps the host activity's tab bar for a bottom bar with delete, select-all and
 * back buttons; setMode back to Normal restores it. The adapter reports the current selection, and
 * the delete button uses it.
 */
package com.taltalia.bell.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalia.bell.activity.PlayVideoRemoteActivity;
import com.taltalia.bell.adapter.CallLogAdapter;
import com.taltalia.bell.db.DatabaseHelper;
import com.taltalia.bell.listener.DialInfoSlideListener;
import com.taltalia.bell.model.DeviceInfo;
import com.taltalia.bell.model.EditMode;
import com.taltalia.bell.model.RecordInfo;
import com.taltalia.bell.utils.AppLog;
import com.taltalia.bell.utils.DeviceLoader;
import com.tantos.vhOme.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own list item-click handler, as the adapter's selection listener and as the parent
 * fragment's side-rings listener.
 */
public class DialInfoSlideRingsFragment extends DialInfoSlideBaseFragment implements AdapterView.OnItemClickListener,
        DialInfoSlideListener, DialInfoFragment.DialInfoSideRingsListener {

    public TextView callLogTab;
    public TextView deviceTab;
    public TextView fileTab;
    public TextView settingTab;
    public TextView emptyPrompt;
    private ListView callList;
    private RelativeLayout bottomBar;
    private LinearLayout tabMenu;

    public ImageView deleteButton;
    public ImageView selectAllButton;
    public ImageView backButton;


    public ImageView deleteAllButton;

    private DeviceLoader loader;
    private CallLogAdapter adapter;

    /**
     * Set to Normal in onCreateView; change it through setMode so the bars and the adapter switch
     * together.
     */
    public EditMode mode;
    private String reserveValue;
    /**
     * Starts empty, so the delete button does nothing until onSelectedItemsChanged replaces it
     * with the adapter's selection.
     */
    private SparseArray<HashMap<String, Object>> selectedItems;
    /**
     * Raw rows from tb_call_log, before filtering.
     */
    private ArrayList<HashMap<String, Object>> allCallLogs = new ArrayList<>();
    /**
     * Filtered and reversed rows shown by the adapter; queryCallLogs clears and refills this same
     * list instead of assigning a new one.
     */
    private ArrayList<HashMap<String, Object>> callLogRings = new ArrayList<>();
    private List<DeviceInfo> ringFiles = new ArrayList<>();
    private DialInfoFragment parentDialInfo;
    DialInfoFragment dialInfo = new DialInfoFragment();

    /**
     * Value passed to adapter.selectAll, flipped after each select-all tap.
     */
    private boolean allSelected = false;


    public DialInfoSlideRingsFragment() {
        selectedItems = new SparseArray<>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AppLog.info("ringsFragment onAttach()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires this fragment to be nested in a DialInfoFragment; any other parent fails the
        // cast.
        parentDialInfo = ((DialInfoFragment) DialInfoSlideRingsFragment.this.getParentFragment());
        parentDialInfo.setOnDiaInfoSideRingsListener(this);

        AppLog.info("ringsFragment onCreateView()");
        View view = View.inflate(activity, R.layout.fragment_dial_info_slide_allactivity, null);
        // The tabs, like the edit-bar views later, belong to the host activity's layout, so they
        // are looked up in activity rather than in the inflated view.
        deviceTab = (TextView) activity.findViewById(R.id.iv_device);
        callLogTab = (TextView) activity.findViewById(R.id.iv_callLog);
        fileTab = (TextView) activity.findViewById(R.id.iv_file);
        settingTab = (TextView) activity.findViewById(R.id.iv_setting_main);
        emptyPrompt = (TextView) view.findViewById(R.id.fm_allactivity_isnull_prompt);
        emptyPrompt.setText(R.string.FM_Rings_ListViewIsNull_Prompt);
        callList = (ListView) view.findViewById(R.id.calllist);

        mode = EditMode.Normal;
        adapter = new CallLogAdapter(callLogRings, activity);
        AppLog.debug("put CallLogRingsAdapter mCallLogListRings == " + callLogRings.size());
        callList.setAdapter(adapter);
        callList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed while already editing.
                if (mode == EditMode.Edit) {
                    return false;
                } else if (mode == EditMode.Normal) {
                    // setMode(Edit) does not clear the selection, so toggling afterwards leaves
                    // the pressed row as the first selected item.
                    adapter.setOnItemSelectorListener(DialInfoSlideRingsFragment.this);
                    setMode(EditMode.Edit);
                    adapter.toggleItem(position);
                }

                return true;
            }
        });
        callList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap checks the row, through the fragment's own handler.
                if (mode == EditMode.Edit) {
                    // Routed to the fragment's onItemClick, which toggles the row.
                    DialInfoSlideRingsFragment.this.onItemClick(parent, view, position, id);
                    return;
                }
                Intent playVideoIntent = new Intent(activity, PlayVideoRemoteActivity.class);
                // Reads the row through adapter.dataList at the tapped position.
                HashMap<String, Object> callLogInfo = adapter.dataList.get(position);
                // toString on a missing "_id", "_gid", "_date" or "_name" throws, and only the
                // credential lookup below catches that.
                String _id = callLogInfo.get("_id").toString().trim();
                RecordInfo recordInfo = new RecordInfo();
                String devGID = callLogInfo.get("_gid").toString().trim();
                recordInfo.setDevGid(devGID);
                recordInfo.setRecordDate(callLogInfo.get("_date").toString().trim());
                recordInfo.setDevName(callLogInfo.get("_name").toString().trim());
                DatabaseHelper sqlData = new DatabaseHelper(activity);
                String sql = "select * from tb_device where _gid=?";
                // Credentials come from the tb_device row with the same _gid when one exists;
                // otherwise they come from the call-log row itself.
                HashMap<String, Object> device = sqlData.queryOne(sql, new String[]{recordInfo.getDevGid()});
                if (device != null) {
                    AppLog.info("callLogId: " + _id + " DB Devices username == " + (String) device.get("_username"));
                    recordInfo.setUserName((String) device.get("_username"));
                    recordInfo.setPwd((String) device.get("_passwd"));
                } else {
                    // If the row has "_username" but no "_passwd", the username is set before the
                    // exception, so only the password stays unset.
                    try {
                        AppLog.info("callLogId: " + _id + " DB Call username == " + callLogInfo.get("_username").toString().trim());
                        recordInfo.setUserName((String) callLogInfo.get("_username").toString().trim());
                        recordInfo.setPwd((String) callLogInfo.get("_passwd").toString().trim());
                    } catch (NullPointerException e) {
                        AppLog.info("callLogId: " + _id + " DB Call password & username ==> null");
                    }
                }

                playVideoIntent.putExtra("recordInfo", recordInfo);
                startActivity(playVideoIntent);
            }
        });
        loader = new DeviceLoader(activity);
        // This button is hidden in edit mode and shown again in normal mode.
        deleteAllButton = (ImageView) activity.findViewById(R.id.iv_del_all);

        return view;
    }

    private void deleteSelected() {
        // Deletes whatever the adapter last reported as selected, then updates the empty prompt
        // and mode from callLogRings.
        adapter.deleteItems(selectedItems);
        updateUiAfterDelete();
    }

    public void setMode(EditMode mode) {
        this.mode = mode;

        // Leaving edit mode drops any selection; entering it keeps the current one.
        if (mode == EditMode.Normal) {
            adapter.clearSelection();
            showNormalBar();
        } else {
            showEditBar();
        }
        adapter.setMode(mode);
    }

    /**
     * Looks up the edit-bar views each time it runs and reattaches their click listeners.
     */
    public void showEditBar() {
        backButton = (ImageView) activity.findViewById(R.id.iv_back_to_normal);
        deleteButton = (ImageView) activity.findViewById(R.id.iv_del_main);
        selectAllButton = (ImageView) activity.findViewById(R.id.iv_select_all_main);
        bottomBar = (RelativeLayout) activity.findViewById(R.id.ll_bottom_diainfo);
        tabMenu = (LinearLayout) activity.findViewById(R.id.tab_menu);
        bottomBar.setVisibility(View.VISIBLE);
        tabMenu.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.VISIBLE);
        deviceTab.setVisibility(View.GONE);
        callLogTab.setVisibility(View.GONE);
        fileTab.setVisibility(View.GONE);
        settingTab.setVisibility(View.GONE);
        deleteAllButton.setVisibility(View.GONE);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, no confirmation dialog is shown.
                if (selectedItems == null || selectedItems.size() == 0) {
                    return;
                }
                new AlertDialog.Builder(activity).setTitle(getString(R.string.DM_Confirm_to_delete)).setPositiveButton(getString(R.string.FM_DeleteFile),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSelected();
                            }
                        }).setNegativeButton(getString(R.string.CL_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap passes false and sets the flag to true, the second passes true and
                // sets it back, and the pattern keeps alternating.
                adapter.selectAll(allSelected);
                if (allSelected) {
                    allSelected = false;
                } else {
                    allSelected = true;
                }
            }
        });

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(EditMode.Normal);
            }
        });

    }

    /**
     * Emptiness is judged by callLogRings; on an empty list the prompt shows and edit mode ends,
     * because there is nothing left to select.
     */
    private void updateUiAfterDelete() {
        AppLog.debug("-----------changeUIWithDelete----" + allCallLogs.size());
        if (callLogRings.size() == 0) {
            emptyPrompt.setVisibility(View.VISIBLE);
            if (mode == EditMode.Edit) {
                AppLog.debug("-----------changeUIWithDelete----");
                setMode(EditMode.Normal);
            }
        } else {
            emptyPrompt.setVisibility(View.GONE);
        }
    }


    /**
     * Uses bottomBar, tabMenu and the buttons found in showEditBar, so it may run only after
     * showEditBar has run once; every setMode(Normal) path here follows a switch into edit mode.
     */
    public void showNormalBar() {
        bottomBar.setVisibility(View.GONE);
        tabMenu.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        deviceTab.setVisibility(View.VISIBLE);
        callLogTab.setVisibility(View.VISIBLE);
        fileTab.setVisibility(View.VISIBLE);
        settingTab.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        deleteAllButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.info("ringsFragment onResume()");
        // Runs after onCreateView, so the adapter exists and the list refreshes on each resume.
        loadCallLogs();
        loadRingFiles();
    }

    private void loadCallLogs() {
        DatabaseHelper db = new DatabaseHelper(activity);
        queryCallLogs(db);
        db.close();
    }

    private void queryCallLogs(DatabaseHelper db) {
        // Fills allCallLogs through the helper, in the order the query returns the rows.
        db.queryList(allCallLogs, "select * from tb_call_log", null);
        callLogRings.clear();
        // Keep every call log except motion detection alarms
        for (int i = 0; i < allCallLogs.size(); i++) {
            reserveValue = (String) allCallLogs.get(i).get("_reserve1");
            // Rows with no _reserve1 value are kept; otherwise a row is dropped when the value is
            // "2" or equals the fixed text marker.
            if (reserveValue == null) {
                callLogRings.add(allCallLogs.get(i));
            } else if ((!reserveValue.equals("2") && !reserveValue.equals("移动侦测报警"))) {
                callLogRings.add(allCallLogs.get(i));
            }
        }
        // Reversed, so the row returned last by the query is shown first.
        Collections.reverse(callLogRings);
        // Before onCreateView the adapter is null, so an early reload only refreshes the lists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateUiAfterDelete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mode == EditMode.Edit) {
            // Edit-mode taps, including the ones forwarded from the list's click listener, toggle
            // the row's selection.
            adapter.toggleItem(position);
        } else if (mode == EditMode.Normal) {

        }
    }

    public void loadRingFiles() {
        loader.load(new DeviceLoader.DeviceListCallback() {
            @Override
            public void onLoaded(List<DeviceInfo> result) {
                // The result list replaces the field, so later reads see the loader's list.
                ringFiles.clear();
                ringFiles = result;
            }
        });
    }


    @Override
    public void onSelectedItemsChanged(int size, Object selectedItems) {
        // Unchecked cast; the adapter is expected to pass a SparseArray of row maps.
        this.selectedItems = (SparseArray<HashMap<String, Object>>) selectedItems;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.info("ringsFragment onDestroyView()");
    }

    @Override
    public void reloadCallLogs() {
        // Lets the parent fragment refresh the list without waiting for onResume.
        loadCallLogs();
    }

    @Override
    public void cancelEdit() {
        // Does nothing outside edit mode, so normal mode never calls showNormalBar before
        // showEditBar has run.
        if (mode == EditMode.Edit) {
            setMode(EditMode.Normal);
        }
    }
}
