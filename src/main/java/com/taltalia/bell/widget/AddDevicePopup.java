/*
 * Shows a list of play-mode rows in a popup window that is opened and closed over an anchor view.
 * The constructor inflates the layout, hides its title and add-device text, fills the list through
 * PlayModeAdapter and fixes the width and an estimated height. toggleAt uses those stored sizes to
 * centre the popup above the anchor. A row tap reports its position to the listener set by
 * setListener and then dismisses, so setListener must be called before the popup is shown.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltalia.bell.adapter.PlayModeAdapter;
import com.taltalia.bell.codec.DeviceStateStore;
import com.taltalia.common.util.ScreenUtils;
import com.tantos.vhOme.R;

/**
 * 弹出列表选择窗口
 */
public class AddDevicePopup extends PopupWindow  {
	private View contentView;
	private Context context;

	private TextView titleView;
	private ListView listView;
	private TextView addDevView;
    private int popupWidth;
    private int popupHeight;

	private OnDeviceSelectListener listener;

	public interface OnDeviceSelectListener {
		void onDeviceSelected(int index);
	}

	public AddDevicePopup(Context context, String title, int[] resources,
			int selectedIndex) {
		this.context = context;
		
		// The content view is inflated without a parent, so its root layout parameters are not
		// applied and the popup's own setWidth and setHeight decide its size.
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflate.inflate(R.layout.adddev_dialog, null);
		this.setContentView(contentView);

		contentView.setBackgroundColor(context.getResources().getColor(R.color.black_10_transparent));

		titleView = (TextView) contentView
				.findViewById(R.id.tv_dialog_title);
		addDevView = contentView.findViewById(R.id.tv_adddev);
		addDevView.setVisibility(View.GONE);
		titleView.setText(title);
		titleView.setVisibility(View.GONE);

		listView = contentView.findViewById(R.id.lv_adddev);

		listView.setAdapter(new PlayModeAdapter(context, resources,
				selectedIndex));
		// The reported index is the adapter position, counted from 0.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listener.onDeviceSelected(position);
				dismiss();
			}
		});
		// A transparent selector keeps the list from drawing its own press highlight over the
		// rows.
		listView.setSelector(android.R.color.transparent);
        ScreenUtils.getScreenHeight(context);

        int src1 = ScreenUtils.getScreenWidth(context);
        if (DeviceStateStore.count == 0) {
            // With screen width 1080 the popup is 216 px wide when DeviceStateStore.count is 0, otherwise
            // 135 px.
            int width = src1 / 5;
            this.setWidth(width);
            popupWidth = width;
        } else {
            int width = src1 / 8;
            this.setWidth(width);
            popupWidth = width;
        }

		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// The literal is octal zero, so this colour is fully transparent and the popup shows only
		// the content view's semi-transparent background.
		ColorDrawable dw = new ColorDrawable(0000000000);
		this.setBackgroundDrawable(dw);


        // Measure specs of 0 mean UNSPECIFIED in both directions, so the content reports its
        // natural height even though it has not been attached yet.
        contentView.measure(0, 0);
        int height = contentView.getMeasuredHeight();
        // The height is an estimate taken before the popup is shown: the measured content height
        // times the row count, plus 50 px. For example, a measured height of 40 with 3 resources
        // gives 170. toggleAt uses this value to place the popup above the anchor.
        popupHeight = height * resources.length + 50;
	}

	public void setListener(OnDeviceSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Each call flips the popup's state: it shows the popup when hidden and dismisses it when
	 * already showing.
	 */
	public void toggleAt(View v) {
		if (!isShowing()) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            if (DeviceStateStore.count == 0) {
                // x centres the popup over v. y puts the popup's bottom popupHeight above v's top,
                // and 5 px higher still when DeviceStateStore.count is 0.
                showAtLocation(v, Gravity.NO_GRAVITY,location[0] - popupWidth / 2 + v.getWidth() / 2, location[1] - popupHeight - 5);
            } else {
                showAtLocation(v, Gravity.NO_GRAVITY,location[0] - popupWidth / 2 + v.getWidth() / 2, location[1] - popupHeight);
            }
        } else {
			dismiss();
		}
	}

}
