/*
 * Toggles video recording once permission is granted, inside PreviewActivity.LOCK. A running
 * recording is stopped only after the chronometer has passed 00:01. Otherwise a new recording
 * starts to a timestamped mp4 path, and the buttons and chronometer switch to the recording state.
 */
package com.taltalia.bell.activity;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.taltalia.bell.app.BellApplication;
import com.tantos.vhOme.R;

import glnk.media.GlnkDataSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class RecordCallback extends PreviewActivity.TalkPermissionCallback {

    final PreviewActivity activity;

    RecordCallback(PreviewActivity previewActivity, Context context)
    {
        // TalkPermissionCallback is an inner class of PreviewActivity, so its constructor needs
        // the enclosing instance given in this form.
        previewActivity.super(context);
        activity = previewActivity;
    }

    @Override
    public void onPermissionGranted()
    {
        super.onPermissionGranted();
        // The state check and the start or stop happen together under the shared lock.
        synchronized (PreviewActivity.LOCK)
        {
            activity.dataSource = (GlnkDataSource)activity.player.getDataSource();
            if(activity.dataSource.isRecordingVideo())
            {
                // a recording shorter than two seconds is not stopped
                if(!activity.recordChronometer.getText().toString().equals("00:00") && !activity.recordChronometer.getText().toString().equals("00:01"))
                {
                    activity.stopRecording(activity.dataSource);
                    activity.stopRecordTimer();
                }
            } else
            {
                // The name runs from year to millisecond, so each start within the same
                // millisecond would get the same file.
                String path = ((BellApplication) activity.getApplication()).getVideoPath()
                        + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(new Date()) + ".mp4";
                activity.dataSource.startRecordVideo(2, path);
                activity.recordButton.setBackgroundResource(R.drawable.play_video_btn_sel);
                activity.recordButtonH.setBackgroundResource(R.drawable.btn_full_screen_record_select);
                activity.recordingTimeLayout.setVisibility(View.VISIBLE);
                // Resetting the base makes the chronometer read 00:00 at the start, which the stop
                // check above relies on.
                activity.recordChronometer.setBase(SystemClock.elapsedRealtime());
                activity.recordChronometer.start();
            }
        }
    }
}
