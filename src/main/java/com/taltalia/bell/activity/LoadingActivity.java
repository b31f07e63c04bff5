/*
 * Serves as the launch screen. It either forwards an alarm push to a call screen or, on a normal
 * start, asks for permissions and then opens MainTabActivity. onCreate first runs
 * handleAlarmIntent. An alarm of type "14" starts CallinActivity or PreviewActivity and finishes.
 * A start that is not the task root, while the device SDK is already initialized, just finishes.
 * Otherwise each onStart requests permissions, and a grant initializes push and posts a delayed
 * message that opens the main screen. onStop cancels that message and any permission dialog.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.taltalia.common.util.Logger;
import com.taltalia.common.util.PermissionUtil;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.bell.push.AlarmPushManager;
import com.taltalia.bell.utils.CallLogHelper;
import com.taltalia.bell.utils.DeviceSdkManager;
import com.taltalia.bell.utils.SettingsPrefs;
import com.tantos.vhOme.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 加载页面
 */
public class LoadingActivity extends BaseActivity {
    /**
     * Extra keys read from the launching intent; the alarm info and the background flag are also
     * copied onto the forwarded intent.
     */
    private static final String ALARM_MESSAGE_INFO = "intent_alarm_message_info";
    private static final String INTENT_IN_LOCK = "intent_in_lock";
    private static final String INTENT_IN_BACKGROUND = "intent_in_background";

    /**
     * Set only when an alarm is being forwarded, which tells onStart to skip the permission
     * request.
     */
    private AlarmMessageInfo alarmInfo;
    private static boolean loggedIn;

    private AlertDialog loadingDialog; // 提示框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("onCreate()");
        // 处理报警消息通知
        if (!handleAlarmIntent()) return;
        // Reached only when handleAlarmIntent did not finish the activity.
        setFullScreen(false);
        setLayoutFullScreen(true);
        setContentView(R.layout.activity_loading);
    }

    // 处理报警推送启动的逻辑
    private boolean handleAlarmIntent() {
        AlarmMessageInfo info = getIntent().getParcelableExtra(ALARM_MESSAGE_INFO);
        if (info != null) {
            Logger.info("start show push");
            AlarmPushManager.cancelAllNotifications(this);
            Intent targetIntent = null;
            boolean isLockScreen = false;
            switch (info.getAlarmType()) {
                case "14":
                    // The lock-screen flag defaults to true, so an alarm without it goes to
                    // CallinActivity. When it is false, the call is first marked accepted through
                    // CallLogHelper and PreviewActivity opens.
                    isLockScreen = getIntent().getBooleanExtra(INTENT_IN_LOCK, true);
                    if (!isLockScreen) CallLogHelper.getInstance().markAccepted(this, info);
                    targetIntent = new Intent(this, isLockScreen ? CallinActivity.class : PreviewActivity.class);
                    break;
                // Types 26 and 2 pick no target, so they fall through to the task-root check like
                // a normal launch.
                case "26":
                    break;
                case "2":
                    break;
            }

            if (targetIntent != null) {
                alarmInfo = info;
                // 传递从 intent 中获取到的 intent_in_background 值
                final Intent finalTargetIntent = targetIntent;
                // Posting to the decor view runs the launch after onCreate returns. Returning true
                // lets onCreate set the layout in the meantime.
                getWindow().getDecorView().post(() ->
                        startTargetActivity(finalTargetIntent, info));
                return true;
            }
        }
        // A launch into an existing task, with the SDK already initialized, closes at once;
        // returning false stops onCreate before the layout is set.
        if (!isTaskRoot() && DeviceSdkManager.getInstance().isInitialized()) {
            finish();
            return false;
        }
        return true;
    }

    private void startTargetActivity(Intent targetActivity, AlarmMessageInfo info) {
        // The background flag defaults to false when the launching intent lacks it.
        targetActivity.putExtra(INTENT_IN_BACKGROUND, getIntent().getBooleanExtra(INTENT_IN_BACKGROUND, false));
        targetActivity.putExtra(ALARM_MESSAGE_INFO, info);
        startActivity(targetActivity);
        finish();
    }

    /**
     * Message code for the delayed step that opens the main screen.
     */
    private static final int LOGGING_IN = 2;

    private LoadingHandler handler = new LoadingHandler(this);

    private static class LoadingHandler extends Handler {
        private final WeakReference<LoadingActivity> activityRef;

        private LoadingHandler(LoadingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingActivity activity = activityRef.get();
            if (activity == null) return;

            if (msg.what == LOGGING_IN) {
                // The isFirstUse value is stored in the static loggedIn. When it was false, the
                // preference is set to true before MainTabActivity opens, so later launches read
                // true.
                loggedIn = SettingsPrefs.getInstance(activity).isFirstUse();
                Intent intent = new Intent(activity, MainTabActivity.class);
                if (!loggedIn) SettingsPrefs.getInstance(activity).setFirstUse(true);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("onDestroy()");
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void initData() {
    }


    // app启动初始化
    private void requestPermissions() {
        // Called again from the dialog callback after the user comes back from settings, so the
        // request repeats until it is granted.
        PermissionUtil.requestPermissions(this, new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted() {

                AlarmPushManager.getInstance().initPushSdk(getApplicationContext());
                // The main screen opens two seconds after the grant; onStop removes this message
                // if the screen stops first.
                handler.sendEmptyMessageDelayed(LOGGING_IN, 2000);

            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                // Denied and always-denied are handled alike. Only one dialog is shown at a time,
                // and its callback lets it go and asks again.
                if (loadingDialog == null) {
                    loadingDialog = PermissionUtil.showPermissionDialog(LoadingActivity.this,
                    new PermissionUtil.OnSettingBackListener() {
                        @Override
                        public void onSettingBack() {
                            loadingDialog = null;
                            requestPermissions();
                        }
                    });
                }
            }

            @Override
            public void onAlwaysDenied(List<String> deniedPermissions) {

                if (loadingDialog == null) {
                    loadingDialog = PermissionUtil.showPermissionDialog(LoadingActivity.this,
                            new PermissionUtil.OnSettingBackListener() {
                                @Override
                                public void onSettingBack() {
                                    loadingDialog = null;
                                    requestPermissions();
                                }
                            });
                }

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info("onStop");
        // Cleared on stop so the request in the next onStart can show a fresh dialog or open the
        // main screen afresh.
        handler.removeMessages(LOGGING_IN);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info("onStart");
        // While an alarm is being forwarded, no permissions are requested, since the screen
        // finishes once the target activity starts.
        if (alarmInfo != null) {
            return;
        }
        requestPermissions();
    }
}
