/*
 * Plays one remote recording from a device and closes itself after at most 15 seconds of it.
 * onCreate lays out the window and posts message 1 (size the window) and then message 5 (start the
 * player) to a handler that runs on the main thread. Once the data source reports authorization,
 * message 4 requests the file by name. The file response, message 7, seeks into it and sets the
 * total time. A background thread reads the volatile player field and posts the position once a
 * second as message 9, which moves the seek bar and ends playback at 15000 ms.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltalia.common.util.Logger;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.entity.RecordFileInfo;
import com.taltalia.bell.entity.RecordInfo;
import com.taltalia.bell.utils.DeviceSdkManager;
import com.tantos.vhOme.R;

import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class PlayVideoRemoteActivity extends BaseActivity implements
		View.OnClickListener, GlnkDataSourceListener, VideoRenderer.OnVideoSizeChangedListener {

	/**
	 * Volatile because progressThread reads it from another thread; it is null before startPlay
	 * and again after stopPlay.
	 */
	private volatile GlnkPlayer player;
	/**
	 * Set only by onVideoSizeChanged; until then setAViewSize skips refitting the video matrix.
	 */
	private VideoRenderer renderer;
	private TextView devNameView ;
	private RecordInfo recordInfo;
	private RecordFileInfo fileInfo ;
	private RelativeLayout videoWindow = null;
	private int videoWidth = 0;
	private int videoHeight = 0;
	private AView aView = null;
	/**
	 * Target size of the video window; left and top stay 0, so right is read as the width and
	 * bottom as the height, including by fitVideoToMatrix.
	 */
	private Rect displayRect = new Rect();
	private boolean started = false;
	private int pendingSeek = 0;
	private boolean isPortrait = true;

	private RelativeLayout controlToolLayout,realPlayLayout;
	private TextView currentTimeView, totalTimeView,stateView;
	private ImageView backButton,resumeButton,pauseButton;
	private SeekBar seekBar;
	private ProgressBar progressBar;

	/**
	 * Created during construction on the main thread, so its messages are handled there.
	 */
	RemoteHandler handler = new RemoteHandler(this);
	/**
	 * Cleared in onDestroy to end the loop in progressThread.
	 */
	private volatile boolean running = true;

	private int screenWidth, screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("onCreate()");
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_remote_video_play);

		initViews();
		setListeners();
		initData();

		// The message 1 posted here runs only after onCreate returns, so aView has been added by
		// then and setAViewSize can read its layout params.
		applyOrientation(getResources().getConfiguration());

		// Started before any player exists; the loop keeps checking until a player is set and
		// playing.
		progressThread.start();

		aView = new AView(this);
		aView.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.leftMargin = 0;
		layoutParams.topMargin = 0;
		videoWindow.addView(aView, layoutParams);
		
		Logger.log("开始进行远程回放");
		// Both messages go into the same queue, so the window is sized before startPlay runs; a
		// delay of 0 still queues message 5 after message 1.
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessageDelayed(5, 0);
	}

	@Override
	protected void initViews() {
		devNameView = findViewById(R.id.tv_video_play);
		seekBar= findViewById(R.id.remote_seekBar);
		progressBar= findViewById(R.id.remote_progressBar);
		currentTimeView = findViewById(R.id.remote_play_current_time);
		totalTimeView = findViewById(R.id.remote_play_total_time);
		stateView = findViewById(R.id.remote_play_state);
		controlToolLayout = findViewById(R.id.remote_play_control_tool);
		backButton = findViewById(R.id.iv_back_video_play);
		pauseButton = findViewById(R.id.remote_imagebtn_pause);
		resumeButton = findViewById(R.id.remote_imagebtn_resume);
		videoWindow = findViewById(R.id.remote_video_window);
		realPlayLayout = findViewById(R.id.remote_realPlay_layout);
		// Only the pause button shows at first; pausePlay and resumePlay swap the two.
		resumeButton.setVisibility(View.GONE);
	}

	@Override
	protected void setListeners() {
		backButton.setOnClickListener(this);
		resumeButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);

		// A touch-down on the video toggles the control bar; returning true consumes the whole
		// gesture.
		videoWindow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (controlToolLayout.getVisibility() == View.VISIBLE) {
						controlToolLayout.setVisibility(View.GONE);
					} else if (View.GONE == controlToolLayout.getVisibility()) {
						controlToolLayout.setVisibility(View.VISIBLE);
					}
				}
				return true;
			}
		});
		// Consumes every touch on the control bar so that it goes no further.
		controlToolLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// Both extras must be present: recordInfo is read at once below, and fileInfo is read by
		// handler cases 4, 7 and 9.
		recordInfo = (RecordInfo) intent
				.getSerializableExtra("recordInfo");
		fileInfo = (RecordFileInfo) intent.getSerializableExtra("fileInfo");

		devNameView.setText(recordInfo.getDevName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remote_imagebtn_resume:
			resumePlay();
			break;
		case R.id.remote_imagebtn_pause:
			pausePlay();
			
			break;
		case R.id.iv_back_video_play:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cleared before stopPlay so that the progress loop exits.
		running = false;

		stopPlay();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyOrientation(newConfig);
	}

	/**
	 * Landscape goes fullscreen and hides the control bar, and portrait does the reverse; any
	 * other orientation changes neither, but message 1 is still posted to resize.
	 */
	private void applyOrientation(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Logger.log("-----ORIENTATION_LANDSCAPE");
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			if (controlToolLayout != null
					&& controlToolLayout.getVisibility() == View.VISIBLE) {
				controlToolLayout.setVisibility(View.GONE);
			}
			isPortrait = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Logger.log("-----ORIENTATION_PORTRAIT");
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			if (controlToolLayout != null && (View.GONE == controlToolLayout.getVisibility())) {
				controlToolLayout.setVisibility(View.VISIBLE);
			}
			isPortrait = true;
		}
		handler.sendEmptyMessage(1);
	}

	// 按屏幕宽高比例调整视频窗口及AView的宽高
	private void updateVideoWindow() {
		// Screen size is read again on every call, so a rotation gives new values.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// 设置AView宽高
		float heightPercent;
		displayRect.left = 0;
		displayRect.top = 0;
		displayRect.right = screenWidth;
		if (isPortrait) {
			heightPercent = screenWidth * 1.0f / screenHeight;
		} else {
			heightPercent = screenHeight * 1.0f / screenWidth;
		}

		// Portrait 1080x1920 gives 1080/1920 = 0.5625, so the window is 1080x607; landscape
		// 1920x1080 gives 1920*0.5625 = 1080, which fills the screen.
		displayRect.bottom = (int) (screenWidth * heightPercent);
		setVideoWindowRect(displayRect);
	}

	/**
	 * Applies the rect's right and bottom as width and height; realPlayLayout gets the same height
	 * so it matches the video window.
	 */
	private void setVideoWindowRect(Rect rect) {
		RelativeLayout.LayoutParams win1 = (RelativeLayout.LayoutParams) videoWindow
				.getLayoutParams();

		win1.leftMargin = rect.left;
		win1.topMargin = rect.top;
		win1.width = rect.right;
		win1.height = rect.bottom;

		videoWindow.setLayoutParams(win1);

		RelativeLayout.LayoutParams realPlayLayoutParams = (RelativeLayout.LayoutParams) realPlayLayout
				.getLayoutParams();
		realPlayLayoutParams.height = win1.height;
		realPlayLayout.setLayoutParams(realPlayLayoutParams);
		setAViewSize(rect.right, rect.bottom);
	}

	private void setAViewSize(int width, int height) {
		RelativeLayout.LayoutParams win2 = (RelativeLayout.LayoutParams) aView
				.getLayoutParams();

		win2.leftMargin = 0;
		win2.topMargin = 0;
		win2.width = width;
		win2.height = height;

		aView.setLayoutParams(win2);

		// Refits the frame to the new size once a video size is known.
		if (renderer != null) {
			final Matrix matrix = ((AViewRenderer) renderer).getMatrix();
			// 设置图片移动，缩放比例
			fitVideoToMatrix(matrix, videoWidth, videoHeight);
		}
	}

	/**
	 * Builds a scale and offset for a w x h frame inside displayRect, starting from an identity
	 * matrix each time.
	 */
	private void fitVideoToMatrix(Matrix m, int w, int h) {
		m.reset();
		int dWidth = displayRect.right;
		int dHeight = displayRect.bottom;

		// A frame that fits either way: if the spare width is larger, it is scaled on each axis to
		// fill the window; otherwise it is scaled to the window's height and centred across.
		if ((w <= dWidth) && (h <= dHeight)) {
			if (((dWidth - w) > (dHeight - h))) {
				float sx = (float) dWidth / w;
				float sy = (float) dHeight / h;
				float s = sx;
				if (sx > sy) {
					s = sy;
				}
				m.postScale(sx, sy);
			} else {
				float s = (float) dHeight / h;
				float dx = (dWidth - w * s) / 2.0f;
				float dy = 0;
				m.postScale(s, s);
				m.postTranslate(dx, dy);
			}

		} else {
			// An oversized frame is scaled to the axis that overflows more and centred on the
			// other; 1920x1080 in 1080x607 overflows 840 against 473, so s = 0.5625 and dy = (607
			// - 607.5) / 2 = -0.25.
			if (((w - dWidth) > (h - dHeight))) {
				float s = (float) dWidth / w;

				float dx = 0;
				float dy = (dHeight - h * s) / 2.0f;
				m.postScale(s, s);
				m.postTranslate(dx, dy);
			} else {
				float s = (float) dHeight / h;

				float dx = (dWidth - w * s) / 2.0f;
				float dy = 0;
				m.postScale(s, s);
				m.postTranslate(dx, dy);
			}
		}
	}

	private boolean startPlay() {
		Logger.log("into play method");
		controlToolLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		
		// Cleared so that progressThread and the handler see no player while a new one is built.
		player = null;
		 //将设备GID添加进SDK管理
		DeviceSdkManager.getInstance().addGid(recordInfo.getDevGid());
		VideoRenderer render = new AViewRenderer(this, aView);
		render.setOnVideoSizeChangedListener(this);

		GlnkDataSource dataSource = new GlnkDataSource(
				DeviceSdkManager.getInstance().getClient());
		Logger.log("get DialInfoSlideAllActivityFragment " + "\n>gid == > "
				+ recordInfo.getDevGid() + " \n>userName == > "
				+ recordInfo.getUserName() + " \n>password == > "
				+ "******");

		// Credentials are set only when both user name and password exist.
		if (recordInfo.getUserName() != null
				&& recordInfo.getPwd() != null)
			dataSource.setMetaData(recordInfo.getDevGid(),
					recordInfo.getUserName(),
					recordInfo.getPwd(), 0, 2, 2);

		dataSource.setGlnkDataSourceListener(this);

		player = new GlnkPlayer();
		player.prepare();
		player.setDataSource(dataSource);
		player.setDisplay(render);
		player.setPlayerType(1); // 远程用1

		player.start();

		Logger.log("playerstart()");
		return true;
	}

	@Override
	public void onVideoSizeChanged(VideoRenderer render, int width, int height) {
		videoWidth = width;
		videoHeight = height;
		renderer = render;

		final Matrix matrix = ((AViewRenderer) renderer).getMatrix();
		// 设置图片移动，缩放比例
		fitVideoToMatrix(matrix, width, height);
	}

	@Override
	public void onAppVideoFrameRate(int rate) {
	}

	/**
	 * Posts message 4 whatever the result, and the handler then requests the file.
	 */
	@Override
	public void onAuthorized(int result) {
		Message msg = handler
				.obtainMessage(4);
		handler.sendMessage(msg);
		Logger.log("onAuthorized = " + result + " == 1 Successful == -10 fail");

	}

	@Override
	public void onConnected(int mode, String ip, int port) {
		Logger.log("onConnected");

	}

	@Override
	public void onConnecting() {
		Logger.log("onConnecting");

	}

	@Override
	public void onDataRate(int bytesPerSecond) {

	}

	@Override
	public void onDisconnected(int errcode) {
		Logger.log("onDisconnected errcode = " + errcode);
	}

	@Override
	public void onEndOfFileCtrl(int result) {

	}

	@Override
	public void onGetFwdAddr(int result, String ip, int port) {

	}

	@Override
	public void onIOCtrl(int type, byte[] data) {

	}

	@Override
	public void onIOCtrlByManu(byte[] data) {

	}

	@Override
	public void onJsonDataRsp(byte[] data) {
	}

	@Override
	public void onLocalFileEOF() {
		Logger.log("onLocalFileEOF()");
	}

	@Override
	public void onLocalFileOpenResp(int result, int platTime) {

	}

	@Override
	public void onLocalFilePlayingStamp(int timestamp) {

	}

	@Override
	public void onModeChanged(int mode, String ip, int port) {

	}

	@Override
	public void onOpenVideoProcess(int percent) {

	}

	@Override
	public void onPermision(int permission) {
		Logger.log("onPermision() " + permission);
	}

	@Override
	public void onReConnecting() {
		Logger.log("onReConecting");
	}

	@Override
	public void onRemoteFileEOF() {
		Logger.log("onRemoteFileEOF = remote file play over");
		// Closing the activity leads to onDestroy, which stops and releases the player.
		finish();
	}

	@Override
	public void onRemoteFileResp(int result, int offset, int totalTimes) {
		// 设置视频文件总时长
		Logger.log("onRemoteFileResp fileDuration ==> " + totalTimes);
		// offset and totalTimes pass unchanged into the message, and case 7 stores totalTimes as
		// the file duration.
		Message msg = handler.obtainMessage(7,
				offset, totalTimes, null);
		handler.sendMessage(msg);
	}

	@Override
	public void onRemoteFileCtrlResp2(int handle, int result) {

	}

	@Override
	public void onTalkingResp(int result) {
	}

	@Override
	public void onVideoFrameRate(int rate) {

	}

	/**
	 * The player is set to null after release, so the null checks in the other methods and in the
	 * handler skip it.
	 */
	private void stopPlay() {
		if (player != null) {
			Logger.log("remote stop");
			player.stop();
			player.release();
			player = null;
		}
	}

	/**
	 * Both pausePlay and resumePlay change the buttons only when a player exists.
	 */
	private void pausePlay() {
		if (player != null) {
			Logger.log("remote pause");
			player.pause();
			pauseButton.setVisibility(View.GONE);
			resumeButton.setVisibility(View.VISIBLE);
		}
	}

	private void resumePlay() {
		if (player != null) {
			Logger.log("remote resume");
			player.resume();
			resumeButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
		}
	}

	// 播放时每秒发送一次当前播放位置
	Thread progressThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// Reads running and player from this background thread; both are volatile, so it sees
			// what the main thread sets, and the player is read once per pass. The position goes to
			// the main thread as message 9, with the raw value in arg1.
			while (PlayVideoRemoteActivity.this.running) {
				GlnkPlayer player = PlayVideoRemoteActivity.this.player;
				if (player == null
						|| !player.isPlaying()) {

				} else {
					Message msg = PlayVideoRemoteActivity.this.handler
							.obtainMessage();
					msg.what = 9;
					msg.arg1 = player
							.getCurrentPosition();
					Logger.log("-----" + msg.arg1);
					PlayVideoRemoteActivity.this.handler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	});

	/**
	 * Static, with a weak reference, so a queued message does not hold the activity; messages that
	 * arrive after it is gone are dropped.
	 */
	private static class RemoteHandler extends Handler{

		private final WeakReference<PlayVideoRemoteActivity> activityRef;
		// Durations as mm:ss, in UTC so that they read the same in every zone.
		private final SimpleDateFormat duration = new SimpleDateFormat("mm:ss");

		private RemoteHandler(PlayVideoRemoteActivity activity) {
			super();
			this.activityRef = new WeakReference<>(activity);
			duration.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			PlayVideoRemoteActivity activity = activityRef.get();
			if (activity == null) return;

			switch (msg.what) {
				case 5: // 开始播放
					activity.startPlay();
					break;
				case 4: // 认证后请求远程文件
					if (activity.player != null) {
						GlnkDataSource datasource = (GlnkDataSource) activity.player.getDataSource();
						Logger.log("remoteFileRequest");
						// Requests the file by its name as a string.
						datasource.remoteFileRequest(activity.fileInfo.getFileName()+""); // 远程回放ID
					}
					break;
				case 1: // 调整窗口大小
					activity.updateVideoWindow();
					break;
				case 9: // 更新播放进度

					// The last three digits of the position are dropped and the record interval is
					// subtracted; for example, 1234567 becomes 1234, and with an interval of 1230
					// this gives 4 * 1000 = 4000 ms, shown as 00:04.
					String str = String.valueOf(msg.arg1);
					int currentTime = 0; //当前的时间
					// A value of three digits or fewer, or one that does not parse, leaves
					// currentTime at 0, so the view shows 00:00.
					if(str.length() > 3){
						try{
							currentTime = (Integer.parseInt(str.substring(0, str.length() - 3))
									- activity.fileInfo.getIntervalTimeRecord())*1000;
							if(currentTime < 0){
								currentTime = 0;
							}
							activity.seekBar.setProgress(currentTime);
							Logger.log("SeekBar setProgress automatically : " + currentTime + "MAX:" + activity.seekBar.getMax());
						}catch(NumberFormatException e){

						}
					}

					activity.currentTimeView.setText(duration.format(currentTime));

					// Closes the screen when the offset reaches 15000, the cap set in case 7.
					if(currentTime >= 15000){
						activity.finish();  //播放到15秒结束播放
					}
					break;
				case 11: // 显示播放状态
					// Expects a non-null obj.
					String stateStr = msg.obj.toString();
					activity.stateView.setText(stateStr);
					break;
				case 7: // 远程文件响应，跳转并设置总时长
					// A response still queued when the screen closed finds no player.
					if (activity.player == null) break;
					activity.fileInfo.setDuration(msg.arg2);
					Logger.log("seekto" + activity.player.getDuration() + "fileInfo.getIntervalTimeRecord():" + activity.fileInfo.getIntervalTimeRecord() + "fileInfo.getIntervalTimeFile():" + activity.fileInfo.getIntervalTimeFile());
					// The record interval as a percentage of the file interval, using integer
					// division; for example, 20 * 100 / 45 = 44, which is passed to seekTo.
					int temp = activity.fileInfo.getIntervalTimeRecord()*100/activity.fileInfo.getIntervalTimeFile();
					activity.player.seekTo(temp);
					Logger.log("seekto" + activity.player.getCurrentPosition()+ "msec:" + temp);
					// Seconds left in the file after the record point; 15 or more caps the total
					// at 00:15 and the bar at 15000, so 60 - 52 = 8 shows 00:08.
					int time = activity.fileInfo.getIntervalTimeFile() - activity.fileInfo.getIntervalTimeRecord();
					String playTime;
					if(time >= 15){
						playTime = duration.format(15000);
						activity.totalTimeView.setText(playTime);
						activity.seekBar.setMax(15000);//默认只能播放15秒的录像
					}else {
						playTime = duration.format(time*1000);
						activity.totalTimeView.setText(playTime);

						// The bar maximum is set only when the total time reported by the device,
						// arg2, is over 3.
						if(msg.arg2 > 3){
							activity.seekBar.setMax(time*1000);
							Logger.log("mRemoteVideoSeekBarSetMax = " + time);
						}
					}
					break;

			}

		}
	}
}
