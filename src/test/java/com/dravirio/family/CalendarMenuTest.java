/*
 * Robolectric tests that drive MainActivity's calendar and menu tabs against the backend from
 * TestSupport.backend, then read back what the lists bind. Each test signs in and builds Main
 * through MailTest's shared helpers. It clicks tabs, step buttons and spinners, then asserts that
 * settle reports the bound rows reaching the expected titles or courses. The calendar tests step
 * months, switch the period and calendar-type spinners, and open one event's detail screen. The
 * menu tests step weeks, switch centres, and check the file-list intent and the dialog it
 * produces. Expectations about the day and week are derived from the current date, so they hold on
 * any day the suite runs.
 */
package com.dravirio.family;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dravirio.family.MailTest.choose;
import static com.dravirio.family.MailTest.idle;
import static com.dravirio.family.MailTest.main;
import static com.dravirio.family.MailTest.open;
import static com.dravirio.family.TestSupport.settle;
import static com.dravirio.family.MailTest.started;
import static com.dravirio.family.MailTest.storeStudents;
import static com.dravirio.family.MailTest.text;
import static com.dravirio.family.MailTest.texts;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;

/** Issue 7, the calendar and the school menu. */
@RunWith(RobolectricTestRunner.class)
public class CalendarMenuTest {

    /**
     * View id of an event row's title, which texts reads from every bound row.
     */
    private static final int TITLE = R.id.id_text_view_item_event_title;

    @Test
    public void calendarTabShowsTheMonthStepsAndChangesPeriodAndOpensAnEvent() {
        TestSupport.backend();
        MainActivity main = main();
        RecyclerView list = calendarTab(main);
        // The label must be today's full month name in the default locale, so the tab opens on the
        // current month.
        assertEquals(new SimpleDateFormat("MMMM", Locale.getDefault()).format(new Date()), text(main, R.id.id_text_view_label_date));
        List<String> month = texts(list, TITLE);
        assertTrue(month.containsAll(List.of("Cuentacuentos", "Excursión al museo", "Claustro abierto", "Judo",
                "Festival de fin de trimestre", "Torneo de ajedrez")));
        // This title is absent from the first month and only shows after one step forward.
        assertFalse(month.contains("Entrega de notas"));

        main.findViewById(R.id.id_image_button_calendar_next_month).performClick();
        // One step forward: the next month's event appears and this month's staff event drops out.
        assertTrue(settle(() -> texts(list, TITLE).contains("Entrega de notas") && !texts(list, TITLE).contains("Claustro abierto")));
        main.findViewById(R.id.id_image_button_calendar_before_month).performClick();
        // Two steps back from the next month land on the month before the current one, where
        // neither the next-month event nor the tournament is listed.
        main.findViewById(R.id.id_image_button_calendar_before_month).performClick();
        assertTrue(settle(() -> !texts(list, TITLE).contains("Entrega de notas") && !texts(list, TITLE).contains("Torneo de ajedrez")));

        // This week holds Monday's and Thursday's events; today holds only one of them at most.
        select(main.findViewById(R.id.id_spinner_calendar_period_select), 1);
        // Spinner position 1 is taken as the week period, so all three titles must be listed.
        assertTrue(settle(() -> texts(list, TITLE).containsAll(List.of("Reunión de delegados", "Teatro en inglés", "Claustro abierto"))));
        boolean thursday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY;
        // On a Thursday the first title is expected to be missing from the day view; on any other
        // day the second one is.
        String notToday = thursday ? "Reunión de delegados" : "Teatro en inglés";
        select(main.findViewById(R.id.id_spinner_calendar_period_select), 0);
        // Position 0 is the day period; these two titles must show on every day, while notToday
        // must not.
        assertTrue(settle(() -> texts(list, TITLE).containsAll(List.of("Claustro abierto", "Judo")) && !texts(list, TITLE).contains(notToday)));

        // The index found by texts is used as a child position, so the title's row must be laid
        // out at that position.
        list.getChildAt(texts(list, TITLE).indexOf("Claustro abierto")).performClick();
        EventCalendarDetailsActivity details = open(EventCalendarDetailsActivity.class);
        assertEquals("Claustro abierto", text(details, R.id.id_text_view_event_calendar_details_title));
        assertEquals("Jornada de puertas abiertas para las familias", text(details, R.id.id_text_view_event_calendar_details_message));
        assertEquals("Salón de actos", text(details, R.id.id_text_view_event_calendar_details_place));
        // Start and end times are joined into one line, for example "De 09:00 a 10:30".
        assertEquals("De 09:00 a 10:30", text(details, R.id.id_text_view_event_calendar_details_subdate));
    }

