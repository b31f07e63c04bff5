/*
 * Stand-in for the glnk SDK's stream listener.
 */
package glnk.media;

public interface GlnkDataSourceListener {
    void onConnecting();

    void onConnected(int mode, String ip, int port);

    void onDisconnected(int errcode);

    void onModeChanged(int mode, String ip, int port);

    void onReConnecting();

    void onAuthorized(int result);

    void onPermision(int permission);

    void onDataRate(int bytesPerSecond);

    void onEndOfFileCtrl(int result);

    void onGetFwdAddr(int result, String ip, int port);

    void onIOCtrl(int type, byte[] data);

    void onIOCtrlByManu(byte[] data);

    void onJsonDataRsp(byte[] data);

    void onLocalFileEOF();

    void onLocalFileOpenResp(int result, int platTime);

    void onLocalFilePlayingStamp(int timestamp);

    void onOpenVideoProcess(int percent);

    void onRemoteFileCtrlResp2(int handle, int result);

    void onRemoteFileEOF();

    void onRemoteFileResp(int result, int offset, int totalTimes);

    void onTalkingResp(int result);

    void onVideoFrameRate(int rate);

    void onAppVideoFrameRate(int rate);
}
