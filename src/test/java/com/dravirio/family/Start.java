package com.dravirio.family;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start (README): the backend replacement on this machine, then the app from its launcher
 * activity under Robolectric. It does the host's part only: grants the permissions the manifest
 * asks for (as an install that grants them), starts each activity the app starts, saves a PNG of
 * each screen under target/screens/ and prints which screen shows. It ends at the first screen
 * that waits for the user. Run it with `mvn test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** How long a screen may stay without starting another before it counts as waiting for the user. */
    private static final long WAITS_FOR_USER_MILLIS = 5000;

    @Test
    public void start() throws Exception {
        System.out.println("Backend replacement at " + TestSupport.backend().baseUrl());
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo packageInfo = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(application).grantPermissions(packageInfo.requestedPermissions);

        Intent next = new Intent(application, SplashActivity.class);
        ActivityController<? extends Activity> previous = null;
        int screen = 0;
        while (next != null) {
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            if (previous != null && previous.get().isFinishing()) {
                previous.pause().stop().destroy();
            }
            previous = controller;
            settle();
            screen++;
            File png = save(controller.get(), screen);
            System.out.println("Screen " + screen + ": " + type.getSimpleName() + " (" + png + ")");
            TestSupport.waitFor(() -> shadowOf(application).peekNextStartedActivity() != null, WAITS_FOR_USER_MILLIS);
            next = shadowOf(application).getNextStartedActivity();
        }
        System.out.println("Waiting for the user on " + previous.get().getClass().getSimpleName());
    }

    /** A second for the screen's loads, with the looper's clock following so its frames are laid out. */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            TestSupport.idleFor(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    private static File save(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
