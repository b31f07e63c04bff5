/*
 * Shows the live video of one stored device, with talk, listen, record, snapshot, channel
 * switching and a numeric keypad that sends a door unlock password, in a portrait and a landscape
 * layout. The device map loaded by gid in handleIntent and onResume feeds playVideo, which posts
 * message 2 to uiHandler; startPlayback then builds a GlnkDataSource and GlnkPlayer, and this
 * activity receives that source's connection callbacks, which drive the status text, reconnect
 * retries and unlock results. Most view changes run as numbered uiHandler messages, and play,
 * stop, screenshot and sound changes synchronize on the static LOCK. onPause tears playback down
 * through stopVideo, and onResume starts it again unless CurrentDevice.currentPlaying is set.
 */
package com.taltalia.bell.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.callback.impl.OrientationLocker;
import com.taltalia.bell.channel.ChannelMapper;
import com.taltalia.bell.channel.DeviceRequester;
import com.taltalia.bell.channel2.DeviceCheckListener;
import com.taltalia.bell.channel2.DeviceConnector;
import com.taltalia.bell.channel2.DeviceManager;
import com.taltalia.bell.channel2.FileInfoCallback;
import com.taltalia.bell.channel2.protocol.UnlockResponse;
import com.taltalia.bell.codec.AppFlags;
import com.taltalia.bell.codec.CurrentDevice;
import com.taltalia.bell.codec.DeviceStateStore;
import com.taltalia.bell.db.DeviceDao;
import com.taltalia.bell.dialog.ConfirmDialog;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.bell.entity.DeviceModel;
import com.taltalia.bell.entity.SwitchState;
import com.taltalia.bell.utils.DeviceSdkManager;
import com.taltalia.bell.utils.PermissionHelper;
import com.taltalia.bell.utils.SettingsPrefs;
import com.taltalia.bell.utils.SystemUtils;
import com.taltalia.bell.widget.AddDevicePopup;
import com.taltalia.bell.widget.ChannelPopup;
import com.taltalia.bell.widget.CustomLayout;
import com.taltalia.common.util.DelayUtils;
import com.taltalia.common.util.DirUtils;
import com.taltalia.common.util.Logger;
import com.taltalia.common.util.PermissionUtil;
import com.taltalia.common.util.RateLimiter;
import com.taltalia.common.util.ScreenUtils;
import com.tantos.vhOme.R;