    @Test
    public void calendarTypeNarrowsTheEventsToItsCalendar() {
        TestSupport.backend();
        MainActivity main = main();
        RecyclerView list = calendarTab(main);
        assertEquals("Todos", text(main, R.id.id_text_view_label_type_calendar));
        Spinner types = main.findViewById(R.id.id_spinner_type_calendar_select);
        assertEquals("Extraescolares", types.getItemAtPosition(2));

        select(types, 2);
        // Choosing position 2 drops the staff event. Waiting for that means the filtered list has
        // been bound.
        assertTrue(settle(() -> !texts(list, TITLE).contains("Claustro abierto")));
        assertTrue(texts(list, TITLE).containsAll(List.of("Cuentacuentos", "Judo", "Torneo de ajedrez")));
        // The three activities stay and the festival goes, so only the chosen calendar's events
        // are kept.
        assertFalse(texts(list, TITLE).contains("Festival de fin de trimestre"));
        assertEquals("Extraescolares", text(main, R.id.id_text_view_label_type_calendar));
    }

    @Test
    public void firstSignInStraightToTheMenuTabShowsTheWeekOfEachCentreAndStepsWeeks() {
        TestSupport.backend();
        MainActivity main = main();
        main.findViewById(R.id.id_button_main_tab_diner).performClick();
        // A one-element array lets the lambda store the found list, because a captured local must
        // be effectively final.
        RecyclerView[] list = new RecyclerView[1];
        // Wait until the menu list exists and binds exactly 5 rows.
        assertTrue(settle(() -> (list[0] = main.findViewById(R.id.id_recycler_view_diner)) != null && list[0].getAdapter().getItemCount() == 5));
        ViewGroup centres = main.findViewById(R.id.id_view_content_button_centers_diner);
        assertEquals(2, centres.getChildCount());
        assertEquals("Colegio Sur", ((Button) centres.getChildAt(1)).getText().toString());
        // The screen shows two centre buttons, with the first one selected on the first sign-in.
        assertTrue(centres.getChildAt(0).isSelected());
        // A Saturday or Sunday shows the coming week.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean weekend = today == Calendar.SATURDAY || today == Calendar.SUNDAY;
        // On a weekend the first row's first course comes from the coming week. For example, a
        // Saturday expects "Crema de calabacín" and a Wednesday expects "Macarrones con tomate".
        String shown = weekend ? "Crema de calabacín" : "Macarrones con tomate";
        assertEquals(shown, firstCourses(list[0]).get(0));

        main.findViewById(R.id.id_image_button_diner_before_week).performClick();
        // One week back: on a weekend this reaches the week that a weekday would show; otherwise
        // it reaches the week before.
        assertTrue(settle(() -> firstCourses(list[0]).indexOf(weekend ? "Macarrones con tomate" : "Lentejas estofadas") == 0));
        main.findViewById(R.id.id_image_button_diner_next_week).performClick();
        // Stepping forward again must bring back the same first course as at the start.
        assertTrue(settle(() -> firstCourses(list[0]).indexOf(shown) == 0));

        centres.getChildAt(1).performClick();
        // Selecting the second centre deselects the first, so only one button is selected at a
        // time.
        assertTrue(centres.getChildAt(1).isSelected() && !centres.getChildAt(0).isSelected());
        // The second centre's week loads with its own first course on the same day offset.
        assertTrue(settle(() -> firstCourses(list[0]).indexOf(weekend ? "Crema de zanahoria" : "Sopa de pollo") == 0));
    }

