/*
 * Lists added devices, each a map with _name, _status and _gid. Every row is half the screen
 * height left after a 145dp band and the status bar, so two rows fill that area. A row shows the
 * name, an online or offline marker and a thumbnail read from a per-device folder under the
 * application's thumbnail path. Tapping the thumbnail starts PreviewActivity for that device.
 * getView recomputes the sizes and decodes the bitmap again on every bind.
 */
package com.taltalia.bell.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalia.common.util.DirUtils;
import com.taltalia.common.util.ScreenUtils;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.app.BellApplication;
import com.tantos.vhOme.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DeviceListAdapter extends BaseAdapter {
	private Context context = null;
	private ArrayList<HashMap<String, Object>> devices = null;// 用来保存已添加的设备的各种信息
	private LayoutInflater inflater;// 解析xml布局文件
	private final int defaultValue = 0;
	private int itemAreaHeight;
	private String cachePath;

	static class ViewHolder {
		TextView nameText;
		ImageView thumbnailImage;
		RelativeLayout cameraLayout;
		RelativeLayout titleLayout;
		ImageView stateImage;
	}

	public DeviceListAdapter(Context context,
							 ArrayList<HashMap<String, Object>> devices) {
		this.context = context;
		this.devices = devices;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (devices == null) {
			return 0;
		}
		return devices.size();
	}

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
			convertView = inflater.inflate(R.layout.device_list_item,
					null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.camera_name_text);
			holder.thumbnailImage = (ImageView) convertView
					.findViewById(R.id.camera_thumbnail_image);
			holder.stateImage = (ImageView) convertView
					.findViewById(R.id.state_image);
			holder.cameraLayout = (RelativeLayout) convertView
					.findViewById(R.id.camera);
			holder.titleLayout = (RelativeLayout) convertView
					.findViewById(R.id.title_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 屏幕高度减去145dp和状态栏高度
		itemAreaHeight =
				ScreenUtils.getScreenHeight(context)
						- ScreenUtils.dp2px(context, 145.0F)
						- ScreenUtils.getStatusBarHeight(context);
		// Each row gets half of that area; with 1400 px available, a row is 700 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, itemAreaHeight / 2);

		holder.cameraLayout.setLayoutParams(params);

		ViewGroup.LayoutParams layoutParams = holder.thumbnailImage.getLayoutParams();
		android.widget.RelativeLayout.LayoutParams layoutParams2 = (android.widget.RelativeLayout.LayoutParams) holder.titleLayout
				.getLayoutParams();
		// Multiplying before the integer division splits the row into 6/7 thumbnail and 1/7 title;
		// 700 gives 600 and 100, while 701 also gives 600 and 100, so the parts can fall one pixel
		// short of the row.
		layoutParams.height = params.height * 6 / 7;
		layoutParams2.height = params.height * 1 / 7;
		holder.thumbnailImage.setLayoutParams(layoutParams);
		holder.titleLayout.setLayoutParams(layoutParams2);

		final HashMap<String, Object> device = devices.get(position);
		holder.nameText.setText((String) device.get("_name"));
		// _status must be a non-null Integer; any positive value counts as online, zero or
		// negative as offline.
		if ((int) device.get("_status") > 0) {
			holder.stateImage.setBackgroundResource(R.drawable.icotip_online);
		} else {
			holder.stateImage.setBackgroundResource(R.drawable.icotip_offline);
		}

		// 本地图片路径
		cachePath = ((BellApplication) context.getApplicationContext())
				.getThumbnailPath()
				+ device.get("_gid").toString() + "/";
		// When the folder holds files, the first name returned by File.list is decoded. File.list
		// guarantees no order, so with several files any one may be shown.
		// BitmapFactory.decodeFile returns null for an unreadable file, which leaves the image
		// empty.
		if (!DirUtils.isEmptyDir(cachePath)) {
			File dir = new File(cachePath);
			String fileNames[] = dir.list();
			File file = new File(cachePath + fileNames[0]);

			String fileName = file.getName();
			Bitmap bitmap = BitmapFactory.decodeFile(cachePath + fileName);

			holder.thumbnailImage.setImageBitmap(bitmap);
		} else {
			holder.thumbnailImage.setImageResource(R.drawable.ico_no_preview);
		}

		// Rebuilt on each bind so the click opens this row's position.
		holder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 播放视频
				openDevice(position, PreviewActivity.class);
			}
		});

		return convertView;
	}

	/**
	 * Both extras are strings built by concatenating with an empty string, so a null value arrives
	 * as "null".
	 */
	private void openDevice(int position, Class<?> cls) {
		HashMap<String, Object> device = devices.get(position);
		Intent intent = new Intent(context, cls);
		intent.putExtra("gid", device.get("_gid") + "");
		intent.putExtra("device_name", device.get("_name") + "");
		context.startActivity(intent);
	}
}
