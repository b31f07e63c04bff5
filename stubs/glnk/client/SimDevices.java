/*
 * Stand-in only: the simulated doorbells behind the glnk SDK stand-in. They are read from the plain
 * properties file that the system property "glnk.devices" names (the build sets it to
 * stubs/devices.properties) and keep their state in memory while the process runs. Each request is
 * answered from that state.
 */
package glnk.client;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SimDevices {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Map<String, Device> devices;

    public static class Record {
        public final String name, start, end;
        public final int type;

        Record(String spec) {
            String[] p = spec.split(",");
            name = p[0].trim();
            start = p[1].trim();
            end = p[2].trim();
            type = Integer.parseInt(p[3].trim());
        }

        /** Seconds from the start to the end of the recording. */
        public int seconds() {
            return secondsOfDay(end) - secondsOfDay(start);
        }

        private static int secondsOfDay(String t) {
            return Integer.parseInt(t.substring(8, 10)) * 3600 + Integer.parseInt(t.substring(10, 12)) * 60
                    + Integer.parseInt(t.substring(12, 14));
        }
    }

    /** One device: its settings and the state that requests change. */
    public static class Device {
        public String gid, user, password, customerCode, version, newVersion, upgrade, ip;
        public boolean lan, online, talk;
        public int channels, cam, cctv;
        public List<Record> records = new ArrayList<>();
        public String wifiSsid, wifiPassword;
        public int timeSeconds, timeZoneSeconds;
        public int recordSwitch = 1;
        public int upgradeProgress = -1;
        public int unlocks;

        /** The reply to IO command cmd, sent back as cmd + 1; null when the device does not answer. */
        byte[] answer(int cmd, byte[] data) {
            ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            switch (cmd) {
                case 425: { // unlock: int32, byte[32] password, int32, byte lock index
                    String typed = text(data, 4, 32);
                    boolean ok = typed.equals(password);
                    if (ok) unlocks++;
                    return new byte[]{(byte) (ok ? 1 : 0), 0, data[40], 1, 0, 0, 0, 0};
                }
                case 477: { // user and new password, 16 bytes each
                    if (!text(data, 0, 16).equals(user)) return new byte[]{(byte) 0xf6, (byte) 0xff, 1, 0};
                    password = text(data, 16, 16);
                    return new byte[]{1, 0, 0, 0};
                }
                case 1007: // time sync: format, 3 reserved, zone, dst, epoch seconds, ms
                    in.position(4);
                    timeZoneSeconds = in.getInt();
                    in.getInt();
                    timeSeconds = in.getInt();
                    return new byte[]{1, 0, 0, 0, 0};
                case 469:
                    try {
                        JSONObject json = new JSONObject();
                        json.put("AppCom", version).put("SolCom", version).put("ReleaseTime", "20261201")
                                .put("HDVersion", "V1").put("NewVersion", newVersion);
                        return (json + "\0").getBytes(StandardCharsets.US_ASCII);
                    } catch (Exception e) {
                        return null;
                    }
                case 435: // gid, ssid and password, 64 bytes each
                    wifiSsid = text(data, 64, 64);
                    wifiPassword = text(data, 128, 64);
                    return new byte[]{1, 0, 0, 0};
                default:
                    return null;
            }
        }

        /** The reply to a manufacturer command (header 01 04 or 01 05). */
        byte[] answerManu(byte[] d) {
            if (d.length >= 4 && d[0] == 1 && d[1] == 4 && d[2] == 6) {
                byte[] code = Arrays.copyOf(customerCode.getBytes(StandardCharsets.US_ASCII), 5);
                byte[] r = new byte[9];
                r[0] = 1; r[1] = 9; r[2] = 6;
                System.arraycopy(code, 0, r, 4, 5);
                return r;
            }
            if (d.length >= 4 && d[0] == 1 && d[1] == 4 && d[2] == 10) {
                return new byte[]{1, 8, 10, 0, (byte) channels, (byte) cam, (byte) cctv, 0};
            }
            if (d.length >= 5 && d[0] == 1 && d[1] == 5 && d[2] == 4) {
                if (d[3] != 0) recordSwitch = d[3];
                return new byte[]{1, 5, 4, (byte) recordSwitch, 1};
            }
            if (d.length >= 4 && d[0] == 1 && d[1] == 4 && d[2] == 5) {
                byte[] r = new byte[14];
                r[0] = 1; r[1] = 14; r[2] = 5; r[3] = d[3];
                if (d[3] == 1) { // start
                    r[4] = (byte) ("upgrading".equals(upgrade) ? 2 : 0);
                    if (r[4] == 0) upgradeProgress = 0;
                } else if ("busy".equals(upgrade)) {
                    r[4] = 3;
                } else if (upgradeProgress < 100) { // progress climbs with each poll
                    upgradeProgress = Math.min(100, upgradeProgress + 25);
                    r[5] = (byte) upgradeProgress;
                } else {
                    version = newVersion;
                    r[4] = 4;
                }
                return r;
            }
            return null;
        }

        List<Record> recordsOfHour(int y, int mo, int d, int h) {
            String hour = String.format("%04d%02d%02d%02d", y, mo, d, h);
            List<Record> found = new ArrayList<>();
            for (Record r : records) if (r.start.startsWith(hour)) found.add(r);
            return found;
        }

        public Record record(String name) {
            for (Record r : records) if (r.name.equals(name)) return r;
            return null;
        }
    }

    private static String text(byte[] data, int from, int len) {
        int end = from;
        while (end < from + len && end < data.length && data[end] != 0) end++;
        return new String(data, from, end - from, StandardCharsets.UTF_8);
    }

    /** Stand-in only: the device with this gid, or null. */
    public static synchronized Device find(String gid) {
        if (devices == null) load();
        return gid == null ? null : devices.get(gid);
    }

    /** Stand-in only: every device. */
    public static synchronized List<Device> all() {
        if (devices == null) load();
        return new ArrayList<>(devices.values());
    }

    /** Stand-in only: reads the settings file again, forgetting all state. */
    public static synchronized void load() {
        devices = new LinkedHashMap<>();
        Properties p = new Properties();
        String path = System.getProperty("glnk.devices");
        try (InputStream in = new FileInputStream(path)) {
            p.load(in);
        } catch (Exception e) {
            return;
        }
        for (int n = 1; p.getProperty("device." + n + ".gid") != null; n++) {
            String k = "device." + n + ".";
            Device d = new Device();
            d.gid = p.getProperty(k + "gid");
            d.user = p.getProperty(k + "user", "admin");
            d.password = p.getProperty(k + "password", "1234");
            d.customerCode = p.getProperty(k + "customerCode", "G0006");
            d.version = p.getProperty(k + "version", "100100100");
            d.newVersion = p.getProperty(k + "newVersion", d.version);
            d.upgrade = p.getProperty(k + "upgrade", "ok");
            d.ip = p.getProperty(k + "ip", "127.0.0.1");
            d.lan = Boolean.parseBoolean(p.getProperty(k + "lan", "false"));
            d.online = Boolean.parseBoolean(p.getProperty(k + "online", "true"));
            d.talk = Boolean.parseBoolean(p.getProperty(k + "talk", "true"));
            d.channels = Integer.parseInt(p.getProperty(k + "channels", "2"));
            d.cam = Integer.parseInt(p.getProperty(k + "cam", "2"));
            d.cctv = Integer.parseInt(p.getProperty(k + "cctv", "0"));
            for (int r = 1; p.getProperty(k + "record." + r) != null; r++) {
                d.records.add(new Record(p.getProperty(k + "record." + r)));
            }
            devices.put(d.gid, d);
        }
    }
}
