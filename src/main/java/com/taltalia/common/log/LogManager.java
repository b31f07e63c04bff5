/*
 * Ring buffer of the latest 2000 timestamped log lines, filled through append and written out on
 * demand. exportLog builds its file on an io thread, and only once it is subscribed. While it
 * copies the lines it holds the same lock as append, so no line is added mid-export.
 */
package com.taltalia.common.log;

import com.taltalia.common.app.WindowHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Keeps the app's recent log lines, as Logger writes them, and exports them into a new file under
 * <files>/log.
 */
public class LogManager {
    private static final LogManager INSTANCE = new LogManager();
    private static final int MAX_LINES = 2000;
    private final ArrayDeque<String> lines = new ArrayDeque<>();

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public synchronized void append(String level, String message) {
        // At the cap the oldest line is dropped first, so the buffer never holds more than
        // MAX_LINES.
        if (lines.size() == MAX_LINES) lines.removeFirst();
        lines.addLast(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + level + " " + message);
    }

    public String getLogDir() {
        return WindowHelper.getAppContext().getFilesDir() + File.separator + "log";
    }

    /** Emits the name of the new log file. */
    public Observable<String> exportLog() {
        // Nothing is written until subscription. A failure to write reaches the subscriber as an
        // error.
        return Observable.fromCallable(() -> {
            File dir = new File(getLogDir());
            dir.mkdirs();
            String name = "log_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".txt";
            try (Writer out = new FileWriter(new File(dir, name))) {
                synchronized (this) {
                    for (String line : lines) out.write(line + "\n");
                }
            }
            return name;
        }).subscribeOn(Schedulers.io());
    }
}
