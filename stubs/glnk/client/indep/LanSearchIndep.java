/*
 * Stand-in for the glnk SDK's LAN search: reports the simulated devices marked as on the LAN,
 * on the main thread, half a second after start().
 */
package glnk.client.indep;

import android.content.Context;

import glnk.client.OnLanSearchListener;
import glnk.client.SimDevices;

public class LanSearchIndep {
    private final OnLanSearchListener listener;
    private volatile boolean running;

    public LanSearchIndep(Context context, OnLanSearchListener listener) {
        this.listener = listener;
    }

    public int start() {
        running = true;
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
            if (!running) return;
            for (SimDevices.Device d : SimDevices.all()) {
                if (d.lan && d.online && running) listener.onSearched(d.gid, d.ip);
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
