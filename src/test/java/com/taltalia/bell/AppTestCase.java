/*
 * Base for the Robolectric tests. Each test starts with Rx I/O work run inline and Rx timers held
 * on a TestScheduler, and ends by clearing, through reflection, the static state of the app and
 * its libraries. Helpers drive the app the way a user would: open builds and resumes a screen,
 * nextStarted and follow pick up the intent the app fired, answerPermissions answers the
 * permission bridge, and idle moves the main looper and the Rx timers forward together in 100 ms
 * steps. settle and nextStarted also sleep in real time, for work the app does on its own threads.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import glnk.client.SimDevices;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

/**
 * Runs the app under Robolectric as a user meets it: screens are started from the intents that
 * the app itself sends, permission requests are answered, and time passes on the main looper and
 * on the Rx timers together.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    /**
     * Takes the place of the computation scheduler, so Rx delays and intervals fire only when idle
     * advances it, in step with the main looper's clock.
     */
    protected final TestScheduler timers = new TestScheduler();

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // Trampoline runs I/O work at once on the subscribing thread, so database and network
        // calls finish before the call that started them returns. The handlers must be set before
        // the app asks for a scheduler, because each request for one applies them.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> timers);
        // Reloads the simulated devices that the tests read back through SimDevices.find;
        // ConfigTest calls it again to start a case afresh.
        SimDevices.load();
        // Running with -Dlog sends the app's android.util.Log output to standard out.
        if (System.getProperty("log") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    /** The process ends with the test: the app's singletons start afresh in the next one. */
    @After
    public void stopApp() throws Exception {
        // Drops the scheduler handlers set in startApp, so the next test installs its own
        // TestScheduler.
        RxJavaPlugins.reset();
        ((java.util.List<?>) field(com.taltalia.common.app.WindowHelper.class, "activities").get(null)).clear();
        // With the default EventBus gone, the next test's first getDefault builds a new bus that
        // has no subscribers left over from this test's screens.
        field(org.greenrobot.eventbus.EventBus.class, "defaultInstance").set(null, null);
        // A click debounced at the end of this test would otherwise leave clicks disabled and drop
        // the next test's first click.
        field(butterknife.internal.DebouncingOnClickListener.class, "enabled").set(null, true);
        ((java.util.Map<?, ?>) field(androidx.core.content.FileProvider.class, "sCache").get(null)).clear();
        // Each reset here sets a field by its name, so renaming such a field makes every test fail
        // at teardown with NoSuchFieldException.
        field(com.taltalia.bell.utils.SettingsPrefs.class, "instance").set(null, null);
        field(com.taltalia.bell.channel2.DeviceManager.class, "instance").set(null, null);
        field(com.sydefen.LTPushSevices.class, "singleton").set(null, null);
        // client belongs to the manager instance rather than to the class, so the instance is
        // fetched and its field cleared.
        field(com.taltalia.bell.utils.DeviceSdkManager.class, "client").set(com.taltalia.bell.utils.DeviceSdkManager.getInstance(), null);
        Object push = com.taltalia.bell.push.AlarmPushManager.getInstance();
        field(push.getClass(), "pushStarted").set(push, false);
        field(push.getClass(), "lastAlarm").set(push, null);
        // Public statics of the codec classes are set back directly, without reflection.
        com.taltalia.bell.codec.DeviceStateStore.values.clear();
        com.taltalia.bell.codec.CurrentDevice.ready = false;
        com.taltalia.bell.codec.CurrentDevice.currentPlaying = false;
        com.taltalia.bell.codec.CurrentDevice.lastDeviceName = null;
        com.google.firebase.iid.FirebaseInstanceId.getInstance().setToken(null);
    }

    /** A private field of a screen, as a debugger would show it. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            // Looks only at fields declared by the runtime class itself; an inherited field fails
            // with NoSuchFieldException, wrapped in a RuntimeException.
            return (T) field(owner.getClass(), name).get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Calls made with a Class literal, as in stopApp, resolve to this overload and get the Field
     * itself rather than its value.
     */
    private static java.lang.reflect.Field field(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Stores a device and tells the device SDK, as the add screens do. */
    protected void addDevice(String name, String gid, String password, int channels) {
        com.taltalia.bell.db.DeviceDatabase db = new com.taltalia.bell.db.DeviceDatabase(app);
        // Fills all sixteen columns in order: _id left null, username admin, zeros for the alarm
        // and validation columns, and empty strings for address, port, version and the other
        // unused text columns.
        db.execute("insert into tb_device (_id,_name,_gid,_ip,_port,_username,_passwd,_channels,_alarmSW,_alarmCount,"
                        + "_validation,_status,_version,_type,_descrip,_reserve1) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{null, name, gid, "", "", "admin", password, channels, 0, 0, 0, "", "", "", "", null});
        db.close();
        // The SDK is told about the gid only once it is initialized; before that, only the row is
        // written.
        if (com.taltalia.bell.utils.DeviceSdkManager.getInstance().isInitialized()) {
            com.taltalia.bell.utils.DeviceSdkManager.getInstance().addGid(gid);
        }
    }

    /** Lets this much time pass. */
    protected void idle(long ms) {
        // Time moves in whole 100 ms steps, rounded up: idle(10) and idle(20) each advance 100 ms,
        // and idle(250) advances 300 ms. Each step moves the looper clock first, then fires the Rx
        // timers that are due by then.
        for (long step = 0; step < ms; step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            timers.advanceTimeBy(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // A final idle runs whatever the last Rx step posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's background threads finish what they post to the main thread. */
    protected void settle() {
        // Takes about half a second of real time, in 25 rounds of 20 ms, and never advances the
        // fake clocks.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity the app started, waiting a little for background threads. */
    protected Intent nextStarted() {
        // Waits up to about two seconds of real time, in 100 rounds of 20 ms, before giving up
        // with null; each intent is consumed once it has been read.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup drives the screen through create, start, resume and visible; the idle then runs
        // whatever those steps posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the screen the app started next, which must be this one. */
    protected <T extends Activity> T follow(Class<T> screen) {
        Intent next = nextStarted();
        assertNotNull("no screen was started", next);
        // Compares class names, so a screen started for another activity fails here with both
        // names shown.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    /** Answers the permission request that the app made, as the user would. */
    protected void answerPermissions(boolean allow) {
        // The permission library asks through its own BridgeActivity, which the app starts when it
        // requests permissions.
        BridgeActivity bridge = follow(BridgeActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(bridge).getLastRequestedPermission();
        shadowOf(app).getNextStartedActivity(); // the system's permission screen
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting in the shadow application before the callback means any check made from the
        // result handler onward finds the permissions held.
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        bridge.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // settle gives the handler's background work time to post back to the main thread.
        settle();
    }
}
