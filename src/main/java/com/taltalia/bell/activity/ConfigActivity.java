/*
 * Settings screen for one device, opened with the device's database row map in the "dev" extra.
 * initViews takes the gid from that map, hides the bit-stream, upgrade and motion-alarm rows, and
 * sets the ring and motion switches from SettingsPrefs. onResume reloads the row by gid and
 * refreshes the name, the lock count and the upgrade badge. Clicks open sibling screens, sync the
 * device time, delete the device row, pick a lock count or bit stream from a bottom dialog, or
 * toggle ring-alert push. The push result comes back through ConfigHandler, which shows a toast
 * and then rewrites the switches and SettingsPrefs flags from deviceBean.alarmtype.
 */
package com.taltalia.bell.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sydefen.LTPushSevices;
import com.sydefen.net.BeanCollections;
import com.taltalia.common.util.Logger;
import com.taltalia.common.util.PermissionUtil;
import com.taltalia.bell.adapter.DialogItemAdapter;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.callback.impl.LoadingDialog;
import com.taltalia.bell.channel2.DeviceManager;
import com.taltalia.bell.channel2.FileInfoCallback;
import com.taltalia.bell.codec.DeviceResources;
import com.taltalia.bell.codec.PickerDialog;
import com.taltalia.bell.db.DeviceDao;
import com.taltalia.bell.db.DeviceDatabase;
import com.taltalia.bell.push.AlarmPushManager;
import com.taltalia.bell.utils.MessageSender;
import com.taltalia.bell.utils.SettingsPrefs;
import com.tantos.vhOme.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;

public class ConfigActivity extends BaseActivity implements View.OnClickListener {
	@BindView(R.id.iv_back)
	ImageView ivBack;
	@BindView(R.id.ll_setting)
	LinearLayout llSetting;
	@BindView(R.id.ll_config_wifi)
	LinearLayout llConfigWifi;
	@BindView(R.id.iv_ring_alert)
	ImageView ivRingAlert;
	@BindView(R.id.iv_move_alert)
	ImageView ivMoveAlert;
	@BindView(R.id.tv_dev_config)
	TextView tvDevConfig;
	@BindView(R.id.tv_dev_name)
	TextView tvDevName;
	@BindView(R.id.bt_syn_time)
	Button btSynTime;
	@BindView(R.id.bt_del_device)
	Button btDelDevice;
	//码流类型
	@BindView(R.id.tv_bit_current)
	TextView tvBitCurrent;
	//码流切换
	@BindView(R.id.ll_bit_switch)
	LinearLayout llBitSwitch;
	//升级
	@BindView(R.id.iv_upgrade)
	ImageView ivUpgrade;
	@BindView(R.id.ll_upgrade)
	LinearLayout llUpgrade;
	@BindView(R.id.ll_modify_password)
	LinearLayout llModifyPassword;
	@BindView(R.id.rl_move_alert)
	RelativeLayout rlMoveAlert;
	@BindView(R.id.rl_ring_alert)
	RelativeLayout rlRingAlert;
	@BindView(R.id.tv_lock_num)
	TextView tvLockNum;
	@BindView(R.id.ll_select_lock_num)
	LinearLayout llSelectLockNum;
	private String gid;
	private String[] bitStreamNames;
	/**
	 * Index of the bit stream last confirmed by the device; the option dialog highlights it, and
	 * only the success callback in switchBitStream changes it.
	 */
	private int bitStreamIndex = 0;
	private String selectedBitStream;
	private BeanCollections.DeviceBean deviceBean;
	//默认网络模式 false = 动检模式 ，true = 报警模式
	private boolean isAlarmPushMode = true;
	/**
	 * These mirror the switch images; enablePush reads ringAlertEnabled to choose the next alarm
	 * type.
	 */
	private boolean ringAlertEnabled;
	private boolean moveAlertEnabled;
	//当前和最新版本
	private String currentVersion;
	private String latestVersion;
	private Dialog dialog;
	private LTPushSevices pushService;
	private HashMap<String, Object> deviceInfo = null;
	private String[] pushModes = new String[2];
	//门锁锁数
	private String[] lockNumberOptions = {"1", "2"};
	/**
	 * Lock count as stored in SettingsPrefs (1-based), reloaded from prefs before each dialog and
	 * on every resume.
	 */
	private int lockNumber = 1;
	/**
	 * Receives push results; it holds this activity only through a weak reference.
	 */
	ConfigHandler handler = new ConfigHandler(this);

