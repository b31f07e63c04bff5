/*
 * Lists rows from the tb_call_log table in reversed order and plays a tapped row's recording from
 * the device. In normal mode a tap builds a RecordInfo from the row and the device's stored
 * credentials, asks DeviceManager to find the file under a progress dialog, and starts
 * PlayVideoRemoteActivity when the search succeeds. A long press switches to edit mode: taps
 * toggle checks, the activity's tab bar gives way to a delete and select-all bar, and the adapter
 * passes the checked rows to onResult for deletion. The parent DialInfoFragment reloads the list
 * through onSelected and ends edit mode through onDeselected, and onResume reloads the log and
 * scans media.
 */
package com.taltalia.bell.fragment;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalia.common.util.Logger;
import com.taltalia.bell.activity.PlayVideoRemoteActivity;
import com.taltalia.bell.adapter.CallLogAdapter;
import com.taltalia.bell.callback.ResultListener;
import com.taltalia.bell.channel2.DeviceManager;
import com.taltalia.bell.channel2.FileInfoCallback;
import com.taltalia.bell.db.DeviceDao;
import com.taltalia.bell.db.DeviceDatabase;
import com.taltalia.bell.entity.EditMode;
import com.taltalia.bell.entity.FileItem;
import com.taltalia.bell.entity.RecordFileInfo;
import com.taltalia.bell.entity.RecordInfo;
import com.taltalia.bell.utils.FileScanner;
import com.tantos.vhOme.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DialInfoAllActivityFragment extends BaseProgressFragment implements OnItemClickListener, DialInfoFragment.AllActivityListener, ResultListener {
    /**
     * Rows loaded from tb_call_log, one map per row keyed by column names such as "_id", "_gid",
     * "_date" and "_name". This list is passed to the adapter when it is built and reversed after
     * each query.
     */
    private ArrayList<HashMap<String, Object>> logItems = new ArrayList<HashMap<String, Object>>();
    /**
     * The checked rows as last reported through onResult. The delete button does nothing while
     * this is null or empty.
     */
    private SparseArray<HashMap<String, Object>> selectedItems = new SparseArray<HashMap<String, Object>>();
    private ListView listView;
    /**
     * Normal means taps play recordings and Edit means taps toggle checks. Change it through
     * setMode so the controls and the adapter stay in step.
     */
    public EditMode mode;
    private CallLogAdapter adapter;
    private FileScanner deviceLoader;
    private List<FileItem> devices = new ArrayList<>();
    private LinearLayout tabMenu;
    private RelativeLayout bottomLayout;
    public ImageView backButton;
    public ImageView delMainButton;
    public ImageView selectAllButton;
    public ImageView delAllButton;
    /**
     * These tabs are looked up from the host activity, not from this fragment's layout, so edit
     * mode hides and restores controls that belong to the whole screen.
     */
    public TextView deviceTab;
    public TextView callLogTab;
    public TextView fileTab;
    public TextView settingTab;
    public TextView emptyPrompt;
    DialInfoFragment dialInfoHost = new DialInfoFragment();
    /**
     * Flips on each select-all click, and checkAll receives the value it held before the flip.
     */
    private boolean allSelected = false;
    private DialInfoFragment parentHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent fragment must be a DialInfoFragment, or this cast throws. Registering here lets
        // the host send onSelected and onDeselected to this page.
        parentHost = (DialInfoFragment)getParentFragment();
        parentHost.setOnDiaInfoSideAllActivityListener(this);
        // The layout is inflated with no parent, and the container argument is not used.
        View view = View.inflate(activity, R.layout.fragment_dial_info_slide_allactivity, null);
        deviceTab = activity.findViewById(R.id.iv_device);
        callLogTab = activity.findViewById(R.id.iv_callLog);
        fileTab = activity.findViewById(R.id.iv_file);
        settingTab = activity.findViewById(R.id.iv_setting_main);
        emptyPrompt = view.findViewById(R.id.fm_allactivity_isnull_prompt);
        emptyPrompt.setText(R.string.FM_AllActivity_ListViewIsNull_Prompt);
        listView = view.findViewById(R.id.calllist);
        // Every new view starts in Normal mode, and the adapter is built with that mode.
        mode = EditMode.Normal;
        adapter = new CallLogAdapter(logItems, activity, mode);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // In edit mode the long press is returned as not consumed.
                if (mode == EditMode.Edit)
                    return false;

                if (mode == EditMode.Normal) {
                    // Registering this fragment as the adapter's selector listener is what makes
                    // checked rows arrive in onResult. It happens on the first long press, before
                    // any row is toggled.
                    adapter.setOnItemSelectorListener(DialInfoAllActivityFragment.this);
                    setMode(EditMode.Edit);
                    // The pressed row becomes the first checked item of the edit session.
                    adapter.toggleCheck(position);
                }
                return true;
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // In edit mode a tap checks the row, through the fragment's own handler.
                if (mode == EditMode.Edit) {
                    DialInfoAllActivityFragment.this.onItemClick(parent, view, position, id);
                    return;
                }
                // The dialog stays up until one of the search callbacks below hides it.
                showProgress();
                final Intent intent = new Intent(activity, PlayVideoRemoteActivity.class);

                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) adapter.records.get(position);

                RecordInfo recordInfo = new RecordInfo();
                // "_id", "_gid", "_date" and "_name" must be present, because a missing key throws
                // here, outside the try block below.
                String callLogId = map.get("_id").toString().trim();
                // 设备gid
                recordInfo.setDevGid(map.get("_gid").toString().trim());
                // 查找日期
                recordInfo.setRecordDate(map.get("_date").toString().trim());
                // 设备名称
                recordInfo.setDevName(map.get("_name").toString().trim());
                // 帐号密码
                HashMap<String, Object> records = DeviceDao.getDeviceByGid(activity, recordInfo.getDevGid());

                // Credentials stored for the device with this gid come first. Only when no device
                // is found are the username and password saved on the call-log row used.
                if (records != null) {
                    String tempPassword = (String) records.get("_passwd");
                    String tempUserName = (String) records.get("_username");
                    // The log masks the password and writes only the username.
                    Logger.log("callLogId: " + callLogId + " DB Devices password == ******; DB Devices username == " + tempUserName);
                    recordInfo.setUserName(tempUserName);
                    recordInfo.setPwd(tempPassword);
                } else {
                    try {
                        String tempPassword = map.get("_passwd").toString().trim();
                        String tempUserName = map.get("_username").toString().trim();
                        Logger.log("callLogId: " + callLogId + " DB Call password == ******; DB Call username == " + tempUserName);
                        recordInfo.setUserName(tempUserName);
                        recordInfo.setPwd(tempPassword);
                    } catch (NullPointerException npe) {
                        Logger.log("callLogId: " + callLogId + " DB Call password & username ==> null");
                    }
                }
                // recordInfo is attached before the search, and fileInfo only on success, so the
                // activity always starts with both extras.
                intent.putExtra("recordInfo", recordInfo);

                // 查找文件
                DeviceManager.getInstance(activity).searchRecords(recordInfo, new FileInfoCallback() {

                    @Override
                    public void onFailure(int data) {
                        // Both outcomes hide the progress dialog, so a failed search leaves the
                        // list usable and shows only a toast.
                        hideProgress();
                        Logger.log("文件查找失败");
                        Toast.makeText(
                                activity,
                                activity.getString(R.string.OT_REMOTE_VODFILE_NOT_FOUND),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        hideProgress();
                        // The callback passes a plain Object, and a value of any type other than
                        // RecordFileInfo throws ClassCastException here.
                        RecordFileInfo fileInfo = (RecordFileInfo) obj;
                        Logger.log("文件查找成功" + "fileInfo timeFile:" + fileInfo.getIntervalTimeFile()
                                + "fileName: " + fileInfo.getFileName() + "timeRecord: "
                                + fileInfo.getIntervalTimeRecord() + "recordType: "
                                + fileInfo.getRecordType());
                        intent.putExtra("fileInfo", fileInfo);
                        startActivity(intent);
                    }
                });
            }
        });
        // Used by loadDevices each time the fragment resumes.
        deviceLoader = new FileScanner(activity);

        // Looked up here so both modes can toggle it. Like the tabs, it belongs to the activity.
        delAllButton = activity.findViewById(R.id.iv_del_all);

        return view;
    }

    private void syncSelection() {
        // Passes the checked set last received through onResult to the adapter, which deletes
        // those records.
        adapter.deleteRecords(selectedItems);
    }

    /**
     * Leaving edit mode clears check states before the controls swap, so no row stays checked for
     * the next edit session. The adapter learns the new mode last.
     */
    public void setMode(EditMode mode) {
        this.mode = mode;
        if (mode == EditMode.Normal){
            adapter.clearCheckStates();
            showNormalControls();
        } else {
            showEditControls();
        }
        adapter.setMode(mode);
    }

    /**
     * Assigns the edit-bar fields that showNormalControls later reads, so normal controls can be
     * restored only after this has run. Each path to setMode(Normal) in this class starts in edit
     * mode, which keeps that order. The click listeners are set again on each entry and replace
     * the earlier ones.
     */
    public void showEditControls() {
        backButton = activity.findViewById(R.id.iv_back_to_normal);
        delMainButton = activity.findViewById(R.id.iv_del_main);
        selectAllButton = activity.findViewById(R.id.iv_select_all_main);
        bottomLayout = activity.findViewById(R.id.ll_bottom_diainfo);
        tabMenu = activity.findViewById(R.id.tab_menu);

        bottomLayout.setVisibility(View.VISIBLE);
        tabMenu.setVisibility(View.GONE);

        delMainButton.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.VISIBLE);
        deviceTab.setVisibility(View.GONE);
        callLogTab.setVisibility(View.GONE);
        fileTab.setVisibility(View.GONE);
        settingTab.setVisibility(View.GONE);
        delAllButton.setVisibility(View.GONE);

        delMainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItems == null || selectedItems.size() == 0)
                    return;

                AlertDialog.Builder builder = new Builder(activity);
                builder.setTitle(getString(R.string.DM_Confirm_to_delete))
                        .setPositiveButton(getString(R.string.FM_DeleteFile),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // After the adapter deletes, updateEmptyPrompt checks
                                        // logItems and returns to normal mode if nothing is left.
                                        syncSelection();
                                        updateEmptyPrompt();
                                    }
                                })
                        .setNegativeButton(getString(R.string.CL_Cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
            }
        });
        selectAllButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first click passes false, the next true, then false again, alternating with
                // each press.
                adapter.checkAll(allSelected);
                if (allSelected) {
                    allSelected = false;
                } else {
                    allSelected = true;
                }
            }
        });

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setMode(EditMode.Normal);
            }
        });
    }

    /**
     * Undoes what showEditControls set, and depends on the fields that method assigned.
     */
    public void showNormalControls() {
        bottomLayout.setVisibility(View.GONE);
        tabMenu.setVisibility(View.VISIBLE);

        delMainButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        deviceTab.setVisibility(View.VISIBLE);
        callLogTab.setVisibility(View.VISIBLE);
        fileTab.setVisibility(View.VISIBLE);
        settingTab.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        delAllButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows calls logged while the fragment was away, and the media
        // scan follows.
        refreshLogs();
        loadDevices();
    }

    private void refreshLogs() {
        // Each refresh opens its own database handle and closes it as soon as the query call
        // returns.
        final DeviceDatabase db = new DeviceDatabase(activity);
        queryCallLogs(db);
        db.close();
    }

    private void queryCallLogs(DeviceDatabase db) {
        // No filter is applied, so every row of tb_call_log is read.
        db.queryCallLogs(logItems, "select * from tb_call_log", null);
        // The list is reversed in place. For example, query order A, B, C is listed as C, B, A.
        Collections.reverse(logItems);
        adapter.notifyDataSetChanged();
        // The empty prompt is updated after the notify, so its visibility matches the new row
        // count.
        updateEmptyPrompt();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's click listener calls this in edit mode. In normal mode it does nothing,
        // because that listener handles playback itself.
        if (mode == EditMode.Edit) {
            adapter.toggleCheck(position);
        } else if (mode == EditMode.Normal) {

        }
    }

    public void loadDevices() {
        deviceLoader.loadMedia(new FileScanner.MediaCallback() {
            @Override
            public void onLoaded(List<FileItem> categories) {
                // The list from the callback replaces the field outright.
                devices.clear();
                devices = categories;
            }
        });
    }

    private void updateEmptyPrompt() {
        // An empty list also ends edit mode, since there is nothing left to check.
        if (logItems.size() == 0) {
            emptyPrompt.setVisibility(View.VISIBLE);
            if (mode == EditMode.Edit)
                setMode(EditMode.Normal);
        } else {
            emptyPrompt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResult(int requestCode, Object data) {
        // Unchecked cast: the data must be a SparseArray of row maps. requestCode is not read.
        selectedItems = (SparseArray<HashMap<String, Object>>) data;
    }

    @Override
    public void onSelected() {
        // Called by the parent DialInfoFragment, which received this listener in onCreateView. It
        // reloads the list from the database.
        refreshLogs();
    }

    @Override
    public void onDeselected() {
        // While editing, this clears the checks and brings the tab bar back. In normal mode it
        // does nothing.
        if (mode == EditMode.Edit) {
            setMode(EditMode.Normal);
        }
    }

}
