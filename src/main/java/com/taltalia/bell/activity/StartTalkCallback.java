/*
 * Starts or stops push-to-talk on the PreviewActivity, once permission is granted, for the stored
 * touch event. Down stops tracking, starts talking, turns on the talk timer and buttons, and posts
 * message 14 after 8 seconds. Up or cancel stops talking and reschedules message 8 for 5 seconds
 * later.
 */
package com.taltalia.bell.activity;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.taltalia.common.util.Logger;
import com.tantos.vhOme.R;

import glnk.media.GlnkDataSource;

/**
 * Handles a push-to-talk touch once permission is granted: ACTION_DOWN starts talking, and
 * ACTION_UP or ACTION_CANCEL stops it.
 */
class StartTalkCallback extends PreviewActivity.TalkPermissionCallback {
    final PreviewActivity activity;
    final MotionEvent event;

    StartTalkCallback(PreviewActivity previewActivity, Context context, MotionEvent motionEvent)
    {
        // The enclosing PreviewActivity must be given to the inner TalkPermissionCallback
        // constructor.
        previewActivity.super(context);
        activity = previewActivity;
        event = motionEvent;
    }

    @Override
    public void onPermissionGranted()
    {
        super.onPermissionGranted();
        // With no player, dataSource keeps whatever value it had before.
        if(activity.player != null)
            activity.dataSource = (GlnkDataSource)activity.player.getDataSource();
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Tracking is stopped before talking starts.
            if(activity.dataSource != null && activity.dataSource.isTracking())
                activity.dataSource.stopTracking();
            // A return of 0 from startTalking is taken as success; only then do the timer, labels
            // and buttons change and message 14 get posted for 8000 ms later.
            if(activity.player != null && activity.dataSource.startTalking() == 0)
            {
                activity.player.setSpeakerMute(false);
                activity.player.setMicrophoneMute(true);
                activity.talkingTimeLayout.setVisibility(View.VISIBLE);
                activity.pressTalkText.setVisibility(View.GONE);
                activity.talkChronometer.setBase(SystemClock.elapsedRealtime());
                activity.talkChronometer.start();
                activity.talkButton.setImageResource(R.drawable.btn_talk_press);
                activity.talkButtonH.setImageResource(R.drawable.btn_full_screen_talk_press);
                activity.uiHandler.sendEmptyMessageDelayed(14, 8000L);
            }
            // Runs whatever startTalking returned, so with a player the speaker ends muted and the
            // microphone on.
            if(activity.player != null)
            {
                activity.player.setSpeakerMute(true);
                activity.player.setMicrophoneMute(false);
            }
            activity.keyboardLocked = true;
            Logger.log("startTalk() isTalking() == " + (activity.dataSource != null ? activity.dataSource.isTalking() : "null"));
            activity.fullscreenController.refreshTalkButtonStatus(true);
        } else
        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            activity.stopTalk();
            activity.keyboardLocked = false;
            // Removing any pending message 8 first means only one stays queued, 5 seconds after
            // the latest release.
            activity.uiHandler.removeMessages(8);
            activity.uiHandler.sendEmptyMessageDelayed(8, 5000L);
            activity.fullscreenController.refreshTalkButtonStatus(false);
        }
    }
}
