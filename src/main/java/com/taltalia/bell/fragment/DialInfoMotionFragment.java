/*
 * Shows only the call-log rows whose _reserve1 column equals "2", in reversed order, and plays a
 * tapped row's recording from the device. A normal tap builds a RecordInfo from the row and the
 * device's stored credentials, searches for the file through DeviceManager under a progress
 * dialog, and starts PlayVideoRemoteActivity on success. A long press enters edit mode, where the
 * activity's tab bar gives way to a delete and select-all bar and the adapter passes checked rows
 * to onResult. The parent DialInfoFragment triggers reloads and exits edit mode through onSelected
 * and onDeselected, onResume reloads the rows and scans media, and lifecycle steps are logged.
 */
package com.taltalia.bell.fragment;

import android.app.Activity;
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

public class DialInfoMotionFragment extends BaseProgressFragment implements OnItemClickListener, DialInfoFragment.MotionListener, ResultListener {

    /**
     * Rows from the filtered query, each a map keyed by column names such as "_id", "_gid",
     * "_date" and "_name". The adapter receives this list when it is built.
     */
    private ArrayList<HashMap<String, Object>> logItems = new ArrayList<HashMap<String, Object>>();
    /**
     * Replaced whenever onResult fires. The delete button ignores clicks while this is null or
     * empty.
     */
    private SparseArray<HashMap<String, Object>> selectedItems = new SparseArray<HashMap<String, Object>>();
    private ListView listView;
    /**
     * Switches between playback taps (Normal) and check taps (Edit). Change it only through
     * setMode so the bars and adapter agree.
     */
    public EditMode mode;
    private CallLogAdapter adapter;
    private FileScanner deviceLoader;
    private List<FileItem> devices = new ArrayList<>();
    private LinearLayout tabMenu;
    private RelativeLayout bottomLayout;
    /**
     * Wraps the empty-state prompt, and updateEmptyPrompt toggles this layout rather than the text
     * view.
     */
    private LinearLayout emptyLayout;
    public ImageView backButton;
    public ImageView delMainButton;
    public ImageView selectAllButton;
    public ImageView delAllButton;
    /**
     * Found in the activity's layout, so this fragment hides and shows controls that belong to the
     * whole screen.
     */
    public TextView deviceTab;
    public TextView fileTab;
    public TextView settingTab;
    public TextView callLogTab;
    public TextView emptyPrompt;
    DialInfoFragment dialInfoHost = new DialInfoFragment();
    /**
     * Flips with each select-all click. checkAll receives the value from before the flip.
     */
    private boolean allSelected = false;
    private DialInfoFragment parentHost;
    private View view;

