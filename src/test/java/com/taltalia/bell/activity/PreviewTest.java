/*
 * Runs PreviewActivity against simulated devices from SimDevices. It checks live play, connection
 * failures, customer codes, sound and talk, snapshots and recordings, channels, full screen, door
 * unlock, default-password prompts and the settings icon. Each test stores a device with addDevice
 * and opens the preview through play, which leaves time to connect. It then taps controls with tap
 * and reads the private player and channelPopup fields. The tests change SimDevices fields, such
 * as online, talk or customerCode, to steer how the device answers. AppFlags.pending is a static
 * flag that some tests set, so it is reset after every test.
 */
package com.taltalia.bell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.taltalia.bell.AppTestCase;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.codec.AppFlags;
import com.taltalia.bell.db.DeviceDao;
import com.taltalia.bell.utils.SettingsPrefs;
import com.taltalia.bell.widget.ChannelPopup;
import com.tantos.vhOme.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import glnk.client.SimDevices;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkPlayer;

public class PreviewTest extends AppTestCase {
    /**
     * GID of the device most tests add. The settings test later reads it back from the _gid entry
     * of the device map.
     */
    private static final String BACK = "BELL00000B2";
    private ActivityController<PreviewActivity> controller;

    /**
     * AppFlags.pending is static, so a test that sets it would otherwise change how the next test
     * connects.
     */
    @After
    public void customerCheckOff() {
        AppFlags.pending = false;
    }

