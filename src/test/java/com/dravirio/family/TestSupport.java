package com.dravirio.family;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.dravirio.family.comunication.WsLoginAsyncTask;
import com.dravirio.family.storage.CarouselStorage;
import com.dravirio.family.storage.StateStorage;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Shared by the tests and the start: one backend replacement per JVM on this machine, the app's
 * settings pointed at it, and a way to let the app's background work (AsyncTasks, timers, HTTP)
 * finish while the main looper runs.
 */
public final class TestSupport {

    private static BackendServer server;

    private TestSupport() {
    }

    /**
     * Starts the backend replacement once and points the app's hosts at it (before any app class
     * reads them); then starts each test from the seed data and from empty app storage (the
     * storage singletons outlive Robolectric's per-test reset).
     */
    public static synchronized BackendServer backend() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("family.backend.url", server.baseUrl() + "schoolapp/api/v1.0/");
            System.setProperty("family.gmail.url", server.baseUrl());
            System.setProperty("family.s3.url", server.baseUrl() + "s3/");
        }
        server.reset();
        clearInstance(StateStorage.class);
        clearInstance(CarouselStorage.class);
        return server;
    }

    /**
     * Signs in as a user does, without the login screen: the Google sign-in stand-in signs in the
     * account of family.account.email, then the app's WsLoginAsyncTask opens the backend session
     * and stores the token, the family code and the account name.
     */
    public static void signIn() {
        Application application = RuntimeEnvironment.getApplication();
        GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(new Intent()).getResult();
        String[] outcome = {null};
        WsLoginAsyncTask login = new WsLoginAsyncTask(application);
        login.setListener(new WsLoginAsyncTask.OnLoginListener() {
            @Override
            public void onLoginListener() {
                outcome[0] = "ok";
            }

            @Override
            public void onLoginErrorListener(Integer error) {
                outcome[0] = "error " + error;
            }

            @Override
            public void onExpiredSession() {
                outcome[0] = "expired";
            }
        });
        login.execute(account.getEmail(), account.getIdToken());
        waitFor(() -> outcome[0] != null, 30000);
        if (!"ok".equals(outcome[0]) || StateStorage.getInstance(application).getToken() == null) {
            throw new IllegalStateException("no session for " + account.getEmail() + ": " + outcome[0]);
        }
    }

    static void clearInstance(Class<?> singleton) {
        try {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Like waitFor, 10 s at most, with the looper's clock following, so delayed posts and frames run. */
    public static boolean settle(BooleanSupplier condition) {
        return settle(condition, 10000);
    }

    public static boolean settle(BooleanSupplier condition, long timeoutMillis) {
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        }, timeoutMillis);
    }

    /** Runs the main looper for a while of real time, so background work can post its results. */
    public static void idleFor(long millis) {
        waitFor(() -> false, millis);
    }

    /** Holds the app's AsyncTasks from now on: their background work waits until release. */
    public static List<Runnable> holdAsyncTasks() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held background work in order, and lets new AsyncTasks run at once again. */
    public static void releaseAsyncTasks(List<Runnable> held) {
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        held.clear();
    }

    /** The user leaves the screen (another app comes in front) and comes back to it. */
    public static <T extends Activity> ActivityController<T> pauseAndResume(ActivityController<T> controller) {
        controller.pause().stop();
        controller.start().resume();
        return controller;
    }
}