	@Override
	protected int getLayoutId() {
		return R.layout.activity_config;
	}

	@Override
	protected void initViews() {
		//获取上一个界面传过来的gid
		deviceInfo = (HashMap<String, Object>) getIntent().getSerializableExtra("dev");
		// The "dev" map must be present; its _gid keys every SettingsPrefs lookup and the reload
		// in onResume.
		gid = (String) deviceInfo.get("_gid");
		Logger.log("devinfo" +
				"  id:" + deviceInfo.get("_id") +
				" gid: " + deviceInfo.get("_gid") +
				" username: " + deviceInfo.get("_username") +
				" channel: " + deviceInfo.get("_channels"));

		//隐藏《码流切换和升级按键》
		llBitSwitch.setVisibility(View.GONE);
		llUpgrade.setVisibility(View.GONE);
		//隐藏动检功能
		rlMoveAlert.setVisibility(View.GONE);
		initDefaults();
	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void initData() {
	}

	@Override
	@OnClick({R.id.iv_back, R.id.ll_setting, R.id.ll_modify_password, R.id.ll_config_wifi, R.id.ll_bit_switch, R.id.ll_upgrade, R.id.bt_syn_time, R.id.bt_del_device, R.id.iv_ring_alert, R.id.ll_select_lock_num, R.id.iv_move_alert})
	public void onClick(View v) {

		switch (v.getId()) {

			//返回按键

			case R.id.iv_back:
				finish();
				break;
			//设置
			case R.id.ll_setting:
				Intent intentEdit = new Intent(this, EditActivity.class);
				intentEdit.putExtra("dev", deviceInfo);
				startActivity(intentEdit);
				break;
			//修改密码
			case R.id.ll_modify_password:
				Intent intentPassword = new Intent(this, DoorPasswordActivity.class);
				intentPassword.putExtra("dev", deviceInfo);
				startActivity(intentPassword);
				break;
			//配置WiFi
			case R.id.ll_config_wifi:
				// Opens the Wi-Fi screen only after the permission is granted, passing the gid and
				// a marker naming this screen as the caller.
				PermissionUtil.requestPermission(this, new PermissionUtil.PermissionResultCallback(this) {
					@Override
					public void onPermissionGranted() {
						Intent intentWiFi = new Intent(ConfigActivity.this, WifiInfoActivity.class);
						intentWiFi.putExtra("GID", gid);
						intentWiFi.putExtra("before", "ConfigActivity");
						startActivity(intentWiFi);
					}
				});
				break;

			//码流切换
			case R.id.ll_bit_switch:
				// The dialog highlights bitStreamIndex; the chosen position goes straight to
				// switchBitStream as the mode index, and the LoadingDialog overrides only call
				// super.
				showOptionDialog(getResources().getString(R.string.DM_PreviewMode), bitStreamNames, bitStreamIndex, position -> {
					final LoadingDialog loadingDialog = new LoadingDialog(ConfigActivity.this) {
						@Override
						public void hideLoading(Object o) {
							super.hideLoading(o);
						}

						@Override
						public void failLoading(Object o) {
							super.failLoading(o);
						}
					};
					switchBitStream(position, loadingDialog);
				});
				break;
			//升级
			case R.id.ll_upgrade:
				Intent intent = new Intent(this, DeviceUpgradeActivity.class);
				intent.putExtra("dev", deviceInfo);
				intent.putExtra("dev_current_version", currentVersion);
				intent.putExtra("dev_latest_version", latestVersion);
				startActivityForResult(intent, 0);
				break;
			//同步时间，需要一次请求
			case R.id.bt_syn_time:

				// The progress indicator is hidden in both callbacks, so it never stays up after a
				// reply.
				showProgress();

				DeviceManager.getInstance(this).syncTime(deviceInfo,new FileInfoCallback() {
					@Override
					public void onSuccess(Object o) {
						hideProgress();
						showMessageById(R.string.DM_Synchronization_Success);
					}

					@Override
					public void onFailure(int errCode) {
						hideProgress();
						showMessageById(R.string.DM_Synchronization_Fail);
					}
				});
				break;
			case R.id.ll_select_lock_num:
				// getLockNumber returns -1 when nothing is saved, and that case falls back to one
				// lock, so the dialog index lockNumber - 1 is 0 or 1.
				if (SettingsPrefs.getInstance(this).getLockNumber(gid) != -1) {
					lockNumber = SettingsPrefs.getInstance(this).getLockNumber(gid);
				} else {
					lockNumber = 1;
				}
				showOptionDialog(getString(R.string.DM_Lock_Number), lockNumberOptions, lockNumber - 1, position -> {
					tvLockNum.setText(lockNumberOptions[position]);
					// The field gets the 0-based position while prefs get position + 1; for
					// example, picking "2" (position 1) stores 2, and the next click or resume
					// reloads lockNumber from prefs.
					lockNumber = position;
					SettingsPrefs.getInstance(this).setLockNumber(gid, position + 1);
				});
				break;

			//删除设备
			case R.id.bt_del_device:
				// A stored true means that alarm is off, so deletion is offered only when both
				// ring and motion alerts are off; otherwise the user is asked to turn them off
				// first.
				if (SettingsPrefs.getInstance(this).isRing(gid) && SettingsPrefs.getInstance(this).isMove(gid)) {
					new AlertDialog.Builder(this).setTitle(getString(R.string.DM_Confirm_to_delete))
							.setPositiveButton(getString(R.string.DM_Device_Delete), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									DeviceDatabase deviceDatabase = new DeviceDatabase(ConfigActivity.this);
									// Deletes the row by its _id and then opens MainTabActivity;
									// this activity itself is not finished here.
									deviceDatabase.execute("delete from tb_device where _id=?",new Object[]{String.valueOf(deviceInfo.get("_id"))});
									deviceDatabase.close();
									startActivity(new Intent(ConfigActivity.this, MainTabActivity.class));
								}
							}).setNegativeButton(getString(R.string.CL_Cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {

						}
					}).create().show();
				} else {
					showMessage(getString(R.string.DM_Turn_Off_Ring_Alerts_First));
				}
				break;
			//铃铛报警
			case R.id.iv_ring_alert:

				// Tapping the ring switch sends a new alarm type for the device; see enablePush.
				enablePush();
				break;
			//动检报警
			case R.id.iv_move_alert:
				onMoveAlertClick();
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading by gid refreshes deviceInfo from the database on every return; initData is
		// empty, so nothing else is reloaded.
		if (!TextUtils.isEmpty(gid)) {
			deviceInfo = DeviceDao.getDeviceByGid(this, gid);
			initData();
		}
		// -1 means no lock count is saved yet, and the label then shows the default of 1.
		if (SettingsPrefs.getInstance(this).getLockNumber(gid) != -1) {
			lockNumber = SettingsPrefs.getInstance(this).getLockNumber(gid);
			tvLockNum.setText(String.valueOf(lockNumber));
		} else {
			tvLockNum.setText("1");
		}

		tvDevName.setText((String) deviceInfo.get("_name"));
		// Needs the reloaded deviceInfo, because it parses its _version value.
		refreshUpgradeHint();
	}


