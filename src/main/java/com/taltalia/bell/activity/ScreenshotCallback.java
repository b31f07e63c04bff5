package com.taltalia.bell.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.taltalia.bell.app.BellApplication;
import com.tantos.vhOme.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves the player's current frame as a JPEG and reports the result in a toast.
 */
class ScreenshotCallback extends PreviewActivity.TalkPermissionCallback {

    final PreviewActivity activity;

    ScreenshotCallback(PreviewActivity previewactivity, Context context)
    {
        previewactivity.super(context);
        activity = previewactivity;
    }

    @Override
    public void onPermissionGranted()
    {
        super.onPermissionGranted();
        // player must be non-null, and a null frame counts as failure.
        Bitmap bitmap = activity.player.getFrame();
        boolean flag;
        if(bitmap != null)
        {
            // Named the same way as recordings: the image path, then a yyyyMMddHHmmssSSS
            // timestamp, then ".jpeg".
            String s = (new StringBuilder(String.valueOf(((BellApplication)activity.getApplication()).getImagePath()))).append((new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH)).format(new Date(System.currentTimeMillis()))).append(".jpeg").toString();
            File file = new File(s);
            FileOutputStream fileoutputstream = null;
            try
            {
                fileoutputstream = new FileOutputStream(file);
                // Quality is 100. Success is whatever compress returns, and any exception counts
                // as failure.
                flag = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileoutputstream);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                flag = false;
            }
            finally
            {
                // The stream is closed even when compress throws. Errors from close are ignored
                // and leave the flag unchanged.
                if(fileoutputstream != null)
                    try
                    {
                        fileoutputstream.close();
                    }
                    catch(IOException ioexception) { }
            }
        } else
        {
            flag = false;
        }
        if(flag)
        {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(activity, R.string.DM_Pic_Saved, 0).show();
        } else
        {
            String s1 = activity.getString(R.string.DM_Operation_Fail);
            Toast.makeText(activity, s1, 0).show();
        }
    }
}
