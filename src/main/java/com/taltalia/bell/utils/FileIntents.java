/*
 * A single helper that puts a local file into an outgoing intent.
 */
package com.taltalia.bell.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileIntents {
    /** Attaches the file as the intent's stream, readable by the app that receives it. */
    public static void attachFile(Context context, Intent intent, String path) {
        File file = new File(path);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, "com.tantos.vhOme.file_provider", file)
                : Uri.fromFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