	/**
	 * Static with a weak reference, so a queued push result does not keep a closed activity
	 * reachable; if the activity is gone, the message is dropped.
	 */
	private static class ConfigHandler extends Handler {

		private final WeakReference<ConfigActivity> activityRef;

		private ConfigHandler(ConfigActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ConfigActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			// The toast and hideProgress run for every result code, before case 1 updates any
			// state.
			activity.showPushResultToast(msg.what);
			activity.hideProgress();

			switch (msg.what) {
				case 1:

					// Only success (1) changes state. Each alarm type sets both switch images,
					// both enabled flags and both prefs flags, with prefs inverted because a
					// stored true means off. The types map as follows: [0] ring on, motion off;
					// [1] ring off, motion on; [2] both on; [3] both off.
					if (activity.deviceBean.alarmtype == DeviceResources.alarmTypes[0]) {
						activity.ivRingAlert.setImageResource(R.drawable.btn_switch_on);
						activity.ivMoveAlert.setImageResource(R.drawable.btn_switch_off);
						activity.ringAlertEnabled = true;
						activity.moveAlertEnabled = false;
						SettingsPrefs.getInstance(activity).setRing(activity.gid, false);
						SettingsPrefs.getInstance(activity).setMove(activity.gid, true);
					} else if (activity.deviceBean.alarmtype == DeviceResources.alarmTypes[1]) {
						activity.ivRingAlert.setImageResource(R.drawable.btn_switch_off);
						activity.ivMoveAlert.setImageResource(R.drawable.btn_switch_on);
						activity.ringAlertEnabled = false;
						activity.moveAlertEnabled = true;
						SettingsPrefs.getInstance(activity).setRing(activity.gid, true);
						SettingsPrefs.getInstance(activity).setMove(activity.gid, false);
					} else if (activity.deviceBean.alarmtype == DeviceResources.alarmTypes[2]) {
						activity.ivRingAlert.setImageResource(R.drawable.btn_switch_on);
						activity.ivMoveAlert.setImageResource(R.drawable.btn_switch_on);
						activity.ringAlertEnabled = true;
						activity.moveAlertEnabled = true;
						SettingsPrefs.getInstance(activity).setRing(activity.gid, false);
						SettingsPrefs.getInstance(activity).setMove(activity.gid, false);
					} else if (activity.deviceBean.alarmtype == DeviceResources.alarmTypes[3]) {
						activity.ivRingAlert.setImageResource(R.drawable.btn_switch_off);
						activity.ivMoveAlert.setImageResource(R.drawable.btn_switch_off);
						activity.ringAlertEnabled = false;
						activity.moveAlertEnabled = false;
						SettingsPrefs.getInstance(activity).setRing(activity.gid, true);
						SettingsPrefs.getInstance(activity).setMove(activity.gid, true);
					}
					break;
				// -1 and any other code leave the switches and prefs as they were.
				case -1:

				default:
					break;
			}

		}
	}

