/*
 * Posts a bare what code to a handler; the result of the send is dropped.
 */
package com.taltalia.bell.utils;

import android.os.Handler;

public class MessageSender {
    public static void sendResult(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }
}
