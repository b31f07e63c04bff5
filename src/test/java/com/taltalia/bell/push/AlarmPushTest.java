package com.taltalia.bell.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sydefen.net.NetRequest;
import com.sydefen.service.PushServices;
import com.taltalia.bell.AppTestCase;
import com.taltalia.bell.activity.CallinActivity;
import com.taltalia.bell.activity.LoadingActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.broadcast.NotificationReceiver;
import com.taltalia.bell.db.DeviceDatabase;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.bell.entity.event.AlarmEvent;
import com.taltalia.bell.utils.SettingsPrefs;
import com.tantos.vhOme.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmPushTest extends AppTestCase {
    /**
     * The gid of the Front device added in each test; alarms for any other gid are expected to be
     * dropped.
     */
    private static final String GID = "BELL00000A1";

    /**
     * Opens a new DeviceDatabase on every call and orders rows by _date, so index 0 is always the
     * earliest alarm logged.
     */
    private List<HashMap<String, Object>> calls() {
        ArrayList<HashMap<String, Object>> calls = new ArrayList<>();
        new DeviceDatabase(app).queryCallLogs(calls, "select * from tb_call_log order by _date", null);
        return calls;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Delivers on channel "1" with type "14". deliver must return true even for alarms that are
     * later dropped, as the unknown-gid test shows.
     */
    private void ring(String time) {
        assertTrue(PushServices.deliver(app, GID, "1", "14", time));
        idle(10);
    }

    /**
     * The content is a '|'-separated string whose second field is the gid and whose fourth field
     * ends up in _reserve1. startCommand hands the intent to the messaging stub's onStartCommand.
     */
    private void fcm(String content) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message_content", content);
        Robolectric.buildService(FcmIntentService.class, message).create().startCommand(0, 1);
        idle(10);
    }

    /**
     * Rings and then takes the started intent into a live CallinActivity, so the test can press
     * its buttons.
     */
    private CallinActivity incomingCall(String time) {
        ring(time);
        return follow(CallinActivity.class);
    }

    @Test
    public void anAlarmBecomesACallANotificationAndTheIncomingCall() {
        addDevice("Front", GID, "1234", 2);
        // Keeping the main screen alive is what makes the first alarm start CallinActivity
        // directly, unlike the third alarm below.
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        ring("20261216101130");
        Intent call = nextStarted();
        assertEquals(CallinActivity.class.getName(), call.getComponent().getClassName());
        AlarmMessageInfo info = call.getParcelableExtra("intent_alarm_message_info");
        assertEquals(GID, info.getGid());
        assertEquals(1, info.getChannel());
        assertEquals("20261216101130", calls().get(0).get("_date"));
        // A ring that nobody has answered is logged as refused (1); the third alarm shows it
        // turning to 0 once answered.
        assertEquals(1, calls().get(0).get("_is_refuse"));
        assertEquals(1, notifications().size());

        // This FCM alarm carries type 2 into _reserve1. It must add a notification but start no
        // activity.
        fcm("x|" + GID + "|1|2|20261216101500");
        assertEquals("2", calls().get(1).get("_reserve1"));
        assertEquals(2, notifications().size());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the main screen destroyed and the keyguard unlocked, the next alarm must go through
        // LoadingActivity, which then starts the call screen.
        main.pause().stop().destroy();
        shadowOf((android.app.KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(false);
        ring("20261216102000");
        // Picks out the third alarm's notification by its time, since the shade still holds the
        // two earlier ones.
        Intent tapped = null;
        for (Notification n : notifications()) {
            Intent saved = shadowOf(n.contentIntent).getSavedIntent();
            AlarmMessageInfo alarm = saved.getParcelableExtra("intent_alarm_message_info");
            if (alarm != null && alarm.getAlarmTime().equals("20261216102000")) tapped = saved;
        }
        Intent start = nextStarted();
        assertEquals(LoadingActivity.class.getName(), start.getComponent().getClassName());
        Robolectric.buildActivity(LoadingActivity.class, start).setup();
        idle(10);
        assertEquals(CallinActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The tapped intent must say it was not raised on the lock screen. Opening it leads to
        // PreviewActivity instead of the call screen, and that counts as answered, so the third
        // row reads 0.
        assertFalse(tapped.getBooleanExtra("intent_in_lock", true));
        Robolectric.buildActivity(LoadingActivity.class, tapped).setup();
        idle(10);
        Intent preview = nextStarted();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(0, calls().get(2).get("_is_refuse"));
    }

    @Test
    public void theIncomingCallRingsAndIsAnsweredRejectedOrTimedOut() {
        addDevice("Front", GID, "1234", 2);
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // Gives the default ringtone a 60-second length, because Robolectric's player refuses a
        // data source with no registered media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        CallinActivity call = incomingCall("20261216101130");
        // The call screen shows the device name followed by the channel in brackets.
        assertEquals("Front(1)", ((TextView) call.findViewById(R.id.tv_dev_incall)).getText().toString());
        assertTrue(shadowOf(vibrator).isVibrating());
        // ringPlayer is read by its field name, so renaming that field in CallinActivity breaks
        // this test.
        MediaPlayer ringing = field(call, "ringPlayer");
        assertTrue(ringing.isPlaying());
        // Accepting must stop the vibration, mark the row answered (0), start PreviewActivity and
        // finish the call screen.
        call.findViewById(R.id.iv_btn_accept).performClick();
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(0, calls().get(0).get("_is_refuse"));
        Intent preview = nextStarted();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(call.isFinishing());

        // Each later alarm has its own time and so its own row. The ways out tested below are
        // refuse, the back key, a timeout and an AlarmEvent.
        call = incomingCall("20261216101200");
        call.findViewById(R.id.iv_btn_refuse).performClick();
        assertTrue(call.isFinishing());
        assertEquals(1, calls().get(1).get("_is_refuse"));
        call = incomingCall("20261216101300");
        call.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(call.isFinishing());
        call = incomingCall("20261216101400");
        // No button is pressed: the screen must finish on its own once idle(30000) has run.
        idle(30000);
        assertTrue(call.isFinishing());
        call = incomingCall("20261216101500");
        // An AlarmEvent posted on the default EventBus while ringing must close the screen and
        // show the DM_Ring_Alert_Accepted toast.
        EventBus.getDefault().post(new AlarmEvent());
        idle(10);
        assertTrue(call.isFinishing());
        assertEquals(app.getString(R.string.DM_Ring_Alert_Accepted), ShadowToast.getTextOfLatestToast());

        // This screen is built from the started intent and then torn down only through its
        // lifecycle, without any button.
        ring("20261216101600");
        ActivityController<CallinActivity> closed = Robolectric.buildActivity(CallinActivity.class, nextStarted()).setup();
        assertTrue(shadowOf(vibrator).isVibrating());
        closed.pause().stop().destroy(); // the system closes the ringing screen
        // Destroying the screen must stop the vibration and null ringPlayer. The 30 seconds that
        // follow must not fire the timeout on the dead screen, so the accept button stays visible.
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNull(field(closed.get(), "ringPlayer"));
        idle(30000);
        assertEquals(View.VISIBLE, closed.get().findViewById(R.id.iv_btn_accept).getVisibility());
    }

    @Test
    public void aTappedNotificationOpensTheDeviceOrTheMainScreen() throws Exception {
        // With no main screen running, tapping the FCM notification must open PreviewActivity for
        // that gid.
        addDevice("Front", GID, "1234", 2);
        fcm("x|" + GID + "|1|2|20261216101500");
        notifications().get(0).contentIntent.send();
        idle(10);
        Intent preview = nextStarted();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(GID, preview.getStringExtra("gid"));

        // A receiver broadcast for a gid with no device must fall back to the main screen.
        app.sendBroadcast(new Intent(app, NotificationReceiver.class).putExtra("gid", "UNKNOWN"));
        idle(10);
        assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private String token() {
        return app.getString(R.string.app_name) + "/" + android.provider.Settings.Secure.getString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void aNewTokenRegistersEveryDeviceAgain() {
        addDevice("Front", GID, "1234", 2);
        addDevice("Back", "BELL00000B2", "5678", 4);
        // After setRing(…, true), Back's entry must read flag 1 with alarm types "2" only, while
        // Front keeps types "14,2,26".
        SettingsPrefs.getDefault().setRing("BELL00000B2", true);
        Intent token = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("token", "new-token");
        Robolectric.buildService(FcmIntentService.class, token).create().startCommand(0, 1);
        idle(10);
        // FcmIntentService's token handling must reach the stub's base onNewToken, which is what
        // stores the token in FirebaseInstanceId.
        assertEquals("new-token", com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken());
        // Every device is registered again under the app-name key, not under the FCM token itself.
        assertEquals("1:14,2,26", NetRequest.getInstanse().kept(token(), GID));
        assertEquals("1:2", NetRequest.getInstanse().kept(token(), "BELL00000B2"));
        assertEquals("2", NetRequest.getInstanse().language(token()));
        assertFalse(SettingsPrefs.getDefault().isAnrp());

    }

    @Test
    public void unknownDevicesMalformedRepeatedAndSilencedAlarmsAreDropped() {
        addDevice("Front", GID, "1234", 2);
        // deliver accepts an unknown gid, yet the alarm must leave no row.
        assertTrue(PushServices.deliver(app, "UNKNOWN", "1", "14", "20261216101130"));
        // The stub's AlarmMessage.getAlarmMessage gives null for a push broadcast without a gid,
        // and no row may follow.
        app.sendBroadcast(new Intent("com.sydefen.service.GPushServices").putExtra("typeCode", "14"));
        // A content with only three fields and an empty content must both be dropped.
        fcm("x|" + GID + "|1");
        fcm("");
        idle(10);
        assertEquals(0, calls().size());
        // The same message twice with an empty channel, then a ring after setRing(GID, true):
        // together they must leave exactly one row and one notification.
        fcm("x|" + GID + "||2|20261216101500");
        fcm("x|" + GID + "||2|20261216101500");
        SettingsPrefs.getDefault().setRing(GID, true);
        ring("20261216101600");
        assertEquals(1, calls().size());
        assertEquals(1, notifications().size());
    }

    @Test
    public void aWifiConnectionIsAnnounced() {
        // The NetworkInfo is built by the Robolectric shadow because the class has no public
        // constructor.
        NetworkInfo connected = org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        new com.taltalia.bell.broadcast.WifiReceiver().onReceive(app,
                new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, so the receiver's announcement must come after any
        // other broadcast it sends.
        assertEquals("com.taltalia.bell.wificonnected", sent.get(sent.size() - 1).getAction());
    }
}