	/**
	 * isAlarmPushMode selects ring-push or motion-push wording; enablePush always sets it to true.
	 * In ring mode, types [0] and [2] (ring on) use the open messages and [1] and [3] the close
	 * messages. Motion mode uses open for [1] and [2] and close for [0] and [3]. Code 1 gives the
	 * success text and any other code the failure text; an alarm type outside these four shows
	 * nothing.
	 */
	private void showPushResultToast(int what) {
		if (isAlarmPushMode) {
			if (deviceBean.alarmtype == DeviceResources.alarmTypes[0] || deviceBean.alarmtype == DeviceResources.alarmTypes[2]) {
				switch (what) {
					case 1:
						showMessage(getResources().getString(R.string.DM_OpenPush_Success));
						break;
					case -1:
					default:
						showMessage(getResources().getString(R.string.DM_OpenPush_Fail));
						break;
				}
			} else if (deviceBean.alarmtype == DeviceResources.alarmTypes[1] || deviceBean.alarmtype == DeviceResources.alarmTypes[3]) {
				switch (what) {
					case 1:
						showMessage(getResources().getString(R.string.DM_ClosePush_Success));
						break;
					case -1:
					default:
						showMessage(getResources().getString(R.string.DM_ClosePush_Fail));
						break;
				}
			}
		} else {
			if (deviceBean.alarmtype == DeviceResources.alarmTypes[1] || deviceBean.alarmtype == DeviceResources.alarmTypes[2]) {
				switch (what) {
					case 1:
						showMessage(getResources().getString(R.string.DM_OpenMotionPush_Success));
						break;
					case -1:
					default:
						showMessage(getResources().getString(R.string.DM_OpenMotionPush_Fail));
						break;
				}
			} else if (deviceBean.alarmtype == DeviceResources.alarmTypes[0] || deviceBean.alarmtype == DeviceResources.alarmTypes[3]) {
				switch (what) {
					case 1:
						showMessage(getResources().getString(R.string.DM_CloseMotionPush_Success));
						break;
					case -1:
					default:
						showMessage(getResources().getString(R.string.DM_CloseMotionPush_Fail));
						break;
				}
			}
		}
	}

