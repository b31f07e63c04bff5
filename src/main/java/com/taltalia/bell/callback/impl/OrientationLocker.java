/*
 * Follows the device tilt angle and requests portrait, landscape or reverse landscape on the
 * activity unless locked. Each band is widened by 20 degrees toward the current mode, so the
 * screen does not flip back and forth near a boundary. setOrientation requests a mode and pins it.
 * Sensor readings in the other family are then ignored until the device is turned into the pinned
 * mode's family (portrait or landscape), and from then on the sensor drives the screen again.
 */
package com.taltalia.bell.callback.impl;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

public class OrientationLocker extends OrientationEventListener {
    private Activity activity;
    /**
     * -1 means nothing is pinned; otherwise it holds the last ActivityInfo value given to
     * setOrientation.
     */
    private int orientation = -1;
    private boolean portrait = true;
    private boolean locked = false;

    public OrientationLocker(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        portrait = isPortraitOrientation(orientation);
        activity.setRequestedOrientation(orientation);
    }

    /**
     * Example: after setOrientation(LANDSCAPE), a portrait reading is ignored because the pin
     * remains, while a reverse-landscape reading clears the pin (both are landscape) and is
     * applied.
     */
    private void applyOrientation(int orientation) {
        if (this.orientation != -1) {
            if (isPortraitOrientation(this.orientation) == isPortraitOrientation(orientation)) {
                this.orientation = -1;
            }
        }
        if (this.orientation == -1 || this.orientation == orientation) {
            portrait = isPortraitOrientation(orientation);
            activity.setRequestedOrientation(orientation);
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Readings of -1 (device lying flat) and angles from 136 to 224 fall in no band, so the
        // orientation stays as it is.
        if (locked) {
            return;
        }

        // portrait
        if ((orientation >= 0 && orientation <= 45 - (portrait ? 0 : 20)) || (orientation >= 315 + (portrait ? 0 : 20))) {
            // The band is 0–45 or 315 and above while portrait, and narrows to 0–25 or 335 and
            // above while landscape.
            applyOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // landscape
        if (orientation >= 225 && orientation <= 315 - (portrait ? 20 : 0)) {
            // The band is 225–315 while landscape and 225–295 while portrait, so at exactly 315 a
            // portrait screen stays portrait.
            applyOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // reverse landscape
        if (orientation >= 45 + (portrait ? 20 : 0) && orientation <= 135) {
            // The band is 45–135 while landscape and 65–135 while portrait.
            applyOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    public boolean isPortrait() {
        return portrait;
    }

    /**
     * Any value other than the two landscape constants counts as portrait, including -1.
     */
    private boolean isPortraitOrientation(int orientation) {
        return orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

}
