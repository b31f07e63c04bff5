/*
 * Stand-in for the LTSM push server. alarmSet keeps, per token and device, the push flag and the
 * alarm types that the request carries, and per token the alerts' language; it answers 1 once kept,
 * and a request without a token or devices gets -2. userAuth is the SDK's licence check: this stand-in always refuses it. Answers
 * arrive on the main thread.
 */
package com.sydefen.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NetRequest {
    private static final NetRequest INSTANCE = new NetRequest();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> kept = new HashMap<>();
    private final Map<String, String> languages = new HashMap<>();

    public static NetRequest getInstanse() {
        return INSTANCE;
    }

    public void alarmSet(BeanCollections.AlarmSetBean bean, INetResponse response) {
        int code = -2;
        if (!TextUtils.isEmpty(bean.token) && bean.dlist != null && !bean.dlist.isEmpty()) {
            synchronized (kept) {
                for (BeanCollections.DeviceBean d : bean.dlist) {
                    if (TextUtils.isEmpty(d.devno)) continue;
                    kept.put(bean.token + "/" + d.devno, d.flag + ":" + d.alarmtype);
                    code = 1;
                }
                languages.put(bean.token, bean.plang);
            }
        }
        final int answer = code;
        main.post(() -> response.onResult(answer));
    }

    public void userAuth(BeanCollections.AuthBean bean, INetResponse response) {
        main.post(() -> response.onResult(-3));
    }

    /** Stand-in only: "flag:alarm types" kept for this token and device, or null. */
    public String kept(String token, String gid) {
        synchronized (kept) {
            return kept.get(token + "/" + gid);
        }
    }

    /** Stand-in only: the alerts' language last sent with this token, or null. */
    public String language(String token) {
        synchronized (kept) {
            return languages.get(token);
        }
    }
}
