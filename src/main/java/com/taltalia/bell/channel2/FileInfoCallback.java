/*
 * Declares the two outcomes that a single device request hands to its caller.
 */
package com.taltalia.bell.channel2;

/**
 * The answer to one device request: its data, or an error code.
 */
public interface FileInfoCallback {
    void onSuccess(Object data);

    void onFailure(int errorCode);
}
