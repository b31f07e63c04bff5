/*
 * Shows call log records, each a map of column names to values, and in edit mode lets the user
 * tick rows for deletion. Two SparseArrays keyed by position track selection. checkStates restores
 * the checkbox when a row is rebound. checkedRecords holds the ticked records, which are passed
 * with their count to the ResultListener. deleteRecords removes rows from the database and from
 * records by matching _date, then clears the selection, because positions shift once rows are
 * gone.
 */
package com.taltalia.bell.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltalia.bell.callback.ResultListener;
import com.taltalia.bell.db.DeviceDatabase;
import com.taltalia.bell.entity.EditMode;
import com.tantos.vhOme.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CallLogAdapter extends BaseAdapter {
	private Context context;

	private EditMode mode;
	private LayoutInflater inflater;
	public static enum CheckState {Checked, UnCheck}
	private ResultListener listener;
	/**
	 * Public and read directly by callers; getCount treats null as empty, while getView, checkAll
	 * and deleteRecords index it directly.
	 */
	public ArrayList<HashMap<String, Object>> records = null;
	
	private SparseArray<CheckState> checkStates = new SparseArray<>();		// 正在显示的check数据
	private ArrayList<HashMap<String, Object>> cachedRecords = new ArrayList<>();

	private SparseArray<HashMap<String, Object>> checkedRecords = new SparseArray<>();	// 被选中的Item

	static class ViewHolder {
		TextView nameText;
		TextView timeText;
		ImageView arrowIcon;
		CheckBox checkBox;
		ImageView typeIcon;
	}

	public CallLogAdapter(ArrayList<HashMap<String, Object>> records, Context context) {
		this.records = records;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	public CallLogAdapter(ArrayList<HashMap<String, Object>> records, Context context, EditMode mode) {
		this.records = records;
		this.context = context;
		this.mode = mode;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only resets the checkbox states; checkedRecords keeps its entries.
	 */
	public void clearCheckStates() {
		checkStates.clear();
	}
	public void setMode(EditMode mode){
		this.mode = mode;
		notifyDataSetChanged();
	}
	/**
	 * A missing position counts as unchecked, so the first toggle of a row checks it. Only
	 * checkStates changes here. In edit mode the redraw calls setChecked, and the checkbox
	 * listener then updates checkedRecords and the listener.
	 */
	public void toggleCheck(final int position){
		CheckState state = checkStates.get(position, CheckState.UnCheck);
		boolean isChecked = state == CheckState.Checked;
		checkStates.put(position, isChecked ? CheckState.UnCheck : CheckState.Checked);
		notifyDataSetChanged();
	}
	public void setOnItemSelectorListener(ResultListener listener){
		this.listener = listener;
	}
	@Override
	public int getCount() {
		if (records == null) {
			return 0;
		}
		return records.size();
	}
	/**
	 * Rows are read from records directly; getItem and getItemId carry no data.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.item_call_log_list, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_dev_name_call_log_list);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.tv_call_time_call_log_list);
			holder.typeIcon = (ImageView) convertView
					.findViewById(R.id.iv_call_log_list);
			holder.arrowIcon = (ImageView) convertView
					.findViewById(R.id.iv_all_activity_right);
			holder.checkBox = convertView.findViewById(R.id.cb_diainfo);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final HashMap<String, Object> record = records.get(position);

		if (mode == EditMode.Edit) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.arrowIcon.setVisibility(View.GONE);


			// A new listener is set on every bind so it captures this row's position and record.
			// It is attached before setChecked below, so whenever restoring the saved state
			// changes the box, it fires. That keeps checkedRecords and the reported count in step
			// with checkStates.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					final HashMap<String, Object> itemRecord = checkedRecords.get(position, null);
					if (isChecked) {
						// 选中
						checkStates.put(position, CheckState.Checked);
						if (itemRecord == null) {
							checkedRecords.put(position, record);
						}

					} else {
						if (itemRecord != null) {
							// 删除
							checkedRecords.delete(position);
						}

						checkStates.put(position, CheckState.UnCheck);
					}
					if (listener != null) {
						// The listener receives the live checkedRecords array itself, not a copy.
						listener.onResult(checkedRecords.size(), checkedRecords);
					}
				}
			});
			CheckState state = checkStates.get(position, CheckState.UnCheck);
			if (state == CheckState.Checked) {
				holder.checkBox.setChecked(true);
			} else if (state == CheckState.UnCheck) {
				holder.checkBox.setChecked(false);
			}

		} else {
			// INVISIBLE still reserves the checkbox's space, so the text sits where it does in
			// edit mode.
			holder.checkBox.setVisibility(View.INVISIBLE);
			holder.arrowIcon.setVisibility(View.VISIBLE);
		}
		//添加设备名字
		holder.nameText.setText((String) record.get("_name"));
		String dateStr = null;
		// _date is optional; without it the time text is set to null, which clears text left over
		// from a recycled row.
		if (record.get("_date") != null) {
			dateStr = formatDate((String) record.get("_date"));
		}
		holder.timeText.setText(dateStr);

		// _is_refuse must be present as an Integer. A _reserve1 value of "2" shows the motion icon
		// and takes precedence over the refuse flag. Otherwise 0 shows the answered icon and 1 the
		// refused icon, and any other value leaves the recycled row's previous image.
		int state = (Integer) records.get(position).get("_is_refuse");
		String calltype = (String) records.get(position).get("_reserve1");
		if (calltype != null && calltype.equals("2")) {
			holder.typeIcon.setImageResource(R.drawable.ico_motion);
		} else {
			if (state == 0) {
				holder.typeIcon
						.setImageResource(R.drawable.ico_ring_answer);
			} else if (state == 1) {
				holder.typeIcon
						.setImageResource(R.drawable.ico_calling_refuse);
			}
		}
		holder.nameText.setTextColor(context.getResources().getColor(
				R.color.black_bg));

		return convertView;
	}

	// 格式化时间
	private String formatDate(String date) {

		// Expects at least 14 digits laid out as year(4), month(2), day(2), hour(2), minute(2),
		// second(2); anything past index 14 is ignored and a shorter string throws
		// StringIndexOutOfBoundsException. The result puts the time first, then three spaces, then
		// year-month-day.
		String year = date.substring(0, 4);
		String month = date.substring(4, 6);
		String day = date.substring(6, 8);
		String hour = date.substring(8, 10);
		String minute = date.substring(10, 12);
		String second = date.substring(12, 14);

		return hour + ":" + minute + ":" + second + "   " + year + "-" + month
				+ "-" + day;
	}
	//传入true时全部取消选中；传入false时全部选中。
	public void checkAll(boolean isCheckedAll){
		// Both arrays are updated directly for every position, then the list is redrawn and the
		// listener gets the final count, for example 5 after selecting all of 5 rows.
		for (int n = 0; n < records.size(); n ++) {
			HashMap<String, Object> itemDiaInfo = checkedRecords.get(n, null);
			HashMap<String, Object> record = (HashMap<String, Object>) records.get(n);
			if (isCheckedAll == false) {
				checkStates.put(n, CheckState.Checked);
				if (itemDiaInfo == null) {
					checkedRecords.put(n, record);
				}
			}else {
				checkStates.put(n, CheckState.UnCheck);
				if (itemDiaInfo != null) {
					checkedRecords.delete(n);
				}
			}
		}
		notifyDataSetChanged();
		if (listener != null) {
			listener.onResult(checkedRecords.size(), checkedRecords);
		}
	}
	//用于删除所有被选中的呼叫记录
	public void deleteRecords(SparseArray<HashMap<String, Object>> toDelete){
		// For each record to delete, the first entry in records with an equal _date is deleted
		// from tb_call_log and removed from the list, so _date serves as the row key. A record
		// with no match is skipped. The break stops the inner loop right after the list shrinks.
		int count = toDelete.size();
		for (int i = 0; i < count; i++) {
			HashMap<String, Object> record = toDelete.valueAt(i);
			String date = (String) record.get("_date");
			for (int j = 0; j < records.size(); j++) {
				HashMap<String, Object> current = records.get(j);
				if (current.get("_date").equals(date)) {
					new DeviceDatabase(context).execute("delete from tb_call_log where _date=?", new Object[]{date});
					records.remove(current);
					break;
				}
			}
		}
		// The caller's selection array is emptied too, so it must not be reused as a saved
		// selection after this call.
		clearCheckStates();
		toDelete.clear();
		notifyDataSetChanged();
	}


}
