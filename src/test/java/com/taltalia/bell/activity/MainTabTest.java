/*
 * Checks the bottom tabs of MainTabActivity and the exit hint on back. A tab click replaces the
 * fragment in main_content and swaps the tab icons. The back key shows a PushHintDialog until the
 * user unchecks its box once; from then on the SettingsPrefs value stops it showing.
 */
package com.taltalia.bell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taltalia.bell.AppTestCase;
import com.taltalia.bell.fragment.DeviceListFragment;
import com.taltalia.bell.fragment.DialInfoFragment;
import com.taltalia.bell.fragment.FileManagerFragment;
import com.taltalia.bell.fragment.SettingsFragment;
import com.taltalia.bell.utils.SettingsPrefs;
import com.taltalia.bell.widget.PushHintDialog;
import com.tantos.vhOme.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainTabTest extends AppTestCase {
    /**
     * Returns the resource id of the tab's top compound drawable, which is index 1 in the left,
     * top, right, bottom array.
     */
    private int topIcon(MainTabActivity main, int tab) {
        Drawable top = ((TextView) main.findViewById(tab)).getCompoundDrawables()[1];
        return shadowOf(top).getCreatedFromResId();
    }

    @Test
    public void eachTabShowsItsPageAndMarksItsIcon() {
        MainTabActivity main = open(MainTabActivity.class, new Intent());
        int[] tabs = {R.id.iv_callLog, R.id.iv_file, R.id.iv_setting_main, R.id.iv_device};
        Class<?>[] pages = {DialInfoFragment.class, FileManagerFragment.class, SettingsFragment.class, DeviceListFragment.class};
        int[] selected = {R.drawable.btn_calllog_select, R.drawable.btn_photo_select, R.drawable.btn_set_select, R.drawable.btn_device_select};
        // For each tab, the page class and the selected icon are checked. A second tab must show
        // its plain icon: the call-log tab while the device tab is selected, and the device tab
        // otherwise.
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle(100);
            assertSame(pages[i], main.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass());
            assertEquals(selected[i], topIcon(main, tabs[i]));
            assertEquals(R.drawable.btn_device_select == selected[i] ? R.drawable.btn_calllog : R.drawable.btn_device,
                    topIcon(main, tabs[i] == R.id.iv_device ? R.id.iv_callLog : R.id.iv_device));
        }
    }

    /**
     * The first back press shows the hint. Unchecking its box and pressing its button dismisses it
     * and makes isHintExit report true.
     */
    @Test
    public void backShowsTheExitHintUntilItsBoxIsUnchecked() {
        MainTabActivity main = open(MainTabActivity.class, new Intent());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PushHintDialog hint = (PushHintDialog) ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        ((CheckBox) hint.findViewById(R.id.cb)).setChecked(false);
        hint.findViewById(R.id.btn_position).performClick();
        assertFalse(hint.isShowing());
        assertTrue(SettingsPrefs.getInstance(main).isHintExit());

        // Resetting the shadow clears the last dialog, so a null result shows that the second back
        // press opened none.
        ShadowDialog.reset();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
