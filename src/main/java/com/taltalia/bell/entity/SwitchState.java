/*
 * Holds a single enabled flag that stays false until setEnabled is called.
 */
package com.taltalia.bell.entity;

public class SwitchState {
    private boolean enabled = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
