/*
 * Runs the main screen, where four tab labels in a bottom menu swap one content container between
 * a device list, a call log, a file manager and a settings fragment. onCreate calls initViews,
 * setListeners and initData in that order; initViews must run first because the other two use the
 * views and fragments it creates. Each tab click puts that tab's fragment in the container and
 * redraws all four icons so that only the clicked tab shows its selected artwork. The back key
 * never finishes the activity: it either shows an exit hint or sends the task to the background.
 * On each resume, a device id left in CurrentDevice.lastDeviceName is looked up, registered for
 * push with a success or failure message, and then cleared.
 */
package com.taltalia.bell.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.taltalia.common.util.Logger;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.codec.CurrentDevice;
import com.taltalia.bell.db.DeviceDao;
import com.taltalia.bell.fragment.DeviceListFragment;
import com.taltalia.bell.fragment.DialInfoFragment;
import com.taltalia.bell.fragment.FileManagerFragment;
import com.taltalia.bell.fragment.SettingsFragment;
import com.taltalia.bell.push.AlarmPushManager;
import com.taltalia.bell.utils.SettingsPrefs;
import com.taltalia.bell.widget.PushHintDialog;
import com.tantos.vhOme.R;

import java.util.HashMap;

/**
 * Implements OnClickListener so that a single onClick handles all four tab labels, dispatching on
 * the view id.
 */
