/*
 * Shows a full-screen incoming-alarm call for one device and alerts with ringtone and vibration
 * until the user accepts or rejects, or 30 seconds pass. onCreate registers with EventBus, reads
 * the AlarmMessageInfo extra in initData, then alerts in checkAlarmState, but only if the static
 * CurrentDevice.ready flag is set. Accept, reject, timeout, the back key and an AlarmEvent all end
 * the screen. Each of these paths unregisters from EventBus, stops the alerts and cancels the
 * timeout before finishing; accept also passes the same AlarmMessageInfo on to PreviewActivity.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalia.common.util.Logger;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.codec.CurrentDevice;
import com.taltalia.bell.codec.DeviceStateStore;
import com.taltalia.bell.db.DeviceDatabase;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.bell.entity.event.AlarmEvent;
import com.taltalia.bell.utils.CallLogHelper;
import com.taltalia.bell.utils.SettingsPrefs;
import com.tantos.vhOme.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallinActivity extends BaseActivity implements View.OnClickListener  {

	private RelativeLayout rlMain;
	private TextView tvCallerName;
	private ImageView ivLogo, ivRefuse, ivAccept;
	private String displayName;
	private String devName, gid, deviceId;
	private Vibrator vibrator;
	private MediaPlayer ringPlayer;
	private Handler handler = new Handler();
	private Runnable timeoutRunnable;
	/**
	 * shouldMoveToBack comes from the alarm extra and makes a reject also send the task to the
	 * background; unregistered keeps EventBus unregistration to a single call across all exit
	 * paths.
	 */
	private boolean shouldMoveToBack, unregistered;
	private AlarmMessageInfo alarmInfo;
	private ArrayList<HashMap<String, Object>> devices = new ArrayList<>();
	private int channel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("onCreate");
		setFitsSystemWindows(false);
		setDarkStatusFont(false);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		EventBus.getDefault().register(this);
		unregistered = false;
		setContentView(R.layout.activity_inboundcall);
		initViews();
		setListeners();
		initData();
		checkAlarmState();
	}

	@Override
	protected void initViews() {
		tvCallerName = findViewById(R.id.tv_dev_incall);
		ivRefuse = findViewById(R.id.iv_btn_refuse);
		ivAccept = findViewById(R.id.iv_btn_accept);
		ivLogo = findViewById(R.id.iv_logo);
		rlMain = findViewById(R.id.rl_main);
	}
	@Override
	protected void setListeners() {
		ivRefuse.setOnClickListener(this);
		ivAccept.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		alarmInfo = intent.getParcelableExtra("intent_alarm_message_info");

		// Without the alarm extra there is nothing to show, so the activity finishes.
		if (alarmInfo == null) {
			finish();
			return;
		}
		shouldMoveToBack = alarmInfo.isShouldMoveToBack();
		devName = alarmInfo.getDevName();
		gid = alarmInfo.getGid();
		deviceId = alarmInfo.getDeviceId();
		channel = alarmInfo.getChannel();
		// For example, devName "Door" and channel 2 give "Door(2)".
		displayName = devName + "(" + channel + ")";
		tvCallerName.setText(displayName);
		DeviceDatabase deviceDatabase = new DeviceDatabase(this);
		deviceDatabase.queryDevices(devices, "select * from tb_device where _gid=?", new String[]{gid});
		deviceDatabase.close();

		Logger.log("CallinActivity ==> " + channel);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_btn_refuse:
				rejectCall();
				break;
			case R.id.iv_btn_accept:
				// Alerts and the timer are stopped before leaving, so the ring does not continue
				// behind PreviewActivity and the timeout cannot fire rejectCall later.
				unregisterEventBus();
				stopRingtone();
				handler.removeCallbacks(timeoutRunnable);
				onCallResult(0);
				Intent intent = new Intent(this, PreviewActivity.class);
				intent.putExtra("intent_alarm_message_info", alarmInfo);
				Logger.log("mChannels ==> CallinActivity " + channel);
				startActivity(intent);
				finish();
				break;
		}
	}

	private void startCallTimeout() {

		timeoutRunnable = new Runnable() {
			@Override
			public void run() {
				rejectCall();
			}
		};
		// 30 * 1000 ms is 30 seconds; an unanswered call then takes exactly the same path as a
		// user reject.
		handler.postDelayed(timeoutRunnable, 30 * 1000);
	}


	private void checkAlarmState() {
		if (CurrentDevice.ready) {
			// Clearing the flag consumes it, so a later launch without a new ready signal goes to
			// MainTabActivity instead of ringing again.
			CurrentDevice.ready = false;
			//设置当前的gid
			saveCurrentGid();
			// The ringtone plays only when the notification-sound setting is off.
			if (!SettingsPrefs.getInstance(this).isNotificationSound()) {
				startRingtone();
			}
			// 判断当前手机是否处在静音模式，如果不是静音模式则进行震动
			AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// Vibration is skipped only in silent mode; vibrate-only mode still vibrates if the
			// setting allows it.
			boolean isSilentMode = manager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
			if (SettingsPrefs.getInstance(this).isVibration() && !isSilentMode) {
				startVibration();
			}

			startCallTimeout();
		} else {
			unregisterEventBus();
			finish();
			startActivity(new Intent(this, MainTabActivity.class));
		}
	}

	private void rejectCall() {
		unregisterEventBus();
		// When this is the only activity in its task, the call controls are hidden and the
		// background is swapped before finishing.
		if (isTaskRoot()) {
			hideViews();
		}
		stopRingtone();
		handler.removeCallbacks(timeoutRunnable);
		// Result 1 stands for reject, and onCallResult records only 0, so nothing is written here.
		onCallResult(1);
		if (shouldMoveToBack) {
			moveTaskToBack(true);
		}
		finish();
	}

	public void onCallResult(int result) {
		if (result == 0) {
			CallLogHelper.getInstance().markAccepted(this, alarmInfo);
		}
	}

	private void startVibration() {
		// 振动
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		long[] pattern = new long[]{
				100, 1000, 100, 1000
		};
		// Pattern entries alternate off and on durations, starting with off; repeat index 2 loops
		// 100 ms off and 1000 ms on until stopRingtone cancels it.
		vibrator.vibrate(pattern, 2);
	}

	private void startRingtone() {
		try {
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			ringPlayer = new MediaPlayer();
			ringPlayer.setDataSource(this, soundUri);
			ringPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			// Looping keeps the ring going until stopRingtone; a setup failure is only printed,
			// and the screen continues without sound.
			ringPlayer.setLooping(true);
			ringPlayer.prepare();
			ringPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			rejectCall();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the main thread; any AlarmEvent that arrives while ringing shows the accepted
	 * message and closes the screen through rejectCall.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageReceive(AlarmEvent event) {
		if (event != null) {
			showMessageById(R.string.DM_Ring_Alert_Accepted);
			rejectCall();
		}
	}

	/**
	 * Also cancels vibration; nulling the player turns repeated calls from accept, reject and
	 * onDestroy into no-ops.
	 */
	private void stopRingtone() {
		if (vibrator != null) {
			vibrator.cancel();
		}
		if (ringPlayer != null) {
			ringPlayer.stop();
			ringPlayer.release();
			ringPlayer = null;
		}
	}

	private void saveCurrentGid() {
		Logger.log("saveCurrentUid() mGid == " + gid);
		// Publishes the gid through a static field, so it stays readable after this screen is
		// gone.
		DeviceStateStore.name = gid;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Repeats the cleanup for exits that bypass accept and rejectCall; each step does nothing
		// if it has already run.
		unregisterEventBus();
		stopRingtone();
		handler.removeCallbacks(timeoutRunnable);
	}

	private void hideViews() {
		rlMain.setBackgroundResource(R.drawable.start);
		tvCallerName.setVisibility(View.GONE);
		ivRefuse.setVisibility(View.GONE);
		ivAccept.setVisibility(View.GONE);
		ivLogo.setVisibility(View.GONE);

	}

	private void unregisterEventBus() {
		if (!unregistered) {
			unregistered = true;
			EventBus.getDefault().unregister(this);
		}
	}
}
