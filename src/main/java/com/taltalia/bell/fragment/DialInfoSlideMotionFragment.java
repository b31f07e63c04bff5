/*
 * Shows only the tb_call_log rows whose _reserve1 column equals one of two literal values, in
 * reverse table order, and reloads them and the device list on every resume. queryCallLogs reads
 * all rows into allLogs and copies the matches into filteredLogs, the list the adapter displays. A
 * normal tap opens PlayVideoRemoteActivity with a RecordInfo built from the row and, when present,
 * from the tb_device row with the same _gid. A long press enters edit mode, which swaps the host
 * activity's tab bar for delete, select-all and back buttons. Selections arrive through
 * setSelectedItems, and the parent DialInfoFragment, registered with in onCreateView, may call
 * refresh or exitEditMode.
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

public class DialInfoSlideMotionFragment extends DialInfoSlideBaseFragment implements AdapterView.OnItemClickListener, DialInfoSlideListener, DialInfoFragment.MotionSideListener {
	private ListView listView;
	public TextView deviceTab, callLogTab, fileTab, settingTab;
	public ImageView deleteAllButton, selectAllButton, backToNormalButton, deleteButton;
	private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	public EditMode mode;
	private CallLogAdapter adapter;
	private ArrayList<HashMap<String, Object>> allLogs = new ArrayList<HashMap<String, Object>>();
	/**
	 * The adapter's backing list; it is cleared and rebuilt from allLogs on each query, so it
	 * holds only the latest filter result.
	 */
	private ArrayList<HashMap<String, Object>> filteredLogs = new ArrayList<HashMap<String, Object>>();
	private LinearLayout emptyPromptLayout;
	DialInfoFragment childFragment = new DialInfoFragment();
	/**
	 * Replaced through setSelectedItems; the delete button does nothing while it is null or empty.
	 */
	private SparseArray<HashMap<String, Object>> selectedItems = new SparseArray<HashMap<String, Object>>();
	private RelativeLayout bottomBar;
	private LinearLayout tabMenu;
	private DeviceLoader loader;
	/**
	 * Holds the _reserve1 value of the row being checked during the filter loop.
	 */
	private String tempReserve;
	private boolean selectAllChecked = false;
	private DialInfoFragment parentFragment;
	private View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		AppLog.debug("motionFragment onAttach()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires a DialInfoFragment parent, otherwise this throws ClassCastException; the parent
		// can reach this fragment only after this registration.
		parentFragment = (DialInfoFragment) getParentFragment();
		parentFragment.setOnDiaInfoSideMotionListener(this);
		AppLog.debug("motionFragment onCreateView()");
		rootView = View.inflate(activity, R.layout.fragment_dial_info_slide_motion, null);
		// The tabs belong to the host activity's layout, so they are found through activity rather
		// than rootView.
		deviceTab = (TextView) activity.findViewById(R.id.iv_device);
		callLogTab = (TextView) activity.findViewById(R.id.iv_callLog);
		fileTab = (TextView) activity.findViewById(R.id.iv_file);
		settingTab = (TextView) activity.findViewById(R.id.iv_setting_main);
		emptyPromptLayout = (LinearLayout) rootView.findViewById(R.id.llisNullPrompt);
		listView = (ListView) rootView.findViewById(R.id.calllist);
		mode = EditMode.Normal;
		// Built over filteredLogs without a mode argument; its mode changes only through setMode.
		adapter = new CallLogAdapter(filteredLogs, activity);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode the press is left unconsumed; in normal mode it registers this
				// fragment as selection listener, enters edit mode and checks the pressed row.
				if (mode == EditMode.Edit) {
					return false;
				} else if (mode == EditMode.Normal) {
					adapter.setOnItemSelectorListener(DialInfoSlideMotionFragment.this);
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
					DialInfoSlideMotionFragment.this.onItemClick(parent, view, position, id);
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
				// Credentials come from the tb_device row with this _gid when one exists,
				// otherwise from the call-log row.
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

		return rootView;

	}

	private void deleteSelected() {
		adapter.deleteItems(selectedItems);
	}

	/**
	 * Normal clears the selection and restores the tab bar, and anything else shows the edit bar;
	 * the adapter learns the new mode after the bars change.
	 */
	public void setMode(EditMode mode) {
		this.mode = mode;
		if (mode == EditMode.Normal) {
			adapter.clearSelection();
			showNormalBar();
		} else {
			this.showEditBar();
		}
		adapter.setMode(mode);
	}

	/**
	 * Looks the bar views up and reattaches listeners on every call. showNormalBar depends on
	 * these fields, and this holds because each switch to Normal comes from edit mode.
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
						.setPositiveButton(getString(R.string.FM_DeleteFile),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										deleteSelected();
										// If filteredLogs is empty afterwards, this shows the
										// prompt and returns to normal mode.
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
				// Example: the flag starts false, so the first press passes false and sets it
				// true; the second press passes true and resets it.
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

	@Override
	public void onResume() {
		super.onResume();
		AppLog.debug("motionFragment onResume()");
		// Each resume re-runs the query and the filter, so the list matches the table at that
		// moment.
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
		helper.queryList(allLogs, sql, null);
		// Cleared first so that repeated refreshes do not append the same rows again.
		filteredLogs.clear();
		// Keep only motion detection alarm entries
		for (int i = 0; i < allLogs.size(); i++) {
			tempReserve = (String) allLogs.get(i).get("_reserve1");
			// Example: a row with _reserve1 "2" is kept, and one with null or any other text is
			// dropped; the null check keeps equals from being called on null.
			if (tempReserve != null && (tempReserve.equals("2") || tempReserve.equals("移动侦测报警"))) {
				filteredLogs.add(allLogs.get(i));
			}
		}
		// Only the filtered rows are reversed; rows in table order [a, b, c] are shown as [c, b,
		// a].
		Collections.reverse(filteredLogs);
		// Skips the UI step when no adapter exists yet, since updateEmptyPrompt also touches views
		// that are unset before onCreateView.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			updateEmptyPrompt();
		}
	}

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
	 * An empty filtered list shows the prompt and leaves edit mode, since nothing is left to
	 * select.
	 */
	private void updateEmptyPrompt() {
		if (filteredLogs.size() == 0) {
			emptyPromptLayout.setVisibility(View.VISIBLE);
			if (mode == EditMode.Edit) {
				setMode(EditMode.Normal);
			}
		} else {
			emptyPromptLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void setSelectedItems(int requestCode, Object object) {
		selectedItems = (SparseArray<HashMap<String, Object>>) object;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppLog.debug("motionFragment onDestroyView()");
	}

	@Override
	public void refresh() {
		reloadCallLogs();
	}
	
	@Override
	public void exitEditMode() {
		if (mode == EditMode.Edit) {
			setMode(EditMode.Normal);
		}
	}
}
