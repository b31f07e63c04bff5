package com.taltalia.bell.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.taltalia.bell.AppTestCase;
import com.taltalia.bell.fragment.DeviceListFragment;
import com.tantos.vhOme.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestCase {
    @Test
    public void launcherOpensTheMainScreenOnTheDeviceTab() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        answerPermissions(true);
        idle(2000);
        MainTabActivity main = follow(MainTabActivity.class);
        assertTrue(loading.isFinishing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof DeviceListFragment);
    }

    @Test
    public void refusedPermissionsShowTheDialogWhoseButtonAsksAgain() {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        answerPermissions(false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        answerPermissions(true);
        idle(2000);
        follow(MainTabActivity.class);
    }
}
