/*
 * Stand-in for the glnk SDK's client: it keeps the gids the app added and reports each one's
 * online state, from the simulated devices, to the status listener on the main thread.
 */
package glnk.client;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class GlnkClient {
    private static final GlnkClient INSTANCE = new GlnkClient();
    private final Set<String> gids = new LinkedHashSet<>();
    private StatusListener statusListener;

    public interface StatusListener {
        void onStatus(String gid, int status);
    }

    public static String getGlnkBuildDate() {
        return "stand-in";
    }

    public static GlnkClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    public void addGID(String gid) {
        gids.add(gid);
        SimDevices.MAIN.post(() -> {
            SimDevices.Device d = SimDevices.find(gid);
            if (statusListener != null) statusListener.onStatus(gid, d != null && d.online ? 1 : 0);
        });
    }
}
