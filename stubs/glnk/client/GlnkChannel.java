/*
 * Stand-in for the glnk SDK's control channel to a device: it logs in to a simulated device
 * (SimDevices) and answers its commands from that device's state, on the main thread.
 */
package glnk.client;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class GlnkChannel {
    private final DataSourceListener2 listener;
    private String gid, user, pwd;
    private boolean skipLogin;
    private volatile boolean open;

    public GlnkChannel(DataSourceListener2 listener) {
        this.listener = listener;
    }

    public void setMetaData(byte[] gid, byte[] user, byte[] pwd, int channel, int type, int mode) {
        setMetaData(new String(gid, StandardCharsets.UTF_8), new String(user, StandardCharsets.UTF_8),
                new String(pwd, StandardCharsets.UTF_8), channel, type, mode);
    }

    public void setMetaData(String gid, String user, String pwd, int channel, int type, int mode) {
        this.gid = gid;
        this.user = user;
        this.pwd = pwd;
    }

    /** 0 connects without a login. */
    public void setAuthMode(int mode) {
        skipLogin = mode == 0;
    }

    public void setModeChangeable(boolean changeable) {
    }

    public int start() {
        open = true;
        post(0, () -> {
            SimDevices.Device d = SimDevices.find(gid);
            if (d == null || !d.online) {
                listener.onDisconnected(-2);
                return;
            }
            listener.onConnected(1, d.ip, 6000);
            if (skipLogin) return;
            listener.onPermision(3);
            listener.onAuthorized(d.user.equals(user) && d.password.equals(pwd) ? 1 : 2);
        });
        return 0;
    }

    /** Stand-in only: marks this channel as logged in already, as a stream's own channel is. */
    public GlnkChannel opened(String gid) {
        this.gid = gid;
        open = true;
        return this;
    }

    public int sendData(int cmd, byte[] data) {
        post(100, () -> {
            SimDevices.Device d = SimDevices.find(gid);
            byte[] reply = d == null || !d.online ? null : d.answer(cmd, data);
            if (reply != null) listener.onIOCtrl(cmd + 1, reply);
        });
        return 0;
    }

    public int sendManuData(byte[] data) {
        post(data.length > 3 && data[2] == 5 ? 500 : 100, () -> {
            SimDevices.Device d = SimDevices.find(gid);
            byte[] reply = d == null || !d.online ? null : d.answerManu(data);
            if (reply != null) listener.onIOCtrlByManu(reply);
        });
        return 0;
    }

    public int searchRemoteFile(long channels, int types, int y, int mo, int d, int h, int y2, int mo2, int d2, int h2) {
        post(100, () -> {
            List<SimDevices.Record> found = SimDevices.find(gid).recordsOfHour(y, mo, d, h);
            listener.onRemoteFileSearchResp(0, found.size());
            for (SimDevices.Record r : found) {
                // year, month, day, hour, minute, second, 0 for the start and then for the end
                listener.onRemoteFileSearchItem(r.name, r.type, num(r.start, 0, 4), num(r.start, 4, 6), num(r.start, 6, 8),
                        num(r.start, 8, 10), num(r.start, 10, 12), num(r.start, 12, 14), 0, num(r.end, 0, 4),
                        num(r.end, 4, 6), num(r.end, 6, 8), num(r.end, 8, 10), num(r.end, 10, 12), num(r.end, 12, 14), 0);
            }
        });
        return 0;
    }

    private static int num(String s, int from, int to) {
        return Integer.parseInt(s.substring(from, to));
    }

    public void stop() {
        open = false;
    }

    public void release() {
        open = false;
    }

    private void post(long delay, Runnable r) {
        SimDevices.MAIN.postDelayed(() -> {
            if (open) r.run();
        }, delay);
    }
}
