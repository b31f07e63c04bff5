/*
 * Callback that delivers an integer error code together with a result object.
 */
package com.taltalia.bell.callback;

public interface ResultListener {
    void onResult(int errorCode, Object data);
}
