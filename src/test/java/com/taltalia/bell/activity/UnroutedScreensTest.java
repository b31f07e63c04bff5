/*
 * Opens three screens directly, each with the extras it reads. The guide pager is swiped with
 * synthetic touch events, and its page, title and private indicator index are checked. The model
 * chooser's rows must start the Wi-Fi introduction carrying a device type, and its cancel must
 * return to the main screen. The door delay screen loads a stored delay and slider position, shows
 * a dragged value, and stores a value only through its save button, never through back.
 */
package com.taltalia.bell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.taltalia.bell.AppTestCase;
import com.taltalia.bell.db.DeviceDatabase;
import com.taltalia.bell.db.DeviceDao;
import com.taltalia.bell.widget.MySeekbar;
import com.taltalia.bell.widget.ViewPagerIndicatorView;
import com.tantos.vhOme.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Screens that Android opens with the extras they read, though nothing in the app routes to them. */
public class UnroutedScreensTest extends AppTestCase {
    @Test
    public void theGuidePagesFollowTheSwipesAndStartOpensTheMainScreen() throws Exception {
        GuideActivity guide = open(GuideActivity.class, new Intent());
        ViewPager pages = guide.findViewById(R.id.vp);
        TextView title = guide.findViewById(R.id.tvDescribe);
        // The pager holds three pages and starts on the first page's title.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(app.getString(R.string.GUIDE_More_locks), title.getText().toString());
        // Two swipes move from the first page to the last, and neither may start an activity.
        for (int swipe = 0; swipe < 2; swipe++) {
            long t = SystemClock.uptimeMillis();
            View screen = guide.getWindow().getDecorView();
            // Each swipe is eleven events: a down at x 300, nine moves, then an up at x 50, each
            // 25 px further left and 10 ms later, so the pager sees a leftward fling over 100 ms.
            for (int step = 0; step <= 10; step++) {
                int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                screen.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, action, 300 - step * 25, screen.getHeight() / 2, 0));
            }
            // Lets the page settle before the next swipe starts.
            idle(1000);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, pages.getCurrentItem());
        assertEquals(app.getString(R.string.GUIDE_Quick_playback), title.getText().toString());
        // The indicator's index field is private, so reflection reads it to confirm the dots
        // followed the pager to page 2.
        java.lang.reflect.Field index = ViewPagerIndicatorView.class.getDeclaredField("index");
        index.setAccessible(true);
        assertEquals(2, index.get(guide.findViewById(R.id.vpIndicator)));
        // Start opens the main screen and finishes the guide.
        guide.findViewById(R.id.btnStart).performClick();
        assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void theModelChoiceLeadsToTheWifiSetup() {
        ProduceChooseActivity choose = open(ProduceChooseActivity.class, new Intent());
        // Each model row starts the introduction with its model as the device_type extra.
        choose.findViewById(R.id.llDeviceType7410).performClick();
        Intent setup = nextStarted();
        assertEquals(DevConfigIntroduceActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals("7410", setup.getStringExtra("device_type"));
        choose.findViewById(R.id.llDeviceType9440).performClick();
        assertEquals("9440", nextStarted().getStringExtra("device_type"));
        choose.findViewById(R.id.iv_config_device_cancel).performClick();
        assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theDoorDelayShowsDragsAndSavesTheDelay() {
        addDevice("Front", "BELL00000A1", "1234", 2);
        // Sets a stored delay of 5 and a slider position of 60 on every tb_device row, so the
        // screen opens on known values.
        new DeviceDatabase(app).execute("update tb_device set _delay_time='5', _seekbar_position=60");
        DoorDelayActivity delay = open(DoorDelayActivity.class, new Intent().putExtra("gid", "BELL00000A1"));
        MySeekbar slider = delay.findViewById(R.id.seekbar_cloud_step);
        TextView label = delay.findViewById(R.id.tv_delay_time);
        // Draws the slider once onto a 480 by 100 offscreen bitmap so its drawing code runs before
        // the label is checked.
        slider.draw(new Canvas(Bitmap.createBitmap(480, 100, Bitmap.Config.ARGB_8888)));
        assertEquals("5s", label.getText().toString());

        // Touching the slider at half the display width must change the label to another
        // whole-second value.
        int width = delay.getWindowManager().getDefaultDisplay().getWidth();
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width / 2f, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, width / 2f, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, width / 2f, 10, 0));
        String dragged = label.getText().toString();
        assertTrue(dragged.matches("\\d+s") && !dragged.equals("5s"));

        // Back leaves without saving, so the stored delay stays "5".
        delay.findViewById(R.id.iv_back_door_delay).performClick();
        assertEquals("5", DeviceDao.getDeviceByGid(app, "BELL00000A1").get("_delay_time"));
        // The asserts below require the newly opened screen to save the value dragged on the
        // earlier one: the seconds from the old label, and half the display width as the slider
        // position.
        delay = open(DoorDelayActivity.class, new Intent().putExtra("gid", "BELL00000A1"));
        delay.findViewById(R.id.iv_save_door_delay).performClick();
        assertEquals(dragged, DeviceDao.getDeviceByGid(app, "BELL00000A1").get("_delay_time") + "s");
        assertEquals(String.valueOf(width / 2), DeviceDao.getDeviceByGid(app, "BELL00000A1").get("_seekbar_position"));
        assertEquals("Save successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(delay.isFinishing());
    }
}