    /**
     * Starts the preview for gid and idles 2.5 s, enough for a reachable device to connect and
     * deliver frames. The controller is kept so a test can pause, stop and destroy it before
     * opening another preview.
     */
    private PreviewActivity play(String gid) {
        controller = Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra("gid", gid)).setup();
        idle(2500);
        return controller.get();
    }

    private String text(PreviewActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    /**
     * Reads the activity's private player field. It is null after stop and after a connection
     * timeout.
     */
    private GlnkPlayer player(PreviewActivity p) {
        return field(p, "player");
    }

    /**
     * Clicks the views in the given order with no pause between them, then idles briefly. Order
     * matters for keypad sequences.
     */
    private void tap(PreviewActivity p, int... ids) {
        for (int id : ids) p.findViewById(id).performClick();
        idle(10);
    }

    @Test
    public void thePreviewConnectsPlaysStopsAndPlaysAgain() throws Exception {
        // Before any idle, the status shows the connecting text. After 2.5 s it hides, the speed
        // reads a positive KB/s figure, a frame exists and the video window holds one view.
        addDevice("Back", BACK, "5678", 4);
        controller = Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra("gid", BACK)).setup();
        PreviewActivity p = controller.get();
        assertEquals("Back", text(p, R.id.tv_app_title_text));
        assertEquals(app.getString(R.string.DM_Connecting), text(p, R.id.tv_statue));
        idle(2500);
        assertEquals(View.GONE, p.findViewById(R.id.tv_statue).getVisibility());
        assertTrue(text(p, R.id.tvSpeed).matches("[1-9]\\d*KB/s"));
        assertNotNull(player(p).getFrame());
        assertEquals(1, ((ViewGroup) p.findViewById(R.id.video_window0)).getChildCount());

        // Stop drops the player to null and shows the play button. Play builds a new player that
        // has a frame within 1.5 s.
        tap(p, R.id.imagebtn_Stop);
        assertEquals(null, player(p));
        assertEquals(View.VISIBLE, p.findViewById(R.id.imagebtn_Play).getVisibility());
        tap(p, R.id.imagebtn_Play);
        idle(1500);
        assertNotNull(player(p).getFrame());

        tap(p, R.id.iv_back);
        assertTrue(p.isFinishing());
    }

    @Test
    public void theConnectionFailuresShowTheirOwnTexts() {
        addDevice("Gone", "BELL00000C3", "1234", 2);
        PreviewActivity p = play("BELL00000C3");
        // C3 is never online in the simulation, so after 30 s the status shows the offline text.
        idle(30000);
        assertEquals(app.getString(R.string.DM_Preview_Devices_Off_Line), text(p, R.id.tv_statue));
    }

    @Test
    public void theRefusalsSayWhy() {
        // The stored password 0000 is refused by the device, and the status says so.
        addDevice("Back", BACK, "0000", 4);
        PreviewActivity p = play(BACK);
        assertEquals(app.getString(R.string.DM_Username_Or_Password_Is_Incorrect), text(p, R.id.tv_statue));
        controller.pause().stop().destroy();

        DeviceDao.getDevices(app);
        // Rewrites the stored password straight in tb_device so that the next preview connects.
        new com.taltalia.bell.db.DeviceDatabase(app).execute("update tb_device set _passwd='5678'", new Object[]{});
        p = play(BACK);
        // The keypad code 12 is wrong. The error is shown and the simulated door counts no unlock.
        tap(p, R.id.iv_unlock, R.id.iv_key1, R.id.iv_key2, R.id.bt_go_3);
        assertEquals(app.getString(R.string.LV_LockPwd_Error), text(p, R.id.tv_show_pwd));
        assertEquals(0, SimDevices.find(BACK).unlocks);

        tap(p, R.id.imagebtn_channel1);
        ChannelPopup popup = field(p, "channelPopup");
        GridLayout cells = popup.getContentView().findViewById(R.id.gl_main);
        // The first channel cell names a channel this device rejects, and the rejection is shown
        // as a toast.
        cells.getChildAt(0).performClick();
        idle(10);
        assertEquals(app.getString(R.string.key_device_channel_not_support), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        // With the flag pending, the preview asks the device for its customer code and stores it
        // as reserve1. Code G0009 is then refused access.
        AppFlags.pending = true;
        SimDevices.find(BACK).customerCode = "G0009";
        p = play(BACK);
        idle(2000);
        assertEquals("G0009", DeviceDao.getReserve1(DeviceDao.getDeviceByGid(app, BACK)));
        assertEquals(app.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS), text(p, R.id.tv_statue));
    }

    /**
     * With the device's code left as the simulator has it, G0006 is stored and playback goes on.
     */
    @Test
    public void theCustomerCodeIsAskedFirstThenPlayAllowed() throws Exception {
        AppFlags.pending = true;
        addDevice("Back", BACK, "5678", 4);
        PreviewActivity p = play(BACK);
        idle(2000);
        assertEquals("G0006", DeviceDao.getReserve1(DeviceDao.getDeviceByGid(app, BACK)));
        assertNotNull(player(p).getFrame());
    }

    private void touch(View v, int action) {
        // Builds an event with both down time and event time 0 at point 0,0. settle then runs
        // whatever the touch started.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        settle();
    }

    /**
     * Mute turns listening on and shows the sound button. Sound turns it off again. While the talk
     * button is held (after the permission grant), talking stays on past 4 s and the talk timer
     * shows. Releasing the button ends both.
     */
    @Test
    public void soundTurnsListeningOnAndOffAndTheTalkButtonTalks() throws Exception {
        addDevice("Back", BACK, "5678", 4);
        PreviewActivity p = play(BACK);
        tap(p, R.id.imagebtn_mute);
        assertEquals(View.VISIBLE, p.findViewById(R.id.imagebtn_sound).getVisibility());
        assertTrue(player(p).getDataSource().isTracking());
        tap(p, R.id.imagebtn_sound);
        assertEquals(View.VISIBLE, p.findViewById(R.id.imagebtn_mute).getVisibility());
        assertFalse(player(p).getDataSource().isTracking());

        View talk = p.findViewById(R.id.realplay_talk_btn);
        touch(talk, MotionEvent.ACTION_DOWN);
        answerPermissions(true);
        GlnkDataSource source = player(p).getDataSource();
        assertTrue(source.isTalking());
        assertEquals(View.VISIBLE, p.findViewById(R.id.talking_time_show).getVisibility());
        idle(4000);
        assertTrue(source.isTalking());
        touch(talk, MotionEvent.ACTION_UP);
        assertFalse(source.isTalking());
        assertEquals(View.GONE, p.findViewById(R.id.talking_time_show).getVisibility());

        // With talk disabled on the simulated device, a press that has waited 3.1 s ends in the
        // intercom failure toast and talking stays off.
        SimDevices.find(BACK).talk = false;
        touch(talk, MotionEvent.ACTION_DOWN);
        idle(3100);
        assertEquals(app.getString(R.string.DM_Open_the_intercom_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(source.isTalking());
    }

    @Test
    public void snapshotsAndRecordingsGoToTheAppFolders() throws Exception {
        addDevice("Back", BACK, "5678", 4);
        PreviewActivity p = play(BACK);
        // A snapshot writes one non-empty .jpeg into the image folder under the device's GID.
        tap(p, R.id.imagebtn_screenshot);
        File[] shots = new File(((BellApplication) app).getImagePath() + BACK).listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".jpeg") && shots[0].length() > 0);

        tap(p, R.id.imagebtn_video_recording);
        assertEquals(app.getString(R.string.DM_Start_Record), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, p.findViewById(R.id.recording_time_show).getVisibility());
        // The chronometer base must be within one second of now, showing that the recording clock
        // starts at the tap.
        assertTrue(SystemClock.elapsedRealtime() - ((Chronometer) p.findViewById(R.id.record_chronometer)).getBase() < 1000);
        idle(2000);
        tap(p, R.id.imagebtn_video_recording);
        assertEquals(app.getString(R.string.DM_End_Record), ShadowToast.getTextOfLatestToast());
        // Stopping writes one non-empty video named after the GID. The file tab then lists two
        // files: the snapshot and the recording.
        File[] videos = new File(((BellApplication) app).getVideoPath()).listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().startsWith(BACK) && videos[0].length() > 0);

        MainTabActivity main = open(MainTabActivity.class, new Intent());
        tap2(main, R.id.iv_file);
        settle();
        assertEquals(2, ((com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper)
                ((android.widget.GridView) main.findViewById(R.id.file_grid)).getAdapter()).getWrappedAdapter().getCount());
    }

    private void tap2(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        idle(10);
    }

    /**
     * Picking cell 2 of the laid-out channel popup stores channel 2 and shows the matching camera
     * background. onDeviceSelected(1) sets the device's recordSwitch to 2 and shows the low-mode
     * background, while the mode button stays hidden.
     */
    @Test
    public void theChannelPopupAndTheStreamModeReachTheDevice() {
        addDevice("Back", BACK, "5678", 4);
        PreviewActivity p = play(BACK);
        tap(p, R.id.imagebtn_channel1);
        ChannelPopup popup = field(p, "channelPopup");
        GridLayout cells = popup.getContentView().findViewById(R.id.gl_main);
        assertTrue(cells.getChildAt(2).getWidth() > 0);
        cells.getChildAt(2).performClick();
        idle(3000);
        assertEquals(2, SettingsPrefs.getInstance(app).getChannel(BACK));
        assertEquals(R.drawable.preivew_selector_cam2, shadowOf(p.findViewById(R.id.imagebtn_channel1).getBackground()).getCreatedFromResId());

        assertEquals(View.GONE, p.findViewById(R.id.ibt_switch_preview_mode).getVisibility());
        p.onDeviceSelected(1);
        idle(1000);
        assertEquals(2, SimDevices.find(BACK).recordSwitch);
        assertEquals(R.drawable.btn_preview_mode_low_selecter, shadowOf(p.findViewById(R.id.ibt_switch_preview_mode).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, p.findViewById(R.id.ibt_switch_preview_mode).getVisibility());
    }

    @Test
    public void fullScreenSwapsTheControlsAndBackReturnsToPortrait() {
        addDevice("Back", BACK, "5678", 4);
        PreviewActivity p = play(BACK);
        tap(p, R.id.fullscreen_btn);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
        Configuration land = new Configuration(p.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        idle(10);
        assertEquals(View.GONE, p.findViewById(R.id.rl_layout).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.horizontal_operate_layout).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.horizontal_toolbar).getVisibility());
        idle(5100);
        assertEquals(View.GONE, p.findViewById(R.id.horizontal_toolbar).getVisibility());
        tap(p, R.id.video_window0);
        assertEquals(View.VISIBLE, p.findViewById(R.id.horizontal_toolbar).getVisibility());
        idle(5100);
        assertEquals(View.GONE, p.findViewById(R.id.horizontal_toolbar).getVisibility());

        p.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
        assertFalse(p.isFinishing());
    }

    @Test
    public void theKeypadUnlocksTheDoorWithTheDevicePassword() throws Exception {
        addDevice("Back", BACK, "5678", 4);
        PreviewActivity p = play(BACK);
        assertEquals(View.VISIBLE, p.findViewById(R.id.bt_go_3).getVisibility());
        assertEquals(View.INVISIBLE, p.findViewById(R.id.bt_go_1).getVisibility());
        tap(p, R.id.iv_unlock, R.id.iv_key5, R.id.iv_key6, R.id.iv_key7, R.id.iv_key8, R.id.iv_key9);
        assertEquals("56789", text(p, R.id.tv_show_pwd));
        tap(p, R.id.iv_clear_pwd, R.id.iv_show_pwd);
        assertEquals("5678", text(p, R.id.tv_show_pwd));
        assertTrue(((TextView) p.findViewById(R.id.tv_show_pwd)).getTransformationMethod() instanceof android.text.method.HideReturnsTransformationMethod);
        tap(p, R.id.bt_go_3);
        idle(500);
        assertEquals(app.getString(R.string.LV_Lock_Success), text(p, R.id.tv_show_pwd));
        assertEquals(1, SimDevices.find(BACK).unlocks);

        // With the device offline, the test sleeps on the real clock for 8.5 s before settling. It
        // expects the timeout text and the player dropped to null.
        SimDevices.find(BACK).online = false;
        tap(p, R.id.iv_key5, R.id.iv_key6, R.id.iv_key7, R.id.iv_key8, R.id.bt_go_3);
        Thread.sleep(8500);
        settle();
        assertEquals(app.getString(R.string.DM_Connection_Timeout), text(p, R.id.tv_show_pwd));
        assertEquals(null, player(p));
    }

    @Test
    public void aDefaultPasswordAsksToBeChanged() {
        addDevice("Front", "BELL00000A1", "1234", 2);
        PreviewActivity p = play("BELL00000A1");
        com.taltalia.bell.dialog.ConfirmDialog ask = (com.taltalia.bell.dialog.ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.yes).performClick();
        Intent change = nextStarted();
        assertEquals(DoorPasswordActivity.class.getName(), change.getComponent().getClassName());
        assertTrue(change.getBooleanExtra("intent_modify_default_password", false));
        controller.pause().stop().destroy();

        p = play("BELL00000A1");
        ShadowDialog.getLatestDialog().cancel();
        idle(10);
        assertTrue(p.isFinishing());
    }

    @Test
    public void theSettingsIconOpensTheDeviceSettingsAndShowsAnUpdate() {
        addDevice("Back", BACK, "5678", 4);
        DeviceDao.updateVersionByDevice(app, DeviceDao.getDeviceByGid(app, BACK), "100200300", "100200301");
        SimDevices.find(BACK).online = false;
        PreviewActivity p = play(BACK);
        idle(12000);
        assertEquals(R.drawable.main_btn_setting_new, shadowOf(((android.widget.ImageView) p.findViewById(R.id.iv_device_setting)).getDrawable()).getCreatedFromResId());
        tap(p, R.id.iv_device_setting);
        Intent settings = nextStarted();
        assertEquals(ConfigActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(BACK, ((java.util.HashMap<?, ?>) settings.getSerializableExtra("dev")).get("_gid"));
    }
}
