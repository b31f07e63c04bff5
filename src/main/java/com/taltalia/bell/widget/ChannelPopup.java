/*
 * Shows a grid of channel preview icons in a popup above an anchor view. The constructor reads the
 * device's channel count from the "_channels" entry of deviceInfo and adds one ImageView per
 * channel. The current channel is shown pressed and ignores taps. Every other icon dismisses the
 * popup and reports its channel number, counted from 1, to the listener. Width, estimated height
 * and the toggleAt placement follow the same rules as AddDevicePopup.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.gridlayout.widget.GridLayout;

import com.taltalia.bell.channel.ChannelMapper;
import com.taltalia.bell.codec.DeviceStateStore;
import com.taltalia.common.util.ScreenUtils;
import com.tantos.vhOme.R;

import java.util.HashMap;

public class ChannelPopup extends PopupWindow implements View.OnClickListener {
	private View contentView;
	/**
	 * This is compared with 1-based channel numbers in addChannelViews, so it must be set before
	 * the icons are built.
	 */
	private int selectedIndex;
    private int popupWidth;
    private int popupHeight;
	private Context context;

	private GridLayout gridLayout;

	private OnChannelSelectListener listener;

	public interface OnChannelSelectListener {
		void onChannelSelected(int index);
	}

	public ChannelPopup(Context context, HashMap<String, Object> deviceInfo, int initialChannelIndex) {
		this.context = context;

		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflate.inflate(R.layout.pop_windows_channels, null);
		this.setContentView(contentView);
        this.selectedIndex = initialChannelIndex;

		gridLayout = contentView.findViewById(R.id.gl_main);

		// The entry must be an Integer. A missing key fails on unboxing, and any other type fails
		// the cast.
		int channels = ((Integer)deviceInfo.get("_channels")).intValue();
		// Only 2, 4 and 8 channels add icons; any other count leaves the grid empty.
		switch (channels) {
			case 2:
			{
				gridLayout.setRowCount(2);
				addChannelViews(ChannelMapper.PREVIEW_ICONS_2, 0);
				
			}break;
			case 4:
			{
				gridLayout.setRowCount(4);
				addChannelViews(ChannelMapper.PREVIEW_ICONS_4, 0);
			}break;
			case 8:
			{
				gridLayout.setRowCount(4);
				// The two groups of four use offsets 0 and 4, so they report channels 1 to 4 and 5
				// to 8.
				addChannelViews(new int[]{
					R.drawable.preivew_selector_cam1, R.drawable.preivew_selector_cam2,
					R.drawable.preivew_selector_cam3, R.drawable.preivew_selector_cam4
				}, 0);
				addChannelViews(new int[]{
					R.drawable.preivew_selector_cctv1, R.drawable.preivew_selector_cctv2, 
					R.drawable.preivew_selector_cctv3, R.drawable.preivew_selector_cctv4
				}, 4);
			}break;
		}

        ScreenUtils.getScreenHeight(context);
        int width = ScreenUtils.getScreenWidth(context);
        if (DeviceStateStore.count == 0) {
            // Same width rule as AddDevicePopup: one fifth of the screen when DeviceStateStore.count is 0,
            // otherwise one eighth.
            int width1 = width / 5;
            this.setWidth(width1);
            popupWidth = width1;
        } else {
            int width1 = width / 8;
            this.setWidth(width1);
            popupWidth = width1;

        }


		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		ColorDrawable dw = new ColorDrawable(0000000000);
		this.setBackgroundDrawable(dw);

        contentView.measure(0, 0);
        // The grid already holds every icon when it is measured here, so unlike AddDevicePopup the
        // estimate is the measured height plus 50 px, for example 300 + 50 = 350.
        popupHeight = contentView.getMeasuredHeight() + 50;
	}

	public void setListener(OnChannelSelectListener listener) {
		this.listener = listener;
	}	

	/**
	 * This dismisses the popup without reporting any channel.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
		if (listener == null)
			return;
	}

	public void toggleAt(View v) {
		if (!isShowing()) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            if (DeviceStateStore.count == 0) {
                showAtLocation(v, Gravity.NO_GRAVITY,location[0] - popupWidth / 2 + v.getWidth() / 2, location[1] - popupHeight - 5);
            } else {
                showAtLocation(v, Gravity.NO_GRAVITY,location[0] - popupWidth / 2 + v.getWidth() / 2, location[1] - popupHeight);
            }
        } else {
			dismiss();
		}
	}

	
	/**
	 * Icons are added from the last array element to the first, so within a group the grid
	 * receives them in reverse order. With offset 4, for example, channels 8, 7, 6 and 5 are added
	 * in that order.
	 */
	private void addChannelViews(int[] resIds, int offset){
		for(int i = resIds.length - 1; i >= 0; i--){
			final int channelIndex = offset + i + 1;
			ImageView channelView = new ImageView(context);
			channelView.setImageResource(resIds[i]);
            // The 5 px top and bottom padding is in raw pixels, not density-scaled.
            channelView.setPadding(0, 5, 0, 5);
			channelView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
			layoutParams.width = 0;
			// Integer.MIN_VALUE is GridLayout.UNDEFINED, so each icon is placed automatically. A
			// width of 0 with weight 1 makes the icons share the row's width equally.
			layoutParams.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1.0F);
			channelView.setLayoutParams(layoutParams);

			if(channelIndex == selectedIndex)
				channelView.setPressed(true);
			else
				channelView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismiss();
                        if(listener != null)
							listener.onChannelSelected(channelIndex);
					}
				});
			
			gridLayout.addView(channelView);
		}
	}
}
