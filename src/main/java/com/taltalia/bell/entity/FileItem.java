/*
 * An immutable, serializable pair of a file's absolute path and its media type, as FileScanner
 * builds them for the media list.
 */
package com.taltalia.bell.entity;

import java.io.Serializable;

/**
 * A snapshot (type 0) or a video (type 1) in the app's folders.
 */
public class FileItem implements Serializable {
    private final String path;
    private final int type;

    public FileItem(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
