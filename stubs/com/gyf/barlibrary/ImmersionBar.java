/*
 * Stand-in for the old status-bar library (barlibrary): it hands each call on to the served
 * com.gyf.immersionbar.ImmersionBar 3.2.2, which cleans up through the activity's lifecycle.
 */
package com.gyf.barlibrary;

import android.app.Activity;

public class ImmersionBar {
    private final com.gyf.immersionbar.ImmersionBar bar;

    private ImmersionBar(com.gyf.immersionbar.ImmersionBar bar) {
        this.bar = bar;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(com.gyf.immersionbar.ImmersionBar.with(activity));
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        bar.fitsSystemWindows(fits);
        return this;
    }

    public ImmersionBar navigationBarColor(int color) {
        bar.navigationBarColor(color);
        return this;
    }

    public ImmersionBar statusBarColor(int color) {
        bar.statusBarColor(color);
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean dark, float alpha) {
        bar.statusBarDarkFont(dark, alpha);
        return this;
    }

    public ImmersionBar keyboardMode(int mode) {
        bar.keyboardMode(mode);
        return this;
    }

    public void init() {
        bar.init();
    }

    /** 3.2.2 has no instance destroy(): it cleans up with the activity's lifecycle. */
    public void destroy() {
    }
}
