/*
 * Sends requests to a device through DeviceConnector and turns the binary replies into callbacks.
 * Each request builds a fixed-layout byte packet with PacketBuilder and sends it under a numeric
 * command code. On the matching reply code, it decodes the bytes with the DeviceVersionApi types
 * and reports success or a failure code through FileInfoCallback, DeviceCheckListener or
 * LoadingView. One shared instance holds the latest Context, the timeout state used by
 * sendDevicePacket and the connector of the running version query, which release stops.
 */
package com.taltalia.bell.channel2;

import android.content.Context;
import android.text.format.DateFormat;

import com.taltalia.common.util.Logger;
import com.taltalia.base.util.TimeUtil;
import com.taltalia.bell.callback.LoadingView;
import com.taltalia.bell.channel2.DeviceVersionApi.ShortPair;
import com.taltalia.bell.channel2.DeviceVersionApi.StatusInfo;
import com.taltalia.bell.channel2.DeviceVersionApi.UpgradeResult;
import com.taltalia.bell.channel2.DeviceVersionApi.VersionInfo;
import com.taltalia.bell.entity.DeviceModel;
import com.taltalia.bell.entity.RecordInfo;
import com.taltalia.bell.packet.CommandFactory;

import glnk.media.GlnkDataSource;

import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton, so its mutable fields are shared by every caller of getInstance.
 */
public class DeviceManager {
    private volatile static DeviceManager instance = null;
    private Context context;

    private DeviceConnector connector;

    private int requestId = -1;
    /**
     * Cleared by each sendDevicePacket and set from outside through setReceived. The timeout task
     * reads it on the Timer's thread after 8 seconds, which is why it is volatile.
     */
    private volatile boolean received = false;
    /**
     * Only the timer of the latest sendDevicePacket is live, because an earlier one is cancelled
     * before a new one is made.
     */
    private Timer timeoutTimer = null;
    public void setReceived(boolean received) {
        this.received = received;
    }


