/*
 * Shows the call-log rows stored in the device database as a list, and opens the recording behind
 * a row in a remote player. Rows whose "_reserve1" value is "2" are hidden, and the rest are shown
 * in reverse stored order. A long press enters edit mode. The adapter then reports the checked
 * rows through onResult into selectedItems, and the host activity's tab bar is swapped for an edit
 * bar with back, delete and select-all buttons. The list reloads on onResume and whenever the
 * parent DialInfoFragment reports this page selected; being deselected leaves edit mode.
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

public class CallLogFragment extends BaseProgressFragment implements AdapterView.OnItemClickListener, DialInfoFragment.RingsListener, ResultListener {

	private ListView listView;
	/**
	 * Every row read from tb_call_log by DeviceDatabase.queryCallLogs, including the hidden ones.
	 */
	private ArrayList<HashMap<String, Object>> callLogs = new ArrayList<>();// 通话记录数据
	/**
	 * This is the same list object handed to the adapter in onCreateView, so queryCallLogs clears
	 * and refills it in place and then notifies the adapter, rather than assigning a new list.
	 */
	private ArrayList<HashMap<String, Object>> visibleCallLogs = new ArrayList<>();// 通话记录数据
	private CallLogAdapter adapter;
	/**
	 * Replaced by the map the adapter passes to onResult. While it is empty, the delete button
	 * does nothing.
	 */
	private SparseArray<HashMap<String, Object>> selectedItems = new SparseArray<>();

	private List<FileItem> ringList = new ArrayList<>();
	private FileScanner ringLoader;

	public EditMode mode;
	private DialInfoFragment parentFragment;
	private RelativeLayout bottomBar;
	private LinearLayout tabMenu;
	public TextView deviceTab;
	public TextView callLogTab;
	public TextView fileTab;
	public TextView settingTab;
	public ImageView deleteAllButton;
	public ImageView backButton;
	public ImageView deleteButton;
	public ImageView selectAllButton;
    public TextView emptyPrompt;
	/**
	 * Holds the "_reserve1" value of the last row scanned by queryCallLogs.
	 */
	private String reserve1;

	DialInfoFragment dialInfo = new DialInfoFragment();

	/**
	 * Flipped on each select-all press after adapter.checkAll has already received it, so the
	 * first press passes false, the second true, and so on.
	 */
	private boolean allSelected = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.info("ringsFragment onAttach()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires this fragment to be a child of DialInfoFragment; registering here is
		// what routes onSelected and onDeselected to this class.
		parentFragment = (DialInfoFragment) getParentFragment();
		parentFragment.setOnDiaInfoSideRingsListener(this);
		Logger.info("ringsFragment onCreateView()");
		View view = View.inflate(activity, R.layout.fragment_dial_info_slide_allactivity, null);
		// The tab views are looked up on the host activity, not on the inflated view, so they must
		// exist in the activity's layout.
		deviceTab = activity.findViewById(R.id.iv_device);
		callLogTab = activity.findViewById(R.id.iv_callLog);
		fileTab= activity.findViewById(R.id.iv_file);
		settingTab = activity.findViewById(R.id.iv_setting_main);

		emptyPrompt = view.findViewById(R.id.fm_allactivity_isnull_prompt);
		emptyPrompt.setText(R.string.FM_Rings_ListViewIsNull_Prompt);

		listView = view.findViewById(R.id.calllist);
		mode = EditMode.Normal;

		// The adapter is built on visibleCallLogs, which may still be empty here because onResume
		// runs after onCreateView.
		adapter = new CallLogAdapter(visibleCallLogs, activity);
		Logger.debug("put CallLogRingsAdapter mCallLogListRings == " + visibleCallLogs.size());
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode the long press returns false, so it is not consumed and the plain
				// click handler can check the row instead.
				if (mode == EditMode.Edit) {
					return false;
				}
				if (mode == EditMode.Normal) {
					// The selection listener is registered on the long-press path, so checked rows
					// from here on reach onResult.
					adapter.setOnItemSelectorListener(CallLogFragment.this);
					setMode(EditMode.Edit);
					// Toggling the pressed row makes the row that started edit mode the first
					// checked one.
					adapter.toggleCheck(position);
				}
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap checks the row, through the fragment's own handler.
				if (mode == EditMode.Edit) {
					CallLogFragment.this.onItemClick(parent, view, position, id);
					return;
				}
				// Both search callbacks hide this progress again.
				showProgress();
				final Intent intent = new Intent(activity, PlayVideoRemoteActivity.class);
				// The row must carry "_id", "_gid", "_date" and "_name"; a missing one makes
				// toString throw here, outside the try block below.
				HashMap<String, Object> map = adapter.records.get(position);
				String callLogId = map.get("_id").toString().trim();
				RecordInfo remoteRecordInfo = new RecordInfo();
				remoteRecordInfo.setDevGid(map.get("_gid").toString().trim());
				remoteRecordInfo.setRecordDate(map.get("_date").toString().trim());
				remoteRecordInfo.setDevName( map.get("_name").toString().trim());

				// Credentials stored for the device with this gid take priority; the row's own
				// "_username"/"_passwd" are only a fallback.
				HashMap<String, Object> li = DeviceDao.getDeviceByGid(activity, remoteRecordInfo.getDevGid());
				if (li != null){
					Logger.info("callLogId: "+callLogId+" DB Devices username == " +li.get("_username"));
					remoteRecordInfo.setUserName((String) li.get("_username"));
					remoteRecordInfo.setPwd((String) li.get("_passwd"));
				}else {
					// If the row has a username but no password, the username is already set when
					// the NullPointerException is caught, and the password stays unset.
					try {
						Logger.info("callLogId: "+callLogId+" DB Call username == " +map.get("_username").toString().trim());
						remoteRecordInfo.setUserName(map.get("_username").toString().trim());
						remoteRecordInfo.setPwd(map.get("_passwd").toString().trim());
					}catch (NullPointerException e){
						Logger.info("callLogId: "+callLogId+" DB Call password & username ==> null");
					}
				}

				// The record goes into the intent now; "fileInfo" is added only after the search
				// succeeds.
				intent.putExtra("recordInfo", remoteRecordInfo);
				DeviceManager.getInstance(activity).searchRecords(remoteRecordInfo, new FileInfoCallback() {
					@Override
					public void onSuccess(Object data) {
						hideProgress();
						RecordFileInfo fileInfo = (RecordFileInfo) data;
						Logger.info("文件查找成功fileInfo timeFile:" + fileInfo.getIntervalTimeFile()
								+ "fileName: " + fileInfo.getFileName()
								+ "timeRecord: " + fileInfo.getIntervalTimeRecord()
								+ "recordType: " + fileInfo.getRecordType());
						intent.putExtra("fileInfo", fileInfo);
						startActivity(intent);
					}

					@Override
					public void onFailure(int intErrorCode) {
						hideProgress();
						Logger.info("文件查找失败");
						// On failure only a toast is shown and no activity is started.
						Toast.makeText(activity, activity.getString(R.string.OT_REMOTE_VODFILE_NOT_FOUND), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		// loadRings, called from onResume, needs this scanner.
		ringLoader = new FileScanner(activity);

		deleteAllButton = activity.findViewById(R.id.iv_del_all);

		return view;

	}

	/**
	 * Deletion goes through the adapter with the checked-row map. The empty-prompt check that
	 * follows may then switch back to normal mode.
	 */
	private void deleteSelected() {
		adapter.deleteRecords(selectedItems);
		updateEmptyPrompt();
	}

	/**
	 * 切换列表模式
	 *
	 * @param mode 当前模式
	 */
	public void setMode(EditMode mode) {
		this.mode = mode;
		// Leaving edit mode clears the check states before the normal bar is restored; the
		// adapter's own mode is updated last in either case.
		if (mode == EditMode.Normal) {
			adapter.clearCheckStates();
			showNormalBar();
		} else {
			showEditBar();
		}
		adapter.setMode(mode);
	}

	/**
	 * The views are looked up each time, and showNormalBar uses the fields assigned here, so it
	 * needs this method to have run at least once. Each call replaces the click listeners set by
	 * the previous one.
	 */
	public void showEditBar(){
		backButton = activity.findViewById(R.id.iv_back_to_normal);
		deleteButton = activity.findViewById(R.id.iv_del_main);
		selectAllButton = activity.findViewById(R.id.iv_select_all_main);
		bottomBar = activity.findViewById(R.id.ll_bottom_diainfo);
		tabMenu = activity.findViewById(R.id.tab_menu);
		bottomBar.setVisibility(View.VISIBLE);
		tabMenu.setVisibility(View.GONE);
		deleteButton.setVisibility(View.VISIBLE);
		selectAllButton.setVisibility(View.VISIBLE);
		deviceTab.setVisibility(View.GONE);
		callLogTab.setVisibility(View.GONE);
		fileTab.setVisibility(View.GONE);
		settingTab.setVisibility(View.GONE);
		deleteAllButton.setVisibility(View.GONE);
		deleteButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With nothing checked, no confirmation dialog appears.
				if(selectedItems ==null || selectedItems.size() == 0){
					return;
				}
				AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(getString(R.string.DM_Confirm_to_delete)).setPositiveButton(getString(R.string.FM_DeleteFile), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rows are deleted only from the positive button; the negative button just
						// dismisses.
						deleteSelected();
					}
				}).setNegativeButton(getString(R.string.CL_Cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
				dialog.show();
			}
		});
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.checkAll(allSelected);
				if(allSelected){
					allSelected = false;
				}else {
					allSelected = true;
				}
			}
		});
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setMode(EditMode.Normal);
			}
		});
	}

	/**
	 * When no visible rows remain, the prompt is shown, and edit mode is dropped so the edit bar
	 * does not stay over an empty list. The log reports all stored rows, not the visible count.
	 */
	private void updateEmptyPrompt() {
		Logger.debug("-----------changeUIWithDelete----" + callLogs.size());
		if (visibleCallLogs.size() == 0){
			emptyPrompt.setVisibility(View.VISIBLE);
			if (mode == EditMode.Edit){
				Logger.debug("-----------changeUIWithDelete----");
				setMode(EditMode.Normal);
			}
		}else {
			emptyPrompt.setVisibility(View.GONE);
		}
	}

	/**
	 * Undoes showEditBar.
	 */
	public void showNormalBar(){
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

	// Fragment的加载顺序是 onCreat()->onCreatView()->onResume()
	@Override
	public void onResume() {
		super.onResume();

		Logger.info("ringsFragment onResume()");
		loadCallLogs();
		loadRings();
		
	}

	private void loadCallLogs() {
		// A database is opened and closed for each load.
		DeviceDatabase db = new DeviceDatabase(activity);
		queryCallLogs(db);
		db.close();
	}

	private void queryCallLogs(DeviceDatabase db) {
		db.queryCallLogs(callLogs, "select * from tb_call_log", null);
		visibleCallLogs.clear();
		for(int i = 0; i < callLogs.size(); i++){
			reserve1 = (String) callLogs.get(i).get("_reserve1");
			// Rows with no "_reserve1", or any value other than "2", are kept; for example, "1" is
			// shown and "2" is hidden.
			if (reserve1 == null || !reserve1.equals("2")) {
				visibleCallLogs.add(callLogs.get(i));
			}
		}
		//倒序显示
		Collections.reverse(visibleCallLogs);
		// The adapter is null when this runs before onCreateView. Notification is then skipped,
		// and the adapter is later built on the already-filled list.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			updateEmptyPrompt();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

		// Reached from the list's click listener in edit mode, where a tap toggles the row; in
		// normal mode it does nothing.
		if (mode == EditMode.Edit) {
			adapter.toggleCheck(i);
		} else if (mode == EditMode.Normal) {

		}
	}

	public void loadRings() {
		ringLoader.loadMedia(new FileScanner.MediaCallback() {
			@Override
			public void onLoaded(List<FileItem> items) {
				// Empties the previous list object and then points the field at the scanner's
				// list.
				ringList.clear();
				ringList = items;
			}
		});
	}

	/**
	 * The action code is ignored; data is taken as the adapter's map of checked rows, through an
	 * unchecked cast.
	 */
	@Override
	public void onResult(int action, Object data) {
		// 获取列表选中的通话记录
		selectedItems = (SparseArray) data;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.info("ringsFragment onDestroyView()");
	}

	@Override
	public void onSelected() {
		loadCallLogs();
	}

	@Override
	public void onDeselected() {
		// Edit mode is dropped when the page is left, so the activity's tab bar returns.
		if (mode == EditMode.Edit) setMode(EditMode.Normal);
	}
}
