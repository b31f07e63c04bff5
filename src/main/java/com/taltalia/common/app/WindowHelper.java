/*
 * Application base class that publishes itself as a static instance in onCreate. It keeps a
 * static, ordered list of activities, which register and unregister themselves. Subclasses hear
 * about each change through the two hooks, and exitApp finishes everything on the list.
 */
package com.taltalia.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's base Application: it keeps the live activities, newest last, so that the app can
 * count them and finish them all.
 */
public abstract class WindowHelper extends Application {
    /**
     * Null until onCreate runs, so getInstance, getAppContext, addActivity and removeActivity all
     * need onCreate to have run first.
     */
    private static WindowHelper instance;
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    public static WindowHelper getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static void addActivity(Activity activity) {
        // Duplicates are added as well, and removeActivity then takes out one entry per call.
        activities.add(activity);
        instance.onActivityAdded(activity);
    }

    public static void removeActivity(Activity activity) {
        // The hook runs only when the activity was on the list.
        if (activities.remove(activity)) instance.onActivityRemoved(activity);
    }

    public int getActivityCount() {
        return activities.size();
    }

    /**
     * Finishes every live activity, newest first.
     */
    public void exitApp() {
        // Counts down by index, so an entry that leaves the list during the loop would not shift
        // the ones still to visit.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
    }

    protected void onActivityAdded(Activity activity) {
    }

    protected void onActivityRemoved(Activity activity) {
    }

    /**
     * Keeps the soft keyboard hidden until the user taps a field.
     */
    public static void setupWindow(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
