/*
 * Stand-in for the glnk SDK's channel listener: a class whose callbacks do nothing until
 * overridden.
 */
package glnk.client;

public class DataSourceListener2 {
    public void onConnected(int mode, String ip, int port) {
    }

    public void onAuthorized(int result) {
    }

    public void onDisconnected(int errcode) {
    }

    public void onPermision(int permission) {
    }

    public void onIOCtrl(int type, byte[] data) {
    }

    public void onIOCtrlByManu(byte[] data) {
    }

    public void onRemoteFileSearchResp(int result, int count) {
    }

    public void onRemoteFileSearchItem(String name, int recordType, int startYear, int startMonth, int startDay,
                                       int startHour, int startMinute, int startSecond, int startMillis, int endYear,
                                       int endMonth, int endDay, int endHour, int endMinute, int endSecond,
                                       int endMillis) {
    }
}
