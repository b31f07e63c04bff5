/*
 * Drives the call log tab of the main screen over calls stored for one device. It covers the pages
 * that list all calls, ring calls and motion calls, edit mode with its check boxes and delete
 * actions, and playback of a call's recording. Helpers add calls straight into the database, reach
 * each page's list through the pager's fragment tags, and draw scroll frames so that a page change
 * settles. Rows are rebuilt from the adapter on every look, so what a row shows is what the
 * adapter holds at that moment.
 */
package com.taltalia.bell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.taltalia.bell.AppTestCase;
import com.taltalia.bell.db.DeviceDatabase;
import com.taltalia.bell.entity.RecordFileInfo;
import com.tantos.vhOme.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

public class CallLogTest extends AppTestCase {
    private static final String GID = "BELL00000A1";
    private MainTabActivity main;

    /**
     * Every call is stored as incoming on channel 1 with an empty file name, and its type goes
     * into _reserve1. The assertions expect "2" to list as a motion call and "14" as a ring, with
     * refused choosing between the answered and refused icons.
     */
    private void addCall(String date, String type, int refused) {
        DeviceDatabase db = new DeviceDatabase(app);
        db.execute("insert into tb_call_log (_name,_gid,_date,_is_call_in,_is_refuse,_file_name,_channelId,_accept_or_refuse_time,"
                + "_username,_passwd,_reserve1) values (?,?,?,1,?,'',1,'',?,?,?)", new Object[]{"Front", GID, date, refused, "admin", "1234", type});
        db.close();
    }

    /** Draws frames as the screen would, which lets the pages' scrolling settle. */
    private void frames() {
        ViewPager pager = main.findViewById(R.id.dial_info_viewpager);
        // Sixty rounds of computeScroll and idle(20), each idle being one 100 ms step, give the
        // scroller six seconds of fake time.
        for (int i = 0; i < 60; i++) {
            pager.computeScroll();
            idle(20);
        }
    }

