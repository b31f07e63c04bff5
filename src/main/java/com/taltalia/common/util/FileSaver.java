/*
 * Inserts a new MediaStore entry for a file and streams the file's bytes into it. The MIME type
 * picks both the collection and the top folder: Movies for video types, Pictures for the rest. The
 * album name from init, or the app's label when none is set, names the subfolder.
 */
package com.taltalia.common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a picture or video into the phone's gallery through MediaStore, under the app's album.
 */
public class FileSaver {
    private static String album;

    public static void init(String albumName) {
        album = albumName;
    }

    /** False when the copy fails. */
    public static boolean saveToAlbum(Context context, File file) {
        String name = file.getName();
        String mime = com.taltalia.bell.utils.SystemUtils.getMimeType(name);
        boolean video = mime.startsWith("video/");
        // album is null until init is called, so the app label stands in as the folder name.
        String folder = album != null ? album : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                (video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + File.separator + folder);
        Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        try {
            Uri uri = resolver.insert(collection, values);
            // insert gives null when the provider refuses the row, and nothing is copied then.
            if (uri == null) return false;
            try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buf = new byte[8192];
                // Copies in 8 KB chunks until read reports the end. Both streams are closed on
                // leaving the block, even on an error.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            Logger.error("save to album failed: " + e.getMessage());
            return false;
        }
    }
}