	/**
	 * Shows a full-width list dialog pinned to the bottom of the screen. The dialog is kept in the
	 * shared dialog field so the item-click handler in bindOptionList can dismiss it; each call
	 * replaces that field.
	 */
	protected void showOptionDialog(String title, String[] options, int currentIndex, PickerDialog.OnIndexSelectedListener onIndexSelectedListener) {
		LinearLayout inflate = (LinearLayout) getLayoutInflater().inflate(R.layout.adddev_dialog, null);
		TextView tv_adddev = inflate.findViewById(R.id.tv_adddev);
		TextView tv_dialog_title = inflate.findViewById(R.id.tv_dialog_title);
		tv_dialog_title.setText(title);
		// The header text acts as a cancel control and closes the dialog without calling the
		// listener.
		tv_adddev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ListView mList = inflate.findViewById(R.id.lv_adddev);
		bindOptionList(mList, options, currentIndex, onIndexSelectedListener);
		dialog = new Dialog(this, R.style.CustomDialogTheme);
		dialog.setContentView(inflate);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * The adapter marks currentIndex as selected. A tap moves the mark and redraws the list,
	 * closes the dialog, then passes the tapped index to the listener, so the listener runs after
	 * the dialog is gone.
	 */
	private void bindOptionList(ListView listView, String[] options, int currentIndex, PickerDialog.OnIndexSelectedListener onIndexSelectedListener) {
		DialogItemAdapter adapter = new DialogItemAdapter(this, options, currentIndex);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				adapter.selectedPosition = i;
				adapter.notifyDataSetChanged();
				dialog.dismiss();
				onIndexSelectedListener.onSelected(i);

			}
		});
	}

	/**
	 * Creates the empty deviceBean that enablePush later fills; until then its alarmtype is unset.
	 * bitStreamNames is ordered so that its index matches the mode index sent to the device.
	 */
	private void initDefaults() {
		//加载数据存储推送功能类，该设备的基本信息
		deviceBean = new BeanCollections.DeviceBean();
		//码流模式选择数组
		bitStreamNames = new String[3];
		bitStreamNames[0] = getResources().getString(R.string.DM_Preview_AoWithVo_20);
		bitStreamNames[1] = getResources().getString(R.string.DM_Preview_AoWithVo_10);
		bitStreamNames[2] = getResources().getString(R.string.DM_Preview_PicWithVo);
		pushModes[0] = getResources().getString(R.string.DM_Push_Talk);
		pushModes[1] = getResources().getString(R.string.DM_Full_duplex_Speech);
		//加载ring和move两个控件
		refreshAlarmSwitches();
	}

	/**
	 * Synchronized, so concurrent calls cannot interleave their writes to selectedBitStream. An
	 * index outside 0–2 leaves the previous selection in place.
	 */
	protected synchronized void switchBitStream(final int bitStreamModeIndex, LoadingDialog loading) {

		loading.showLoading();

		switch (bitStreamModeIndex) {
			case 0:
				selectedBitStream = bitStreamNames[0];
				break;
			case 1:
				selectedBitStream = bitStreamNames[1];
				break;
			case 2:
				selectedBitStream = bitStreamNames[2];
				break;
		}

		Logger.log("switchBitStreamMode--开始切换码流" + bitStreamModeIndex);
		DeviceManager.getInstance(this).sendCommand(bitStreamModeIndex,deviceInfo, new FileInfoCallback() {
			@Override
			public void onSuccess(Object o) {
				loading.hideLoading(o);
				Logger.log("onsuccess" + Arrays.toString((byte[]) o));
				//展示切换码流模式
				if (selectedBitStream == bitStreamNames[0]) {
					bitStreamIndex = 0;
					tvBitCurrent.setText(bitStreamNames[0]);
				} else if (selectedBitStream == bitStreamNames[1]) {
					bitStreamIndex = 1;
					tvBitCurrent.setText(bitStreamNames[1]);
				} else if (selectedBitStream == bitStreamNames[2]) {
					bitStreamIndex = 2;
					tvBitCurrent.setText(bitStreamNames[2]);
				}
			}

			@Override
			public void onFailure(int errCode) {
				loading.failLoading(errCode);
				// Error code 4 shows the timeout message; every other code shows the generic
				// edit-failure text.
				if (errCode == 4) {
					showMessage(getString(R.string.DM_ModifyInfo_Timeout));
				} else {
					showMessage(getString(R.string.DM_EditPwd_Fail));
				}
				Logger.log("onFailed   errCode:" + errCode);
			}
		});
	}

	/**
	 * 使能开关
	 */
	private void enablePush() {
		// Marks the result as a ring-push change, which selects the ring wording in
		// showPushResultToast.
		isAlarmPushMode = true;

		showProgress();
		pushService = LTPushSevices.getSingleton();
		String alarmtype;
		// Turning ring off sends alarmTypes[3] (both off) and turning it on sends alarmTypes[2]
		// (both on), so the motion state flips together with ring.
		if (ringAlertEnabled) {
			alarmtype = DeviceResources.alarmTypes[3];
		} else {
			alarmtype = DeviceResources.alarmTypes[2];
		}
		//推送内容
		fillDeviceBean(deviceBean, alarmtype);
		// fillDeviceBean fills the deviceBean field in place; ConfigHandler later reads the
		// alarmtype from it.
		AlarmPushManager.getInstance().setPushState(deviceInfo,alarmtype,success -> sendPushResult(success));
	}

	/**
	 * 向handler发送结果
	 */
	private void sendPushResult(boolean success) {
		// Success is sent as 1 and failure as -11; only 1 matches a case in ConfigHandler, so
		// failure takes the default branches.
		MessageSender.sendResult(handler, success?1:-11);
	}

	private BeanCollections.DeviceBean fillDeviceBean(BeanCollections.DeviceBean deviceBean, String alarmtype) {
		// When given null, it fills and returns a new bean that enablePush ignores; only a
		// non-null bean passed in by the caller is updated where ConfigHandler can see it.
		if (deviceBean == null) {
			deviceBean = new BeanCollections.DeviceBean();
		}

		deviceBean.comid = "YOUR_PUSH_COMPANY_ID";
		deviceBean.devname = (String) deviceInfo.get("_name");
		deviceBean.devno = (String) deviceInfo.get("_gid");
		deviceBean.alarmtype = alarmtype;
		return deviceBean;
	}


	/**
	 * _version holds "current,latest". For example, "12,15" shows the badge because 15 - 12 = 3 >
	 * 0, while "15,15" hides it.
	 */
	private void refreshUpgradeHint() {
		String s = String.valueOf(deviceInfo.get("_version"));
		String[] str = s.split(",");
		// Any value that does not split into exactly two parts, including a missing version read
		// as "null", keeps the versions parsed earlier; with none parsed, the badge stays hidden.
		if (str.length == 2) {
			currentVersion = str[0];
			latestVersion = str[1];
		}
		if (!TextUtils.isEmpty(currentVersion) && !TextUtils.isEmpty(latestVersion) && (Integer.valueOf(latestVersion) - Integer.valueOf(currentVersion)) > 0) {
			ivUpgrade.setVisibility(View.VISIBLE);
		} else {
			ivUpgrade.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the inverted prefs flags and sets each switch image and its enabled field to match;
	 * onResume does not call this, only initViews via initDefaults.
	 */
	private void refreshAlarmSwitches() {

		// 存储值为true表示该报警已关闭
		if (!SettingsPrefs.getInstance(this).isRing(gid)) {
			ivRingAlert.setImageResource(R.drawable.btn_switch_on);
			ringAlertEnabled = true;
		} else {
			ivRingAlert.setImageResource(R.drawable.btn_switch_off);
			ringAlertEnabled = false;
		}

		if (!SettingsPrefs.getInstance(this).isMove(gid)) {
			ivMoveAlert.setImageResource(R.drawable.btn_switch_on);
			moveAlertEnabled = true;
		} else {
			ivMoveAlert.setImageResource(R.drawable.btn_switch_off);
			moveAlertEnabled = false;
		}

	}

	private void onMoveAlertClick() {
	}
}
