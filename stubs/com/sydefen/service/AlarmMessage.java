/*
 * Stand-in for the LTSM push SDK's alarm: the fields of its broadcast.
 */
package com.sydefen.service;

import android.content.Intent;

public class AlarmMessage {
    private String gid, channelId, typeCode, alarmTime;

    /** The alarm in a "com.sydefen.service.GPushServices" broadcast; null without a gid. */
    public static AlarmMessage getAlarmMessage(Intent intent) {
        if (intent.getStringExtra("gid") == null) return null;
        AlarmMessage m = new AlarmMessage();
        m.gid = intent.getStringExtra("gid");
        m.channelId = intent.getStringExtra("channelId");
        m.typeCode = intent.getStringExtra("typeCode");
        m.alarmTime = intent.getStringExtra("alarmTime");
        return m;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }
}