import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click and touch listener, as the stream mode popup listener, as the data source
 * listener and as the renderer's size listener, so the callbacks further down are all registered
 * with this instance.
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, AddDevicePopup.OnDeviceSelectListener,
        GlnkDataSourceListener, VideoRenderer.OnVideoSizeChangedListener {

    /**
     * Static, so every instance of this activity, and any other class that reads it, shares one
     * monitor; playVideo, playChannel, stopVideo, takeScreenshot, enableSound and disableSound
     * serialize on it.
     */
    public static byte[] LOCK = new byte[0];
    /**
     * Renderer last passed to onVideoSizeChanged; applyVideoSize uses it to refit the matrix when
     * the layout changes after the first frame.
     */
    private VideoRenderer renderer;
    private TextView tvSpeed;
    private ImageButton imagebtn_sound;
    private ImageButton imagebtn_mute;//静音按钮
    ImageView talkButton;
    private ImageView imagebtn_Play;
    private ImageView imagebtn_Stop;
    ImageButton recordButton;
    private ImageButton imagebtn_screenshot;
    private ImageButton imagebtn_channel1;
    private ImageButton imagebtn_channel2;
    private ImageButton imagebtn_preview_mode;
    private ImageView cutlineSwitchVideoMode;
    private ImageView line_between_channel_and_fullscreen;
    private ImageButton fullscreen_btn;
    private ImageView iv_unlock;
    private LinearLayout keyboard_preview;
    private RelativeLayout realPlay_layout;
    private TextView tv_show_pwd;
    private TextView tv_show_pwd_full;
    private ImageView iv_clear_full;
    private CustomLayout custom_layout;
    private ImageView iv_key1;
    private TextView tv_statue;
    private ImageView iv_clear_pwd;
    private ImageView iv_show_pwd, iv_show_pwd_full;
    private EditText et_unlock1, et_unlock2, et_unlock3;
    /**
     * Set by onAuthorized result 2 and read, then cleared, by onDisconnected code -20 to choose
     * the wrong password text.
     */
    private boolean wrongPwdFlag;
    /**
     * Set by onAuthorized result 5 and read, then cleared, by onDisconnected code -20 to choose
     * the playback limit text.
     */
    private boolean channelLimitFlag;
    /**
     * True while the landscape unlock keypad is meant to be open; a tap on the video restores the
     * keypad when the hidden controls come back.
     */
    private boolean unlockPanelShown;
    private boolean fullPwdVisible;
    /**
     * While true, message 8 does not auto-hide the landscape controls; the landscape unlock button
     * sets it when the keypad opens and clears it when the keypad closes.
     */
    private boolean keyboardLocked;
    boolean keyboardVisible;
    private TextView tv_app_title_text;
    private ImageView iv_back;
    private ImageView iv_device_setting;
    private RelativeLayout rl_layout;
    private RelativeLayout horizontal_operate_layout;
    private LinearLayout horizontal_toolbar;
    private Button horizontal_sound_btn;
    private Button horizontal_mute_btn;
    private ImageView key1_full;
    private ImageView iv_key2;
    private ImageView key2_full;
    private ImageView iv_key3;
    private ImageView key3_full;
    private ImageView iv_key4;
    private ImageView key4_full;
    private ImageView iv_key5;
    private ImageView key5_full;
    private ImageView iv_key6;
    private ImageView key6_full;
    private ImageView iv_key7;
    private ImageView key7_full;
    private ImageView iv_key8;
    private ImageView key8_full;
    private ImageView iv_key9;
    private ImageView key9_full;
    private ImageView iv_key0;
    private ImageView key0_full;
    private ImageView bt_go_1;
    private ImageView bt_go_2;
    private ImageView bt_go_3;
    private ImageView bt_go_1_full;
    private ImageView bt_go_2_full;
    /**
     * Key for the DeviceDao and SettingsPrefs lookups; set by handleIntent, which finishes the
     * activity when no gid can be found.
     */
    private String deviceGid;
    private AddDevicePopup modePopup;
    private ChannelPopup channelPopup;
    /**
     * Created in setListeners; its isPortrait answer picks the layout branch in updateOrientation,
     * onBackPressed and the auto-hide checks, so it must exist before updateOrientation first
     * runs.
     */
    OrientationLocker fullscreenController;
    private ConfirmDialog defaultPwdDialog;
    /**
     * Thumbnail timer from startSnapshotTimer; onPause and onDestroy cancel it.
     */
    private Timer snapshotTimer;
    private Threads.Worker snapshotThread;
    private Button horizontal_screenshot_btn;
    private Button horizontal_channel1_btn;
    private Button horizontal_channel2_btn;
    private Button horizontal_btn_switch_preview_mode;
    ImageView talkButtonH;
    Button recordButtonH;
    private Button horizontal_unlock_btn;
    private Button horizontal_stop_btn;
    private Button horizontal_play_btn;
    private ImageView horizontal_video_bg_when_stop;
    private ImageButton btn_horizontal_back;
    LinearLayout recordingTimeLayout;
    LinearLayout talkingTimeLayout;
    TextView pressTalkText;
    Chronometer talkChronometer;
    Chronometer recordChronometer;
    private SwitchState playbackConfig;
    /**
     * Sends the stream mode change chosen in the popup; see onDeviceSelected.
     */
    private DeviceRequester channelSwitcher;
    /**
     * Connector started by startDeviceCheck; its failure callback refreshes the version icon, and
     * onPause stops it.
     */
    private DeviceConnector versionConnector;
    /**
     * Connector used by playVideo only to fetch a missing customer code; stopVideo and onPause
     * stop it.
     */
    private DeviceConnector deviceChecker;
    private String currentVersion;
    private String latestVersion;
    /**
     * Stream mode shown on the mode buttons: 0, 1 or 2 after a reply, and -1 from onResume until
     * then; handed to the popup as the current choice.
     */
    private int previewMode;
    private PermissionHelper permissionHelper;
    GlnkDataSource dataSource;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Channel count from "_channels", filled by message 12; startPlayback refreshes the channel
     * icons only when it is not 1.
     */
    private int channelCount;
    private LinearLayout keyboard_preview_full_screen;
    private ImageView scroll_to_right;
    /**
     * Stored device record read by keys such as "_gid", "_passwd", "_username", "_channels" and
     * "_name"; the digits typed on either keypad are compared with "_passwd" before any unlock
     * packet is sent.
     */
    private HashMap<String, Object> deviceInfo = null;
    /**
     * Null whenever no playback runs; releasePlayer sets it back to null, and most handlers use
     * this null check to skip work.
     */
    GlnkPlayer player = null;
    /**
     * Target video area written only by updateVideoLayout; left and top stay 0, so right and
     * bottom serve as width and height everywhere they are read.
     */
    private Rect rect = new Rect();
    /**
     * Size of the last decoded video, from onVideoSizeChanged, reused by applyVideoSize when the
     * view is resized.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Counts thumbnail timer runs; startSnapshotTimer resets it to 0 and the sixth run cancels the
     * timer.
     */
    private int retryCount = 0;
    private RelativeLayout playerContainer = null;
    private AView aView = null;
    /**
     * Digits typed on the portrait keypad; emptied after each send, after a mismatch, on a long
     * press of the clear button and when the keypad page is changed. tempPwdFull plays the same
     * role for the landscape keypad.
     */
    private StringBuilder tempPwd = new StringBuilder();
    private StringBuilder tempPwdFull = new StringBuilder();
    /**
     * Lock count saved for the device: 1 shows one unlock button per keypad, 2 shows two, as
     * applied in onResume.
     */
    private int viewMode = 1;//键盘锁数字设备
    private boolean pwdVisible = false;
    /**
     * Passed through ChannelMapper.remapChannelIndex before it reaches the data source, and saved
     * per device in SettingsPrefs whenever playback starts.
     */
    private int channelIndex = 1; //当前操作的通道序号从1开始号
    /**
     * Whether listening should be resumed when a talk ends: startTalk saves the listening state
     * here, enableSound sets it, and disableSound and stopVideo clear it.
     */
    private boolean trackingFlag = false;
    /**
     * True after hideControls; a tap on the video then shows the controls instead of hiding them.
     */
    private boolean controlsHidden = false;
    /**
     * Passed to setSysnEnable on every new data source in startPlayback.
     */
    private boolean sysnEnabled = true;
    /**
     * True while the TalkPermissionCallback request from onResume is open; startTalk ignores
     * touches and onPause skips teardown meanwhile.
     */
    private boolean talkPermissionPending = false;
    /**
     * Reconnect attempt counter for error -2: reset to 1 by onAuthorized result 1 and raised by
     * each retry in onDisconnected.
     */
    private int reconnectCount = 1;
    /**
     * Limiter with a 500 ms argument; onResume returns at once when it reports throttled.
     */
    private RateLimiter resumeThrottle = new RateLimiter(500L);
    /**
     * Limiter with a 500 ms argument; onResume calls it while the keyguard is up and onPause
     * returns early when it reports throttled.
     */
    private RateLimiter keyguardThrottle = new RateLimiter(500L);
    int presetValue = 7;
    // 1: landscape, 2: portrait
    private int orientationMode = 1;

    /**
     * Created with the activity on the main thread, so each message body below runs there;
     * onIOCtrl, the stream mode reply and the talk reply post here to reach the views. Numbered
     * messages act as commands: 2 starts playback, 5 and 6 release the player, 8 auto-hides
     * landscape controls, 9 and 11 disable and enable the unlock buttons, 10 and 14 settle a talk
     * request, 16 to 18 report stream mode changes and 100 carries unlock replies.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Sent by onConnecting, onReConnecting and some network errors so a recording
                    // never outlives its connection.
                    stopRecordingIfActive();
                    break;
                case 1:
                    updateVideoLayout();
                    break;
                // Posted by playVideo with no delay, by playChannel after 2500 ms and by reconnect
                // retries after 2000 ms; each post removes any queued 2 first, because every run
                // builds a new player.
                case 2: {
                    Logger.debug("send play command ");
                    startPlayback();
                    tvSpeed.setVisibility(View.VISIBLE);
                    break;
                }
                // Started by onRemoteFileResp; logs the position and reposts itself every 1000 ms,
                // so the loop ends on the first run after releasePlayer has cleared the player.
                case 4:
                    if (player != null) {
                        System.out.println("VOD_GETPOSITIONG: " + player.getCurrentPosition());
                        sendEmptyMessageDelayed(4, 1000);
                    }
                    break;
                // Full stop of the stream, queued by stopVideo and onDestroy so it runs after
                // their other steps: sound icons go back to muted, the player is released and the
                // speed text hidden.
                case 5:
                    resetSoundIcons();
                    // Only a message whose arg1 is 1 shows the timeout text; sendEmptyMessage
                    // leaves arg1 at 0.
                    if (msg.arg1 == 1) {
                        Logger.debug("current preview over msg arg1 == " + msg.arg1);
                        showStatusError(getString(R.string.DM_Preview_Timeout));
                    }
                    releasePlayer();
                    tvSpeed.setVisibility(View.GONE);
                    break;
                // Release only, used between reconnect retries for error -2 so the status text and
                // controls stay as they are.
                case 6:
                    releasePlayer();
                    break;
                // Auto-hide for landscape controls, keypad and popups. Every sender removes a
                // pending 8 before posting a new one 5000 ms out, so the delay restarts from the
                // latest interaction.
                case 8:
                    if (!keyboardLocked && !keyboardVisible) {
                        hideControls();
                        hideKeyboard();
                        dismissPopups();
                    }
                    break;
                // Sent by onCreate, stopVideo and onConnecting; message 11 after successful
                // authorization makes the unlock buttons clickable again.
                case 9: //拨号键盘不可点击
                    bt_go_1.setClickable(false);
                    bt_go_2.setClickable(false);
                    bt_go_3.setClickable(false);
                    bt_go_1_full.setClickable(false);
                    bt_go_2_full.setClickable(false);
                    break;
                // Talk accepted (onTalkingResp result 1): the talk button is enabled, the
                // microphone unmuted and the failure message 14 that startTalk queued 3000 ms out
                // is removed.
                case 10:
                    talkButton.setClickable(true);
                    if (player != null) player.setMicrophoneMute(false);
                    removeMessages(14);
                    break;
                case 11://可以点击
                    bt_go_1.setClickable(true);
                    bt_go_2.setClickable(true);
                    bt_go_3.setClickable(true);
                    bt_go_1_full.setClickable(true);
                    bt_go_2_full.setClickable(true);
                    break;
                case 12:
                    updateChannelInfo();
                    break;
                case 13:
                    updateChannelButtons();
                    break;
                // Fires 3000 ms after startTalk unless message 10 removed it first; it stops
                // talking on the player's current source and shows the intercom failure toast.
                case 14:
                    if (player != null) {
                        dataSource = (GlnkDataSource) player.getDataSource();
                        dataSource.stopTalking();
                    }
                    Toast.makeText(getBaseContext(), getString(R.string.DM_Open_the_intercom_failure), Toast.LENGTH_SHORT).show();
                    break;
                // Reply to onDeviceSelected: obj is the chosen position, stored as previewMode and
                // shown with the normal, low or pic icons for 0, 1 and 2.
                case 16:
                    previewMode = (Integer) msg.obj;
                    if ((Integer) msg.obj == 0) {
                        horizontal_btn_switch_preview_mode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_normal_big_selecter));
                        imagebtn_preview_mode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_normal_selecter));
                    } else if ((Integer) msg.obj == 1) {
                        horizontal_btn_switch_preview_mode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_lowl_big_selecter));
                        imagebtn_preview_mode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_low_selecter));
                    } else if ((Integer) msg.obj == 2) {
                        horizontal_btn_switch_preview_mode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_pic_big_selecter));
                        imagebtn_preview_mode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_pic_selecter));
                    }
                    //切换码流时，若录像开启，关闭
                    if (player != null && ((GlnkDataSource) player.getDataSource()).isRecordingVideo()) {
                        toggleRecord();
                    }
                    break;
                case 17:
                    Toast.makeText(PreviewActivity.this, getResources().getString(R.string.DM_EditPwd_Fail), Toast.LENGTH_SHORT).show();
                    break;
                // Maps obj to the icons with 1 and 2 swapped: obj 1 stores previewMode 2 with the
                // pic icons, obj 2 stores 1 with the low icons, and any other value stores 0.
                case 18:
                    switch ((Integer) msg.obj) {
                        case 1:
                            horizontal_btn_switch_preview_mode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_pic_big_selecter));
                            imagebtn_preview_mode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_pic_selecter));
                            previewMode = 2;
                            break;
                        case 2:
                            horizontal_btn_switch_preview_mode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_lowl_big_selecter));
                            imagebtn_preview_mode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_low_selecter));
                            previewMode = 1;
                            break;
                        default:
                            horizontal_btn_switch_preview_mode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_normal_big_selecter));
                            imagebtn_preview_mode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_normal_selecter));
                            previewMode = 0;
                            break;
                    }
                    break;
                // Puts both layouts in the listening state, the same icon change enableSound
                // makes.
                case 20:
                    imagebtn_sound.setVisibility(View.VISIBLE);
                    imagebtn_mute.setVisibility(View.GONE);
                    imagebtn_sound.setBackgroundResource(R.drawable.vertical_preview_sound_selector);
                    horizontal_mute_btn.setVisibility(View.GONE);
                    horizontal_sound_btn.setVisibility(View.VISIBLE);
                    horizontal_sound_btn.setBackgroundResource(R.drawable.play_full_sound_selector);//全屏图标
                    break;
                // Sent by onIOCtrl for type 426; arg1 is that type and obj the raw response bytes,
                // so parsing and text updates happen on the main thread.
                case 100:
                    handleIoCtrlResult(msg.arg1, msg.obj);
                    break;
                case 123:
                    System.out.println("11111111111111111111");
                    break;
                default:
                    break;
            }
        }
    };
    private SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINESE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, which throws otherwise; the
        // keep-screen and lock-screen flags are set before the layout is shown.
        super.onCreate(savedInstanceState);

        setImmersionEnabled(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        addKeepScreenFlags();
        setContentView(R.layout.activity_preview);

        // Views must be bound before setListeners uses them, and setListeners creates
        // fullscreenController, which updateOrientation needs below.
        initViews();
        setListeners();
        permissionHelper = new PermissionHelper(this);

        playbackConfig = new SwitchState();
        playbackConfig.setEnabled(false);
        channelSwitcher = new DeviceRequester();

        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        // Local variable; the field of the same name is only set in updateVideoLayout.
        int mScreenHeight = defaultDisplay.getHeight();

        ViewGroup.LayoutParams linearParams0 = keyboard_preview_full_screen.getLayoutParams();
        // Sizes the landscape keypad from the current display height: at 1080 px the keypad gets
        // 360 px and the password text 1080 * 22 / 100 = 237 px, the int division dropping .6.
        linearParams0.width = mScreenHeight / 3;
        keyboard_preview_full_screen.setLayoutParams(linearParams0);

        ViewGroup.LayoutParams linearParams21 = tv_show_pwd_full.getLayoutParams();
        linearParams21.width = mScreenHeight * 22 / 100;
        tv_show_pwd_full.setLayoutParams(linearParams21);

        // Chooses the portrait or landscape window setup and queues message 1; that relayout runs
        // after onCreate returns, when aView below is already in playerContainer.
        updateOrientation();
        aView = new AView(this);
        aView.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        lp.leftMargin = 0;
        lp.topMargin = 0;
        // The AView fills playerContainer; applyVideoSize later casts its layout params to
        // RelativeLayout.LayoutParams, which holds because it was added with them here.
        playerContainer.addView(aView, lp);

        SystemUtils.showProgressBar(playerContainer, getApplicationContext());

        // May finish the activity when no gid is found; deviceInfo and the saved channel come from
        // here.
        handleIntent(getIntent());
        uiHandler.sendEmptyMessage(1);
        // Unlock buttons start disabled until the connection is authorized.
        uiHandler.sendEmptyMessage(9);
    }

    @Override
    protected void initViews() {

        recordingTimeLayout = findViewById(R.id.recording_time_show);
        talkingTimeLayout = findViewById(R.id.talking_time_show);
        pressTalkText = findViewById(R.id.tv_press_talk);
        talkChronometer = findViewById(R.id.talk_chronometer);
        recordChronometer = findViewById(R.id.record_chronometer);

        keyboard_preview_full_screen = findViewById(R.id.keyboard_preview_full_screen);
        key1_full = findViewById(R.id.key1_full);
        key2_full = findViewById(R.id.key2_full);
        key3_full = findViewById(R.id.key3_full);
        key4_full = findViewById(R.id.key4_full);
        key5_full = findViewById(R.id.key5_full);
        key6_full = findViewById(R.id.key6_full);
        key7_full = findViewById(R.id.key7_full);
        key8_full = findViewById(R.id.key8_full);
        key9_full = findViewById(R.id.key9_full);
        key0_full = findViewById(R.id.key0_full);
        bt_go_1_full = findViewById(R.id.bt_go_1_full);
        bt_go_2_full = findViewById(R.id.bt_go_2_full);
        iv_clear_full = findViewById(R.id.iv_clear_full);
        tv_show_pwd_full = findViewById(R.id.tv_show_pwd_full);

        horizontal_operate_layout = findViewById(R.id.horizontal_operate_layout);
        btn_horizontal_back = this.findViewById(R.id.btn_horizontal_back);
        horizontal_toolbar = findViewById(R.id.horizontal_toolbar);
        horizontal_stop_btn = findViewById(R.id.horizontal_stop_btn);
        horizontal_play_btn = findViewById(R.id.horizontal_play_btn);
        horizontal_sound_btn = findViewById(R.id.horizontal_sound_btn);
        horizontal_mute_btn = findViewById(R.id.horizontal_mute_btn);
        horizontal_screenshot_btn = findViewById(R.id.horizontal_screenshot_btn);
        horizontal_channel1_btn = findViewById(R.id.horizontal_channel1_btn);
        horizontal_channel2_btn = findViewById(R.id.horizontal_channel2_btn);
        horizontal_btn_switch_preview_mode = findViewById(R.id.horizontal_btn_switch_preview_mode);
        talkButtonH = findViewById(R.id.horizontal_talk_btn);
        recordButtonH = findViewById(R.id.horizontal_record_btn);
        horizontal_unlock_btn = findViewById(R.id.horizontal_unlock_btn);
        horizontal_video_bg_when_stop = findViewById(R.id.horizontal_iv_video_bg_when_stop);
        custom_layout = findViewById(R.id.custom_layout);
        rl_layout = findViewById(R.id.rl_layout);
        tv_app_title_text = findViewById(R.id.tv_app_title_text);
        iv_back = findViewById(R.id.iv_back);
        iv_device_setting = findViewById(R.id.iv_device_setting);
        imagebtn_Play = findViewById(R.id.imagebtn_Play);
        imagebtn_Play.setVisibility(View.GONE);
        imagebtn_Stop = findViewById(R.id.imagebtn_Stop);
        imagebtn_sound = findViewById(R.id.imagebtn_sound);
        imagebtn_mute = findViewById(R.id.imagebtn_mute);
        imagebtn_channel1 = findViewById(R.id.imagebtn_channel1);
        imagebtn_channel2 = findViewById(R.id.imagebtn_channel2);
        cutlineSwitchVideoMode = findViewById(R.id.iv_cutline_switch_video_mode);
        imagebtn_preview_mode = findViewById(R.id.ibt_switch_preview_mode);
        line_between_channel_and_fullscreen = findViewById(R.id.line_between_channel_and_fullscreen);
        imagebtn_screenshot = findViewById(R.id.imagebtn_screenshot);
        recordButton = findViewById(R.id.imagebtn_video_recording);
        talkButton = findViewById(R.id.realplay_talk_btn);
        fullscreen_btn = findViewById(R.id.fullscreen_btn);
        iv_unlock = findViewById(R.id.iv_unlock);
        keyboard_preview = findViewById(R.id.keyboard_preview);
        realPlay_layout = findViewById(R.id.realPlay_layout);
        iv_clear_pwd = findViewById(R.id.iv_clear_pwd);
        et_unlock1 = findViewById(R.id.et_unlock1);
        et_unlock2 = findViewById(R.id.et_unlock2);
        et_unlock3 = findViewById(R.id.et_unlock3);
        iv_show_pwd = findViewById(R.id.iv_show_pwd);
        iv_show_pwd_full = findViewById(R.id.iv_show_pwd_full);
        tv_show_pwd = findViewById(R.id.tv_show_pwd);
        iv_key1 = findViewById(R.id.iv_key1);
        iv_key2 = findViewById(R.id.iv_key2);
        iv_key3 = findViewById(R.id.iv_key3);
        iv_key4 = findViewById(R.id.iv_key4);
        iv_key5 = findViewById(R.id.iv_key5);
        iv_key6 = findViewById(R.id.iv_key6);
        iv_key7 = findViewById(R.id.iv_key7);
        iv_key8 = findViewById(R.id.iv_key8);
        iv_key9 = findViewById(R.id.iv_key9);
        iv_key0 = findViewById(R.id.iv_key0);
        scroll_to_right = findViewById(R.id.iv_scroll_to_right);
        scroll_to_right.setOnClickListener(this);
        bt_go_3 = findViewById(R.id.bt_go_3);
        bt_go_1 = findViewById(R.id.bt_go_1);
        bt_go_2 = findViewById(R.id.bt_go_2);

        playerContainer = findViewById(R.id.video_window0);
        tvSpeed = findViewById(R.id.tvSpeed);
        tv_statue = findViewById(R.id.tv_statue);
        cutlineSwitchVideoMode.setVisibility(View.GONE);
        imagebtn_preview_mode.setVisibility(View.GONE);
        horizontal_btn_switch_preview_mode.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        key1_full.setOnClickListener(this);
        key2_full.setOnClickListener(this);
        key3_full.setOnClickListener(this);
        key4_full.setOnClickListener(this);
        key5_full.setOnClickListener(this);
        key6_full.setOnClickListener(this);
        key7_full.setOnClickListener(this);
        key8_full.setOnClickListener(this);
        key9_full.setOnClickListener(this);
        key0_full.setOnClickListener(this);
        bt_go_1_full.setOnClickListener(this);
        bt_go_2_full.setOnClickListener(this);
        iv_clear_full.setOnClickListener(this);
        horizontal_video_bg_when_stop.setOnClickListener(this);
        btn_horizontal_back.setOnClickListener(this);
        horizontal_stop_btn.setOnClickListener(this);
        horizontal_play_btn.setOnClickListener(this);
        horizontal_sound_btn.setOnClickListener(this);
        horizontal_mute_btn.setOnClickListener(this);
        horizontal_screenshot_btn.setOnClickListener(this);
        horizontal_channel1_btn.setOnClickListener(this);
        horizontal_channel2_btn.setOnClickListener(this);
        horizontal_btn_switch_preview_mode.setOnClickListener(this);
        talkButtonH.setOnTouchListener(this);
        recordButtonH.setOnClickListener(this);
        horizontal_unlock_btn.setOnClickListener(this);
        iv_clear_pwd.setOnClickListener(this);
        iv_show_pwd.setOnClickListener(this);
        iv_show_pwd_full.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_device_setting.setOnClickListener(this);
        imagebtn_Play.setOnClickListener(this);
        imagebtn_Stop.setOnClickListener(this);
        imagebtn_sound.setOnClickListener(this);
        imagebtn_mute.setOnClickListener(this);
        imagebtn_screenshot.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        imagebtn_channel1.setOnClickListener(this);
        imagebtn_channel2.setOnClickListener(this);
        imagebtn_preview_mode.setOnClickListener(this);
        fullscreen_btn.setOnClickListener(this);
        iv_unlock.setOnClickListener(this);
        iv_key1.setOnClickListener(this);
        iv_key2.setOnClickListener(this);
        iv_key3.setOnClickListener(this);
        iv_key4.setOnClickListener(this);
        iv_key5.setOnClickListener(this);
        iv_key6.setOnClickListener(this);
        iv_key7.setOnClickListener(this);
        iv_key8.setOnClickListener(this);
        iv_key9.setOnClickListener(this);
        iv_key0.setOnClickListener(this);
        bt_go_3.setOnClickListener(this);
        bt_go_1.setOnClickListener(this);
        bt_go_2.setOnClickListener(this);
        playerContainer.setOnClickListener(this);

        // A long press on either clear button empties its whole entry; returning false lets the
        // normal click still run afterwards.
        iv_clear_full.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tempPwdFull.delete(0, tempPwdFull.length());
                tv_show_pwd_full.setText(tempPwdFull);
                return false;
            }
        });

        // Any touch on the landscape layout hides the keypad; returning false lets the touch go on
        // to the touched control.
        horizontal_operate_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                keyboard_preview_full_screen.setVisibility(View.INVISIBLE);
                return false;
            }
        });

        // Returning true consumes touches on the keypad's own background so they are not handled
        // as touches on views behind it; the portrait keypad below does the same.
        keyboard_preview_full_screen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        keyboard_preview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        iv_clear_pwd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tempPwd.delete(0, tempPwd.length());
                tv_show_pwd.setText(tempPwd);
                return false;
            }
        });

        // A long press makes each unlock field focusable in touch mode; onPause turns focus off
        // again for all three.
        et_unlock1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                et_unlock1.setFocusableInTouchMode(true);
                return false;
            }
        });

        et_unlock2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                et_unlock2.setFocusableInTouchMode(true);
                return false;
            }
        });

        et_unlock3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                et_unlock3.setFocusableInTouchMode(true);
                return false;
            }
        });

        talkButton.setOnTouchListener(this);
        // Must exist before updateOrientation runs in onCreate; onResume enables it and onPause
        // disables it.
        fullscreenController = new OrientationLocker(this);
    }

    /**
     * A "gid" extra wins; without one, gid and channel come from an AlarmMessageInfo extra, and no
     * gid at all finishes the activity. A channel above 0 from the alarm is normalized by
     * ChannelMapper and saved, so the next onResume, which reads the saved channel, opens that
     * channel.
     */
    private void handleIntent(Intent intent) {
        int chid = -1;
        deviceGid = intent.getStringExtra("gid");
        if (TextUtils.isEmpty(deviceGid)) {
            AlarmMessageInfo messageInfo = intent.getParcelableExtra("intent_alarm_message_info");
            if (messageInfo != null) {
                deviceGid = messageInfo.getGid();
                chid = messageInfo.getChannel();
            }
        }
        if (TextUtils.isEmpty(deviceGid)) {
            finish();
            return;
        }

        Logger.debug("call channel: " + chid);

        deviceInfo = DeviceDao.getDeviceByGid(this, deviceGid);
        if (chid > 0) {
            SettingsPrefs.getInstance(this).saveChannel(deviceGid, ChannelMapper.normalizeChannelIndex(deviceInfo, chid));
        }
    }

    /**
     * Returns true for every touch so the press and later release events keep arriving; only the
     * two talk buttons act, and startTalk tells down from up and cancel.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.horizontal_talk_btn || id == R.id.realplay_talk_btn) {
            startTalk(event);
        }
        return true;
    }

    /**
     * Resets the talk UI and the audio: speaker unmuted, microphone muted, talking stopped. Player
     * calls are skipped when player is null and source calls when dataSource is null, so it can
     * run after the player is gone.
     */
    final void stopTalk() {
        talkingTimeLayout.setVisibility(View.GONE);
        pressTalkText.setVisibility(View.VISIBLE);
        talkChronometer.stop();
        talkChronometer.setBase(SystemClock.elapsedRealtime());
        talkButton.setImageResource(R.drawable.btn_talk_normal);
        talkButtonH.setImageResource(R.drawable.btn_full_screen_talk);
        if (player != null) {
            player.setSpeakerMute(false);
            player.setMicrophoneMute(true);
        }
        Logger.debug("stopTalk() before, isTalking() == " + (dataSource != null ? dataSource.isTalking() : "null"));
        if (dataSource != null) {
            dataSource.stopTalking();
        }
        // Listening resumes only when trackingFlag is set, the state startTalk saved unless
        // disableSound or stopVideo cleared it since.
        if (dataSource != null && trackingFlag) {
            dataSource.startTracking();
            trackingFlag = true;
        }
        Logger.debug("stopTalk() isTalking() == " + (dataSource != null ? dataSource.isTalking() : "null"));
    }

    /**
     * Ignored while the onResume permission request is open. The audio permission check wraps the
     * event, so each press or release is acted on inside onPermissionGranted.
     */
    private void startTalk(final MotionEvent event) {
        if (talkPermissionPending) {
            return;
        }
        PermissionUtil.checkAudio(this, new PermissionUtil.PermissionResultCallback(this) {
            @Override
            public void onPermissionGranted() {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // A press before playback exists, or one while already talking, is ignored.
                    if (player == null || dataSource == null || dataSource.isTalking()) {
                        return;
                    }
                    // Remembers whether listening was on when talking started; stopTalk resumes
                    // listening from this flag. Listening is stopped and the speaker muted for the
                    // length of the talk.
                    trackingFlag = dataSource.isTracking();
                    dataSource.stopTracking();
                    player.setSpeakerMute(true);
                    dataSource.startTalking();
                    // Message 14 reports failure after 3000 ms unless onTalkingResp(1) posts
                    // message 10, which removes it.
                    uiHandler.sendEmptyMessageDelayed(14, 3000);
                    talkingTimeLayout.setVisibility(View.VISIBLE);
                    pressTalkText.setVisibility(View.GONE);
                    talkChronometer.setBase(SystemClock.elapsedRealtime());
                    talkChronometer.start();
                    talkButton.setImageResource(R.drawable.btn_talk_pre);
                    talkButtonH.setImageResource(R.drawable.btn_full_screen_talk_pre);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    stopTalk();
                }
            }
        });
    }

    /**
     * Hides the landscape back button and toolbar; controlsHidden lets the next tap on the video
     * show them again.
     */
    private void hideControls() {
        btn_horizontal_back.setVisibility(View.GONE);
        horizontal_toolbar.setVisibility(View.GONE);
        controlsHidden = true;
    }

    /**
     * Reapplies the masking chosen with the landscape eye button before showing the buffer; the
     * digit keys' filter caps the shown text at 16 characters. refreshPwd does the same for the
     * portrait keypad.
     */
    private void refreshFullPwd() {
        if (fullPwdVisible) {
            tv_show_pwd_full.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            tv_show_pwd_full.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
        tv_show_pwd_full.setText(tempPwdFull);
    }

    private void refreshPwd() {
        if (pwdVisible) {
            tv_show_pwd.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            tv_show_pwd.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
        tv_show_pwd.setText(tempPwd);
    }

    /**
     * Opens only when a frame has been rendered; a new popup is built each time with the three
     * stream mode icons and the current previewMode, and the choice comes back through
     * onDeviceSelected.
     */
    private void showModePopup(View view, int mode) {
        if (player == null || player.getFrame() == null) {
            return;
        }
        modePopup = new AddDevicePopup(getApplicationContext(), "",
                new int[]{
                        R.drawable.btn_preview_mode_normal_selecter,
                        R.drawable.btn_preview_mode_low_selecter,
                        R.drawable.btn_preview_mode_pic_selecter
                }, previewMode);
        modePopup.setListener(this);
        modePopup.toggleAt(view);

    }

    /**
     * Closes whichever popup is showing; used by the auto-hide message 8.
     */
    private void dismissPopups() {
        if (modePopup != null && modePopup.isShowing()) {
            modePopup.dismiss();
        }
        if (channelPopup != null && channelPopup.isShowing()) {
            channelPopup.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_go_1://拨号键盘解锁按钮
            case R.id.bt_go_3://拨号键盘解锁按钮
                // Unlock does nothing when ChannelMapper.isInSecondGroup holds for the current
                // channel; the other unlock buttons below use the same check.
                if (ChannelMapper.isInSecondGroup(deviceInfo, channelIndex)) {
                    break;
                }
                // Raises the display limit from 16 to 100 so the status strings set below are not
                // cut by the filter the digit keys set.
                tv_show_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                iv_show_pwd.setClickable(false);
                String passwd = tempPwd.toString();
                // The typed digits must equal the stored "_passwd"; on mismatch the error text
                // shows unmasked and the buffer is emptied, so the next attempt starts fresh.
                if (!deviceInfo.get("_passwd").equals(passwd)) {
                    tv_show_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    tv_show_pwd.setText(getString(R.string.LV_LockPwd_Error));
                    tempPwd.delete(0, tempPwd.length());
                    break;
                }
                tv_show_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                tv_show_pwd.setText(getString(R.string.DM_Unlocking));
                // bt_go_1 and bt_go_3 send lock index 0; bt_go_2 sends index 1.
                unlockDevice(passwd, 0);
                break;

            case R.id.bt_go_1_full:
                if (ChannelMapper.isInSecondGroup(deviceInfo, channelIndex)) {
                    break;
                }
                iv_show_pwd_full.setClickable(false);
                tv_show_pwd_full.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                tv_show_pwd_full.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // Reads the shown text, which refreshFullPwd keeps equal to tempPwdFull; the
                // transformation changes only the display, so getText returns the plain digits.
                String passwdFull = tv_show_pwd_full.getText().toString();
                if (!deviceInfo.get("_passwd").equals(passwdFull)) {
                    tv_show_pwd_full.setText(getString(R.string.LV_LockPwd_Error));
                    tempPwdFull.delete(0, tempPwdFull.length());
                    break;
                }
                tv_show_pwd_full.setText(getString(R.string.DM_Unlocking));
                unlockDeviceFull(passwdFull, 0);
                break;

            // Second lock button, visible only when viewMode is 2; same checks as above.
            case R.id.bt_go_2://解锁按钮
                if (ChannelMapper.isInSecondGroup(deviceInfo, channelIndex)) {
                    break;
                }
                tv_show_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                iv_show_pwd.setClickable(false);
                String passwd2 = tempPwd.toString();
                if (!deviceInfo.get("_passwd").equals(passwd2)) {
                    tv_show_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    tv_show_pwd.setText(getString(R.string.LV_LockPwd_Error));
                    tempPwd.delete(0, tempPwd.length());
                    break;
                }
                tv_show_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                tv_show_pwd.setText(getString(R.string.DM_Unlocking));

                unlockDevice(passwd2, 1);
                break;

            // Landscape second lock button, also lock index 1.
            case R.id.bt_go_2_full:
                if (ChannelMapper.isInSecondGroup(deviceInfo, channelIndex)) {
                    break;
                }
                iv_show_pwd_full.setClickable(false);
                tv_show_pwd_full.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                tv_show_pwd_full.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                String passwdFull2 = tv_show_pwd_full.getText().toString();
                if (!deviceInfo.get("_passwd").equals(passwdFull2)) {
                    tv_show_pwd_full.setText(getString(R.string.LV_LockPwd_Error));
                    tempPwdFull.delete(0, tempPwdFull.length());
                    break;
                }
                tv_show_pwd_full.setText(getString(R.string.DM_Unlocking));
                unlockDeviceFull(passwdFull2, 1);
                break;

            case R.id.horizontal_btn_switch_preview_mode:
                showModePopup(horizontal_btn_switch_preview_mode, 1);
                break;
            case R.id.ibt_switch_preview_mode://切换码流按钮
                showModePopup(imagebtn_preview_mode, 1);
                break;

            // All four channel buttons open the same channel popup anchored at the tapped view.
            case R.id.horizontal_channel1_btn://通道1播放按钮
            case R.id.horizontal_channel2_btn://通道2播放按钮
            case R.id.imagebtn_channel1://通道1播放按钮
            case R.id.imagebtn_channel2://通道2播放按钮
                showChannelPopup(v);
                break;

            // The sound icon shows while listening, so tapping it stops listening; the mute icon
            // does the reverse.
            case R.id.horizontal_sound_btn://音频播放按钮
            case R.id.imagebtn_sound://取消监听按钮
                disableSound();
                break;
            case R.id.horizontal_mute_btn://音频静音按钮
            case R.id.imagebtn_mute://启动监听按钮
                enableSound();
                break;
            case R.id.horizontal_screenshot_btn://视频截屏按钮
            case R.id.imagebtn_screenshot://视频截屏按钮
                takeScreenshot();
                break;
            case R.id.horizontal_record_btn://视频录制按钮
            case R.id.imagebtn_video_recording://视频录制按钮
                toggleRecord();
                break;
            case R.id.horizontal_iv_video_bg_when_stop:
            case R.id.horizontal_play_btn://点击播放按钮
            case R.id.imagebtn_Play://点击界面播放按钮
                playVideo();
                break;
            case R.id.horizontal_stop_btn://点击停止播放按钮
            case R.id.imagebtn_Stop://点击停止播放按钮
                stopVideo();
                break;

            // Opening sets keyboardLocked so message 8 leaves the keypad up; closing clears it and
            // restarts the 5000 ms auto-hide.
            case R.id.horizontal_unlock_btn://点击全屏解锁按钮
                if (!unlockPanelShown) {
                    keyboard_preview_full_screen.setVisibility(View.VISIBLE);
                    horizontal_unlock_btn.setBackgroundResource(R.drawable.btn_full_screen_unlock_select);
                    unlockPanelShown = true;
                    keyboardLocked = true;
                } else {
                    hideKeyboard();
                    unlockPanelShown = false;
                    keyboardLocked = false;
                    uiHandler.removeMessages(8);
                    uiHandler.sendEmptyMessageDelayed(8, 5000);
                }
                break;

            // Deletes one trailing digit, except that a buffer longer than 16 is cut to its first
            // 15: the display shows at most 16 characters, so 18 typed digits show as 16 and one
            // press leaves 15 both stored and shown.
            case R.id.iv_clear_full:
                if (tempPwdFull.length() > 0) {
                    if (tempPwdFull.length() > 16) {
                        String pwd = tempPwdFull.substring(0, 15);
                        tempPwdFull = new StringBuilder(pwd);
                        tv_show_pwd_full.setText(pwd);
                    } else {
                        tempPwdFull.delete(tempPwdFull.length() - 1, tempPwdFull.length());
                        tv_show_pwd_full.setText(tempPwdFull);
                    }

                }
                break;

            // Same trimming rule for the portrait keypad.
            case R.id.iv_clear_pwd:
                if (tempPwd.length() > 0) {
                    if (tempPwd.length() > 16) {
                        String pwd = tempPwd.substring(0, 15);
                        tempPwd = new StringBuilder(pwd);
                        tv_show_pwd.setText(pwd);
                    } else {
                        tempPwd.delete(tempPwd.length() - 1, tempPwd.length());
                        tv_show_pwd.setText(tempPwd);
                    }

                }
                break;

            // Each digit appends to tempPwd and sets the display cap back to 16, which an unlock
            // attempt raised to 100; the eye button turns clickable again after a send disabled
            // it. Keys 1 to 9 below repeat this.
            case R.id.iv_key0:
                tv_show_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                iv_show_pwd.setClickable(true);
                tempPwd.append(0);
                refreshPwd();
                break;

            case R.id.iv_key1:
                tv_show_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                iv_show_pwd.setClickable(true);
                tempPwd.append(1);
                refreshPwd();
                break;

            case R.id.iv_key2:
                tv_show_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                iv_show_pwd.setClickable(true);
                tempPwd.append(2);
                refreshPwd();
                break;

            case R.id.iv_key3:
                tv_show_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                iv_show_pwd.setClickable(true);
                tempPwd.append(3);
                refreshPwd();
                break;

            case R.id.iv_key4:
                tv_show_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                iv_show_pwd.setClickable(true);
                tempPwd.append(4);
                refreshPwd();
                break;

            case R.id.iv_key5:
                tv_show_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                iv_show_pwd.setClickable(true);
                tempPwd.append(5);
                refreshPwd();
                break;

            case R.id.iv_key6:
                tv_show_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                iv_show_pwd.setClickable(true);
                tempPwd.append(6);
                refreshPwd();
                break;

            case R.id.iv_key7:
                tv_show_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                iv_show_pwd.setClickable(true);
                tempPwd.append(7);
                refreshPwd();
                break;

            case R.id.iv_key8:
                tv_show_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                iv_show_pwd.setClickable(true);
                tempPwd.append(8);
                refreshPwd();
                break;

            case R.id.iv_key9:
                tv_show_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                iv_show_pwd.setClickable(true);
                tempPwd.append(9);
                refreshPwd();
                break;

            // Toggles masking of the shown text; pwdVisible is also read by refreshPwd, so later
            // digits keep the chosen mode.
            case R.id.iv_show_pwd://密码显示按钮
                if (!pwdVisible) {
                    tv_show_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_show_pwd.setImageResource(R.drawable.btn_show_password_pre);
                    pwdVisible = true;
                } else {
                    tv_show_pwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    iv_show_pwd.setImageResource(R.drawable.btn_show_password);
                    pwdVisible = false;
                }
                break;

            case R.id.iv_show_pwd_full://密码显示按钮
                if (!fullPwdVisible) {
                    tv_show_pwd_full.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_show_pwd_full.setImageResource(R.drawable.btn_show_password_pre);
                    fullPwdVisible = true;
                } else {
                    tv_show_pwd_full.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    iv_show_pwd_full.setImageResource(R.drawable.btn_show_password);
                    fullPwdVisible = false;
                }
                break;

            // Landscape digit keys follow the portrait rule with tempPwdFull and the landscape eye
            // button.
            case R.id.key0_full:
                iv_show_pwd_full.setClickable(true);
                tv_show_pwd_full.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                tempPwdFull.append(0);
                refreshFullPwd();
                break;

            case R.id.key1_full:
                iv_show_pwd_full.setClickable(true);
                tv_show_pwd_full.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                tempPwdFull.append(1);
                refreshFullPwd();
                break;

            case R.id.key2_full:
                iv_show_pwd_full.setClickable(true);
                tv_show_pwd_full.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                tempPwdFull.append(2);
                refreshFullPwd();
                break;

            case R.id.key3_full:
                iv_show_pwd_full.setClickable(true);
                tv_show_pwd_full.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                tempPwdFull.append(3);
                refreshFullPwd();
                break;

            case R.id.key4_full:
                iv_show_pwd_full.setClickable(true);
                tv_show_pwd_full.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                tempPwdFull.append(4);
                refreshFullPwd();
                break;

            case R.id.key5_full:
                iv_show_pwd_full.setClickable(true);
                tv_show_pwd_full.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                tempPwdFull.append(5);
                refreshFullPwd();
                break;

            case R.id.key6_full:
                iv_show_pwd_full.setClickable(true);
                tv_show_pwd_full.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                tempPwdFull.append(6);
                refreshFullPwd();
                break;

            case R.id.key7_full:
                iv_show_pwd_full.setClickable(true);
                tv_show_pwd_full.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                tempPwdFull.append(7);
                refreshFullPwd();
                break;

            case R.id.key8_full:
                iv_show_pwd_full.setClickable(true);
                tv_show_pwd_full.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                tempPwdFull.append(8);
                refreshFullPwd();
                break;

            case R.id.key9_full:
                iv_show_pwd_full.setClickable(true);
                tv_show_pwd_full.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                tempPwdFull.append(9);
                refreshFullPwd();
                break;

            // onBackPressed in landscape only requests portrait, so the activity stays; stopTalk
            // ends a talk still held during the switch.
            case R.id.btn_horizontal_back://点击全屏模式模式下返回按钮
                showControls();
                onBackPressed();
                stopTalk();
                break;

            case R.id.fullscreen_btn:
                // A landscape request is made only when the controller reports isPortrait() true;
                // otherwise the button does nothing.
                if (fullscreenController.isPortrait()) {
                    // Requests landscape only; the layout changes follow through
                    // onConfigurationChanged and updateOrientation.
                    fullscreenController.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;

            case R.id.iv_back://手机模式下返回按钮
                // When this activity is the task's root, the main tab screen is started first so
                // finishing does not empty the task.
                if (isTaskRoot()) {
                    startActivity(new Intent(this, MainTabActivity.class));
                }
                finish();
                break;

            case R.id.iv_device_setting://设置按钮
                // The version strings stay null until the startDeviceCheck connector has failed
                // and updateVersionIcon found two parts in "_version".
                Intent setHom = new Intent(this, ConfigActivity.class);
                setHom.putExtra("dev", deviceInfo);

                setHom.putExtra("dev_current_version", currentVersion);
                setHom.putExtra("dev_latest_version", latestVersion);
                startActivity(setHom);
                break;

            case R.id.iv_scroll_to_right:

                // Moves the keypad layout to its next page and discards any partial portrait
                // entry.
                custom_layout.showNext();
                tempPwd.delete(0, tempPwd.length());
                tv_show_pwd.setText("");
                iv_show_pwd.setClickable(true);
                break;

            case R.id.iv_unlock:

                custom_layout.showPrevious();
                break;

            case R.id.video_window0:
                // A tap on the video toggles the landscape controls; showing them reopens the
                // keypad if it was open and restarts the 5000 ms auto-hide.
                if (controlsHidden) {
                    showControls();
                    if (unlockPanelShown) {
                        keyboard_preview_full_screen.setVisibility(View.VISIBLE);
                        horizontal_unlock_btn.setBackgroundResource(R.drawable.btn_full_screen_unlock_select);
                    }
                    uiHandler.removeMessages(8);
                    uiHandler.sendEmptyMessageDelayed(8, 5000);
                    controlsHidden = false;
                } else {
                    hideControls();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug("-------------onKeyDown");
        // Back in portrait (orientationMode 2) from a task root opens the main tab screen before
        // finishing; other keys and cases go to the default handling, and back there reaches
        // onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && 2 == orientationMode && isTaskRoot()) {
            startActivity(new Intent(this, MainTabActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A new popup is built for each tap with the current channel marked; the chosen position comes
     * back in the listener below.
     */
    private void showChannelPopup(View v) {
        channelPopup = new ChannelPopup(this, deviceInfo, channelIndex);
        channelPopup.toggleAt(v);
        channelPopup.setListener(new ChannelPopup.OnChannelSelectListener() {
            @Override
            public void onChannelSelected(int position) {
                Logger.debug("onChannelSelect: " + position);
                // Choosing the current channel does nothing; a position that remapChannelIndex
                // maps to -1 shows the unsupported message and leaves the stream running.
                if (channelIndex == position) {
                    return;
                }
                if (ChannelMapper.remapChannelIndex(deviceInfo, position) == -1) {
                    showMessageById(R.string.key_device_channel_not_support);
                    return;
                }
                // stopVideo queues the player release as message 5, so disableSound still finds
                // the old player and stops listening; playChannel then restarts on the new channel
                // after 2500 ms.
                stopVideo();
                disableSound();
                channelIndex = position;  //切换通道，刷新
                uiHandler.sendEmptyMessage(13);
                playChannel();
            }
        });
    }

    private void updateChannelButtons() {
        Logger.debug("hideChannel1Play()");

        // Always shows the first channel button of each layout and hides the second; the icons for
        // channelIndex come from ChannelMapper, and tapping either opens the channel popup.
        imagebtn_channel1.setVisibility(View.VISIBLE);
        imagebtn_channel2.setVisibility(View.GONE);
        horizontal_channel1_btn.setVisibility(View.VISIBLE);
        horizontal_channel2_btn.setVisibility(View.GONE);

        imagebtn_channel1.setBackgroundResource(ChannelMapper.getPreviewIcon(deviceInfo, channelIndex));

        horizontal_channel1_btn.setBackgroundResource(ChannelMapper.getPreviewIconHd(deviceInfo, channelIndex));
    }

    private void hideKeyboard() {
        keyboard_preview_full_screen.setVisibility(View.INVISIBLE);
        horizontal_unlock_btn.setBackgroundResource(R.drawable.btn_full_screen_unlock);
    }

    private void showControls() {
        btn_horizontal_back.setVisibility(View.VISIBLE);
        horizontal_toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Runs under LOCK. It resets the controls to the playing state, marks the device current and
     * posts play message 2 with no delay. When AppFlags.pending is set, a customer code in
     * "_reserve1" is required first.
     */
    private void playVideo() {
        synchronized (LOCK) {
            SystemUtils.showProgressBar(playerContainer, getApplicationContext());
            horizontal_video_bg_when_stop.setVisibility(View.GONE);
            horizontal_toolbar.setVisibility(View.VISIBLE);
            horizontal_stop_btn.setVisibility(View.VISIBLE);
            horizontal_play_btn.setVisibility(View.GONE);
            uiHandler.removeMessages(8);
            // The 5000 ms auto-hide is armed only in landscape; portrait keeps its toolbar.
            if (!fullscreenController.isPortrait()) {
                uiHandler.sendEmptyMessageDelayed(8, 5000);
            }

            Logger.debug("into playVideo()");

            imagebtn_Play.setVisibility(View.GONE);
            imagebtn_Stop.setVisibility(View.VISIBLE);
            imagebtn_Stop.setImageResource(R.drawable.vertical_preview_stop_selector);
            hideKeyboard();
            unlockPanelShown = false;

            // Marks this device and channel as playing; stopVideo passes false for the same pair.
            CurrentDevice.setCurrentDevice(deviceGid, channelIndex, true);

            tv_statue.setText(R.string.DM_Connecting);
            if (AppFlags.pending) {

                String customerCode = DeviceDao.getReserve1(deviceInfo);
                // With no code stored yet, a DeviceConnector fetches it. The callback writes it
                // into deviceInfo and calls playVideo again, which now passes this check; Java
                // monitors are reentrant, so LOCK does not block that call.
                if (TextUtils.isEmpty(customerCode)) {
                    Logger.debug("未有客户端隔离号, 等待");
                    if (deviceChecker != null) {
                        deviceChecker.stop();
                    }
                    deviceChecker = new DeviceConnector();
                    deviceChecker.connect(deviceInfo, false, new DeviceCheckListener() {
                        @Override
                        public void onFail(int errorCode) {
                            showStatusError(getString(R.string.DM_Login_ConnectServer_Error));
                        }

                        @Override
                        public void onSuccess(int type, Object result) {
                        }
                    });
                    deviceChecker.setCustomerCodeListener(new DeviceConnector.CustomerCodeListener() {
                        @Override
                        public void onCustomerCode(String code) {
                            deviceInfo.put("_reserve1", code);
                            playVideo();
                        }
                    });
                    deviceChecker.reconnect();
                    return;
                }
                // Any other stored code stops playback through showStatusError and shows the
                // reject text, and message 2 is never posted.
                if (!customerCode.equals("G0006")) {
                    Logger.debug("客户隔离 设备: " + customerCode + " App: G0006");
                    showStatusError(getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS));
                    return;
                }
            }

            // Drops a queued start first, since every message 2 creates a new player.
            uiHandler.removeMessages(2);
            uiHandler.sendEmptyMessageDelayed(2, 0);

        }
    }

    /**
     * Same control reset as playVideo for a channel switch, without the customer code check or the
     * connecting text, and the start is posted 2500 ms out.
     */
    private void playChannel() {
        synchronized (LOCK) {
            SystemUtils.showProgressBar(playerContainer, getApplicationContext());
            horizontal_video_bg_when_stop.setVisibility(View.GONE);
            horizontal_toolbar.setVisibility(View.VISIBLE);
            horizontal_stop_btn.setVisibility(View.VISIBLE);
            horizontal_play_btn.setVisibility(View.GONE);
            uiHandler.removeMessages(8);
            if (!fullscreenController.isPortrait()) {
                uiHandler.sendEmptyMessageDelayed(8, 5000);
            }

            Logger.debug("into playVideo()");
            uiHandler.removeMessages(2);
            // The release message 5 that stopVideo queued with no delay runs before this start.
            uiHandler.sendEmptyMessageDelayed(2, 2500);
            imagebtn_Play.setVisibility(View.GONE);
            imagebtn_Stop.setVisibility(View.VISIBLE);
            imagebtn_Stop.setImageResource(R.drawable.vertical_preview_stop_selector);
            hideKeyboard();
            unlockPanelShown = false;

            CurrentDevice.setCurrentDevice(deviceGid, channelIndex, true);

        }
    }

    private void resetSoundIcons() {
        imagebtn_sound.setVisibility(View.GONE);
        imagebtn_mute.setVisibility(View.VISIBLE);
        horizontal_sound_btn.setVisibility(View.GONE);
        horizontal_mute_btn.setVisibility(View.VISIBLE);
    }

    /**
     * Returns both layouts to the stopped state. Recording is stopped while dataSource is still in
     * place, the unlock buttons are disabled through message 9, and the player release is queued
     * as message 5 so it runs after this method.
     */
    private void stopVideo() {
        synchronized (LOCK) {
            // Cancels a queued start, including a reconnect retry from onDisconnected, so it
            // cannot bring the stream back.
            uiHandler.removeMessages(2);
            Logger.debug("changeChannel into stopVideo");
            // A later stopTalk will not restart listening.
            trackingFlag = false;
            tv_statue.setVisibility(View.GONE);
            horizontal_stop_btn.setVisibility(View.GONE);
            horizontal_play_btn.setVisibility(View.VISIBLE);
            horizontal_video_bg_when_stop.setVisibility(View.VISIBLE);
            horizontal_toolbar.setVisibility(View.GONE);
            stopRecordingIfActive();
            imagebtn_Stop.setVisibility(View.GONE);
            uiHandler.sendEmptyMessage(9);
            imagebtn_Play.setVisibility(View.VISIBLE);
            uiHandler.sendEmptyMessageDelayed(5, 0);
            imagebtn_Play.setImageResource(R.drawable.vertical_preview_play_selector);
            hideKeyboard();
            SystemUtils.hideProgressBar(playerContainer);
            CurrentDevice.setCurrentDevice(deviceGid, channelIndex, false);
            // Stops a pending customer code lookup started by playVideo.
            if (deviceChecker != null) {
                deviceChecker.stop();
            }
        }

    }

    /**
     * Hides the recording time and stops its chronometer, resetting the base to now.
     */
    final void stopRecordTimer() {
        recordingTimeLayout.setVisibility(View.GONE);
        recordChronometer.stop();
        recordChronometer.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * Checks the dataSource field, which releasePlayer leaves in place, so a recording can still
     * be ended after the player is gone.
     */
    private void stopRecordingIfActive() {
        if (dataSource != null && dataSource.isRecordingVideo()) {
            stopRecording(dataSource);
            stopRecordTimer();
        }
    }

    /**
     * Needs a rendered frame and storage permission. toggleRecordVideo flips the state and the
     * state read back afterwards picks the UI: recording starts the chronometer, otherwise
     * stopRecording and stopRecordTimer reset it.
     */
    private void toggleRecord() {
        if (player != null && player.getFrame() != null) {
            PermissionUtil.checkStorage(this, new PermissionUtil.PermissionResultCallback(this) {
                @Override
                public void onPermissionGranted() {
                    if (player == null) {
                        return;
                    }
                    dataSource = (GlnkDataSource) player.getDataSource();
                    player.toggleRecordVideo();
                    if (dataSource.isRecordingVideo()) {

                        Toast.makeText(PreviewActivity.this, R.string.DM_Start_Record, Toast.LENGTH_SHORT).show();

                        recordButton.setBackgroundResource(R.drawable.play_video_btn);

                        recordButtonH.setBackgroundResource(R.drawable.btn_full_screen_record_pre);

                        recordingTimeLayout.setVisibility(View.VISIBLE);

                        recordChronometer.setBase(SystemClock.elapsedRealtime());
                        recordChronometer.start();

                    } else {
                        stopRecording(dataSource);
                        stopRecordTimer();
                    }

                }
            });
        }
    }

    /**
     * Ends recording on the given source, shows the end toast and sets both record buttons to
     * their idle images.
     */
    private void stopRecording(GlnkDataSource mediaFileSource) {

        mediaFileSource.stopRecordVideo();
        Toast.makeText(PreviewActivity.this, R.string.DM_End_Record, Toast.LENGTH_SHORT).show();
        recordButton.setBackgroundResource(R.drawable.play_video_btn_dis);

        recordButtonH.setBackgroundResource(R.drawable.btn_full_screen_record);
    }

    private void takeScreenshot() {
        synchronized (LOCK) {
            if (player != null && player.getFrame() != null) {
                PermissionUtil.checkStorage(this, new PermissionUtil.PermissionResultCallback(this) {
                    @Override
                    public void onPermissionGranted() {
                        if (player == null) {
                            return;
                        }
                        // Saves under the app image path in a folder named by the gid; gid "ABC"
                        // at 12345 ms would give .../ABC/ABC_12345.jpeg.
                        String snapPath = ((BellApplication) getApplication()).getImagePath() + deviceInfo.get("_gid").toString() + "/";
                        DirUtils.mkdirs(snapPath);
                        Bitmap bitmap = player.getFrame();
                        if (bitmap == null) {
                            return;
                        }
                        String jpegName = snapPath
                                + deviceInfo.get("_gid").toString() + "_" + System.currentTimeMillis() + ".jpeg";
                        File file = new File(jpegName);
                        FileOutputStream fos = null;
                        boolean bool = false;
                        try {
                            fos = new FileOutputStream(file);
                            // JPEG at quality 100; a false return or an exception leaves bool
                            // false, which shows the failure toast instead of adding the file to
                            // the gallery.
                            bool = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (bool) {
                            SystemUtils.addImageToGallery(jpegName);
                        } else {
                            Toast.makeText(PreviewActivity.this, R.string.DM_Snap_Fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Needs a rendered frame and does nothing while talking. Listening starts only when it is off;
     * trackingFlag is set only if isTracking confirms the start, while the icons switch to the
     * listening state either way.
     */
    public void enableSound() {
        if (player != null && player.getFrame() != null) {
            synchronized (LOCK) {
                dataSource = (GlnkDataSource) player.getDataSource();
                if (dataSource != null && dataSource.isTalking()) {
                    return;
                }
                if (!dataSource.isTracking()) {
                    dataSource.startTracking();
                    if (dataSource.isTracking()) {
                        trackingFlag = true;
                    }
                    imagebtn_sound.setVisibility(View.VISIBLE);
                    imagebtn_mute.setVisibility(View.GONE);
                    imagebtn_sound.setBackgroundResource(R.drawable.vertical_preview_sound_selector);
                    horizontal_mute_btn.setVisibility(View.GONE);
                    horizontal_sound_btn.setVisibility(View.VISIBLE);
                    horizontal_sound_btn.setBackgroundResource(R.drawable.play_full_sound_selector);
                }
            }
        }
    }

    /**
     * Clearing trackingFlag stops stopTalk from turning listening back on after the next talk.
     */
    public void disableSound() {
        if (player != null && player.getFrame() != null) {
            synchronized (LOCK) {
                if (player != null) {
                    dataSource = (GlnkDataSource) player.getDataSource();
                }
                // Returns while talking, because startTalk already stopped listening; trackingFlag
                // stays, so stopTalk can restore listening afterwards.
                if (dataSource != null && dataSource.isTalking()) {
                    return;
                }
                dataSource.isTracking();
                trackingFlag = false;
                dataSource.stopTracking();
                imagebtn_sound.setVisibility(View.GONE);
                imagebtn_mute.setVisibility(View.VISIBLE);
                imagebtn_mute.setBackgroundResource(R.drawable.vertical_preview_mute_selector);
                horizontal_sound_btn.setVisibility(View.GONE);
                horizontal_mute_btn.setVisibility(View.VISIBLE);
                horizontal_mute_btn.setBackgroundResource(R.drawable.play_full_mute_selector);
            }
        }
    }

    /**
     * Without network the timeout text shows, the buffer clears and playback stops. Otherwise the
     * device fields are copied from deviceInfo with "" + value, so a missing key becomes the text
     * "null", and DeviceManager sends the password for lockIndex over the current dataSource.
     * unlockDeviceFull does the same for the landscape display.
     */
    private void unlockDevice(String password, int lockIndex) {
        if (!SystemUtils.isNetworkAvailable(this)) {
            tv_show_pwd.setText(getString(R.string.DM_Connection_Timeout));
            tempPwd.delete(0, tempPwd.length());
            stopVideo();
            return;
        }
        DeviceModel device = new DeviceModel();
        device.setDid("" + deviceInfo.get("_id"));
        device.setDevno("" + deviceInfo.get("_gid"));
        device.setDevUser("" + deviceInfo.get("_username"));
        device.setDevPwd("" + deviceInfo.get("_passwd"));
        device.setChanums("" + deviceInfo.get("_channels"));
        DeviceManager.getInstance(this).sendDevicePacket(dataSource, device, password, new FileInfoCallback() {
            @Override
            public void onSuccess(Object obj) {
                tv_show_pwd.setText(getString(R.string.LV_Lock_Success));
            }

            @Override
            public void onFailure(final int errCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Error code 4 shows the timeout text and stops playback; any other code
                        // shows the unlock failure text. Type 426 replies in onIOCtrl also set
                        // these texts through handleIoCtrlResult.
                        if (errCode == 4) {
                            tv_show_pwd.setText(getString(R.string.DM_Connection_Timeout));
                            stopVideo();
                        } else {
                            tv_show_pwd.setText(getString(R.string.LV_Lock_Fail));
                        }
                    }
                });
            }
        }, lockIndex);
        // Cleared right after the send, before any reply, so the display keeps the status text
        // while new digits start a fresh entry.
        tempPwd.delete(0, tempPwd.length());
    }

    private void unlockDeviceFull(String password, int lockIndex) {
        if (!SystemUtils.isNetworkAvailable(this)) {
            tv_show_pwd_full.setText(getString(R.string.DM_Connection_Timeout));
            tempPwdFull.delete(0, tempPwdFull.length());
            stopVideo();
            return;
        }
        DeviceModel device = new DeviceModel();
        device.setDid("" + deviceInfo.get("_id"));
        device.setDevno("" + deviceInfo.get("_gid"));
        device.setDevUser("" + deviceInfo.get("_username"));
        device.setDevPwd("" + deviceInfo.get("_passwd"));
        device.setChanums("" + deviceInfo.get("_channels"));
        DeviceManager.getInstance(this).sendDevicePacket(dataSource, device, password, new FileInfoCallback() {
            @Override
            public void onSuccess(Object obj) {
                tv_show_pwd_full.setText(getString(R.string.LV_Lock_Success));
            }

            @Override
            public void onFailure(final int errCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errCode == 4) {
                            tv_show_pwd_full.setText(getString(R.string.DM_Connection_Timeout));
                            stopVideo();
                        } else {
                            tv_show_pwd_full.setText(getString(R.string.LV_Lock_Fail));
                        }
                    }
                });
            }
        }, lockIndex);
        tempPwdFull.delete(0, tempPwdFull.length());
    }

    /**
     * Builds a new renderer, data source and player each time and wires them together; it returns
     * false only when no device record is loaded.
     */
    private boolean startPlayback() {
        if (deviceInfo != null) {
            VideoRenderer displayer = new AViewRenderer(this, aView);
            displayer.setOnVideoSizeChangedListener(this);

            dataSource = new GlnkDataSource(DeviceSdkManager.getInstance().getClient());
            // Maps the one-based UI channel to the device channel used below.
            int ch = ChannelMapper.remapChannelIndex(deviceInfo, channelIndex);
            Logger.debug("play() ==> channel: " + channelIndex + "  real channel: " + ch);
            // The channel argument adds 15 to the mapped channel and 8 more when AppFlags.isFlow
            // is set: mapped channel 1 gives 16, or 24 with isFlow.
            dataSource.setMetaData(deviceInfo.get("_gid") + "", deviceInfo.get("_username") + "", deviceInfo.get("_passwd") + "",
                    ch + 15 + (AppFlags.isFlow ? 8 : 0), 1, 2);
            // channelCount comes from message 12, which onResume posts before playVideo queues
            // message 2, so it is already filled here.
            if (channelCount != 1) {
                uiHandler.sendEmptyMessage(13);
            }

            // The next onResume reopens this channel.
            SettingsPrefs.getInstance(this).saveChannel(deviceGid, channelIndex);
            dataSource.setGlnkDataSourceListener(this);// 加入播放器监听事件

            dataSource.setSysnEnable(sysnEnabled);
            Logger.debug("1. Audio-video synchronization is enabled to: " + sysnEnabled + "\n" +
                    "2. Audio-video synchronization opened? The fact is:" + dataSource.isSysnEnable());
            // The player is prepared, given its source and renderer, then started;
            // onVideoSizeChanged fires later when the first size is known.
            player = new GlnkPlayer();
            player.prepare();
            player.setDataSource(dataSource);
            player.setDisplay(displayer);
            player.start();
            return true;
        }
        return false;
    }

    private void releasePlayer() {
        // Also asks the snapshot worker to stop. The player is set to null after release, so
        // repeated calls from messages 5 and 6 do nothing more.
        stopSnapshotThread();
        if (player != null) {
            player.stop();
            Logger.debug("changeChannel into stop() release");
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("onPause");
        // Returns before any teardown when keyguardThrottle reports throttled; onResume calls the
        // same limiter while the keyguard is up.
        if (keyguardThrottle.isThrottled()) return;
        // An open permission request also leaves playback running, since the runtime permission
        // prompt pauses the activity.
        if (talkPermissionPending) return;
        fullscreenController.disable();
        addKeepScreenFlagsClear();
        if (defaultPwdDialog != null) {
            defaultPwdDialog.dismiss();
        }
        // stopVideo ends recording, queues the release and marks the device not playing; the timer
        // and both connectors are then stopped so none restarts work while paused.
        stopVideo();
        if (snapshotTimer != null) {
            snapshotTimer.cancel();
        }
        if (versionConnector != null) {
            versionConnector.stop();
        }
        if (deviceChecker != null) {
            deviceChecker.stop();
        }

        et_unlock1.setFocusable(false);
        et_unlock2.setFocusable(false);
        et_unlock3.setFocusable(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current; handleIntent re-reads the gid and channel before the
        // following onResume reloads deviceInfo and, unless CurrentDevice.currentPlaying is set,
        // restarts playback.
        setIntent(intent);
        handleIntent(intent);
        addKeepScreenFlags();
    }

    /**
     * 设置屏幕常亮
     */
    private void addKeepScreenFlags() {
        // Besides keeping the screen on, lets the window show over the lock screen and turn the
        // screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * 取消屏幕常亮
     */
    private void addKeepScreenFlagsClear() {
        // Leaves FLAG_SHOW_WHEN_LOCKED set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("onResume");

        // The whole resume setup is skipped when resumeThrottle reports throttled.
        if (resumeThrottle.isThrottled()) return;
        fullscreenController.enable();
        deviceInfo = DeviceDao.getDeviceByGid(this, deviceGid);
        // A missing or nonpositive saved channel falls back to channel 1.
        channelIndex = SettingsPrefs.getInstance(this).getChannel(deviceGid);
        if (channelIndex <= 0) channelIndex = 1;

        // -1 means no stream mode reply yet.
        previewMode = -1;
        iv_device_setting.setImageResource(R.drawable.btn_set);

        pressTalkText.setVisibility(View.VISIBLE);
        // Message 12 fills channelCount and the title; it is queued ahead of playVideo's message
        // 2, so it runs first.
        uiHandler.sendEmptyMessage(12);

        // Behind the lock screen the portrait title bar is hidden and keyguardThrottle is called,
        // which the next onPause checks.
        if (((KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE))
                .inKeyguardRestrictedInputMode()) {
            rl_layout.setVisibility(View.GONE);
            keyguardThrottle.isThrottled();
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            rl_layout.setVisibility(View.GONE);
            showControls();
            uiHandler.removeMessages(8);
            uiHandler.sendEmptyMessageDelayed(8, 5000);
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            rl_layout.setVisibility(View.VISIBLE);

        }
        // Lock number 1 shows bt_go_3 and bt_go_1_full, 2 shows bt_go_1, bt_go_2 and both
        // landscape buttons; a negative value becomes 1 and any other value leaves the buttons as
        // they were.
        this.viewMode = SettingsPrefs.getInstance(this).getLockNumber(deviceGid);
        if (this.viewMode < 0) this.viewMode = 1;
        if (this.viewMode == 1) {
            bt_go_1.setVisibility(View.INVISIBLE);
            bt_go_2.setVisibility(View.INVISIBLE);
            bt_go_3.setVisibility(View.VISIBLE);
            bt_go_1_full.setVisibility(View.VISIBLE);
            bt_go_2_full.setVisibility(View.INVISIBLE);
        } else if (viewMode == 2) {
            bt_go_1.setVisibility(View.VISIBLE);
            bt_go_2.setVisibility(View.VISIBLE);
            bt_go_3.setVisibility(View.INVISIBLE);
            bt_go_1_full.setVisibility(View.VISIBLE);
            bt_go_2_full.setVisibility(View.VISIBLE);
        }

        // playVideo and stopVideo pass true and false to CurrentDevice.setCurrentDevice; when
        // currentPlaying is set, playback, the thumbnail timer and the version check are not
        // restarted.
        if (CurrentDevice.currentPlaying) return;
        playVideo();
        startSnapshotTimer();
        startDeviceCheck();
        // Below Android N a storage check runs with TalkPermissionCallback, whose constructor sets
        // talkPermissionPending until the request ends.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            PermissionUtil.checkStorage(this, new TalkPermissionCallback(this));
        }

    }

    @Override
    protected void onDestroy() {
        // The release runs on a later loop pass, after super.onDestroy; the thumbnail timer is
        // cancelled at once.
        uiHandler.sendEmptyMessage(5);
        super.onDestroy();
        Logger.debug("onDestroy()");
        if (snapshotTimer != null) {
            snapshotTimer.cancel();
        }
    }

    private void showStatusError(String msg) {
        // stopVideo hides tv_statue, so the message is made visible after it.
        stopVideo();
        tv_statue.setVisibility(View.VISIBLE);
        tv_statue.setText(msg);
    }

    @Override
    public void onConnecting() {
        // Unlock buttons stay disabled (9) until onAuthorized result 1 enables them (11); message
        // 0 ends any recording.
        uiHandler.sendEmptyMessage(9);
        Logger.info("GlnkDataSourceListener -->  onConnecting");
        tv_statue.setVisibility(View.VISIBLE);
        tv_statue.setText(getString(R.string.DM_Connecting));
        uiHandler.sendEmptyMessage(0);
    }

    @Override
    public void onConnected(int RouteType, String serviceIp, int servicePort) {
        // Only logs the route; the status text is cleared later by onAuthorized result 1 or
        // onVideoSizeChanged.
        Logger.warn("----stop0");
        Logger.debug("------onConnected--begin" + System.currentTimeMillis());
        Logger.info("GlnkDataSourceListener -->  onConnected, " + "mode = " +
                RouteType + " , ip = " + serviceIp + " , port = " + servicePort);
    }

    /**
     * Error -2 with retries left only releases the player (message 6), and the -2 case below
     * re-posts play after 2000 ms. reconnectCount starts at 1, and again at each authorized
     * connection, so counts 1 through 10 give ten retries. The next -2 falls through to the full
     * stop and shows the offline text.
     */
    @Override
    public void onDisconnected(int errcode) {
        if (errcode == -2 && reconnectCount <= 10) {
            // With retries left, -2 only queues the release (6); the status text and progress bar
            // stay as they are while the -2 case below schedules the next start.
            uiHandler.sendEmptyMessage(6);

        } else {
            stopVideo();
            Logger.debug("-----------onDisconnected--end" + System.currentTimeMillis());
            tv_statue.setVisibility(View.VISIBLE);
            Logger.info("GlnkDataSourceListener -->  onDisconnected,errcode = " + errcode);
            tvSpeed.setText("0KB/s");
        }
        // Chooses the status text from the code; the -2 case also schedules the retry.
        switch (errcode) {
            case -5400:
            case -4113:
            case -4101:
                // These codes also send message 0 to end a recording.
                tv_statue.setText(getString(R.string.OT_Net_error));
                uiHandler.sendEmptyMessage(0);
                break;
            case -5304:
            case -5303:
            case -5300:
                tv_statue.setText(getString(R.string.DM_Server_Or_Domain_Error));
                break;
            case -5299:
            case -3:
            case -1:
                tv_statue.setText(getString(R.string.DM_Validation_Failed_On_GID));
                break;
            case -5000:
                tv_statue.setText(getString(R.string.DM_No_Proxy_Server));
                break;
            case -4111:
                tv_statue.setText(getString(R.string.DM_IP_Or_Port_Error));
                break;
            case -4110:
            case 5110:
            case 5540:
            case 6110:
            case 7110:
                tv_statue.setText(getString(R.string.DM_Connection_Timeout));
                break;
            case -4000:
            case 5001:
            case 5002:
            case 5530:
            case 5550:
                tv_statue.setText(getString(R.string.DM_Login_ConnectServer_Error));
                break;
            case -20:
                // -20 shows text only after onAuthorized set wrongPwdFlag (result 2) or
                // channelLimitFlag (result 5), the password flag checked first; each flag clears
                // once shown, and with neither set the text is left unchanged.
                if (wrongPwdFlag) {
                    tv_statue.setText(getString(R.string.DM_Username_Or_Password_Is_Incorrect));
                    wrongPwdFlag = false;
                } else if (channelLimitFlag) {
                    tv_statue.setText(getString(R.string.DM_Playback_UpperLimit));
                    tvSpeed.setVisibility(View.GONE);
                    channelLimitFlag = false;
                }
                break;
            case -10:
                tv_statue.setText(getString(R.string.DM_Access_Failure));
                break;
            case -2:
                // 设备离线时最多重试10次
                if (reconnectCount <= 10) {
                    reconnectCount++;
                    uiHandler.sendEmptyMessageDelayed(2, 2000);
                } else {
                    tv_statue.setText(getString(R.string.DM_Preview_Devices_Off_Line));
                }
                break;
            // 0, 8201 and 8202 go through showStatusError, which runs stopVideo again and makes
            // the text visible.
            case 0:
                showStatusError(getString(R.string.DM_Device_Stop_Connection));
                break;
            case 8201:
                showStatusError(getString(R.string.DM_Device_Stop_Connection));
                break;
            case 8202:
                showStatusError(getString(R.string.DM_Preview_Timeout));
                break;
            default:
                tv_statue.setText(getString(R.string.DM_Login_ConnectServer_Error));
                break;
        }
    }

    @Override
    public void onModeChanged(int mode, String ip, int port) {
        Logger.info("GlnkDataSourceListener -->  onModeChanged, " + "mode = " +
                mode + " , ip = " + ip + " , port = " + port);
    }

    @Override
    public void onReConnecting() {
        Logger.info("GlnkDataSourceListener -->  onReConnecting");
        uiHandler.sendEmptyMessage(0);
        tv_statue.setVisibility(View.VISIBLE);
        tv_statue.setText(getString(R.string.DM_Reconnecting));

    }

    @Override
    public void onAuthorized(int result) {
        Logger.info("GlnkDataSourceListener -->  onAuthorized,result = " + result);
        switch (result) {
            // Success: hides the status, resets reconnectCount so a later drop gets ten retries
            // again, enables the unlock buttons and checks for the default password.
            case 1:
                tv_statue.setVisibility(View.GONE);
                reconnectCount = 1;
                uiHandler.sendEmptyMessage(11);
                checkDefaultPassword();
                break;
            case 2:
                wrongPwdFlag = true;
                break;
            case 5:
                channelLimitFlag = true;
                break;
            // Shows the channel switch failure text without stopping playback.
            case 0x1234:
                Logger.debug("Channel Occupied");
                tv_statue.setVisibility(View.VISIBLE);
                tv_statue.setText(getString(R.string.DM_Switch_Channel_fail));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermision(int permission) {
        Logger.debug("onPermision() permit == " + permission);
        // Acts only when bits 0 and 1 are both set; bit 14 then shows the channel switch failure
        // and bit 15 the device previewing text, each through showStatusError. For example 0xC003
        // sets bits 0, 1, 14 and 15, so both run and the bit 15 text remains.
        if ((permission & 0x01) == 0x01 && ((permission >> 1) & 0x01) == 0x01) {
            if (((permission >> 14) & 0x01) == 0x01) {
                showStatusError(getString(R.string.DM_Switch_Channel_fail));
            }
            if (((permission >> 15) & 0x01) == 0x01) {
                showStatusError(getString(R.string.DM_Device_Previewing));
            }
        }
    }

    @Override
    public void onDataRate(int bytesPerSecond) {
        // Integer division shows whole kilobytes: 150000 bytes per second shows 146KB/s, and
        // anything under 1024 shows 0KB/s.
        tvSpeed.setText(bytesPerSecond / 1024 + "KB/s");
    }

    @Override
    public void onEndOfFileCtrl(int result) {
    }

    @Override
    public void onGetFwdAddr(int result, String ip, int port) {
    }

    @Override
    public void onIOCtrl(int type, byte[] response) {
        Logger.info("GlnkDataSourceListener -->  onIOCtrl,type = " + type);
        // Only type 426 is acted on: DeviceManager is told a reply arrived, and the raw bytes go
        // to uiHandler as message 100 for handleIoCtrlResult.
        if (type == 426) {
            DeviceManager.getInstance(this).setReceived(true);
            Message message = new Message();
            message.what = 100;
            message.arg1 = type;
            message.obj = response;
            uiHandler.sendMessage(message);
        }
        Logger.info("GlnkDataSourceListener -->  onIOCtrl");
    }

    @Override
    public void onIOCtrlByManu(byte[] data) {
        Logger.info("GlnkDataSourceListener -->  onIOCtrlByManu");
    }

    @Override
    public void onJsonDataRsp(byte[] data) {
    }

    @Override
    public void onLocalFileEOF() {
        Logger.debug("onLocalFileEOF()");
    }

    @Override
    public void onLocalFileOpenResp(int result, int platTime) {
        Logger.debug("onLocalFileOpenResp: " + result + " " + platTime);
    }

    @Override
    public void onLocalFilePlayingStamp(int timestamp) {
        Logger.debug("onLocalFilePlayingStamp: " + timestamp);
    }

    @Override
    public void onOpenVideoProcess(int percent) {

    }

    @Override
    public void onRemoteFileCtrlResp2(int nAckHandle, int result) {
    }

    @Override
    public void onRemoteFileEOF() {
    }

    @Override
    public void onRemoteFileResp(int result, int offset, int totalTimes) {

        System.out.println("fileDuration: " + totalTimes);
        // Starts the message 4 loop, which logs the position each second while a player exists.
        uiHandler.sendEmptyMessageDelayed(4, 1000);
    }

    @Override
    public void onTalkingResp(int result) {
        Logger.warn("-------------onTalkingResp------arg0: " + result);
        Logger.debug("onTalkingResp() result == " + result);
        // Result 1 sends message 10, which unmutes the microphone and removes failure message 14;
        // any other result leaves 14 to fire.
        if (1 == result) {
            uiHandler.sendEmptyMessage(10);
        }
    }

    @Override
    public void onVideoFrameRate(int rate) {
    }

    @Override
    public void onAppVideoFrameRate(int rate) {
    }

    @Override
    protected void initData() {
    }

    /**
     * Called by the stream mode popup; channelSwitcher sends the request for position, success
     * posts message 16 with the position and failure posts message 17, which shows a toast.
     */
    @Override
    public void onDeviceSelected(final int position) {
        Logger.debug("切换码流：position: " + position);

        channelSwitcher.requestInfo(this, position, deviceInfo, new FileInfoCallback() {
            @Override
            public void onSuccess(Object obj) {
                Logger.debug("切换成功" + obj);
                uiHandler.sendMessage(uiHandler.obtainMessage(16, Integer.valueOf(position)));
            }

            @Override
            public void onFailure(int errCode) {
                Logger.debug("切换失败" + errCode);

                uiHandler.sendEmptyMessage(17);
            }
        });
    }

    private void startDeviceCheck() {
        // Runs only when ChannelMapper.isGroupConfigured is false. The connector's failure sets
        // previewMode to 0 and refreshes the settings icon through updateVersionIcon; success does
        // nothing here, and onPause stops the connector.
        if (ChannelMapper.isGroupConfigured(deviceInfo)) {
            return;
        }
        versionConnector = new DeviceConnector();
        versionConnector.connect(deviceInfo, false, new DeviceCheckListener() {
            @Override
            public void onFail(int errorCode) {
                previewMode = 0;
                updateVersionIcon();
            }

            @Override
            public void onSuccess(int type, Object result) {
            }
        });
        versionConnector.queryChannels();
        versionConnector.reconnect();
    }

    private void updateVersionIcon() {
        // "_version" is split on commas and exactly two parts set current and latest: "12,15"
        // gives 15 - 12 = 3 > 0 and the new-version settings icon. Other splits keep the earlier
        // values, a missing key yields the single part "null", and non-numeric parts make
        // Integer.valueOf throw NumberFormatException.
        String version = String.valueOf(deviceInfo.get("_version"));
        String[] versions = version.split(",");
        if (versions.length == 2) {
            currentVersion = versions[0];
            latestVersion = versions[1];
        }
        if (!TextUtils.isEmpty(latestVersion) && !TextUtils.isEmpty(currentVersion)) {
            int val = Integer.valueOf(latestVersion) - Integer.valueOf(currentVersion);
            if (val > 0) {
                iv_device_setting.setImageResource(R.drawable.main_btn_setting_new);
                return;
            }
        }
        iv_device_setting.setImageResource(R.drawable.btn_set);
    }

    private void checkDefaultPassword() {
        Logger.debug("check p");
        // When "_passwd" equals the default password string resource, the dialog is shown through
        // DelayUtils.runDelayed with 0 delay instead of directly inside onAuthorized.
        if (getString(R.string.OT_Default_Password).equals(deviceInfo.get("_passwd"))) {
            DelayUtils.runDelayed(0, () -> showPasswordChangeDialog());
        }
    }

    private void showPasswordChangeDialog() {
        // Playback stops first; the dialog ignores outside touches, its action opens the password
        // change screen, and any cancel, such as back, finishes this activity.
        stopVideo();
        defaultPwdDialog = new ConfirmDialog(this);
        defaultPwdDialog.setMessageText(getString(R.string.key_default_password_hint));
        defaultPwdDialog.setYesAction(getString(R.string.DM_ChangeDevice_Pwd),
                () -> openModifyPassword());
        defaultPwdDialog.setCanceledOnTouchOutside(false);
        defaultPwdDialog.setOnCancelListener(di -> onDialogCancel(di));
        defaultPwdDialog.show();
    }

    private void openModifyPassword() {
        // dismiss, unlike cancel, does not run the cancel listener, so onDialogCancel is not
        // called and this activity is not finished.
        defaultPwdDialog.dismiss();
        Intent intent = new Intent(this, DoorPasswordActivity.class);
        intent.putExtra("dev", deviceInfo);
        intent.putExtra("intent_modify_default_password", true);
        startActivity(intent);
    }

    private void onDialogCancel(DialogInterface dialog) {
        finish();
    }

    /**
     * talkPermissionPending is true from construction until the request is granted, denied or
     * done; while set, startTalk ignores touches and onPause skips its teardown.
     */
    class TalkPermissionCallback extends PermissionUtil.PermissionResultCallback {

        TalkPermissionCallback(Context context) {
            super(context);
            talkPermissionPending = true;
        }

        @Override
        public void onPermissionGranted() {
            talkPermissionPending = false;
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            super.onPermissionDenied(deniedPermissions);
            talkPermissionPending = false;
        }

        @Override
        public void onPermissionRequestDone(List<String> grantedPermissions) {
            super.onPermissionRequestDone(grantedPermissions);
            talkPermissionPending = false;
        }
    }

    /**
     * isPortrait() false selects the full-screen branch: mode 1, fullscreen window, landscape
     * request and the 5 s auto-hide. Otherwise mode 2 with the portrait toolbar.
     * DeviceStateStore.count mirrors this as 1 or 0.
     */
    private void updateOrientation() {
        if (!fullscreenController.isPortrait()) {
            orientationMode = 1;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            rl_layout.setVisibility(View.GONE);
            horizontal_operate_layout.setVisibility(View.VISIBLE);
            DeviceStateStore.count = 1;
            fullscreenController.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            showControls();
            uiHandler.removeMessages(8);
            uiHandler.sendEmptyMessageDelayed(8, 5000);
        } else {
            orientationMode = 2;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            rl_layout.setVisibility(View.VISIBLE);
            horizontal_operate_layout.setVisibility(View.GONE);
            DeviceStateStore.count = 0;
        }
        uiHandler.sendEmptyMessage(1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug("onConfigurationChanged: " + newConfig.orientation);
        // Re-applies the window and controls for the new orientation; updateOrientation also
        // queues the video relayout.
        updateOrientation();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only requests portrait; the activity can be left only from portrait.
        if (!fullscreenController.isPortrait()) {
            fullscreenController.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        super.onBackPressed();
    }

    private void handleIoCtrlResult(int command, Object data) {
        // Parses the 426 reply as UnlockResponse; result 1 writes the success text to both
        // keypads' displays, any other value the failure text.
        if (command == 426) {
            byte[] response = (byte[]) data;
            UnlockResponse result = new UnlockResponse(response);
            Logger.debug("result = " + result.result);
            if (result.result == 1) {
                tv_show_pwd.setText(getString(R.string.LV_Lock_Success));
                tv_show_pwd_full.setText(getString(R.string.LV_Lock_Success));
            } else {
                tv_show_pwd.setText(getString(R.string.LV_Lock_Fail));
                tv_show_pwd_full.setText(getString(R.string.LV_Lock_Fail));
            }
        }
    }

    private void updateChannelInfo() {
        Logger.debug("update_devName_toolsBar = " + deviceInfo.get("_name"));
        Logger.debug("update_devName_toolsBar = " + deviceInfo.get("_channels"));
        // "_channels" is read as an Integer; 1 hides every channel button and the separator, any
        // other count shows the first button of each layout and the separator. The title is set to
        // "_name".
        channelCount = (Integer) deviceInfo.get("_channels");
        if (channelCount == 1) {
            Logger.debug("DBChannel = 1");
            horizontal_channel1_btn.setVisibility(View.GONE);
            horizontal_channel2_btn.setVisibility(View.GONE);
            imagebtn_channel1.setVisibility(View.GONE);
            imagebtn_channel2.setVisibility(View.GONE);
            line_between_channel_and_fullscreen.setVisibility(View.GONE);

        } else {
            horizontal_channel1_btn.setVisibility(View.VISIBLE);
            horizontal_channel2_btn.setVisibility(View.GONE);
            imagebtn_channel1.setVisibility(View.VISIBLE);
            imagebtn_channel2.setVisibility(View.GONE);
            line_between_channel_and_fullscreen.setVisibility(View.VISIBLE);
        }
        tv_app_title_text.setText("" + deviceInfo.get("_name"));
    }

    @Override
    public void onVideoSizeChanged(VideoRenderer render, int width, int height) {
        // The size and renderer are kept so applyVideoSize can refit on later relayouts; the frame
        // is fitted into rect, and the progress bar and status text are cleared.
        mWidth = width;
        mHeight = height;
        renderer = render;
        updVideoMtx(((AViewRenderer) render).getMatrix(), width, height);
        SystemUtils.hideProgressBar(playerContainer);
        tv_statue.setVisibility(View.GONE);
        Logger.info("onVideoSizeChanged(), width = " + width + ",height =" + height);
    }

    private void startSnapshotTimer() {
        // Runs on the Timer's own thread every 1000 ms from the start, saving the current frame as
        // the device thumbnail at <thumbnail path>/<gid>/<gid>.jpeg, overwritten on each success.
        // The timer is cancelled after the first successful compress or on the sixth run.
        retryCount = 0;
        snapshotTimer = new Timer();
        snapshotTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                retryCount++;
                // The sixth run cancels the timer but still tries a save in this run, since cancel
                // does not stop a task already running, so at most six attempts are made, at 0 to
                // 5 s.
                if (retryCount >= 6) {
                    Logger.info("TIMES_NUM =" + retryCount + "; MAX_TRY_NUM =6");
                    snapshotTimer.cancel();
                }
                GlnkPlayer player = PreviewActivity.this.player;
                // Reads the field once so a release on the main thread between the check and
                // getFrame does not swap the player out from under this run.
                if (player != null && player.isPlaying()) {
                    Bitmap bitmap = player.getFrame();
                    if (bitmap != null) {
                        String path = ((BellApplication) getApplication()).getThumbnailPath() +
                                deviceInfo.get("_gid").toString() + "/";
                        DirUtils.mkdirs(path);
                        path = path + deviceInfo.get("_gid").toString() + ".jpeg";
                        File file = new File(path);
                        FileOutputStream fos = null;
                        Boolean bool = false;
                        try {
                            fos = new FileOutputStream(file);
                            bool = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (bool) {
                            Logger.info("bool = true");
                            snapshotTimer.cancel();
                        }
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * Asks the worker to stop with setRunning(false) only if it exists and is still alive.
     */
    private void stopSnapshotThread() {
        Threads.Worker mThread = snapshotThread;
        if (mThread != null && mThread.isAlive()) {
            mThread.setRunning(false);
        }
    }

    /**
     * Rebuilds the renderer matrix so a width by height frame fits the area in rect, using
     * rect.right and rect.bottom as the target size.
     */
    private void updVideoMtx(Matrix matrix, int width, int height) {
        matrix.reset();
        int dstW = rect.right;
        int dstH = rect.bottom;

        if (width <= dstW && height <= dstH) {
            // The frame fits inside the rect. When the spare width exceeds the spare height, each
            // axis scales separately to fill it: 640x360 in 1080x497 scales by 1.6875 and about
            // 1.38.
            if (dstW - width > dstH - height) {
                float wr = dstW / (width * 1.0f);
                float hr = dstH / (height * 1.0f);
                Logger.debug("----widthRatio" + wr + "-----heightRatio" + hr);
                matrix.postScale(wr, hr);
            } else {
                // Otherwise a uniform scale by height, then a shift that lines up the right edges:
                // 1000x400 in 1080x497 scales by 1.2425 to 1242.5 wide and moves by -162.5.
                float scale = dstH / (height * 1.0f);
                matrix.postScale(scale, scale);
                float tranX = dstW - width * scale;
                matrix.postTranslate(tranX, 0f);
            }
        } else {
            // The frame is larger on some axis. A uniform scale by width, centred vertically:
            // 1920x1080 in 1080x497 scales by 0.5625 to 607.5 high and moves by (497 - 607.5) / 2
            // = -55.25.
            if (width - dstW > height - dstH) {
                float ratio = dstW / (width * 1.0f);
                matrix.postScale(ratio, ratio);
                float tranY = (dstH - height * ratio) / 2;
                matrix.postTranslate(0f, tranY);
            } else {
                // A uniform scale by height, centred horizontally.
                float ratio = dstH / (height * 1.0f);
                matrix.postScale(ratio, ratio);
                float tranX = (dstW - width * ratio) / 2;
                matrix.postTranslate(tranX, 0f);
            }
        }
    }

    private void applyVideoSize(int width, int height) {
        // Sizes aView to the rect and refits the last video size; before the first
        // onVideoSizeChanged, renderer is null and only the view size changes.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) aView.getLayoutParams();
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.width = width;
        lp.height = height;

        aView.setLayoutParams(lp);
        if (renderer != null) {
            updVideoMtx(((AViewRenderer) renderer).getMatrix(), mWidth, mHeight);
        }
    }

    private void applyVideoRect(Rect rect) {
        // Places playerContainer at the rect and then sizes aView the same way through
        // applyVideoSize.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
        lp.leftMargin = rect.left;
        lp.topMargin = rect.top;
        lp.width = rect.right;
        lp.height = rect.bottom;
        playerContainer.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) realPlay_layout.getLayoutParams();
        // realPlay_layout fills its parent in landscape (mode 1) and takes the video height in
        // portrait.
        lp2.height = orientationMode == 1
                ? RelativeLayout.LayoutParams.MATCH_PARENT : lp.height;
        realPlay_layout.setLayoutParams(lp2);
        applyVideoSize(rect.right, rect.bottom);
    }

    private void updateVideoLayout() {
        // Width always equals the screen width. In landscape the ratio height / width times the
        // width gives the screen height, so 2340x1080 yields about 1080. In portrait the ratio
        // result is replaced below.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        rect.left = 0;
        rect.top = 0;
        rect.right = mScreenWidth;

        float ratio = 0f;
        if (2 == orientationMode) {
            ratio = mScreenWidth * 1.0f / mScreenHeight;
        } else if (1 == orientationMode) {
            ratio = mScreenHeight * 1.0f / mScreenWidth;
        }
        rect.bottom = (int) (mScreenWidth * ratio);

        if (orientationMode == 2) {
            // Portrait height is 23/50 of the screen height left after 50 dp: a 2340 px screen
            // where 50 dp is 150 px gives 2190 * 23 / 50 = 1007 px.
            rect.bottom = (ScreenUtils.getScreenHeight(this) - ScreenUtils.dpToPx(this, 50f)) * 23 / 50;
        }

        applyVideoRect(rect);
    }
}
