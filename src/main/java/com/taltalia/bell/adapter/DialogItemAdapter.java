/*
 * Feeds a text-only choice dialog. Each row shows one string from items, and the row whose index
 * equals the public selectedPosition shows a right-hand tick. Callers change selectedPosition
 * directly and must refresh the list to redraw it. items must be non-null, since getCount and
 * getItemText read it without a check.
 */
package com.taltalia.bell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tantos.vhOme.R;

public class DialogItemAdapter extends BaseAdapter{
	private Context context;
	private String[] items;
	private int[] values;
	public int selectedPosition;
	private ViewHolder holder;
	
	public DialogItemAdapter(Context context, String[] items,
			int selectedPosition) {
		super();
		this.context = context;
		this.items = items;
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return getItemText(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public String getItemText(int position) {
		return items[position];
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is looked up again on every bind, either from a new inflation or from the
		// recycled view's tag.
		holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adddev_dialog_item, parent, false);
			holder = new ViewHolder();
			
			holder.leftText = convertView.findViewById(R.id.tv_left);
			holder.rightIcon = convertView.findViewById(R.id.iv_right);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (items == null) {
			holder.leftText.setText(values[position] + "");
		} else {
			holder.leftText.setText(items[position]);
		}
		
		// The tick's visibility is set for every row, so a recycled view never keeps the tick from
		// its old position.
		if (selectedPosition == position) {
			holder.rightIcon.setVisibility(View.VISIBLE);
		} else {
			holder.rightIcon.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		private TextView leftText;
		private ImageView rightIcon;
	}

}
