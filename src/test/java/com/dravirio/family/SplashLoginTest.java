/*
 * Checks under Robolectric that the splash screen hands over to the login screen no sooner than
 * two seconds after it is shown and finishes itself, and that the login screen then shows its
 * login button. The backend replacement is reset and the storage permission is granted before the
 * splash is set up.
 */
package com.dravirio.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashLoginTest {

    @Test
    public void splashOpensLoginAfterTwoSecondsAndLoginShowsItsButton() {
        // Resets the seed data and clears the storage singletons, so the splash starts from empty
        // app storage.
        TestSupport.backend();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        long shown = System.currentTimeMillis();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

        assertTrue(TestSupport.waitFor(() -> shadowOf(application).peekNextStartedActivity() != null, 5000));
        // Measured in real time from just before setup.
        assertTrue(System.currentTimeMillis() - shown >= 2000);
        Intent next = shadowOf(application).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Half a second of real time with the looper running lets the login screen's background
        // work post before the button is checked.
        TestSupport.idleFor(500);
        assertEquals(View.VISIBLE, login.findViewById(R.id.id_button_login).getVisibility());
    }
}
