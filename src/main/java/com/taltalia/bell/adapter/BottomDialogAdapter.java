/*
 * Feeds a bottom dialog list with either text rows or icon rows, depending on which constructor is
 * used, and marks one row as selected with a right-hand icon. getCount prefers the text array, so
 * icon mode applies only when no strings were given. getView reuses each row's ViewHolder through
 * the view tag. setSelectedPosition only stores the index, so the list must be refreshed before
 * the tick moves.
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

public class BottomDialogAdapter extends BaseAdapter{
	private Context context;
	private String[] items;
	private int[] icons;
	private int selectedPosition;
	/**
	 * Overwritten on every getView call and only read within that call.
	 */
	private ViewHolder holder;
	
	/**
	 * Text mode: icons stays null, so each row shows its string.
	 */
	public BottomDialogAdapter(Context context, String[] items,
			int selectedPosition) {
		super();
		this.context = context;
		this.items = items;
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Icon mode: items stays null, so getCount uses icons.length and every row hides its text.
	 */
	public BottomDialogAdapter(Context context, int[] icons,
			int selectedPosition) {
		super();
		this.context = context;
		this.icons = icons;
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		if (items != null)
			return items.length;
		else if (icons != null)
			return icons.length;
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getItemText(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * In icon mode every position yields the empty string.
	 */
	public String getItemText(int position) {
		if (items != null)
			return items[position];
		return "";
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.publico_dialog_bottom_item, parent, false);
			holder = new ViewHolder();
			
			holder.leftText = convertView.findViewById(R.id.tv_left);
			holder.rightIcon = convertView.findViewById(R.id.iv_right);
			holder.leftIcon = convertView.findViewById(R.id.iv_left);
			holder.divider = convertView.findViewById(R.id.view);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Icon rows hide the text view and show the left icon and divider. Text rows keep the
		// layout's own visibility for those views and only set the text.
		if (items == null && icons != null) {
			holder.leftText.setVisibility(View.GONE);
			holder.leftIcon.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			holder.leftIcon.setImageResource(icons[position]);
		} else {
			holder.leftText.setText(items != null ? items[position] : null);
		}
		
		// Both branches set visibility because a recycled row may still carry the tick from
		// another position.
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
		private ImageView leftIcon;
		private View divider;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Returning false makes the list ask isEnabled for each position instead of assuming every row
	 * is enabled.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
}