    private ListView list(int index) {
        androidx.fragment.app.Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // Pager fragments are found by the tag FragmentPagerAdapter gives them,
        // android:switcher:<pager id>:<position>. A page the pager has not created yet has no
        // fragment, so getView here fails with a NullPointerException.
        return host.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.dial_info_viewpager + ":" + index)
                .getView().findViewById(R.id.calllist);
    }

    private ListView page(int index) {
        ((ViewPager) main.findViewById(R.id.dial_info_viewpager)).setCurrentItem(index);
        frames();
        return list(index);
    }

    private View row(ListView list, int i) {
        // Passing no convertView makes the adapter build a fresh row, so checks and icons read
        // from it reflect the adapter's current state.
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Stores, oldest first, an answered ring, a refused ring and a motion call, then opens the
     * call log tab.
     */
    private void callLogTab() {
        addDevice("Front", GID, "1234", 2);
        addCall("20261216101130", "14", 0);
        addCall("20261216101200", "14", 1);
        addCall("20261216101300", "2", 1);
        main = open(MainTabActivity.class, new Intent());
        main.findViewById(R.id.iv_callLog).performClick();
        idle(500);
    }

    private int icon(View row) {
        // getCreatedFromResId gives the drawable resource id the ImageView was set from, which the
        // assertions compare with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_call_log_list)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void thePagesListTheirCallsNewestFirst() {
        callLogTab();
        ListView all = page(0);
        assertEquals(3, all.getAdapter().getCount());
        // Newest first: row 0 is the motion call, row 1 the refused ring and row 2 the answered
        // ring.
        assertEquals(R.drawable.ico_motion, icon(row(all, 0)));
        assertEquals(R.drawable.ico_calling_refuse, icon(row(all, 1)));
        assertEquals(R.drawable.ico_ring_answer, icon(row(all, 2)));
        // The stored 14-digit timestamp is shown as time first and date second, separated by three
        // spaces, as asserted for the oldest call.
        assertEquals("10:11:30   2026-12-16", ((TextView) row(all, 2).findViewById(R.id.tv_call_time_call_log_list)).getText().toString());
        // The new call is only in the database; the list keeps three rows until its tab reloads
        // it.
        addCall("20261216101400", "14", 0);
        main.findViewById(R.id.tv_all_activity).performClick(); // the shown page's tab reloads it
        assertEquals(4, all.getAdapter().getCount());

        java.util.Locale locale = java.util.Locale.getDefault();
        // Under a right-to-left locale the tabs and pages must still line up: tapping the rings
        // tab checks it and shows page 1.
        java.util.Locale.setDefault(new java.util.Locale("he")); // right to left
        try {
            main.findViewById(R.id.tv_rings).performClick();
            frames();
            assertTrue(((RadioButton) main.findViewById(R.id.tv_rings)).isChecked());
            ListView rings = list(1);
            // Page 1 lists the three ring calls, the two stored first and the one just added; page
            // 2 lists only the motion call.
            assertEquals(3, rings.getAdapter().getCount());
            assertEquals(app.getColor(R.color.fm_fragment_text_selected), ((RadioButton) main.findViewById(R.id.tv_rings)).getCurrentTextColor());
            ListView motion = page(2);
            assertEquals(1, motion.getAdapter().getCount());
            assertTrue(((RadioButton) main.findViewById(R.id.tv_motion)).isChecked());
            main.findViewById(R.id.tv_all_activity).performClick();
            frames();
            assertTrue(((RadioButton) main.findViewById(R.id.tv_all_activity)).isChecked());
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void editModeChecksAndDeletesCalls() {
        callLogTab();
        ListView all = page(0);
        // A long press on a row enters edit mode and checks that row.
        all.getOnItemLongClickListener().onItemLongClick(all, row(all, 0), 0, 0);
        idle(10);
        assertEquals(View.GONE, main.findViewById(R.id.tab_menu).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_bottom_diainfo).getVisibility());
        assertTrue(((CheckBox) row(all, 0).findViewById(R.id.cb_diainfo)).isChecked());
        ((CheckBox) row(all, 1).findViewById(R.id.cb_diainfo)).performClick();
        assertTrue(((CheckBox) row(all, 1).findViewById(R.id.cb_diainfo)).isChecked());
        // Select all toggles: the first tap checks every row, and the second clears them all.
        main.findViewById(R.id.iv_select_all_main).performClick();
        assertTrue(((CheckBox) row(all, 2).findViewById(R.id.cb_diainfo)).isChecked());
        main.findViewById(R.id.iv_select_all_main).performClick();
        assertFalse(((CheckBox) row(all, 0).findViewById(R.id.cb_diainfo)).isChecked());

        ((CheckBox) row(all, 1).findViewById(R.id.cb_diainfo)).performClick();
        main.findViewById(R.id.iv_del_main).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(2, all.getAdapter().getCount());
        ArrayList<HashMap<String, Object>> left = new ArrayList<>();
        new DeviceDatabase(app).queryCallLogs(left, "select * from tb_call_log", null);
        assertEquals(2, left.size());
        // Neither remaining row may carry the deleted call's timestamp.
        assertFalse("20261216101200".equals(left.get(0).get("_date")) || "20261216101200".equals(left.get(1).get("_date")));

        main.findViewById(R.id.iv_back_to_normal).performClick();
        // Delete all is pressed after leaving edit mode, and once it is confirmed both the table
        // and the list are empty.
        main.findViewById(R.id.iv_del_all).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        new DeviceDatabase(app).queryCallLogs(left, "select * from tb_call_log", null);
        assertEquals(0, left.size());
        assertEquals(0, all.getAdapter().getCount());
        // Every page then shows its empty prompt; the motion page, at index 2, uses a different
        // view id for it.
        for (int i = 0; i < 3; i++) {
            View prompt = ((View) page(i).getParent()).findViewById(i == 2 ? R.id.llisNullPrompt : R.id.fm_allactivity_isnull_prompt);
            assertEquals(View.VISIBLE, prompt.getVisibility());
        }
    }

    @Test
    public void editModeEndsOnBackAndWhenThePageIsLeftAndAMissingRecordingSaysSo() {
        callLogTab();
        ListView all = page(0);
        all.getOnItemLongClickListener().onItemLongClick(all, row(all, 0), 0, 0);
        // Back ends edit mode: the tab menu returns and the check boxes turn INVISIBLE rather than
        // GONE.
        main.findViewById(R.id.iv_back_to_normal).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_menu).getVisibility());
        assertEquals(View.INVISIBLE, row(all, 0).findViewById(R.id.cb_diainfo).getVisibility());

        ViewPager pager = main.findViewById(R.id.dial_info_viewpager);
        all.getOnItemLongClickListener().onItemLongClick(all, row(all, 0), 0, 0);
        // Dragging 300 pixels to the left moves the pager on to page 1, and leaving page 0 is
        // expected to end its edit mode.
        pager.beginFakeDrag();
        pager.fakeDragBy(-300);
        pager.endFakeDrag();
        frames();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, row(all, 0).findViewById(R.id.cb_diainfo).getVisibility());

        for (int i = 0; i < 3; i++) { // in edit mode a tap unchecks the pressed row and plays nothing
            ListView list = page(i);
            list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
            // The tap on the already checked row unchecks it; with no toast and no started screen,
            // the assertions show nothing was played.
            list.performItemClick(row(list, 0), 0, 0);
            idle(1000);
            assertFalse(((CheckBox) row(list, 0).findViewById(R.id.cb_diainfo)).isChecked());
            assertNull(ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted());
            main.findViewById(R.id.iv_back_to_normal).performClick();
        }

        // Out of edit mode, tapping the motion call, which has an empty file name, brings the
        // not-found toast.
        ListView motion = page(2);
        motion.performItemClick(row(motion, 0), 0, 0);
        idle(1000);
        assertEquals(app.getString(R.string.OT_REMOTE_VODFILE_NOT_FOUND), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCallIsPlayedBackFromItsRecording() throws Exception {
        callLogTab();
        ListView all = page(0);
        // Row 2 is the oldest call, the answered ring; the assertions expect its intent to carry
        // ring_0001.mp4 with an interval of 90.
        all.performItemClick(row(all, 2), 2, 0);
        idle(1000);
        Intent play = nextStarted();
        assertEquals(PlayVideoRemoteActivity.class.getName(), play.getComponent().getClassName());
        RecordFileInfo file = (RecordFileInfo) play.getSerializableExtra("fileInfo");
        assertEquals("ring_0001.mp4", file.getFileName());
        assertEquals(90, file.getIntervalTimeRecord());

        // Built through a controller rather than open, so the test can later change the
        // configuration and drive the pause, stop and destroy steps itself.
        ActivityController<PlayVideoRemoteActivity> controller = Robolectric.buildActivity(PlayVideoRemoteActivity.class, play).setup();
        PlayVideoRemoteActivity screen = controller.get();
        idle(1500);
        assertEquals("Front", ((TextView) screen.findViewById(R.id.tv_video_play)).getText().toString());
        // The total time is fixed at fifteen seconds, while the current time depends on real
        // elapsed time; so the test sleeps and then checks only for 00:0 followed by a digit.
        assertEquals("00:15", ((TextView) screen.findViewById(R.id.remote_play_total_time)).getText().toString());
        Thread.sleep(1200);
        settle();
        assertTrue(((TextView) screen.findViewById(R.id.remote_play_current_time)).getText().toString().matches("00:0\\d"));

        screen.findViewById(R.id.remote_imagebtn_pause).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.remote_imagebtn_resume).getVisibility());
        screen.findViewById(R.id.remote_imagebtn_resume).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.remote_imagebtn_pause).getVisibility());
        View video = screen.findViewById(R.id.remote_video_window);
        // Each touch on the video toggles the control bar: the first hides it and the second shows
        // it again.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.GONE, screen.findViewById(R.id.remote_play_control_tool).getVisibility());
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.remote_play_control_tool).getVisibility());
        Configuration land = new Configuration(screen.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Turning to landscape hides the control bar.
        controller.configurationChange(land);
        assertEquals(View.GONE, screen.findViewById(R.id.remote_play_control_tool).getVisibility());

        // Thirty-one seconds of fake time, in 310 steps, takes playback past its end, after which
        // the screen finishes itself.
        idle(31000);
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // progressThread must stop once the screen is destroyed; the join waits at most two
        // seconds for it.
        screen.progressThread.join(2000);
        assertFalse(screen.progressThread.isAlive());

        // A second playback in the same process, with the phone in a zone half an hour off.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // With a half-hour offset, any displayed time that picked up the zone would differ; the
        // expected values stay the same as before.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            screen = Robolectric.buildActivity(PlayVideoRemoteActivity.class, play).setup().get();
            // Each round sleeps 100 ms of real time for the playback thread and idles 100 ms of
            // fake time, about 2.5 seconds in all, so the current time must read one to nine
            // seconds.
            for (int i = 0; i < 25; i++) {
                Thread.sleep(100);
                idle(100);
            }
            assertEquals("00:15", ((TextView) screen.findViewById(R.id.remote_play_total_time)).getText().toString());
            assertTrue(((TextView) screen.findViewById(R.id.remote_play_current_time)).getText().toString().matches("00:0[1-9]"));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }
}
