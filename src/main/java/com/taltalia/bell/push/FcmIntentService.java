/*
 * Receives FCM data messages, splits the "message_content" value on '|' into an AlarmMessage, and
 * passes it to AlarmPushManager. When a new token arrives, it sets a preference flag and asks the
 * push manager to reset its push state with the application context.
 */
package com.taltalia.bell.push;

import android.content.Context;
import android.text.TextUtils;

import com.sydefen.service.AlarmMessage;
import com.langtao.ltfbapush.fcm.LTFBMessageService;
import com.taltalia.common.util.Logger;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.utils.SettingsPrefs;

import java.util.Map;

/**
 * FCM
 */
public class FcmIntentService extends LTFBMessageService {
    @Override
    protected void onLTFcmMessageReceived(Context context, Map<String, String> map) {
        Logger.log("onReceived: " + map.toString());
        String messageContent = map.get("message_content");
        if (TextUtils.isEmpty(messageContent)) {
            return;
        }
        // The pipe is escaped because split takes a regex, in which an unescaped | means
        // alternation.
        String[] messageSegment = messageContent.split("\\|");

        // Indexes 1 to 4 are read, so at least five segments are needed, and segment 0 is ignored.
        // For example, "a|g|c|t|time" gives gid g, channel c, type code t and alarm time "time".
        if (messageSegment.length < 5) { //报警消息中有4条数据
            return;
        }
        AlarmMessage message = null;
        try {
            message = new AlarmMessage();
            message.setGid(messageSegment[1]);
            message.setChannelId(messageSegment[2]);
            message.setTypeCode(messageSegment[3]);
            message.setAlarmTime(messageSegment[4]);

        } catch (Exception e) {
            e.printStackTrace();
        }
        AlarmPushManager.getInstance().handleAlarmMessage(context, 1, message);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.log("onNewToken: " + token);
        SettingsPrefs.getDefault().setAnrp(true);
        AlarmPushManager.getInstance().resetPushState(BellApplication.getInstance());
    }
}
