/*
 * Drives the main screen's settings tab under Robolectric. The switches must update both their
 * icons and the stored SettingsPrefs, and a ring that follows must open the call screen without
 * vibrating. The about, developer and exit entries must each lead where they should. settingsTab
 * opens MainTabActivity and taps the settings icon, storing the activity in main; icon and every
 * later lookup read that field, so settingsTab must run first. The developer test opens
 * AboutActivity directly and reaches DebugActivity through a fixed tap sequence.
 */
package com.taltalia.bell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.taltalia.bell.AppTestCase;
import com.taltalia.bell.utils.SettingsPrefs;
import com.taltalia.common.log.LogManager;
import com.tantos.vhOme.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class SettingsTabTest extends AppTestCase {
    /**
     * The screen under test, set only by settingsTab; it stays null in tests that never call it.
     */
    private MainTabActivity main;

    /**
     * Opens the main screen, switches to its settings tab and lets 10 ms of queued work run, so
     * the tab's views exist before any lookup.
     */
    private void settingsTab() {
        main = open(MainTabActivity.class, new Intent());
        main.findViewById(R.id.iv_setting_main).performClick();
        idle(10);
    }

    /**
     * Reads the resource id that the ImageView's shadowed drawable was created from, so a switch's
     * on or off state is compared by R.drawable id rather than by bitmap.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSwitchesFlipTheStoredSettingsAndACallFollowsThem() {
        settingsTab();
        assertEquals(R.drawable.btn_switch_on, icon(R.id.iv_sound));
        assertEquals(R.drawable.btn_switch_on, icon(R.id.iv_vibration));
        // Both switches start on, so one tap on each row flips both icons to off and stores
        // vibration as false.
        main.findViewById(R.id.ll_sound).performClick();
        main.findViewById(R.id.ll_vibration).performClick();
        assertTrue(SettingsPrefs.getDefault().isNotificationSound());
        assertFalse(SettingsPrefs.getDefault().isVibration());
        assertEquals(R.drawable.btn_switch_off, icon(R.id.iv_sound));
        assertEquals(R.drawable.btn_switch_off, icon(R.id.iv_vibration));

        // A stored device with this gid is needed so that the ring pushed below belongs to a known
        // device and leads to the call screen.
        addDevice("Front", "BELL00000A1", "1234", 2);
        com.sydefen.service.AlarmMessage ring = new com.sydefen.service.AlarmMessage();
        ring.setGid("BELL00000A1");
        ring.setChannelId("1");
        ring.setTypeCode("14");
        ring.setAlarmTime("20261216101130");
        // Handing the message straight to the push manager skips the network; the gid, channel and
        // type code set above are the fields it is built from.
        com.taltalia.bell.push.AlarmPushManager.getInstance().handleAlarmMessage(app, 0, ring);
        idle(10);
        CallinActivity call = follow(CallinActivity.class);
        // Vibration was turned off above, so the ring must not start the vibrator.
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        call.findViewById(R.id.iv_btn_refuse).performClick();
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePolicy() {
        settingsTab();
        main.findViewById(R.id.ll_about).performClick();
        AboutActivity about = follow(AboutActivity.class);
        // The version label must read "2.1" followed by a build stamp in parentheses, in one of
        // the three accepted forms.
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().matches("2\\.1 \\(20(20-12-30|20-12-29|20-12-31)\\)"));
        about.findViewById(R.id.bt_privacy_policy).performClick();
        Intent policy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // The policy button starts a view intent on the URL held in the ST_Privacy_Policy_URL
        // string resource.
        assertEquals(Uri.parse(app.getString(R.string.ST_Privacy_Policy_URL)), policy.getData());
        about.findViewById(R.id.iv_back_about).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void theDeveloperScreenKeepsItsFlagAndSendsTheLog() throws Exception {
        AboutActivity about = open(AboutActivity.class, new Intent());
        // Six taps on the icon, then one on the version and one on the app name, in that order,
        // are what open the developer screen.
        int[] taps = {R.id.iv_icon, R.id.iv_icon, R.id.iv_icon, R.id.iv_icon, R.id.iv_icon, R.id.iv_icon, R.id.tv_version, R.id.tv_app_name};
        for (int tap : taps) {
            about.findViewById(tap).performClick();
            idle(10);
        }
        // The same intent opens DebugActivity below, so any extras the about screen put in it
        // reach the debug screen.
        Intent debugIntent = nextStarted();
        assertEquals(DebugActivity.class.getName(), debugIntent.getComponent().getClassName());

        // Once a token is set, the token label reads "available" rather than showing the token
        // itself.
        FirebaseInstanceId.getInstance().setToken("token-1");
        DebugActivity debug = open(DebugActivity.class, debugIntent);
        assertEquals("available", ((TextView) debug.findViewById(R.id.tv_token)).getText().toString());
        ((CheckBox) debug.findViewById(R.id.cb_debug_mode)).setChecked(true);
        // Checking the debug-mode box stores the flag at once, with no separate save step.
        assertTrue(SettingsPrefs.getDefault().isAdm());

        // Writes a known line through the app logger so the sent log can be searched for it.
        com.taltalia.common.util.Logger.info("a line for the log");
        debug.findViewById(R.id.bt_send_log).performClick();
        // Lets pending work run so the log write and the share start finish before the started
        // intent is read.
        settle();
        // The log is shared with a for-result start, so it is read from Robolectric's for-result
        // record.
        Intent share = shadowOf(debug).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI goes through the app's file provider authority rather than a plain file
        // path.
        assertEquals("com.tantos.vhOme.file_provider", uri.getAuthority());
        File[] logs = new File(LogManager.getInstance().getLogDir()).listFiles();
        // Exactly one file must exist in the log directory, and it must contain the line written
        // above.
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("a line for the log"));
    }

    @Test
    public void exitAsksThenFinishesEveryScreen() {
        settingsTab();
        AboutActivity about = open(AboutActivity.class, new Intent());
        // Exit asks first, and the dialog's positive button confirms.
        main.findViewById(R.id.ll_exit).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // Confirming finishes every open screen, including the AboutActivity opened separately,
        // not just the main screen.
        assertTrue(about.isFinishing());
        assertTrue(main.isFinishing());
    }
}