public class MainTabActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout tabMenu;
	private TextView deviceTab;
	private TextView callLogTab;
	private TextView fileTab;
	private TextView settingTab;

	/**
	 * Each tab reuses its one instance across switches; onClick builds a new fragment only if a
	 * field is null.
	 */
	private Fragment deviceFragment;
	private Fragment callLogFragment;
	private Fragment fileFragment;
	private Fragment settingFragment;

	private OnContentShowCompletedListener contentShowListener;
	private long backPressTime = 0;
	/**
	 * If set, this dialog is dismissed and cleared in onStop.
	 */
	private AlertDialog dialog;
	private int tabIndex = 0;
	/**
	 * A new dialog is built on each back press that shows the hint; the click lambda reads its
	 * checked flag.
	 */
	private PushHintDialog exitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("onCreate()");
		setContentView(R.layout.activity_main);
		initViews();
		setListeners();
		initData();
	}

	@Override
	protected void initViews() {
		callLogFragment = new DialInfoFragment();
		fileFragment = new FileManagerFragment();
		settingFragment = new SettingsFragment();
		deviceFragment = new DeviceListFragment();

		tabMenu = findViewById(R.id.tab_menu);
		deviceTab = findViewById(R.id.iv_device);
		callLogTab = findViewById(R.id.iv_callLog);
		fileTab = findViewById(R.id.iv_file);
		settingTab = findViewById(R.id.iv_setting_main);
	}

	@Override
	protected void setListeners() {
		deviceTab.setOnClickListener(this);
		callLogTab.setOnClickListener(this);
		fileTab.setOnClickListener(this);
		settingTab.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// setCompoundDrawables uses the bounds already set on a drawable, so each icon is first
		// sized to its minimum width and height. initData does this for the device icon only,
		// matching the device fragment shown first.
		Drawable deviceDrawable = getResources().getDrawable(R.drawable.btn_device_select);
		deviceDrawable.setBounds(0, 0, deviceDrawable.getMinimumWidth(), deviceDrawable.getMinimumHeight());
		deviceTab.setCompoundDrawables(null, deviceDrawable, null, null);

		// The device list is the first content; every later tab click replaces this same
		// container.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.main_content, deviceFragment)
				.commit();

		AlarmPushManager.getInstance().resetPushState(this);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Every case follows the same pattern: put the tab's fragment in place, then load fresh
		// drawables for all four labels, with the _select resource used only for the clicked tab.
		switch (viewId) {
			case R.id.iv_device:
				if (deviceFragment == null) {
					deviceFragment = new DeviceListFragment();
				}
				// The isAdded check keeps a fragment from being replaced by itself when its own
				// tab is tapped again; the icon refresh below runs either way.
				if (!deviceFragment.isAdded()) {
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.main_content, deviceFragment)
							.commit();
				}
				Drawable deviceDrawableSelect = getResources().getDrawable(R.drawable.btn_device_select);
				Drawable callLogDrawable = getResources().getDrawable(R.drawable.btn_calllog);
				Drawable photoDrawable = getResources().getDrawable(R.drawable.btn_photo);
				Drawable setDrawable = getResources().getDrawable(R.drawable.btn_set);
				deviceDrawableSelect.setBounds(0, 0, deviceDrawableSelect.getMinimumWidth(), deviceDrawableSelect.getMinimumHeight());
				callLogDrawable.setBounds(0, 0, callLogDrawable.getMinimumWidth(), callLogDrawable.getMinimumHeight());
				photoDrawable.setBounds(0, 0, photoDrawable.getMinimumWidth(), photoDrawable.getMinimumHeight());
				setDrawable.setBounds(0, 0, setDrawable.getMinimumWidth(), setDrawable.getMinimumHeight());
				deviceTab.setCompoundDrawables(null, deviceDrawableSelect, null, null);
				callLogTab.setCompoundDrawables(null, callLogDrawable, null, null);
				fileTab.setCompoundDrawables(null, photoDrawable, null, null);
				settingTab.setCompoundDrawables(null, setDrawable, null, null);
				tabMenu.setVisibility(View.VISIBLE);
				break;
			case R.id.iv_callLog:
				if (callLogFragment == null) {
					callLogFragment = new DialInfoFragment();
				}
				if (!callLogFragment.isAdded()) {
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.main_content, callLogFragment)
							.commit();
				}
				Drawable deviceDrawableBuffer = getResources().getDrawable(R.drawable.btn_device);
				Drawable callLogDrawableSelect = getResources().getDrawable(R.drawable.btn_calllog_select);
				Drawable photoDrawableUnselect = getResources().getDrawable(R.drawable.btn_photo);
				Drawable setDrawableUnselect = getResources().getDrawable(R.drawable.btn_set);
				deviceDrawableBuffer.setBounds(0, 0, deviceDrawableBuffer.getMinimumWidth(), deviceDrawableBuffer.getMinimumHeight());
				callLogDrawableSelect.setBounds(0, 0, callLogDrawableSelect.getMinimumWidth(), callLogDrawableSelect.getMinimumHeight());
				photoDrawableUnselect.setBounds(0, 0, photoDrawableUnselect.getMinimumWidth(), photoDrawableUnselect.getMinimumHeight());
				setDrawableUnselect.setBounds(0, 0, setDrawableUnselect.getMinimumWidth(), setDrawableUnselect.getMinimumHeight());
				deviceTab.setCompoundDrawables(null, deviceDrawableBuffer, null, null);
				callLogTab.setCompoundDrawables(null, callLogDrawableSelect, null, null);
				fileTab.setCompoundDrawables(null, photoDrawableUnselect, null, null);
				settingTab.setCompoundDrawables(null, setDrawableUnselect, null, null);
				tabMenu.setVisibility(View.VISIBLE);
				break;
			// The file tab runs the same steps, with the photo icon as the selected one.
			case R.id.iv_file:
				if (fileFragment == null) {
					fileFragment = new FileManagerFragment();
				}
				if (!fileFragment.isAdded()) {
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.main_content, fileFragment)
							.commit();
				}
				Drawable deviceDrawableUnSelect = getResources().getDrawable(R.drawable.btn_device);
				Drawable callDrawableUnSelect = getResources().getDrawable(R.drawable.btn_calllog);
				Drawable photoSelectDrawable = getResources().getDrawable(R.drawable.btn_photo_select);
				Drawable setDrawableUnSelect = getResources().getDrawable(R.drawable.btn_set);
				deviceDrawableUnSelect.setBounds(0, 0, deviceDrawableUnSelect.getMinimumWidth(), deviceDrawableUnSelect.getMinimumHeight());
				callDrawableUnSelect.setBounds(0, 0, callDrawableUnSelect.getMinimumWidth(), callDrawableUnSelect.getMinimumHeight());
				photoSelectDrawable.setBounds(0, 0, photoSelectDrawable.getMinimumWidth(), photoSelectDrawable.getMinimumHeight());
				setDrawableUnSelect.setBounds(0, 0, setDrawableUnSelect.getMinimumWidth(), setDrawableUnSelect.getMinimumHeight());
				deviceTab.setCompoundDrawables(null, deviceDrawableUnSelect, null, null);
				callLogTab.setCompoundDrawables(null, callDrawableUnSelect, null, null);
				fileTab.setCompoundDrawables(null, photoSelectDrawable, null, null);
				settingTab.setCompoundDrawables(null, setDrawableUnSelect, null, null);
				break;
			case R.id.iv_setting_main:
				if (settingFragment == null) {
					settingFragment = new SettingsFragment();
				}
				tabMenu.setVisibility(View.VISIBLE);
				if (!settingFragment.isAdded()) {
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.main_content, settingFragment)
							.commit();
				}
				Drawable deviceDrawableUnselect = getResources().getDrawable(R.drawable.btn_device);
				Drawable callDrawableUnselect = getResources().getDrawable(R.drawable.btn_calllog);
				Drawable photoDrawableUnSelect = getResources().getDrawable(R.drawable.btn_photo);
				Drawable setDrawableSelect = getResources().getDrawable(R.drawable.btn_set_select);
				deviceDrawableUnselect.setBounds(0, 0, deviceDrawableUnselect.getMinimumWidth(), deviceDrawableUnselect.getMinimumHeight());
				callDrawableUnselect.setBounds(0, 0, callDrawableUnselect.getMinimumWidth(), callDrawableUnselect.getMinimumHeight());
				photoDrawableUnSelect.setBounds(0, 0, photoDrawableUnSelect.getMinimumWidth(), photoDrawableUnSelect.getMinimumHeight());
				setDrawableSelect.setBounds(0, 0, setDrawableSelect.getMinimumWidth(), setDrawableSelect.getMinimumHeight());
				deviceTab.setCompoundDrawables(null, deviceDrawableUnselect, null, null);
				callLogTab.setCompoundDrawables(null, callDrawableUnselect, null, null);
				fileTab.setCompoundDrawables(null, photoDrawableUnSelect, null, null);
				settingTab.setCompoundDrawables(null, setDrawableSelect, null, null);
				break;
			// Clicks from any other view are ignored.
			default:
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed in both branches; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Traced through showExitDialog: if the hint is answered with its box unchecked, the
			// flag becomes true and later back presses skip the dialog; if the box is checked, the
			// flag is stored as false and the dialog appears again next time.
			boolean hintExit = SettingsPrefs.getInstance(this).isHintExit();
			if (!hintExit) {
				showExitDialog();
			} else {
				moveTaskToBack(false);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setOnContentShowCompletedListener(OnContentShowCompletedListener listener) {
		this.contentShowListener = listener;
	}

	public interface OnContentShowCompletedListener {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.log("onDestroy()");
	}

	// Shows the exit hint, stores the dialog's choice and moves the app to the background.
	private void showExitDialog() {
		exitDialog = new PushHintDialog(this);
		// The lambda reads exitDialog.checked when the button fires, so it sees the state of the
		// box at click time.
		exitDialog.setOnPositionListener(view -> {
			if (exitDialog.checked) {
				SettingsPrefs.getInstance(this).setHintExit(false);
			} else {
				SettingsPrefs.getInstance(this).setHintExit(true);
			}
			// Passing false means the task moves back only when this activity is the root of its
			// task.
			moveTaskToBack(false);
			exitDialog.dismiss();
		});
		exitDialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.log("onStop");
		// The reference is dropped after dismissing, so a later onStop does not dismiss the same
		// dialog again.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.log("onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// lastDeviceName is read once and cleared on both paths, so each value leads to at most
		// one lookup and registration.
		if (!TextUtils.isEmpty(CurrentDevice.lastDeviceName)) {
			// Looks up the stored device row by the id in lastDeviceName. Its _name value is
			// passed to registerDevice through String.valueOf, which yields the text "null"
			// instead of throwing when the entry is missing.
			HashMap device = DeviceDao.getDeviceByGid(this, CurrentDevice.lastDeviceName);
			if (device == null) {
				Logger.log("device is null!");
				CurrentDevice.lastDeviceName = null;
				// If no row matches, it returns without registering.
				return;
			}
			// showPushResult receives the boolean result of the registration.
			AlarmPushManager.getInstance().registerDevice(String.valueOf(device.get("_name")), CurrentDevice.lastDeviceName,
					MainTabActivity.this::showPushResult);
			CurrentDevice.lastDeviceName = null;
		}
	}

	/**
	 * Turns the registration result into a success or failure message.
	 */
	private void showPushResult(boolean ret) {
		Logger.log("init new device push: " + ret);
		if (ret) {
			showMessageById(R.string.DM_OpenPush_Success);
		} else {
			showMessageById(R.string.DM_OpenPush_Fail);
		}
	}
}
