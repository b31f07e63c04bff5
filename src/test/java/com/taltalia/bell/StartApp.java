/*
 * Starts whichever activity the manifest declares as launcher and allows its permission request.
 * It then follows each screen the app starts, one after another, until none arrives within the
 * wait, and prints and saves the last one. The launcher must ask for permissions, because
 * answerPermissions fails when no bridge screen starts.
 */
package com.taltalia.bell;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the launcher activity of the manifest as Android would,
 * allows the permissions it asks for, prints the screen that shows and saves its picture in
 * target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first resolved launcher activity is used; if there is none, get(0) throws.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.activityInfo.name), launch).setup().get();
        answerPermissions(true);
        idle(3000);
        // Each pass waits up to two seconds of real time; the loop ends when no screen arrives,
        // leaving screen as the last one opened.
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            screen = open(type, next);
            idle(1000);
        }
        System.out.println("Showing: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the screen must have been laid out by
        // this point.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png");
    }
}
