/*
 * Plays the video given in the uri extra inside MyVideoView with a standard MediaController,
 * showing the num extra as the title. In portrait the video takes half the screen height, centred,
 * and the top bar stays visible; in landscape it fills the screen and the bar is hidden.
 * applyOrientation sets the size fields and isPortrait, and layoutVideoView then reads them, both
 * on create and on each configuration change. The playback position carries across pause and
 * resume and across saved state. If the player reports an error, the screen closes and hands the
 * video to another app when one can open it.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalia.common.util.ScreenUtils;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.widget.MyVideoView;
import com.tantos.vhOme.R;

public class PlayVideoActvity extends BaseActivity implements View.OnClickListener {
	private MyVideoView videoView;
	private TextView titleText;
	private ImageView backButton;
	private Uri videoUri;
	/**
	 * Holds milliseconds. It is written in onPause and onRestoreInstanceState and read in
	 * onResume.
	 */
	private int playPosition;
	private int screenWidth;
	private int screenHeight;
	private boolean isPortrait = true;
	private RelativeLayout topLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setImmersionEnabled(true);
		super.onCreate(savedInstanceState);
		// Sets the screen size and isPortrait before layout, because layoutVideoView at the
		// end of onCreate reads them.
		applyOrientation(getResources().getConfiguration());
		setContentView(R.layout.activity_video_play);
		initViews();
		setListeners();
		initData();
		layoutVideoView();
	}

	@Override
	protected void initViews() {
		backButton = findViewById(R.id.iv_back_video_play);
		titleText = findViewById(R.id.tv_video_play);
		topLayout = findViewById(R.id.rl_top);
		videoView = findViewById(R.id.videoView);
	}

	@Override
	protected void setListeners() {
		backButton.setOnClickListener(this);
		// Returning false leaves the touch unconsumed, so the view's own touch handling still
		// runs.
		videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// finish only marks the activity to close, so the code after it still runs. The
				// fallback intent always declares video/mp4, and returning true tells MediaPlayer
				// that the error has been handled.
				finish();
				Intent intent1 = new Intent(Intent.ACTION_VIEW);
				intent1.setDataAndType(videoUri, "video/mp4");
				// resolveActivity checks that some installed app can take the intent before
				// startActivity, so no ActivityNotFoundException is raised; if no app can, a
				// not-supported message is shown instead.
				if (intent1.resolveActivity(getPackageManager()) != null) {
					startActivity(intent1);
				} else {
					showMessage(getString(R.string.FM_not_support_this_video));
				}
				return true;
			}
		});
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		videoUri = intent.getParcelableExtra("uri");
		String num = intent.getStringExtra("num");
		titleText.setText(num);
		videoView.setMediaController(new MediaController(this));
		// Playback starts here, before layoutVideoView sizes the view at the end of onCreate.
		videoView.setVideoURI(videoUri);
		videoView.start();
		videoView.requestFocus();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.iv_back_video_play:
				this.finish();
				break;
			default:
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is captured whether the video was playing or already paused.
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		playPosition = videoView.getCurrentPosition();
	}

	@Override
	protected void onResume() {
		// Resumes 1.5 seconds before the saved position; for example, paused at 10000 ms it seeks
		// to 8500 ms and plays. This runs on every resume, including the first one after onCreate.
		videoView.seekTo(playPosition - 1500);
		videoView.start();

		super.onResume();
	}

	// Fills the screen in landscape; in portrait the video is centred at half the screen height.
	private void layoutVideoView() {
		if (!isPortrait) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// With both sizes set to MATCH_PARENT, the four parent alignments pin the view to
			// every edge.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			videoView.setLayoutParams(layoutParams);
			topLayout.setVisibility(View.GONE);
		} else {
			// For example, on a 1080 x 1920 portrait screen this gives a 1080 x 960 view centred
			// in the parent.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight / 2);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoView.setLayoutParams(layoutParams);
			topLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Order matters here: applyOrientation must update the fields before layoutVideoView reads
		// them.
		applyOrientation(newConfig);
		layoutVideoView();
	}

	private void applyOrientation(Configuration configuration) {
		screenWidth = ScreenUtils.getScreenWidth(this);
		screenHeight = ScreenUtils.getScreenHeight(this);
		Window window = this.getWindow();
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  //隐藏电池等。
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			isPortrait = false;
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);  //显示电池等。
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			isPortrait = true;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		long time = outState.getLong("time");
		// Seeks to the position saved in onSaveInstanceState and keeps it for onResume. A bundle
		// without "time" seeks to 0.
		videoView.seekTo((int) time);
		playPosition = (int) time;
		super.onRestoreInstanceState(outState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// getCurrentPosition returns int milliseconds; the value is widened to long for the bundle
		// and narrowed back in onRestoreInstanceState.
		long currentTime = videoView.getCurrentPosition();
		outState.putLong("time", currentTime);
		super.onSaveInstanceState(outState);
	}
}
