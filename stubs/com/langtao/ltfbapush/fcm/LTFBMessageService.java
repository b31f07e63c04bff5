/*
 * Stand-in for the push SDK's FCM service. Google's messaging can't be reached here: a data
 * message arrives as a "com.google.firebase.MESSAGING_EVENT" start of this service, its String
 * extras being the message's data, and a new token as the extra "token" alone.
 */
package com.langtao.ltfbapush.fcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

public class LTFBMessageService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            if (intent.hasExtra("token")) {
                onNewToken(intent.getStringExtra("token"));
            } else {
                Map<String, String> data = new HashMap<>();
                for (String key : intent.getExtras().keySet()) data.put(key, intent.getStringExtra(key));
                onLTFcmMessageReceived(this, data);
            }
        }
        return START_NOT_STICKY;
    }

    protected void onLTFcmMessageReceived(Context context, Map<String, String> data) {
    }

    public void onNewToken(String token) {
        FirebaseInstanceId.getInstance().setToken(token);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
