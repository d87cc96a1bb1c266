/*
 * Robolectric tests that drive the main screen and the screens around it: tab switching and the
 * remembered tab, late background loads after a tab, the app or the course changes, the options
 * menu, the home carousel, image downloads and the local splash picture, push tokens, push dialogs
 * and their deep links, and incidence polls. Each test first sets up the backend through
 * TestSupport and usually signs in, then builds activities and services by hand and checks the
 * stored state in the StateStorage and CarouselStorage singletons. The activities each screen
 * starts are read from the application shadow's queue through started(), which drains that queue,
 * so the order of startedOf and clearStarted calls decides which intent a check sees.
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
import android.content.DialogInterface;
import android.content.Intent;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravirio.family.models.StudentVo;
import com.dravirio.family.storage.CarouselStorage;
import com.dravirio.family.storage.StateStorage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.dravirio.family.util.DownloadImageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import backend.BackendServer;

/** Issue 4: the main screen, home carousel, images, push and incidence polls. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The application builds every intent here, takes permission grants, and through shadowOf
     * holds the queue of started activities and services that the helpers drain.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void mainShowsTabsKeepsLastTabAndLoadsStartData() {
        // Backend setup comes before signIn in every test, and the BackendServer it returns is the
        // one whose stored records some tests check.
        TestSupport.backend();
        TestSupport.signIn();
        // A plain intent opens the main screen for the first time, so it starts on the home tab.
        MainActivity main = openMain(new Intent(application, MainActivity.class));

        assertTrue(shown(main) instanceof MainHomeFragment);
        StateStorage state = StateStorage.getInstance(application);
        // The first main screen starts the year, history, inbox and carousel loads; the wait ends
        // only when all four results are stored, and the current year must be "2026".
        assertTrue(TestSupport.waitFor(() -> "2026".equals(state.getCurrentYear()) && state.getHistoryYear() != null
                && state.getNotificationInbox() != null && CarouselStorage.getInstance(application).getImagesCarouselJson() != null, 10000));

        // buttons and fragments are parallel arrays: clicking buttons[i] must show fragments[i].
        // Home comes last, so the loop ends where it started.
        int[] buttons = {R.id.id_button_main_tab_students, R.id.id_button_main_tab_calendar, R.id.id_button_main_tab_communication,
                R.id.id_button_main_tab_diner, R.id.id_button_main_tab_route, R.id.id_button_main_tab_list_routes, R.id.id_button_main_tab_home};
        Class<?>[] fragments = {MainStudentsFragment.class, MainCalendarFragment.class, MainCommunicationFragment.class,
                MainDinerFragment.class, MainRouteFragment.class, MainListRoutesFragment.class, MainHomeFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Idling lets the fragment transaction the click queued run before shown() reads the
            // content frame.
            TestSupport.idleFor(200);
            assertEquals(fragments[i], shown(main).getClass());
        }
        // Diner is picked last so the next main screen can prove that the last tab is remembered;
        // the activity title also follows the tab.
        main.findViewById(R.id.id_button_main_tab_diner).performClick();
        TestSupport.idleFor(200);
        assertEquals(main.getString(R.string.main_tab_diner), main.getTitle().toString());

        // A new main screen with no extras reopens the diner tab rather than home.
        MainActivity again = openMain(new Intent(application, MainActivity.class));
        assertTrue(shown(again) instanceof MainDinerFragment);
    }

    @Test
    public void leavingATabAtOnceWhileItLoadsDoesNotCrash() throws Exception {
        TestSupport.backend();
        TestSupport.signIn();
        // A new Glide whose loads wait until the tabs have been left.
        CountDownLatch leftTabs = new CountDownLatch(1);
        // The single thread's first task blocks on the latch, so every load queued behind it waits
        // until countDown. This executor then serves as both Glide's disk cache and resize
        // service.
        ExecutorService loads = Executors.newSingleThreadExecutor();
        loads.execute(() -> {
            try {
                leftTabs.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Clearing Glide's static instance by reflection lets the setup below install a Glide
        // built on the blocking executor, so image loads stay pending while the tabs change.
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
        Glide.setup(new GlideBuilder(application).setDiskCacheService(loads).setResizeService(loads));

        MainActivity main = openMain(new Intent(application, MainActivity.class));
        // The students tab is opened and waited on first; its list of two children is also what
        // the later tabs depend on.
        main.findViewById(R.id.id_button_main_tab_students).performClick();
        assertTrue(TestSupport.settle(() -> main.findViewById(R.id.id_recycler_view_student_list) != null
                && ((RecyclerView) main.findViewById(R.id.id_recycler_view_student_list)).getChildCount() == 2));
        // Each other tab is left at once, before its loads come back.
        int[] buttons = {R.id.id_button_main_tab_calendar, R.id.id_button_main_tab_communication, R.id.id_button_main_tab_diner,
                R.id.id_button_main_tab_route, R.id.id_button_main_tab_list_routes, R.id.id_button_main_tab_home};
        for (int button : buttons) {
            main.findViewById(button).performClick();
            // Running the pending transactions makes each switch take effect at once, so every tab
            // is replaced before any of its image loads can come back.
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // Releasing the latch lets the queued loads finish against fragments that have already
        // left.
        leftTabs.countDown();
        // The condition never holds, so this just keeps the looper running for the full 3000 ms
        // while late callbacks arrive.
        TestSupport.settle(() -> false, 3000);
        // The test passes if nothing threw and the home tab is still the one shown.
        assertTrue(shown(main) instanceof MainHomeFragment);
    }

    @Test
    public void leavingTheAppWhileATabLoadsAndComingBackShowsItsData() {
        TestSupport.backend();
        TestSupport.signIn();
        // The controller is kept so the activity can be paused and resumed while a tab's work is
        // held.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The menu tab lists the centres of the children the students tab stores.
        main.findViewById(R.id.id_button_main_tab_students).performClick();
        assertTrue(TestSupport.waitFor(() -> StateStorage.getInstance(application).getStudentList() != null, 5000));

        // Each row holds a tab's button, its list and its progress bar.
        int[][] tabs = {
                {R.id.id_button_main_tab_calendar, R.id.id_recycler_view_calendar, R.id.id_progress_bar_load_calendar},
                {R.id.id_button_main_tab_communication, R.id.id_recycler_view_communication, R.id.id_progress_bar_load_messages},
                {R.id.id_button_main_tab_diner, R.id.id_recycler_view_diner, R.id.id_progress_bar_load_menu}};
        for (int[] tab : tabs) {
            // Holding the async tasks keeps the tab's load from finishing until after the pause
            // and resume; releasing them then delivers the results to a screen that has been
            // resumed.
            List<Runnable> held = TestSupport.holdAsyncTasks();
            main.findViewById(tab[0]).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
            TestSupport.pauseAndResume(controller);
            TestSupport.releaseAsyncTasks(held);
            // A result that arrives after coming back must still fill the list and hide the
            // progress bar.
            assertTrue(TestSupport.settle(() -> ((RecyclerView) main.findViewById(tab[1])).getAdapter().getItemCount() > 0
                    && main.findViewById(tab[2]).getVisibility() == View.GONE));
        }
    }

    @Test
    public void changingCourseWhileTheCurrentYearLoadsShowsTheChosenYearsChildren() {
        TestSupport.backend();
        TestSupport.signIn();
        MainActivity main = openMain(new Intent(application, MainActivity.class));
        StateStorage state = StateStorage.getInstance(application);
        // The start loads must be done first, so that the held tasks capture only the students
        // tab's loads.
        assertTrue(TestSupport.waitFor(() -> state.getHistoryYear() != null && state.getNotificationInbox() != null, 10000));
        List<Runnable> held = TestSupport.holdAsyncTasks();
        main.findViewById(R.id.id_button_main_tab_students).performClick();
        // The condition never holds, so this waits out 1000 ms while the students tab queues its
        // load for the current year.
        TestSupport.settle(() -> false, 1000);
        ((Spinner) main.findViewById(R.id.id_spinner_student_list_choose_course)).setSelection(1);
        TestSupport.settle(() -> false, 300);

        // The answers come back in the other order: the chosen year's first.
        Collections.reverse(held);
        TestSupport.releaseAsyncTasks(held);
        RecyclerView list = main.findViewById(R.id.id_recycler_view_student_list);
        // The chosen year has one child; the current year's list has two, as the second test
        // shows.
        assertTrue(TestSupport.settle(() -> list.getAdapter().getItemCount() == 1));
        // Waiting one more second and checking again proves that the current year's later answer
        // does not overwrite the chosen year's list.
        TestSupport.settle(() -> false, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("2025-2026", text(main, R.id.id_button_student_list_change_course));
    }

    @Test
    public void menuOpensSuggestionPinAndLogoutAndNoSessionGoesToLogin() {
        TestSupport.backend();
        // This main screen is built before any sign-in, so it sends the user to the login screen
        // without the logout extra; its intent is reused below.
        Intent withoutSession = Robolectric.buildActivity(MainActivity.class).setup().get().getIntent();
        Intent login = startedOf(LoginActivity.class);
        assertNull(login.getStringExtra("extra_value_logout"));

        TestSupport.signIn();
        MainActivity main = openMain(withoutSession);
        // Draining the queue ensures each startedOf below matches only the activity the menu item
        // started.
        clearStarted();
        shadowOf(main).clickMenuItem(R.id.id_menu_main_suggestion);
        startedOf(CommunicationSuggestionActivity.class);
        shadowOf(main).clickMenuItem(R.id.id_menu_main_change_pin);
        startedOf(UpdatePinActivity.class);
        shadowOf(main).clickMenuItem(R.id.id_menu_main_logout);
        // Logout, unlike the missing session above, passes the logout extra to the login screen.
        assertNotNull(startedOf(LoginActivity.class).getStringExtra("extra_value_logout"));
    }

    @Test
    public void homeCarouselShowsServerImagesPageAfterPageAndOpensLink() {
        TestSupport.backend();
        TestSupport.signIn();
        MainActivity main = openMain(new Intent(application, MainActivity.class));
        // Once the carousel has loaded, the home tab shows its pages, the first one's picture loaded.
        assertTrue(TestSupport.waitFor(() -> page(main, 0) != null
                && ((ImageView) page(main, 0).findViewById(R.id.id_image_view_carousel)).getDrawable() instanceof BitmapDrawable, 10000));
        // Three pages and one dot per page come from the server's carousel data.
        assertEquals(3, pager(main).getAdapter().getCount());
        LinearLayout dots = shown(main).getView().findViewById(R.id.id_view_circle_content);
        assertEquals(3, dots.getChildCount());
        // The pager moves to page 1 by itself within 6 s; the dots then follow, with only dot 1
        // selected.
        assertTrue(TestSupport.waitFor(() -> pager(main).getCurrentItem() == 1, 6000));
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        // Draining the queue first means the next read sees only what the page clicks start.
        clearStarted();
        page(main, 0).findViewById(R.id.id_image_view_carousel).performClick();
        Intent link = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Page 0's click opens its link as an ACTION_VIEW intent with the link in the data.
        assertEquals("https://www.example.com/", link.getDataString());
        page(main, 1).findViewById(R.id.id_image_view_carousel).performClick();
        // Page 1's click starts no activity.
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void leavingHomeReleasesItsCarouselPagesAndComingBackOrARotationShowsThem() {
        TestSupport.backend();
        TestSupport.signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The wait must see page 0's picture before the tab is left, so the later checks measure a
        // real reload.
        assertTrue(TestSupport.waitFor(() -> showsPicture(page(main, 0)), 10000));

        main.findViewById(R.id.id_button_main_tab_calendar).performClick();
        TestSupport.idleFor(200);
        // The pages went with the home screen: none stays behind in the main screen.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Pages found in the activity's manager would outlive the home screen and stay
            // attached to no pager.
            assertFalse(fragment instanceof MainHomeFragment.ImagesCarouselFragment);
        }
        main.findViewById(R.id.id_button_main_tab_home).performClick();
        assertTrue(TestSupport.waitFor(() -> showsPicture(page(main, 0)), 10000));
        // Recreating the activity plays a configuration change such as a rotation; the home tab
        // must show page 0's picture again.
        controller.recreate();
        assertTrue(TestSupport.waitFor(() -> showsPicture(page(controller.get(), 0)), 10000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesDownloadIntoImageFolderAndNextStartShowsDownloadedSplash() throws Exception {
        TestSupport.backend();
        // The permission and a mounted external storage let the download service write to external
        // storage.
        shadowOf(application).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.signIn();
        MainActivity main = openMain(new Intent(application, MainActivity.class));
        // The expected files include pictures named after children, so the students tab is opened
        // and its list stored before the service is looked for.
        main.findViewById(R.id.id_button_main_tab_students).performClick();
        assertTrue(TestSupport.waitFor(() -> StateStorage.getInstance(application).getStudentList() != null, 5000));

        // Robolectric records started services without running them, so the test takes the intent
        // the main screen sent and runs DownloadImageService with it by hand.
        Intent service = shadowOf(application).getNextStartedService();
        assertEquals(DownloadImageService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadImageService.class, service).create().startCommand(0, 1);
        File folder = new File(Environment.getExternalStorageDirectory(), "Dravirio/IMG");
        String[] names = {"splash.png", "carousel1.png", "carousel2.png", "carousel3.png",
                "lucia.png", "ana.png", "pedro.png", "pablo.png", "luis.png", "marta.png"};
        // Each downloaded file must reach the length of its stub under stubs/data/files/img;
        // File.length returns 0 for a missing file, so the wait continues until every file is
        // complete.
        assertTrue(TestSupport.waitFor(() -> {
            for (String name : names) {
                if (new File(folder, name).length() != new File("stubs/data/files/img", name).length()) {
                    return false;
                }
            }
            return true;
        }, 10000));

        // The next start shows the local file, not the URL's (blue) picture: swapped for the red
        // carousel picture, red shows.
        Files.copy(new File(folder, "carousel1.png").toPath(), new File(folder, "splash.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        ImageView splash = Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.id_image_view_splash);
        assertTrue("splash not loaded", TestSupport.waitFor(() -> showsRed(splash), 5000));
        // The login screen's background must also come from the local splash file.
        ImageView background = Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.id_image_view_back_login);
        assertTrue("login background not loaded", TestSupport.waitFor(() -> showsRed(background), 5000));
    }

    @Test
    public void newPushTokenIsStoredAndRegisteredOnlyWhenSignedIn() {
        BackendServer backend = TestSupport.backend();
        // Before sign-in, a new token is stored but not sent: after 300 ms of idling the backend
        // still has no device.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-1"));
        assertEquals("push-1", StateStorage.getInstance(application).getTokenFirebase());
        TestSupport.idleFor(300);
        assertTrue(backend.devices().isEmpty());

        TestSupport.signIn();
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-2"));
        // Once signed in, the next token is registered as one device record holding the token and
        // the family code "1001".
        assertTrue(TestSupport.waitFor(() -> backend.devices().size() == 1, 5000));
        Map<String, Object> device = backend.devices().get(0);
        assertEquals("push-2", device.get("pushId"));
        assertEquals("1001", device.get("codigoFamilia"));
    }

    @Test
    public void pushDialogsOpenMainDeepLinks() {
        TestSupport.backend();
        TestSupport.signIn();
        // A family that used the app before has its children stored.
        openMain(new Intent(application, MainActivity.class)).findViewById(R.id.id_button_main_tab_students).performClick();
        assertTrue(TestSupport.waitFor(() -> StateStorage.getInstance(application).getStudentList() != null, 5000));

        // Each row holds a push TYPE, the extra the main intent must carry, and the screen main
        // must open; null means main itself shows the communication tab.
        Object[][] pushes = {
                {"SECR_A_PADRES_AUSENCIA_INJUSTIFICADA", "extra_go_to_absence_id_student", StudentsSendAbsenceActivity.class},
                {"PROF_A_PADRES_CONVOCATORIA_TUTORIA", "extra_go_to_tutorials_id_student", StudentsTutorialsActivity.class},
                {"PROF_A_PADRES_ENCUESTA_DISPONIBLE_TUTORIA", "extra_go_to_tutorial_id_student", StudentsTutorialsActivity.class},
                {"TUTOR_A_PADRES_NUEVO_MENSAJE", "extra_go_to_communication_id_student", StudentsCommunicationActivity.class},
                {"HAS_AN_EMAIL", "extra_go_to_communication", null}};
        for (Object[] c : pushes) {
            // Each push starts its own chain of activities, so the queue is drained first.
            clearStarted();
            // idAlumno "12" must arrive as student id 12, and idTutoria "6009" as tutorial id 6009
            // for the survey push.
            deliver(push((String) c[0])
                    .putExtra("title", "Aviso").putExtra("body", "Texto " + c[0]).putExtra("idAlumno", "12")
                    .putExtra("codeFamilia", "1001").putExtra("idTutoria", "6009"));
            NotificationActivity activity = openNotification();
            // The notification screen asks through AlertDialogActivity, with the push body as its
            // message and "VER" as its positive button.
            Intent dialog = startedOf(AlertDialogActivity.class);
            assertEquals("Texto " + c[0], dialog.getStringExtra("ExtraNameAlertDialogMessage"));
            assertEquals("VER", dialog.getStringExtra("ExtraNameAlertDialogButtonPos"));

            // An OK result plays the positive button; the notification screen then starts main
            // with exactly NEW_TASK and CLEAR_TASK.
            shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, null);
            Intent mainIntent = startedOf(MainActivity.class);
            assertTrue(mainIntent.hasExtra((String) c[1]));
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, mainIntent.getFlags());
            MainActivity main = openMain(mainIntent);
            if (c[2] == null) {
                assertTrue(TestSupport.waitFor(() -> shown(main) instanceof MainCommunicationFragment, 5000));
            } else {
                Intent screen = startedOf((Class<?>) c[2]);
                // The opened screen gets the stored StudentVo whose id matches the push's
                // idAlumno.
                assertEquals(12L, ((StudentVo) screen.getParcelableExtra(StudentsSubjectsActivity.EXTRA_STUDENT)).getIdStudent().longValue());
                if (c[0].equals("PROF_A_PADRES_ENCUESTA_DISPONIBLE_TUTORIA")) {
                    assertEquals(6009L, screen.getLongExtra(StudentsTutorialsActivity.EXTRA_ID_TUTORIAL, -1L));
                }
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void marketingPushWithImageShowsItAndItsLinkOpensThroughLogin() {
        TestSupport.backend();
        TestSupport.signIn();
        // The picture is the red carousel image served by the backend, so a red image view proves
        // it loaded.
        String picture = TestSupport.backend().baseUrl() + "s3/api.school.example/img/carousel1.png";
        // A marketing push with IMG_URL shows its title, body and picture in the notification
        // screen itself, with no dialog.
        deliver(push("MKT_MESSAGE").putExtra("title", "Jornada")
                .putExtra("body", "Ven a conocernos").putExtra("IMG_URL", picture).putExtra("LINK_ANDROID", "https://www.example.com/jornada"));
        NotificationActivity notification = openNotification();
        assertEquals("Jornada", text(notification, R.id.id_text_view_title_notification));
        assertEquals("Ven a conocernos", text(notification, R.id.id_text_view_text_notification));
        assertTrue("image not loaded", TestSupport.waitFor(() -> showsRed(notification.findViewById(R.id.id_image_view_notification)), 5000));

        notification.findViewById(R.id.id_button_notification_link).performClick();
        // The link button does not open the link directly; it goes through the login screen with
        // the link as an extra.
        Intent login = startedOf(LoginActivity.class);
        assertEquals("https://www.example.com/jornada", login.getStringExtra("extra_value_link"));
        shadowOf(application).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // The account signed in without the calendar scope: the host answers the consent.
        Intent consent = startedOf(null);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", consent.getAction());
        // An OK consent with an empty intent completes the login, which passes the link on to
        // main.
        shadowOf(loginActivity).receiveResult(consent, Activity.RESULT_OK, new Intent());
        Intent main = startedOf(MainActivity.class);
        assertEquals("https://www.example.com/jornada", main.getStringExtra("extra_value_link"));
        openMain(main);
        // Main opens the link it was given as an ACTION_VIEW intent without a component.
        Intent browser = startedOf(null);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/jornada", browser.getDataString());
    }

    @Test
    public void marketingPushWithoutImageAsksFirst() {
        TestSupport.backend();
        Intent withLink = push("MKT_MESSAGE")
                .putExtra("title", "Oferta").putExtra("body", "Comedor").putExtra("LINK_ANDROID", "https://www.example.com/comedor");
        // CANCELAR closes it.
        deliver(withLink);
        NotificationActivity notification = openNotification();
        Intent dialog = startedOf(AlertDialogActivity.class);
        // A cancelled dialog finishes the notification screen and starts nothing.
        shadowOf(notification).receiveResult(dialog, Activity.RESULT_CANCELED, null);
        assertTrue(notification.isFinishing());
        assertNull(shadowOf(application).getNextStartedActivity());
        // VER goes to the login screen with the link, or without one when the push has none.
        Intent withoutLink = new Intent(withLink);
        withoutLink.removeExtra("LINK_ANDROID");
        for (Intent push : new Intent[] {withLink, withoutLink}) {
            deliver(push);
            notification = openNotification();
            dialog = startedOf(AlertDialogActivity.class);
            assertEquals("Oferta", dialog.getStringExtra("ExtraNameAlertDialogTitle"));
            shadowOf(notification).receiveResult(dialog, Activity.RESULT_OK, null);
            // For the push without a link both sides are null, so this checks that the login gets
            // no link extra.
            assertEquals(push.getStringExtra("LINK_ANDROID"), startedOf(LoginActivity.class).getStringExtra("extra_value_link"));
        }
    }

    @Test
    public void incidencePushOpensPollSilentlyAndItsAnswerReachesServer() {
        BackendServer backend = TestSupport.backend();
        TestSupport.signIn();
        // The incidence id arrives as the string "9001".
        deliver(push("ENCUESTA_INCIDENCIA_A_FAMILIA_DISPONIBLE")
                .putExtra("title", "Encuesta").putExtra("idIncidencia", "9001"));
        NotificationActivity notification = openNotification();
        // This push shows nothing: the notification screen finishes at once and hands the id to
        // main as a long extra.
        assertTrue(notification.isFinishing());
        Intent mainIntent = startedOf(MainActivity.class);
        assertEquals(9001L, mainIntent.getLongExtra("extra_id_incidence", -1L));
        openMain(mainIntent);
        Intent pollIntent = startedOf(PollIncidenceActivity.class);
        // Main opens the poll with the incidence id back as a one-item string list.
        assertEquals(Arrays.asList("9001"), pollIntent.getStringArrayListExtra(PollIncidenceActivity.EXTRA_NAME_ID_INCIDENT_LIST));
        // The inbox's unanswered poll of the same incidence does not open it twice.
        assertNull(started(PollIncidenceActivity.class, 1000));
        PollIncidenceActivity poll = Robolectric.buildActivity(PollIncidenceActivity.class, pollIntent).setup().get();
        // The poll screen loads the incidence details from the backend before the fields are
        // checked.
        assertTrue(TestSupport.waitFor(() -> "Caída en el patio".equals(text(poll, R.id.id_edit_text_poll_incidence_type)), 5000));
        assertEquals("Pablo García López", text(poll, R.id.id_edit_text_poll_incidence_student));

        // A satisfaction and a comment are required.
        View send = poll.findViewById(R.id.id_button_poll_incidence_send);
        // Each failed check shows its own toast and sends nothing; the backend is checked after
        // idling so a late request would show.
        send.performClick();
        assertEquals(poll.getString(R.string.poll_incidence_no_satisfaction), ShadowToast.getTextOfLatestToast());
        ((Spinner) poll.findViewById(R.id.id_spinner_poll_incidence_satisfaction)).setSelection(2);
        send.performClick();
        assertEquals(poll.getString(R.string.poll_incidence_no_comment), ShadowToast.getTextOfLatestToast());
        TestSupport.idleFor(300);
        assertTrue(backend.stored("incidencePoll").isEmpty());

        ((EditText) poll.findViewById(R.id.id_spinner_poll_incidence_comments)).setText("Nos avisaron enseguida");
        send.performClick();
        // A complete answer is stored by the backend and the poll finishes with RESULT_OK.
        assertTrue(TestSupport.waitFor(poll::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(poll).getResultCode());
        Map<String, Object> answer = backend.stored("incidencePoll").get(0);
        assertEquals("9001", answer.get("idIncidencia"));
        assertEquals("Muy satisfecho", answer.get("satisfacionFamilia"));
        assertEquals("Nos avisaron enseguida", answer.get("comentariosEncuestaFamilia"));
    }

    @Test
    public void pollAsksBeforeNextIncidenceAndAnsweredOneShowsItsDialog() {
        BackendServer backend = TestSupport.backend();
        TestSupport.signIn();
        // Two incidences are given, so answering the first leads to a question about the rest.
        Intent pollIntent = new Intent(application, PollIncidenceActivity.class).putStringArrayListExtra(
                PollIncidenceActivity.EXTRA_NAME_ID_INCIDENT_LIST, new ArrayList<>(Arrays.asList("9001", "9002")));
        PollIncidenceActivity poll = Robolectric.buildActivity(PollIncidenceActivity.class, pollIntent).setup().get();
        assertTrue(TestSupport.waitFor(() -> !text(poll, R.id.id_edit_text_poll_incidence_type).isEmpty(), 5000));
        ((Spinner) poll.findViewById(R.id.id_spinner_poll_incidence_satisfaction)).setSelection(3);
        ((EditText) poll.findViewById(R.id.id_spinner_poll_incidence_comments)).setText("Correcto");
        poll.findViewById(R.id.id_button_poll_incidence_send).performClick();

        // After the first answer is stored, the poll asks through
        // AlertDialogPollIncidenceActivity, passing only the ids still left.
        Intent ask = startedOf(AlertDialogPollIncidenceActivity.class);
        assertEquals(1, backend.stored("incidencePoll").size());
        assertEquals(Arrays.asList("9002"), ask.getStringArrayListExtra(AlertDialogPollIncidenceActivity.EXTRA_IDS_INCIDENCES));
        AlertDialogPollIncidenceActivity asking = Robolectric.buildActivity(AlertDialogPollIncidenceActivity.class, ask).setup().get();
        // The asking activity shows an AlertDialog whose neutral button carries the poll's neutral
        // label.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(poll.getString(R.string.poll_incidence_dialog_poll_incidence_button_neutral),
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The positive button finishes the asking activity with RESULT_OK.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(asking::isFinishing, 1000));
        assertEquals(Activity.RESULT_OK, shadowOf(asking).getResultCode());

        // Its result is handed back to the poll, which loads 9002; that incidence is already
        // answered, so an already-answered dialog is started.
        shadowOf(poll).receiveResult(ask, shadowOf(asking).getResultCode(), shadowOf(asking).getResultIntent());
        Intent answered = startedOf(AlertDialogActivity.class);
        assertEquals(poll.getString(R.string.poll_incidence_dialog_poll_incidence_already_response_title),
                answered.getStringExtra("ExtraNameAlertDialogTitle"));
        // Confirming that dialog finishes the poll with RESULT_OK, and no second answer is stored.
        shadowOf(poll).receiveResult(answered, Activity.RESULT_OK, null);
        assertTrue(poll.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(poll).getResultCode());
        assertEquals(1, backend.stored("incidencePoll").size());
    }

    @Test
    public void sendAfterAFailedLoadAndACancelledDialogSendsNothing() {
        BackendServer backend = TestSupport.backend();
        TestSupport.signIn();
        // 9002 is already answered: its load fails and the cancelable dialog says so.
        Intent pollIntent = new Intent(application, PollIncidenceActivity.class).putStringArrayListExtra(
                PollIncidenceActivity.EXTRA_NAME_ID_INCIDENT_LIST, new ArrayList<>(Arrays.asList("9002")));
        PollIncidenceActivity poll = Robolectric.buildActivity(PollIncidenceActivity.class, pollIntent).setup().get();
        // The load of the answered incidence fails and the poll starts the already-answered dialog
        // at once.
        Intent answered = startedOf(AlertDialogActivity.class);
        shadowOf(poll).receiveResult(answered, Activity.RESULT_CANCELED, null);

        View send = poll.findViewById(R.id.id_button_poll_incidence_send);
        // After the dialog is cancelled the send button stays visible, yet clicking it sends
        // nothing and the poll stays open.
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        TestSupport.idleFor(300);
        assertFalse(poll.isFinishing());
        assertTrue(backend.stored("incidencePoll").isEmpty());
    }

    @Test
    public void postponedPollWaitsADayAndNeverStopsIt() {
        TestSupport.backend();
        TestSupport.signIn();
        MainActivity main = openMain(new Intent(application, MainActivity.class));
        // The first main screen opens a poll, whose intent is reused for the results below.
        Intent poll = startedOf(PollIncidenceActivity.class);
        StateStorage state = StateStorage.getInstance(application);

        // Result code 0 with an intent stores the current time as the last poll time, within the
        // minute checked.
        shadowOf(main).receiveResult(poll, 0, new Intent());
        assertTrue(System.currentTimeMillis() - state.getTimeLastPollIncidence() < 60000);
        assertFalse(opensPoll());
        // Moving the stored time back 25 hours, more than a day, lets a new main screen open the
        // poll again.
        state.setTimeLastPollIncidence(System.currentTimeMillis() - 25L * 3600 * 1000);
        assertTrue(opensPoll());

        // Result code 1 with no intent stops later main screens from opening the poll.
        shadowOf(main).receiveResult(poll, 1, null);
        assertFalse(opensPoll());
    }

    // ---- helpers ----

    private MainActivity openMain(Intent intent) {
        // setup takes the activity through create, start and resume; the idle then lets its first
        // fragment transaction and posted work run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.idleFor(300);
        return main;
    }

    private static Fragment shown(MainActivity main) {
        // Returns the fragment now in the main content frame, or null if none is there.
        return main.getSupportFragmentManager().findFragmentById(R.id.id_frame_main_content);
    }

    /** The view shows a loaded bitmap whose centre is red (the placeholders are not bitmaps of a picture). */
    private static boolean showsRed(ImageView view) {
        // A placeholder is not a BitmapDrawable, so an unloaded view returns false before any
        // pixel is read.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // For a pure red centre (255, 0, 0), 255 > 0 is true; for a blue one (0, 0, 255), 0 > 510
        // is false. Real pixel values need the NATIVE graphics mode the image tests use.
        return Color.red(pixel) > 2 * Color.blue(pixel);
    }

    private static ViewPager pager(MainActivity main) {
        Fragment home = shown(main);
        // Null unless the home tab is shown and has its view, so callers may poll this before the
        // home screen exists.
        return home instanceof MainHomeFragment && home.getView() != null
                ? (ViewPager) home.getView().findViewById(R.id.id_view_pager_main_home_carousel) : null;
    }

    /** The view of the carousel page at the position, as the pager shows it; null if none. */
    private static View page(MainActivity main, int position) {
        // Carousel pages may sit in the activity's manager or in the home fragment's child
        // manager, so both lists are searched.
        List<Fragment> fragments = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        if (shown(main) != null && shown(main).isAdded()) {
            fragments.addAll(shown(main).getChildFragmentManager().getFragments());
        }
        for (Fragment fragment : fragments) {
            // The parent check keeps only pages inside the current pager, so a page left over from
            // an earlier home view never matches.
            if (fragment instanceof MainHomeFragment.ImagesCarouselFragment && fragment.getView() != null
                    && fragment.getView().getParent() == pager(main)
                    && fragment.getArguments().getInt(MainHomeFragment.ImagesCarouselFragment.ARG_PAGE) == position) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The carousel page shows its loaded picture. */
    private static boolean showsPicture(View page) {
        // A missing page counts as not showing, so this can be polled before the carousel exists.
        return page != null && ((ImageView) page.findViewById(R.id.id_image_view_carousel)).getDrawable() instanceof BitmapDrawable;
    }

    /** Whether a new main screen opens the poll once its inbox has loaded. */
    private boolean opensPoll() {
        // Clearing the inbox makes the wait below end only after the new main screen's own inbox
        // load.
        StateStorage.getInstance(application).setNotificationInbox(null);
        openMain(new Intent(application, MainActivity.class));
        assertTrue(TestSupport.waitFor(() -> StateStorage.getInstance(application).getNotificationInbox() != null, 5000));
        // The poll must start within 1500 ms after the inbox has loaded.
        return started(PollIncidenceActivity.class, 1500) != null;
    }

    private static Intent push(String type) {
        // The TYPE extra selects how the messaging service treats the push.
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("TYPE", type);
    }

    private NotificationActivity openNotification() {
        // The notification screen is built from the intent the service started, so the call fails
        // if the service started none within 10 s.
        return Robolectric.buildActivity(NotificationActivity.class, startedOf(NotificationActivity.class)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void deliver(Intent push) {
        // The service is created and given the intent directly; the intent's action decides
        // whether it arrives as a new token or as a message.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    private Intent startedOf(Class<?> type) {
        // Fails the test with the type's name if no matching activity starts within 10 s.
        Intent intent = started(type, 10000);
        assertNotNull("not started: " + type, intent);
        return intent;
    }

    /** The next activity started of the type (null: an intent without a component), skipping others. */
    private Intent started(Class<?> type, long timeoutMillis) {
        // The one-item array lets the lambda hand its result back out.
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            // The loop takes intents from the queue until one matches, dropping every non-matching
            // intent before it. With a queue of login then main, started(MainActivity.class) drops
            // the login intent and returns main, so a later started(LoginActivity.class) cannot
            // see it.
            for (Intent intent; found[0] == null && (intent = shadowOf(application).getNextStartedActivity()) != null; ) {
                String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
                // Class names are compared, and a null type matches only an intent without a
                // component, such as an ACTION_VIEW link.
                found[0] = Objects.equals(type == null ? null : type.getName(), name) ? intent : null;
            }
            return found[0] != null;
        }, timeoutMillis);
        return found[0];
    }

    private void clearStarted() {
        // Void.class never matches a started activity, so with a zero timeout this drains every
        // intent already queued.
        started(Void.class, 0);
    }
}
