/*
 * Walks the application's image and video folders on a new thread and builds FileItem entries,
 * typed by which folder walk found them. It sorts them by modification time and hands the list to
 * the callback on the main thread. collect goes down into subfolders.
 */
package com.taltalia.bell.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.entity.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the app's snapshots and videos, newest first, off the main thread.
 */
public class FileScanner {
    private final BellApplication app;
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface MediaCallback {
        void onLoaded(List<FileItem> items);
    }

    public FileScanner(Context context) {
        app = (BellApplication) context.getApplicationContext();
    }

    public void loadMedia(MediaCallback callback) {
        new Thread(() -> {
            List<File> found = new ArrayList<>();
            collect(new File(app.getImagePath()), found, ".jpeg", ".jpg", ".png");
            // Images are collected first, so every index below this count is an image (type 0) and
            // the rest are videos (type 1). For example, 3 images and 2 videos give types
            // 0,0,0,1,1 before sorting.
            int images = found.size();
            collect(new File(app.getVideoPath()), found, ".mp4");
            ArrayList<FileItem> items = new ArrayList<>();
            for (int i = 0; i < found.size(); i++) {
                items.add(new FileItem(found.get(i).getAbsolutePath(), i < images ? 0 : 1));
            }
            // Newest first. lastModified returns 0 for a file deleted in the meantime, which sorts
            // it last.
            Collections.sort(items, (a, b) -> Long.compare(new File(b.getPath()).lastModified(), new File(a.getPath()).lastModified()));
            main.post(() -> callback.onLoaded(items));
        }).start();
    }

    private static void collect(File dir, List<File> found, String... endings) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder, which is treated as empty.
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, found, endings);
                continue;
            }
            for (String end : endings) {
                // The match ignores case, so PHOTO.JPG counts as .jpg; the first matching ending
                // is enough.
                if (f.getName().toLowerCase().endsWith(end)) {
                    found.add(f);
                    break;
                }
            }
        }
    }
}
