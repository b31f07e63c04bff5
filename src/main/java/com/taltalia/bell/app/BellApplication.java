/*
 * Application class that, at start-up, initialises the common SDKs and locale settings, subscribes
 * itself to EventBus, and works out and creates the video, image and thumbnail folders. It also
 * registers the push receiver and the alarm push SDK. Alarm messages posted on EventBus become a
 * new screen: the incoming-call screen if any activity is open, otherwise the loading screen. It
 * extends WindowHelper, whose activity count decides that choice.
 */
package com.taltalia.bell.app;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;

import com.taltalia.common.app.WindowHelper;
import com.taltalia.common.util.DirUtils;
import com.taltalia.common.util.FileSaver;
import com.taltalia.common.util.Logger;
import com.taltalia.common.util.PermissionUtil;
import com.taltalia.common.util.SdkInitializer;
import com.taltalia.common.util.TextUtil;
import com.taltalia.common.SdkConfig;
import com.taltalia.common.manager.LocaleManager;
import com.taltalia.bell.activity.CallinActivity;
import com.taltalia.bell.activity.LoadingActivity;
import com.taltalia.bell.broadcast.PushReceiver;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.bell.push.AlarmPushManager;
import com.taltalia.bell.utils.SettingsPrefs;
import com.taltalia.bell.utils.StorageHelper;
import com.tantos.vhOme.R;

import glnk.client.GlnkClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BellApplication extends WindowHelper {

    private String videoPath;
    private String imagePath;
    private String thumbnailPath;

    @Override
    public void onTerminate() {
        super.onTerminate();
        exitApp();
    }

    @Override
    public void onCreate() {
        // EventBus registration comes before registerPushReceiver, so onMessageReceive is already
        // subscribed when the push receiver and push SDK start.
        super.onCreate();
        Logger.verbose("enter onCreate()");
        initLibraries();
        EventBus.getDefault().register(this);
        initStoragePaths();
        TextUtil.getInstance().init(this);
        registerPushReceiver();
    }

    private void registerPushReceiver() {
        PushReceiver pushReceiver = new PushReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sydefen.service.GPushServices");
        registerReceiver(pushReceiver, intentFilter);
        AlarmPushManager.getInstance().initPushSdk(this);
    }

    private void initStoragePaths() {
        // The folder layout depends on the API level. Below Android 10, the folders sit under the
        // app's name on the storage path from StorageHelper. On Android 10, they use the app's
        // external movies and pictures dirs, with thumbnails in the cache. From Android 11, all
        // three live under the internal files dir. Each path ends with a separator, e.g. filesDir
        // + "/video/", so callers can append a file name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String sdCardPath = StorageHelper.getInstance().getStoragePath();
            String appDataPath = sdCardPath + File.separator + getString(R.string.app_name);
            Logger.debug("sdCardPath=" + sdCardPath);
            videoPath = appDataPath + File.separator + "video" + File.separator;
            imagePath = appDataPath + File.separator + "image" + File.separator;
            thumbnailPath = appDataPath + File.separator + "devThumbnail" + File.separator;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            FileSaver.init(getString(R.string.app_name));
            videoPath = getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator;
            imagePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator;
            thumbnailPath = getCacheDir() + File.separator + "devThumbnail" + File.separator;
        } else {
            videoPath = getFilesDir() + File.separator + "video" + File.separator;
            imagePath = getFilesDir() + File.separator + "image" + File.separator;
            thumbnailPath = getFilesDir() + File.separator + "devThumbnail" + File.separator;
        }
        // Created right away so later writes find each folder in place.
        DirUtils.createDir(imagePath);
        DirUtils.createDir(videoPath);
        DirUtils.createDir(thumbnailPath);
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(AlarmMessageInfo info) {
        Logger.info("onMessageReceive = " + info.getMessage());
        Intent intent = new Intent();
        intent.putExtra("intent_alarm_message_info", info);
		// getActivityCount comes from WindowHelper. With no open activity, the app goes through
		// the loading screen, carrying the same alarm extra.
		if (getActivityCount() > 0) {
			intent.setClass(this, CallinActivity.class);
        } else {
			intent.setClass(this, LoadingActivity.class);
        }
        // Needed because the screen is started from the application context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void initLibraries() {
        SdkInitializer.init();
        SdkConfig.getInstance().setApplicationId("com.tantos.vhOme");
        // The build info text is passed as a method reference, so it is built each time
        // LocaleManager calls it.
        LocaleManager.getInstance().init(SettingsPrefs.getDefault().isAdm(), BellApplication::getBuildInfo);
        PermissionUtil.initDialogStrings(R.string.permission_title_permission_failed, R.string.permission_message_permission_failed, R.string.permission_resume, R.string.CL_Cancel, R.string.TB_Setting);
    }
    private static String getBuildInfo() {
        // Fixed build timestamp and version text, with the SDK build date read from GlnkClient at
        // call time.
        return "\n编译时间 " + new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINA).format(new Date(1609292436671L))
                + "\nSDK版本号 " + GlnkClient.getGlnkBuildDate()
                + "\nApp Version Code: 21\nApp APPLICATION_ID: com.tantos.vhOme";
    }

    @Override
    protected void onActivityAdded(Activity activity) {

    }

    @Override
    protected void onActivityRemoved(Activity activity) {

    }
}
