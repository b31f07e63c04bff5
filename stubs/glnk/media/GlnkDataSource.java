/*
 * Stand-in for the glnk SDK's stream source: it connects to a simulated device (SimDevices) when
 * its player starts and reports the connection, talk and remote-file events to its listener on
 * the main thread.
 */
package glnk.media;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.SimDevices;

public class GlnkDataSource {
    private String gid, user, pwd;
    private GlnkDataSourceListener listener;
    private boolean sysn, talking, tracking;
    private volatile GlnkChannel channel;
    GlnkPlayer player;
    SimDevices.Record remoteFile;

    public GlnkDataSource(GlnkClient client) {
    }

    public void setMetaData(String gid, String user, String pwd, int channel, int type, int mode) {
        this.gid = gid;
        this.user = user;
        this.pwd = pwd;
    }

    public void setGlnkDataSourceListener(GlnkDataSourceListener listener) {
        this.listener = listener;
    }

    public void setSysnEnable(boolean enable) {
        sysn = enable;
    }

    public boolean isSysnEnable() {
        return sysn;
    }

    String gid() {
        return gid;
    }

    SimDevices.Device device() {
        return SimDevices.find(gid);
    }

    /** Called by the player's start(): connects and logs in, then lets the frames flow. */
    void connect() {
        post(0, () -> listener.onConnecting());
        post(200, () -> {
            SimDevices.Device d = device();
            if (d == null || !d.online) {
                listener.onDisconnected(-2);
                return;
            }
            listener.onConnected(1, d.ip, 6000);
            listener.onPermision(3);
            if (!d.user.equals(user) || !d.password.equals(pwd)) {
                listener.onAuthorized(2);
                listener.onDisconnected(-20);
                return;
            }
            channel = new GlnkChannel(new DataSourceListener2() {
                @Override
                public void onIOCtrl(int type, byte[] data) {
                    if (channel != null) listener.onIOCtrl(type, data);
                }
            }).opened(gid);
            listener.onAuthorized(1);
            player.startFrames();
        });
    }

    void close() {
        channel = null;
        talking = false;
        stopRecordVideo();
    }

    /** The device's control channel, once the stream is logged in. */
    public GlnkChannel getGlnkChannel() {
        return channel;
    }

    public int startTalking() {
        talking = true;
        SimDevices.Device d = device();
        if (d != null && d.talk) post(300, () -> listener.onTalkingResp(1));
        return 0;
    }

    public void stopTalking() {
        talking = false;
    }

    public boolean isTalking() {
        return talking;
    }

    public void startTracking() {
        tracking = true;
    }

    public void stopTracking() {
        tracking = false;
    }

    public boolean isTracking() {
        return tracking;
    }

    public boolean isRecordingVideo() {
        return player != null && player.recording != null;
    }

    public void stopRecordVideo() {
        if (player != null) player.closeRecording();
    }

    /** Opens a recording of the device for remote playback. */
    public void remoteFileRequest(String name) {
        post(100, () -> {
            SimDevices.Device d = device();
            remoteFile = d == null ? null : d.record(name);
            if (remoteFile == null) {
                listener.onRemoteFileEOF();
                return;
            }
            player.openRemote(remoteFile.seconds() * 1000);
            listener.onRemoteFileResp(0, 0, remoteFile.seconds());
        });
    }

    GlnkDataSourceListener listener() {
        return listener;
    }

    void post(long delay, Runnable r) {
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
            if (player != null && player.started) r.run();
        }, delay);
    }
}
