/*
 * Once permission is granted, takes the player's current frame and saves it as a timestamped JPEG
 * in the app's image path. A toast then reports whether the save worked. A null frame, an
 * exception or a false result from compress all count as failure.
 */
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

class ScreenshotCallback extends PreviewActivity.TalkPermissionCallback {

    final PreviewActivity activity;

    ScreenshotCallback(PreviewActivity previewActivity, Context context)
    {
        // The enclosing PreviewActivity must be given to the inner superclass constructor.
        previewActivity.super(context);
        activity = previewActivity;
    }

    @Override
    public void onPermissionGranted()
    {
        super.onPermissionGranted();
        // A null frame skips the file and counts as a failure.
        Bitmap bitmap = activity.player.getFrame();
        boolean saved;
        if(bitmap != null)
        {
            String path = ((BellApplication) activity.getApplication()).getImagePath()
                    + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(new Date()) + ".jpeg";
            File file = new File(path);
            FileOutputStream out = null;
            try
            {
                out = new FileOutputStream(file);
                // The JPEG is written at quality 100, and saved takes the boolean result of
                // compress.
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                saved = false;
            }
            finally
            {
                // The stream is closed even when compress throws. Errors from close are ignored
                // and leave the result unchanged.
                if(out != null)
                    try
                    {
                        out.close();
                    }
                    catch(IOException e) { }
            }
        } else
        {
            saved = false;
        }
        if(saved)
        {
            Toast.makeText(activity, R.string.DM_Pic_Saved, Toast.LENGTH_SHORT).show();
        } else
        {
            Toast.makeText(activity, activity.getString(R.string.DM_Operation_Fail), Toast.LENGTH_SHORT).show();
        }
    }
}
