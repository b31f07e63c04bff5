/*
 * Stand-in for the glnk SDK's LAN search: reports, on the main thread half a second after
 * start(), the simulated devices that answer on the phone's network. While the phone is joined to
 * a device's own access point ("UID" + gid), only that device answers; on another network, the
 * devices marked as on the LAN answer.
 */
package glnk.client.indep;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import glnk.client.OnLanSearchListener;
import glnk.client.SimDevices;

public class LanSearchIndep {
    private final Context context;
    private final OnLanSearchListener listener;
    private volatile boolean running;

    public LanSearchIndep(Context context, OnLanSearchListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public int start() {
        running = true;
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
            if (!running) return;
            WifiInfo joined = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            String ssid = joined == null || joined.getSSID() == null ? "" : joined.getSSID().replace("\"", "");
            String accessPointOf = ssid.startsWith("UID") ? ssid.substring(3) : null;
            for (SimDevices.Device d : SimDevices.all()) {
                boolean answers = accessPointOf != null ? d.gid.equals(accessPointOf) : d.lan;
                if (answers && d.online && running) listener.onSearched(d.gid, d.ip);
            }
            if (running) listener.onSearchFinish();
        }, 500);
        return 0;
    }

    public void stop() {
        running = false;
    }

    public void release() {
        running = false;
    }
}