    @Test
    public void monthMenuFilesAreListedAndTheChosenPdfOpensAndACentreWithoutFilesSaysSo() {
        // The server handle is kept for baseUrl, which prefixes every file URL.
        BackendServer server = TestSupport.backend();
        MainActivity main = main();
        storeStudents(main);
        main.findViewById(R.id.id_button_main_tab_diner).performClick();
        // The download button only exists once the menu tab has been inflated.
        assertTrue(settle(() -> main.findViewById(R.id.id_button_diner_download_pdf) != null));
        main.findViewById(R.id.id_button_diner_download_pdf).performClick();
        Intent files = started(AlertDialogMenuFileListActivity.class);
        String pdf = server.baseUrl() + "files/menu/menu-norte-basal.pdf";
        // The extra is a flat array of alternating URL and label, so two files give four entries.
        assertArrayEquals(new String[] {pdf, "Menú basal", server.baseUrl() + "files/menu/menu-norte-alergenos.pdf", "Menú sin alérgenos"},
                files.getStringArrayExtra(AlertDialogMenuFileListActivity.EXTRA_NAME_MENU_FILE_LIST));
        // The centre's name travels with the list, here for the first, selected centre.
        assertEquals("Colegio Norte", files.getStringExtra(AlertDialogMenuFileListActivity.EXTRA_NAME_NAME_CENTER));
        Robolectric.buildActivity(AlertDialogMenuFileListActivity.class, files).setup();
        // Building the screen from that intent shows a dialog; choosing a label starts a view
        // intent for its paired URL.
        choose("Menú basal");
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data is a viewer URL with the PDF URL appended unencoded.
        assertEquals("https://docs.google.com/viewer?url=" + pdf, view.getDataString());

        ViewGroup centres = main.findViewById(R.id.id_view_content_button_centers_diner);
        centres.getChildAt(1).performClick();
        main.findViewById(R.id.id_button_diner_download_pdf).performClick();
        Intent none = started(AlertDialogMenuFileListActivity.class);
        // A centre without files still starts the screen, but with an empty array.
        assertEquals(0, none.getStringArrayExtra(AlertDialogMenuFileListActivity.EXTRA_NAME_MENU_FILE_LIST).length);
        Robolectric.buildActivity(AlertDialogMenuFileListActivity.class, none).setup();
        // An empty array yields a one-row placeholder list instead of an empty dialog.
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, rows.getCount());
        assertEquals("No hay menús disponibles", rows.getAdapter().getItem(0));

        // Without any file list (only the centre and the month), the same placeholder shows.
        none.removeExtra(AlertDialogMenuFileListActivity.EXTRA_NAME_MENU_FILE_LIST);
        // The same intent, without the array, builds a fresh screen; getLatestDialog then returns
        // that screen's dialog.
        Robolectric.buildActivity(AlertDialogMenuFileListActivity.class, none).setup();
        rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, rows.getCount());
        assertEquals("No hay menús disponibles", rows.getAdapter().getItem(0));
    }

    /** The calendar tab once the month's events show. */
    private static RecyclerView calendarTab(MainActivity main) {
        // Opens the tab and waits until the list exists, shows the month's last-checked title, and
        // the progress bar is GONE. All three together mean the month has finished loading.
        main.findViewById(R.id.id_button_main_tab_calendar).performClick();
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(settle(() -> (list[0] = main.findViewById(R.id.id_recycler_view_calendar)) != null
                && texts(list[0], TITLE).contains("Torneo de ajedrez")
                && main.findViewById(R.id.id_progress_bar_load_calendar).getVisibility() == View.GONE));
        return list[0];
    }

    private static List<String> firstCourses(RecyclerView list) {
        // First-course text of each menu row, in adapter order.
        return texts(list, R.id.id_text_view_item_diner_first);
    }

    private static void select(Spinner spinner, int position) {
        // After setSelection the main looper is idled, so the selection callback runs before any
        // assertion.
        spinner.setSelection(position);
        idle();
    }
}
