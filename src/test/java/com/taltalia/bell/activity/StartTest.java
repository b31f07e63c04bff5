/*
 * Starts the app from LoadingActivity under Robolectric and follows the path to the main screen.
 * Once the permissions are answered, the loading screen waits about two seconds, then opens
 * MainTabActivity on the device tab and finishes itself. A pause and resume during that wait must
 * not cause a second start. The second test refuses the request twice: each refusal must show a
 * dialog whose neutral button asks again, until a grant lets the start go on.
 */
package com.taltalia.bell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.taltalia.bell.AppTestCase;
import com.taltalia.bell.fragment.DeviceListFragment;
import com.tantos.vhOme.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestCase {
    @Test
    public void launcherOpensTheMainScreenOnTheDeviceTab() {
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        LoadingActivity loading = controller.get();
        // Grants the pending permission request, after which notification permission must read as
        // granted.
        answerPermissions(true);
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS));
        idle(1000);
        controller.pause().stop().restart().resume(); // away and back within the 2 s
        settle();
        // After the pause and resume, another 2000 ms must still give exactly one main screen; a
        // null from nextStarted shows no second start followed.
        idle(2000);
        MainTabActivity main = follow(MainTabActivity.class);
        assertNull(nextStarted());
        assertTrue(loading.isFinishing());
        // The device list fragment fills main_content at start, which is what makes it the device
        // tab.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof DeviceListFragment);
    }

    @Test
    public void refusedPermissionsShowTheDialogWhoseButtonAsksAgainAfterEachRefusal() {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        answerPermissions(false);
        // A refusal shows an AlertDialog, and its neutral button asks for the permissions again.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        answerPermissions(false);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Only the third answer grants, after which the same 2000 ms wait leads to the main
        // screen.
        answerPermissions(true);
        idle(2000);
        follow(MainTabActivity.class);
    }
}