    /**
     * Double-checked locking creates the instance once. The context is overwritten on every call,
     * so syncTime reads the 24-hour setting through whichever context was passed last.
     */
    public static DeviceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceManager.class){
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        instance.context = context;
        return instance;
    }


    /**
     * Fires once, 8000 ms later, on the Timer's thread. It reports failure code 4 only if nothing
     * has marked a reply received by then, and a reply that arrives later does not withdraw that
     * failure.
     */
    private void scheduleTimeout(Timer timeoutTimer, FileInfoCallback callback) {
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!received) {
                    callback.onFailure(4); // 超时无响应
                }
            }
        }, 8 * 1000);
    }

    /**
     * Sends command 425 with a 44-byte DataPacket that carries the url and uses type as its index
     * byte. The url's default-charset bytes go into a zero-padded 32-byte field, so a 40-byte url
     * keeps only its first 32 bytes. When gds has no channel, nothing is sent, no timeout is armed
     * and the callback is never called.
     */
    public void sendDevicePacket(GlnkDataSource gds, DeviceModel device,
             String url, FileInfoCallback callback, int type) {
        byte[] name = new byte[32];
        byte[] s = url.getBytes();
        int length = s.length > name.length ? name.length : s.length;
        System.arraycopy(s, 0, name, 0, length);

        PacketBuilder.DataPacket dp = new PacketBuilder.DataPacket();
        dp.flag = 0;
        dp.mode = 1;
        dp.extra = 0;
        dp.index = (byte) type;
        dp.name = name;
        dp.reserved = new byte[2];

        byte[] packet = dp.toBytes();

        // Reset before sending so that the new timeout judges only this request.
        received = false;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        timeoutTimer = new Timer();

        if (gds.getGlnkChannel() != null) {
            requestId = gds.getGlnkChannel().sendData(425, packet);
            // The timeout is armed only after sendData has returned.
            scheduleTimeout(timeoutTimer, callback);
        }
    }

    /**
     * Changes the device's password: the login uses the old one in params, the command carries
     * the new one.
     */
    public void modifyPassword(HashMap<String, Object> params, String oldPassword, String newPassword, FileInfoCallback callback) {
        sendVerify(params, String.valueOf(params.get("_username")), newPassword, callback);
    }

    /**
     * Sends an AuthPacket under command 477 and waits for reply 478. The username and password are
     * each copied into a zero-padded 16-byte array, and longer encodings are truncated.
     */
    public void sendVerify(HashMap<String, Object> params,
                           String username, String pwd,
                           FileInfoCallback callback) {
        byte[] usernameBytes = new byte[16];
        byte[] user = username.getBytes();
        int length = user.length > usernameBytes.length ? usernameBytes.length : user.length;
        System.arraycopy(user, 0, usernameBytes, 0, length);

        byte[] pwdBytes = new byte[16];
        byte[] pwdByte = pwd.getBytes();
        int pwdLen = pwdByte.length > pwdBytes.length ? pwdBytes.length : pwdByte.length;
        System.arraycopy(pwdByte, 0, pwdBytes, 0, pwdLen);

        PacketBuilder.AuthPacket authPacket = new PacketBuilder.AuthPacket();
        authPacket.password = pwdBytes;
        authPacket.username = usernameBytes;
        authPacket.reserved = new byte[8];

        byte[] packet = authPacket.toBytes();

        DeviceConnector.create(params, 477, packet, new DeviceCheckListener() {
            @Override
            public void onSuccess(int requestType, Object param) {
                // Any other reply code is ignored, and the callback is then never called.
                if (requestType == 478) {
                    // The first little-endian short is the result. A value of 1 is success and
                    // passes the whole pair on; any other value becomes the failure code, so bytes
                    // 03 00 give onFailure(3).
                    ShortPair pair = new ShortPair((byte[]) param);
                    if (pair.first == 1) {
                        callback.onSuccess(pair);
                    } else {
                        callback.onFailure(pair.first);
                    }
                }
            }

            @Override
            public void onFail(int errorCode) {
                callback.onFailure(errorCode);
            }
        });
    }


    /**
     * Sends a TimeSyncPacket under command 1007. Reply 1008 with status 1 counts as success, and
     * any other status is reported as failure with that status.
     */
    public void syncTime(HashMap<String, Object> params, FileInfoCallback callback) {
        PacketBuilder.TimeSyncPacket timePacket = new PacketBuilder.TimeSyncPacket();
        boolean is24Fmt = DateFormat.is24HourFormat(context);
        // The device flag is inverted: 0 marks a 24-hour display and 1 a 12-hour one.
        if (is24Fmt) {
            timePacket.format24h = 0;
        } else {
            timePacket.format24h = 1;
        }
        timePacket.timezone = TimeUtil.getTimeZoneOffset();
        TimeZone time = TimeZone.getDefault();
        //使用夏令时校正当前时间
        if (time.inDaylightTime(new Date(System.currentTimeMillis()))) {
            // dstOffset stays 0 outside daylight time. Inside it, getDSTSavings milliseconds are
            // turned into seconds, so 3600000 gives 3600.
            timePacket.dstOffset = time.getDSTSavings() / 1000;
        }
        // Epoch seconds and the millisecond remainder, e.g. 12345678 ms gives 12345 and 678, from
        // one clock read.
        long now = System.currentTimeMillis();
        timePacket.seconds = (int) (now / 1000);
        timePacket.millis = (int) (now % 1000);

        DeviceConnector.create(params, 1007, timePacket.toBytes(), new DeviceCheckListener() {
            @Override
            public void onSuccess(int requestType, Object param) {

                if (requestType == 1008) {
                    StatusInfo info = new StatusInfo((byte[]) param);
                    if (info.status == 1) {
                        callback.onSuccess(info);
                    } else {
                        callback.onFailure(info.status);
                    }
                }

            }

            @Override
            public void onFail(int errorCode) {
                callback.onFailure(errorCode);
            }
        });
    }

    /**
     * Builds the payload with CommandFactory. If that throws, the callback gets failure code 0 and
     * nothing is sent. Any reply is passed on raw, whatever its request type.
     */
    public void sendCommand(int subCommand, HashMap<String, Object> params, FileInfoCallback callback) {
        byte[] cmd = null;
        try {
            cmd = CommandFactory.buildCommand(subCommand);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(0);
            return;
        }
        DeviceConnector.create(params, cmd, new DeviceCheckListener() {
            @Override
            public void onSuccess(int requestType, Object param) {
                callback.onSuccess(param);
            }

            @Override
            public void onFail(int errorCode) {
                callback.onFailure(errorCode);
            }
        });
    }

    /**
     * Delegates to the RecordSearcher singleton, which runs the search and reports to the
     * callback.
     */
    public void searchRecords(RecordInfo recordInfo, FileInfoCallback callback) {
        RecordSearcher.getInstance().start(recordInfo, callback);
    }

    /**
     * Runs a two-step exchange on its own connector, which is allowed 3 retries: packet subCommand
     * 1 goes first, then subCommand 2, whose reply reports the device state. The listener gets
     * positive codes for progress or results, negative codes for failures the device reports, and
     * -100 for an unknown result. Transport errors pass through unchanged.
     */
    public void connectAndUpgrade(HashMap<String, Object> params, DeviceCheckListener listener) {
        DeviceConnector conn = new DeviceConnector();
        conn.setMaxRetries(3);
        // A successful connection is only logged. A failed one is reported to the listener and
        // stops the connector.
        conn.connect(params, false, new DeviceCheckListener() {
            @Override
            public void onSuccess(int requestType, Object param) {
                Logger.info("connect success");
            }

            @Override
            public void onFail(int errorCode) {
                listener.onFail(errorCode);
                conn.stop();
                Logger.info("connect fail " + errorCode);
            }
        });

        PacketBuilder.UpgradePacket packet = new PacketBuilder.UpgradePacket();
        packet.subCommand = 1;
        conn.enqueue(packet.toBytes(), false, new DeviceCheckListener() {
            @Override
            public void onSuccess(int requestType, Object param) {
                UpgradeResult r = new UpgradeResult((byte[]) param);
                Logger.info("send upgrade data res : " + r.result);
                // Result 0 reports code 10 with the raw reply. Results 1, 2 and any other value
                // stop the connector and map to -11, -12 and -100.
                switch (r.result) {
                    case 0:
                        listener.onSuccess(10, param);
                        break;
                    case 1:
                        conn.stop();
                        listener.onFail(-11);
                        break;
                    case 2:
                        conn.stop();
                        listener.onFail(-12);
                        break;
                    default:
                        conn.stop();
                        listener.onFail(-100);
                        break;
                }
            }

            @Override
            public void onFail(int errorCode) {
                // A send failure is reported without stopping the connector.
                listener.onFail(errorCode);
                Logger.info("send upgrade data fail");
            }
        });

        PacketBuilder.UpgradePacket up = new PacketBuilder.UpgradePacket();
        up.subCommand = 2;
        conn.enqueue(up.toBytes(), true, new DeviceCheckListener() {
            @Override
            public void onSuccess(int requestType, Object param) {
                UpgradeResult result = new UpgradeResult((byte[]) param);
                Logger.debug("query device upgrade : " + result.toString());
                // Any nonzero result stops the connector, including 4 and 5, which are still
                // reported as successes.
                if (result.result != 0) {
                    conn.stop();
                }

                switch (result.result) {
                    case 0:
                        // Code 13 carries the first data byte, which is reply byte 5.
                        listener.onSuccess(13, result.data[0]);
                        break;
                    case 1:
                        listener.onFail(-14);
                        break;
                    case 2:
                        listener.onFail(-15);
                        break;
                    case 3:
                        listener.onFail(-16);
                        break;
                    case 4:
                        listener.onSuccess(17, null);
                        break;
                    case 5:
                        // The version text is built from reply bytes 5 to 13, nine bytes decoded
                        // in the default charset.
                        String version = new String(result.data);
                        Logger.debug("device state: normal , version :" + version);
                        listener.onSuccess(18, version);
                        break;
                    default:
                        listener.onFail(-100);
                        break;
                }
            }

            @Override
            public void onFail(int errorCode) {
                Logger.info("send query data fail : " + errorCode);
                listener.onFail(errorCode);
            }
        });

        // Called last, after the connect listener and both packets have been registered on the
        // connector.
        conn.reconnect();
    }

    /**
     * Asks for version info with command 469 and a 4-byte zero payload, and shows loading until a
     * reply comes. A query already in flight is stopped first, so only one version connector is
     * live and release can stop it.
     */
    public void queryVersion(HashMap<String, Object> params, LoadingView callback) {
        callback.showLoading();
        byte[] pay = new byte[4];
        if (this.connector != null) {
            connector.stop();
        }
        this.connector = DeviceConnector.create(params, 469, pay, new DeviceCheckListener() {
            @Override
            public void onSuccess(int requestType, Object param) {
                // hideLoading gets the parsed VersionInfo, or null if its construction threw. The
                // connector field is cleared on both success and failure.
                byte[] data = (byte[]) param;
                VersionInfo info = null;
                try {
                    info = new VersionInfo(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.debug("成功 : " + (info != null ? info.toString() : null));
                callback.hideLoading(info);
                connector = null;
            }

            @Override
            public void onFail(int errorCode) {
                Logger.debug("失败: " + errorCode);
                callback.stopLoading();
                connector = null;
            }
        });
    }

    /**
     * Clears the disposables and stops any running version query. When no query is running, it
     * only clears the disposables and the field.
     */
    public void release() {
        disposables.clear();
        if (connector != null) {
            connector.stop();
        }
        connector = null;
    }

    /**
     * Declared after release, but field initializers run at construction, so release never sees it
     * null.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
}
