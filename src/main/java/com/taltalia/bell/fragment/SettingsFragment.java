/*
 * Settings screen: two rows toggle the notification-sound and vibration flags in SettingsPrefs and
 * redraw their switch icons from the stored values. A third row opens AboutActivity, and a fourth
 * asks for confirmation before calling onTerminate on the application instance.
 */
package com.taltalia.bell.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.taltalia.common.util.Logger;
import com.taltalia.bell.activity.AboutActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.utils.SettingsPrefs;
import com.taltalia.bell.utils.SystemUtils;
import com.tantos.vhOme.R;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    private ImageView soundIcon;
    private ImageView vibrationIcon;
    private LinearLayout soundLayout;
    private LinearLayout vibrationLayout;
    private LinearLayout aboutLayout;
    private LinearLayout exitLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("onCreateView()");
        View view = inflater.inflate(R.layout.fragment_config, null);
        soundLayout = view.findViewById(R.id.ll_sound);
        vibrationLayout = view.findViewById(R.id.ll_vibration);
        soundIcon = view.findViewById(R.id.iv_sound);
        vibrationIcon = view.findViewById(R.id.iv_vibration);
        aboutLayout = view.findViewById(R.id.ll_about);
        exitLayout = view.findViewById(R.id.ll_exit);

        bindListeners();
        refreshSwitches();
        return view;
    }

    /**
     * Clicks are taken by the row layouts, not the icons, so a tap anywhere on a row counts.
     */
    private void bindListeners() {
        soundLayout.setOnClickListener(this);
        vibrationLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sound:
                // Each toggle reads the stored flag, writes its negation, then redraws. The icons
                // therefore always follow the saved value.
                SettingsPrefs.getDefault().setNotificationSound(!SettingsPrefs.getDefault().isNotificationSound());
                refreshSwitches();
                break;
            case R.id.ll_vibration:
                SettingsPrefs.getDefault().setVibration(!SettingsPrefs.getDefault().isVibration());
                refreshSwitches();
                break;
            case R.id.ll_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.ll_exit:
                // The exit confirmation uses the shared dialog builder. Its lambdas forward to the
                // static handlers below.
                SystemUtils.createAlertDialogBuilder(getActivity())
                        .setMessage(R.string.OT_IsExit)
                        .setPositiveButton(R.string.CL_OK, (dialog, which) -> exitApp(dialog, which))
                        .setNegativeButton(R.string.CL_Cancel, (dialog, which) -> ignoreCancel(dialog, which))
                        .show();
                break;
        }
    }

    /**
     * Calls onTerminate directly on the application instance; the dialog and button arguments are
     * not used.
     */
    private static void exitApp(DialogInterface dialog, int which) {
        BellApplication.getInstance().onTerminate();
    }

    /**
     * Cancel does nothing; the dialog closes on the button press.
     */
    private static void ignoreCancel(DialogInterface dialog, int which) {
    }

    /**
     * Both flags are read from SettingsPrefs on each call, at view creation and after every
     * toggle, so no local copy is kept.
     */
    private void refreshSwitches() {
        soundIcon.setImageResource(SettingsPrefs.getDefault().isNotificationSound() ? R.drawable.btn_switch_off : R.drawable.btn_switch_on);
        vibrationIcon.setImageResource(SettingsPrefs.getDefault().isVibration() ? R.drawable.btn_switch_on : R.drawable.btn_switch_off);
    }
}
