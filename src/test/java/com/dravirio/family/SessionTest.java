/*
 * Robolectric tests drive the login, main and incidence-poll screens against the local backend
 * from TestSupport, covering sign-in, refused sign-in, logout, update dialogs, declined calendar
 * consent, expired sessions and legacy tokens. Each test reads the activities started on the
 * shadow application, the fields of StateStorage and what the backend recorded. The helpers follow
 * a fixed order: clearStarted drains the queue of started intents, the action runs, and
 * nextStarted waits for the next intent and checks its target class. postStatus calls the server
 * directly to check whether a token is still accepted.
 */
package com.dravirio.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dravirio.family.storage.StateStorage;
import com.dravirio.family.util.Installation;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import backend.BackendServer;

/** Issue 3: sign in, refused sign-in, log out, device registration, version check, expired session. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * The Robolectric application shared by every test as the context, the shadow holding started
     * intents, and the StateStorage key.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void signInFromLoginScreenOpensMainStoresSessionAndRegistersDevice() {
        BackendServer backend = TestSupport.backend();
        LoginActivity login = openLogin(new Intent(application, LoginActivity.class));

        signInWithGoogle(login);

        // The main screen must be opened with FLAG_ACTIVITY_CLEAR_TOP, and the login screen must
        // finish.
        Intent main = nextStarted(MainActivity.class);
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(login.isFinishing());
        StateStorage state = StateStorage.getInstance(application);
        // The stored session must hold a token plus the family code, email and name that the
        // backend account returns.
        assertNotNull(state.getToken());
        assertEquals("1001", state.getFamilyCode());
        assertEquals("familia.garcia@example.com", state.getAccountName());
        assertEquals("Carmen", state.getName());

        // Registration is asynchronous, so the test waits up to 5 s for exactly one device record.
        assertTrue(TestSupport.waitFor(() -> backend.devices().size() == 1, 5000));
        Map<String, Object> device = backend.devices().get(0);
        // The device is identified by the installation id and sent with the family code, email and
        // the "APP_PADRES" app name.
        assertEquals(Installation.id(application), device.get("deviceUUID"));
        assertEquals("1001", device.get("codigoFamilia"));
        assertEquals("familia.garcia@example.com", device.get("email"));
        assertEquals("APP_PADRES", device.get("app"));
    }

    @Test
    public void unknownEmailIsRefusedWithToastAndNothingStored() {
        TestSupport.backend();
        // The previous value of family.account.email is saved so the finally block can restore it,
        // or clear it if it was unset, and later tests keep the original account.
        String email = System.getProperty("family.account.email");
        System.setProperty("family.account.email", "desconocido@example.com");
        try {
            LoginActivity login = openLogin(new Intent(application, LoginActivity.class));

            signInWithGoogle(login);

            // Refusal shows this toast text; the test waits for it before checking that nothing
            // else happened.
            assertTrue(TestSupport.waitFor(() -> "Error al realizar el login.".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // The extra 300 ms gives a late activity start time to show up before asserting that
            // none happened.
            TestSupport.idleFor(300);
            assertNull(shadowOf(application).getNextStartedActivity());
            StateStorage state = StateStorage.getInstance(application);
            assertNull(state.getToken());
            assertNull(state.getFamilyCode());
            assertNull(state.getAccountName());
            assertEquals(View.VISIBLE, login.findViewById(R.id.id_button_login).getVisibility());
        } finally {
            if (email == null) {
                System.clearProperty("family.account.email");
            } else {
                System.setProperty("family.account.email", email);
            }
        }
    }

    @Test
    public void logoutFromMainMenuEndsServerSessionAndClearsState() {
        BackendServer backend = TestSupport.backend();
        TestSupport.signIn();
        // The token is kept so it can be checked against the server after logout.
        String oldToken = StateStorage.getInstance(application).getToken();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main screen's start-up work finish, then clearStarted drops what it started, so
        // the next intent comes from the logout.
        TestSupport.idleFor(500);
        clearStarted();

        shadowOf(main).clickMenuItem(R.id.id_menu_main_logout);

        // Logout opens the login screen with extra_value_logout set and finishes the main screen.
        Intent loginIntent = nextStarted(LoginActivity.class);
        assertNotNull(loginIntent.getStringExtra("extra_value_logout"));
        assertTrue(main.isFinishing());
        LoginActivity login = openLogin(loginIntent);
        // The stored session is cleared asynchronously once the login screen handles the logout
        // extra, hence the wait.
        assertTrue(TestSupport.waitFor(() -> StateStorage.getInstance(application).getToken() == null, 5000));
        assertNull(StateStorage.getInstance(application).getFamilyCode());
        assertNull(StateStorage.getInstance(application).getAccountName());
        assertEquals(View.VISIBLE, login.findViewById(R.id.id_button_login).getVisibility());
        // The device is unregistered (no push id, family or email), then the session ends.
        assertTrue(TestSupport.waitFor(() -> !backend.devices().isEmpty()
                && backend.devices().get(0).get("codigoFamilia") == null, 5000));
        // A later call with the old token is refused (a live session would answer 400: no body).
        assertTrue(TestSupport.waitFor(() -> postStatus("device/register", oldToken) == 401, 5000));
    }

    @Test
    public void mandatoryUpdateShowsNonCancelableDialogThenMarket() {
        BackendServer backend = TestSupport.backend();
        backend.setVersionStatus("3.16", "MA", "https://play.example/app");
        LoginActivity login = openLogin(new Intent(application, LoginActivity.class));

        Intent dialog = nextStarted(AlertDialogActivity.class);
        assertEquals(login.getString(R.string.check_app_dialog_required_update_title), dialog.getStringExtra("ExtraNameAlertDialogTitle"));
        assertFalse(dialog.getBooleanExtra("ExtraNameAlertDialogIsCancelable", true));
        assertNull(dialog.getStringExtra("ExtraNameAlertDialogButtonNeg"));

        shadowOf(login).receiveResult(dialog, Activity.RESULT_OK, null);
        Intent market = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("https://play.example/app", market.getDataString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void declinedRecommendedUpdateIsNotOfferedAgainAndLoginStays() {
        BackendServer backend = TestSupport.backend();
        backend.setVersionStatus("3.16", "OP", "https://play.example/app");
        // The permission is granted here because this test builds the controller itself instead of
        // using openLogin.
        shadowOf(application).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Intent dialog = nextStarted(AlertDialogActivity.class);
        assertEquals(controller.get().getString(R.string.check_app_dialog_recommend_update_title), dialog.getStringExtra("ExtraNameAlertDialogTitle"));

        // The dialog covers the login screen; the user declines and the login screen shows again.
        controller.pause().stop();
        controller.start();
        shadowOf(controller.get()).receiveResult(dialog, Activity.RESULT_CANCELED, null);
        controller.resume();
        // 1.5 s of idling gives a repeated offer time to appear before asserting that none did.
        TestSupport.idleFor(1500);
        assertNull(shadowOf(application).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.id_button_login).getVisibility());
    }

    @Test
    public void declinedCalendarConsentShowsTheLoginButtonAgain() {
        TestSupport.backend();
        // The account was signed in without the calendar scope: the login screen asks for it.
        GoogleSignIn.getClient(application, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(application.getString(R.string.web_client_id)).build()).getSignInIntent();
        GoogleSignIn.getSignedInAccountFromIntent(new Intent());
        LoginActivity login = openLogin(new Intent(application, LoginActivity.class));
        // On start the login screen itself launches the Google sign-in intent to ask for consent.
        Intent consent = shadowOf(application).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", consent.getAction());

        // Cancelling the consent must bring back the login button and hide the progress bar.
        shadowOf(login).receiveResult(consent, Activity.RESULT_CANCELED, null);
        TestSupport.idleFor(300);
        assertEquals(View.VISIBLE, login.findViewById(R.id.id_button_login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.id_progress_bar_login).getVisibility());
    }

    @Test
    public void expiredSessionOnPostScreenReturnsToLoginWithExpiredDialog() {
        BackendServer backend = TestSupport.backend();
        TestSupport.signIn();
        // The poll screen opens for incident "9001"; the type field being filled shows that its
        // data has loaded.
        Intent pollIntent = new Intent(application, PollIncidenceActivity.class)
                .putStringArrayListExtra(PollIncidenceActivity.EXTRA_NAME_ID_INCIDENT_LIST, new ArrayList<>(Arrays.asList("9001")));
        PollIncidenceActivity poll = Robolectric.buildActivity(PollIncidenceActivity.class, pollIntent).setup().get();
        EditText type = poll.findViewById(R.id.id_edit_text_poll_incidence_type);
        assertTrue(TestSupport.waitFor(() -> type.getText().length() > 0, 5000));
        // The session ends on the server (e.g. from another device).
        assertEquals(200, postStatus("authenticate/logout", StateStorage.getInstance(application).getToken()));

        ((Spinner) poll.findViewById(R.id.id_spinner_poll_incidence_satisfaction)).setSelection(2);
        ((EditText) poll.findViewById(R.id.id_spinner_poll_incidence_comments)).setText("Bien atendido");
        // Sending the poll gets a refusal for the ended session, which opens the main screen with
        // extra_value_expired_session.
        poll.findViewById(R.id.id_button_poll_incidence_send).performClick();

        Intent main = nextStarted(MainActivity.class);
        assertNotNull(main.getStringExtra("extra_value_expired_session"));
        // The main screen passes the expiry on to the login screen with both the logout and the
        // expired-session extras set.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent loginIntent = nextStarted(LoginActivity.class);
        assertNotNull(loginIntent.getStringExtra("extra_value_logout"));
        assertNotNull(loginIntent.getStringExtra("extra_value_expired_session"));
        LoginActivity login = openLogin(loginIntent);
        // The login screen shows the expired-session dialog and clears the token, and the backend
        // has stored no poll.
        Intent dialog = nextStarted(AlertDialogActivity.class);
        assertEquals(login.getString(R.string.login_dialog_expire_session_title), dialog.getStringExtra("ExtraNameAlertDialogTitle"));
        assertNull(StateStorage.getInstance(application).getToken());
        assertTrue(backend.stored("incidencePoll").isEmpty());
    }

    @Test
    public void legacyTokenIsRefreshedOnceAndAnUnknownOneShowsExpiredDialog() {
        TestSupport.backend();
        // The token an install of the old version left in the preferences.
        application.getSharedPreferences("com.dravirio.family.PREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("pref_token", "legacy-token-1001").commit();
        LoginActivity login = openLogin(new Intent(application, LoginActivity.class));
        signInWithGoogle(login);
        nextStarted(MainActivity.class);
        String token = StateStorage.getInstance(application).getToken();
        assertNotNull(token);
        assertEquals("1001", StateStorage.getInstance(application).getFamilyCode());

        // A new start reads the storage again: no second refresh, the refreshed token stays.
        TestSupport.clearInstance(StateStorage.class);
        StateStorage state = StateStorage.getInstance(application);
        // After the exchange the legacy token is gone, so a second start goes straight to the main
        // screen and keeps the same token.
        assertNull(state.getOldToken());
        openLogin(new Intent(application, LoginActivity.class));
        nextStarted(MainActivity.class);
        assertEquals(token, state.getToken());

        state.setToken(null);
        // An unknown legacy token with no current token starts the exchange as the login screen
        // opens; its failure shows the expired-session dialog and clears both tokens.
        state.setOldToken("legacy-token-unknown");
        // The Google account is remembered: the refresh starts on its own.
        login = openLogin(new Intent(application, LoginActivity.class));
        Intent dialog = nextStarted(AlertDialogActivity.class);
        assertEquals(login.getString(R.string.login_dialog_expire_session_title), dialog.getStringExtra("ExtraNameAlertDialogTitle"));
        assertNull(state.getToken());
        assertNull(state.getOldToken());
    }

    // ---- helpers ----

    /** Opens the login screen with the permissions an install grants, and lets its start-up finish. */
    private LoginActivity openLogin(Intent intent) {
        shadowOf(application).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The 300 ms idle lets asynchronous start-up work, such as the version check, finish
        // before the caller asserts.
        TestSupport.idleFor(300);
        return login;
    }

    /** Taps Login and answers the Google sign-in intent as the user picking the account. */
    private void signInWithGoogle(LoginActivity login) {
        // Drains earlier intents so that the next one read is the sign-in intent this click
        // starts.
        clearStarted();
        login.findViewById(R.id.id_button_login).performClick();
        Intent signIn = shadowOf(application).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        // An OK result with an empty intent stands for the user picking the account.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
    }

    private Intent nextStarted(Class<? extends Activity> type) {
        // The test peeks without consuming, for up to 5 s, then takes the intent and checks that
        // it targets the given class.
        assertTrue("nothing started", TestSupport.waitFor(() -> shadowOf(application).peekNextStartedActivity() != null, 5000));
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void clearStarted() {
        // The loop has an empty body: each call removes one intent until none remain.
        while (shadowOf(application).getNextStartedActivity() != null) {
        }
    }

    /** The server's status for a body-less POST with the token: 401 once the session has ended. */
    private static int postStatus(String path, String token) {
        try {
            // The base URL is joined to the path with no separator, so the property value must end
            // where the path can follow.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("family.backend.url") + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            // No body is sent; reading the response code sends the request.
            return connection.getResponseCode();
        } catch (IOException e) {
            // IOException is wrapped as an unchecked exception so the lambdas passed to waitFor
            // can call this method.
            throw new IllegalStateException(e);
        }
    }
}
