/*
 * Lists every tb_call_log row in reverse table order and reloads the rows and the device list on
 * each resume. In normal mode a tap opens PlayVideoRemoteActivity with a RecordInfo built from the
 * row, taking credentials from the matching tb_device row when there is one. A long press enters
 * edit mode, which hides the host activity's tab bar and shows delete, select-all and back
 * buttons. The adapter reports checked rows through setSelectedItems, and delete removes them
 * after a confirmation dialog. The parent DialInfoFragment gets this fragment as listener in
 * onCreateView and may call refresh or exitEditMode.
 */
package com.taltalia.bell.fragment;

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
import com.taltalia.bell.bean.DeviceInfo;
import com.taltalia.bell.bean.EditMode;
import com.taltalia.bell.bean.RecordInfo;
import com.taltalia.bell.db.DatabaseHelper;
import com.taltalia.bell.listener.DialInfoSlideListener;
import com.taltalia.bell.utils.AppLog;
import com.taltalia.bell.utils.DeviceLoader;
import com.tantos.vhOme.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DialInfoSlideAllActivityFragment extends DialInfoSlideBaseFragment implements AdapterView.OnItemClickListener, DialInfoSlideListener, DialInfoFragment.AllSideListener {
	private ListView listView;
	public TextView deviceTab, callLogTab, fileTab, settingTab;
	public ImageView deleteAllButton, selectAllButton, backToNormalButton, deleteButton;
	private List<DeviceInfo> devices = new ArrayList<>();
	public EditMode mode;
	private CallLogAdapter adapter;
	/**
	 * Shared with the adapter: queryCallLogs fills this list and notifies the adapter, and
	 * updateEmptyPrompt reads its size.
	 */
	private ArrayList<HashMap<String, Object>> callLogs = new ArrayList<>();
	public TextView emptyPrompt;
	DialInfoFragment childFragment = new DialInfoFragment();
	/**
	 * Replaced through setSelectedItems; the delete button does nothing while it is null or empty.
	 */
	private SparseArray<HashMap<String, Object>> selectedItems = new SparseArray<>();
	private RelativeLayout bottomBar;
	private LinearLayout tabMenu;
	private DeviceLoader loader;
	/**
	 * State of the select-all button, flipped on each press in showEditBar.
	 */
	private boolean selectAllChecked = false;
	private DialInfoFragment parentFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires a DialInfoFragment parent, otherwise this throws ClassCastException; the parent
		// can reach this fragment only after this registration.
		parentFragment = (DialInfoFragment) getParentFragment();
		parentFragment.setOnDiaInfoSideAllActivityListener(this);
		View view = View.inflate(activity, R.layout.fragment_dial_info_slide_allactivity, null);
		// The tabs belong to the host activity's layout, not this fragment's view, so they are
		// found through activity, which onAttach set.
		deviceTab = (TextView) activity.findViewById(R.id.iv_device);
		callLogTab = (TextView) activity.findViewById(R.id.iv_callLog);
		fileTab = (TextView) activity.findViewById(R.id.iv_file);
		settingTab = (TextView) activity.findViewById(R.id.iv_setting_main);
		emptyPrompt = (TextView) view.findViewById(R.id.fm_allactivity_isnull_prompt);
		emptyPrompt.setText(R.string.FM_AllActivity_ListViewIsNull_Prompt);
		listView = (ListView) view.findViewById(R.id.calllist);
		mode = EditMode.Normal;
		adapter = new CallLogAdapter(callLogs, activity, mode);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(
					AdapterView<?> parent, View view, int position, long id) {
				// In edit mode the long press is left unconsumed; in normal mode it enters edit
				// mode and checks the pressed row.
				if (mode == EditMode.Edit) {
					return false;
				} else if (mode == EditMode.Normal) {
					// Registered before toggleSelection, so the listener is already in place when
					// the first row is checked.
					adapter.setOnItemSelectorListener(DialInfoSlideAllActivityFragment.this);
					setMode(EditMode.Edit);
					adapter.toggleSelection(position);
				}
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap checks the row, through the fragment's own handler.
				if (mode == EditMode.Edit) {
					DialInfoSlideAllActivityFragment.this.onItemClick(parent, view, position, id);
					return;
				}
				Intent intent = new Intent(activity, PlayVideoRemoteActivity.class);
				// position indexes adapter.dataList; if _id, _gid, _date or _name is missing,
				// toString throws NullPointerException.
				HashMap<String, Object> map = adapter.dataList.get(position);
				String callLogId = map.get("_id").toString().trim();
				RecordInfo recordInfo = new RecordInfo();
				recordInfo.setDevGid(map.get("_gid").toString().trim());
				recordInfo.setRecordDate(map.get("_date").toString().trim());
				recordInfo.setDevName(map.get("_name").toString().trim());
				// Credentials come from the tb_device row with the same _gid when one exists,
				// otherwise from the call-log row itself.
				HashMap<String, Object> deviceMap = new DatabaseHelper(activity).queryMap("select * from tb_device where _gid=?", new String[]{recordInfo.getDevGid()});
				if (deviceMap != null) {
					AppLog.debug("callLogId: " + callLogId + " DB Devices password == " + ((String) deviceMap.get("_passwd") != null ? "***" : null) + "; DB Devices username == " + (String) deviceMap.get("_username"));
					recordInfo.setUserName((String) deviceMap.get("_username"));
					recordInfo.setPwd((String) deviceMap.get("_passwd"));
				} else {
					// If the row lacks _passwd or _username, the log line throws before either
					// setter runs, so the RecordInfo goes out without credentials.
					try {
						AppLog.debug("callLogId: " + callLogId + " DB Call password == " + (map.get("_passwd").toString().trim().isEmpty() ? "" : "***") + "; DB Call username == " + map.get("_username").toString().trim());
						recordInfo.setUserName(map.get("_username").toString().trim());
						recordInfo.setPwd(map.get("_passwd").toString().trim());
					} catch (NullPointerException ex) {
						AppLog.debug("callLogId: " + callLogId + " DB Call password & username ==> null");
					}
				}
				intent.putExtra("recordInfo", recordInfo);
				startActivity(intent);
			}
		});
		loader = new DeviceLoader(activity);
		deleteAllButton = (ImageView) activity.findViewById(R.id.iv_del_all);

		return view;
	}

	private void deleteSelected() {
		adapter.deleteItems(selectedItems);
	}

	/**
	 * Switching to Normal clears the selection and restores the tab bar, and any other mode shows
	 * the edit bar; the adapter is told the new mode last.
	 */
	public void setMode(EditMode mode) {
		this.mode = mode;
		if (mode == EditMode.Normal) {
			adapter.clearSelection();
			showNormalBar();
		} else {
			showEditBar();
		}
		adapter.setMode(mode);
	}

	/**
	 * Looks up the bar views and reattaches the listeners on every call. showNormalBar uses these
	 * fields, and this works because every switch to Normal happens from edit mode, after this
	 * method has run.
	 */
	public void showEditBar() {
		backToNormalButton = (ImageView) activity.findViewById(R.id.iv_back_to_normal);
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
				if (selectedItems == null || selectedItems.size() == 0) {
					return;
				}
				new AlertDialog.Builder(activity).setTitle(getString(R.string.DM_Confirm_to_delete))
						.setPositiveButton(getString(R.string.FM_DeleteFile), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// If no rows remain, updateEmptyPrompt shows the prompt and leaves
								// edit mode.
								deleteSelected();
								updateEmptyPrompt();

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
				// The flag is passed first and flipped afterwards: the first press passes false
				// and sets it true, and the second passes true and resets it.
				adapter.toggleSelectAll(selectAllChecked);
				if(selectAllChecked) {
					selectAllChecked = false;
				} else {
					selectAllChecked = true;
				}
			}
		});
		backToNormalButton.setVisibility(View.VISIBLE);
		backToNormalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMode(EditMode.Normal);
			}
		});

	}

	public void showNormalBar() {
		bottomBar.setVisibility(View.GONE);
		tabMenu.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.GONE);
		selectAllButton.setVisibility(View.GONE);
		deviceTab.setVisibility(View.VISIBLE);
		callLogTab.setVisibility(View.VISIBLE);
		fileTab.setVisibility(View.VISIBLE);
		settingTab.setVisibility(View.VISIBLE);
		backToNormalButton.setVisibility(View.GONE);
		deleteAllButton.setVisibility(View.VISIBLE);

	}

	/**
	 * Every resume re-reads the table, so the list matches it each time the fragment returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		this.reloadCallLogs();
		loadDevices();
	}

	private void reloadCallLogs() {
		DatabaseHelper helper = new DatabaseHelper(activity);
		queryCallLogs(helper);
		helper.close();
	}

	private void queryCallLogs(DatabaseHelper helper) {
		String sql = "select * from tb_call_log";
		helper.queryList(callLogs, sql, null);
		// Newest entries first
		Collections.reverse(callLogs);
		adapter.notifyDataSetChanged();
		updateEmptyPrompt();
	}

	/**
	 * Only edit mode does anything here; normal taps are handled by the list's own click listener
	 * set in onCreateView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mode == EditMode.Edit) {
			adapter.toggleSelection(position);
		} else if (mode == EditMode.Normal) {
		}
	}

	public void loadDevices() {
		loader.load(new DeviceLoader.DeviceListCallback() {
			@Override
			public void onLoaded(List<DeviceInfo> infos) {
				devices.clear();
				devices = infos;
			}
		});
	}

	/**
	 * An empty list shows the prompt and also leaves edit mode, since there is nothing left to
	 * select.
	 */
	private void updateEmptyPrompt() {
		if (callLogs.size() == 0) {
			emptyPrompt.setVisibility(View.VISIBLE);
			if (mode == EditMode.Edit) {
				setMode(EditMode.Normal);
			}
		} else {
			emptyPrompt.setVisibility(View.GONE);
		}
	}

	/**
	 * requestCode is ignored; an object that is not a SparseArray throws ClassCastException here.
	 */
	@Override
	public void setSelectedItems(int requestCode, Object object) {
		selectedItems = (SparseArray<HashMap<String, Object>>) object;
	}

	@Override
	public void refresh() {
		reloadCallLogs();
	}
	
	/**
	 * Called by the parent; does nothing outside edit mode.
	 */
	@Override
	public void exitEditMode() {
		if (mode == EditMode.Edit) {
			setMode(EditMode.Normal);
		}
	}
}