    @Override
    public void onAttach(Activity activity) {
        // The base class stores the activity before this logs the attach.
        super.onAttach(activity);
        Logger.log("motionFragment onAttach()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent fragment must be a DialInfoFragment, or this cast throws. This registers the page
        // for the host's select and deselect events.
        parentHost = (DialInfoFragment)getParentFragment();
        parentHost.setOnDiaInfoSideMotionListener(this);
        Logger.log("motionFragment onCreateView()");
        // Inflated with no parent, and the container argument is not used. The view is kept in a
        // field.
        view = View.inflate(activity, R.layout.fragment_dial_info_slide_motion, null);

        deviceTab = activity.findViewById(R.id.iv_device);
        callLogTab = activity.findViewById(R.id.iv_callLog);
        fileTab = activity.findViewById(R.id.iv_file);
        settingTab = activity.findViewById(R.id.iv_setting_main);
        emptyLayout = view.findViewById(R.id.llisNullPrompt);
        emptyPrompt = view.findViewById(R.id.tvContentDown);
        listView = view.findViewById(R.id.calllist);
        mode = EditMode.Normal;
        // Unlike the all-activity page, no mode goes to the constructor. The adapter learns the
        // mode only through setMode.
        adapter = new CallLogAdapter(logItems, activity);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The press is not consumed while already editing.
                if (mode == EditMode.Edit)
                    return false;

                if (mode == EditMode.Normal) {
                    // Setting this fragment as the selector listener on the first long press is
                    // how checked rows reach onResult.
                    adapter.setOnItemSelectorListener(DialInfoMotionFragment.this);
                    setMode(EditMode.Edit);
                    // The row that was long-pressed starts out checked.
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
                    DialInfoMotionFragment.this.onItemClick(parent, view, position, id);
                    return;
                }
                // Only the search callbacks below dismiss this dialog.
                showProgress();
                final Intent intent = new Intent(activity, PlayVideoRemoteActivity.class);

                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) adapter.records.get(position);

                RecordInfo recordInfo = new RecordInfo();
                // Missing "_id", "_gid", "_date" or "_name" keys throw here, because these reads
                // sit outside the try block.
                String callLogId = map.get("_id").toString().trim();
                // 设备gid
                recordInfo.setDevGid(map.get("_gid").toString().trim());
                // 查找日期
                recordInfo.setRecordDate(map.get("_date").toString().trim());
                // 设备名称
                recordInfo.setDevName(map.get("_name").toString().trim());
                // 帐号密码
                HashMap<String, Object> records = DeviceDao.getDeviceByGid(activity, recordInfo.getDevGid());

                // When the devices table has an entry for this gid, its credentials are used.
                // Otherwise the row's own "_passwd" and "_username" are tried.
                if (records != null) {
                    String tempPassword = (String) records.get("_passwd");
                    String tempUserName = (String) records.get("_username");
                    // The username is logged, but the password is masked.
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
                // The file search runs asynchronously, so the intent is finished and started from
                // inside the callback.
                intent.putExtra("recordInfo", recordInfo);

                // 查找文件
                DeviceManager.getInstance(activity).searchRecords(recordInfo, new FileInfoCallback() {

                    @Override
                    public void onFailure(int data) {
                        // Failure hides the spinner and shows a toast, and the list stays in
                        // normal mode.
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
                        // A non-RecordFileInfo result would throw ClassCastException at this cast.
                        RecordFileInfo fileInfo = (RecordFileInfo) obj;
                        Logger.log("文件查找成功" + "fileInfo timeFile:"
                                + fileInfo.getIntervalTimeFile()
                                + "fileName: " + fileInfo.getFileName()
                                + "timeRecord: " + fileInfo.getIntervalTimeRecord()
                                + "recordType: " + fileInfo.getRecordType());
                        intent.putExtra("fileInfo", fileInfo);
                        // The intent carries both recordInfo and fileInfo when playback starts.
                        startActivity(intent);
                    }
                });
            }
        });
        deviceLoader = new FileScanner(activity);

        // Kept so both modes can show or hide this activity-level button.
        delAllButton =  activity.findViewById(R.id.iv_del_all);

        return view;
    }

    private void syncSelection() {
        // Deletion goes through the adapter, using the selection last delivered to onResult.
        adapter.deleteRecords(selectedItems);
    }

    /**
     * For Normal, checks are cleared and the normal controls shown. For Edit, the edit bar is
     * shown. Either way adapter.setMode runs last.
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
     * Assigns the fields that showNormalControls reads, so that method must not run before this
     * one. In this class setMode(Normal) is reached only from edit mode, which keeps that order.
     * Listeners are attached again on each entry.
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
                                        // updateEmptyPrompt runs after the adapter deletes and
                                        // returns to normal mode when logItems is empty.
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
                // Successive presses pass false, true, false, and so on.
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
     * Hides the edit bar and restores the tabs, using fields that showEditControls filled.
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
        Logger.log("motionFragment onResume()");
        // The rows reload on each resume, then the media scan runs.
        refreshLogs();
        loadDevices();
    }

    private void refreshLogs() {
        // A fresh database handle is opened for the query and closed once the query call returns.
        final DeviceDatabase db = new DeviceDatabase(activity);
        queryCallLogs(db);
        db.close();
    }

    private void queryCallLogs(DeviceDatabase db) {
        // The "2" is bound to the placeholder, so only rows whose _reserve1 holds that string are
        // loaded.
        db.queryCallLogs(logItems, "select * from tb_call_log where _reserve1=?", new String[] { "2" });
        // Reversed in place. For example, rows returned as A, B, C are listed as C, B, A.
        Collections.reverse(logItems);
        // With no adapter yet, logItems is still filled and reversed, but the list and empty
        // layout are not updated.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateEmptyPrompt();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap flips the row's check. The normal branch is empty, because playback
        // is handled in the list's own click listener.
        if (mode == EditMode.Edit) {
            adapter.toggleCheck(position);
        } else if (mode == EditMode.Normal) {

        }
    }

    public void loadDevices() {
        deviceLoader.loadMedia(new FileScanner.MediaCallback() {
            @Override
            public void onLoaded(List<FileItem> categories) {
                // The scanned list replaces the field.
                devices.clear();
                devices = categories;
            }
        });
    }

    private void updateEmptyPrompt() {
        // Emptiness also forces normal mode, so a fully deleted list does not stay in edit mode.
        if (logItems.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (mode == EditMode.Edit)
                setMode(EditMode.Normal);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResult(int requestCode, Object data) {
        // The cast requires a SparseArray of row maps. requestCode is ignored.
        selectedItems = (SparseArray<HashMap<String, Object>>) data;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log("motionFragment onDestroyView()");
    }

    @Override
    public void onSelected() {
        // The parent fragment calls this through the listener registered in onCreateView, and the
        // rows reload from the database.
        refreshLogs();
    }

    @Override
    public void onDeselected() {
        // Edit mode is left only if it is active, so this also clears checks and restores the
        // tabs.
        if (mode == EditMode.Edit) {
            setMode(EditMode.Normal);
        }
    }
}
