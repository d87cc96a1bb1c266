/*
 * Drives the students screens under Robolectric against the backend replacement. Each test resets
 * the seed and signs in as the login screen does, then opens a screen with the intent
 * MainActivity's list of a child's screens sends, and waits with settle until the loaded rows
 * appear. Helpers fetch a child as the students tab loads it: a real
 * WsLoadStudentFamilyByYearAsyncTask run into StateStorage. Other helpers read rows and texts from
 * RecyclerViews and drive the PIN and date dialogs. Dialog screens are recognised by the title
 * extra of the intent that starts them, their answer is fed back with receiveResult, and server
 * writes are read from the backend's stored records.
 */
package com.dravirio.family;

import static com.dravirio.family.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.family.comunication.WsLoadStudentFamilyByYearAsyncTask;
import com.dravirio.family.models.StudentVo;
import com.dravirio.family.storage.StateStorage;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BackendServer;

/** Issue 5, jobs 1-6 and 8: the students tab, the per-student screens, absences and the PIN. */
@RunWith(RobolectricTestRunner.class)
public class StudentsTest {

    /**
     * Set by each signIn, including the one inside open with an id, so only tests that have signed
     * in can read stored requests.
     */
    private BackendServer server;

    /** Spinners select as on a device: laid out first, then the listener gets the row. */
    @Before
    public void realSpinners() {
        // A JVM-wide system property, so it is set before each test and cleared after it.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinners() {
        // Cleared so spinners in other test classes running in the same JVM keep Robolectric's
        // default selection.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void studentsTabListsTheChildrenWithBadgesChangesCourseAndOffersTheirScreens() {
        // Signing in before MainActivity is built gives it a token and family code in storage.
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.id_button_main_tab_students).performClick();
        int list = R.id.id_recycler_view_student_list;
        // Waits for both the row count and the first badge, since rows can show before their badge
        // text arrives. While row is null, text returns null and the equals stays false instead of
        // throwing.
        assertTrue(settle(() -> count(main, list) == 2 && "3".equals(text(row(main, list, 0), R.id.id_text_view_item_student_num_badge))));
        assertEquals("Lucía García López", text(row(main, list, 0), R.id.id_text_view_item_student_name));
        assertEquals("Pablo García López", text(row(main, list, 1), R.id.id_text_view_item_student_name));
        // Pablo's incidence poll does not count, his tutor's message counts 2.
        assertEquals("2", text(row(main, list, 1), R.id.id_text_view_item_student_num_badge));
        // Before any spinner change the course button shows 2026-2027.
        assertEquals("2026-2027", text(main, R.id.id_button_student_list_change_course));
        // A condition that never holds makes settle run its full 500 ms, so pending posts and
        // background results finish before the spinner is touched.
        settle(() -> false, 500);

        ((Spinner) main.findViewById(R.id.id_spinner_student_list_choose_course)).setSelection(1);
        // Selecting position 1 reloads the list for the other year; with real spinner selection
        // the listener fires after layout, so the test waits for the single row.
        assertTrue(settle(() -> count(main, list) == 1 && row(main, list, 0) != null));
        assertEquals("Infantil 5 años B", text(row(main, list, 0), R.id.id_text_view_item_student_cour));
        assertEquals("2025-2026", text(main, R.id.id_button_student_list_change_course));

        // Tapping a child row opens a list dialog with seven entries, one for each of the child's
        // screens.
        row(main, list, 0).performClick();
        AlertDialog screens = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(7, screens.getListView().getAdapter().getCount());
        // Entry 0 starts the subjects screen with the student parcelable and the year chosen in
        // the spinner, 2025-2026 after the change above.
        screens.getListView().performItemClick(null, 0, 0);
        Intent subjects = shadowOf(main).getNextStartedActivity();
        assertEquals(StudentsSubjectsActivity.class.getName(), subjects.getComponent().getClassName());
        assertEquals(11L, (long) ((StudentVo) subjects.getParcelableExtra("extra_student")).getIdStudent());
        assertEquals("2025-2026", subjects.getStringExtra("extra_year_name_selected"));
    }

    @Test
    public void subjectsShowTheHeaderAndTheSubjectsFromTheServer() {
        // Opening by id signs in anew and fetches child 11 from the current-year list.
        Activity subjects = open(StudentsSubjectsActivity.class, 11);
        int list = R.id.id_recycler_view_subjects;
        // Waits for six rows and a bound first row; the tutor header is checked only after the
        // rows have arrived.
        assertTrue(settle(() -> count(subjects, list) == 6 && row(subjects, list, 0) != null));
        assertEquals("Dña. Ana Martín", text(subjects, R.id.id_text_view_student_subject_tutor));
        assertEquals("Lengua Castellana y Literatura", text(row(subjects, list, 0), R.id.id_text_view_item_subject_name));
    }

    @Test
    public void timetableAndExtracurricularsShowTheirOwnData() {
        Activity timetable = open(StudentsTimetableActivity.class, 11);
        RecyclerView days = timetable.findViewById(R.id.id_recycler_view_timetable);
        // Asserted without settle: the five weekday rows are present as soon as setup returns.
        assertEquals(5, days.getAdapter().getItemCount());
        // Six scrolls of 300 px bring the last day on screen; only then is Friday the last
        // attached child view.
        for (int i = 0; i < 6; i++) {
            days.scrollBy(0, 300);
        }
        View friday = days.getChildAt(days.getChildCount() - 1);
        assertEquals("Viernes", text(friday, R.id.id_text_view_item_timetable_date));
        assertEquals(7, ((ViewGroup) friday.findViewById(R.id.id_view_item_timetable_subjects)).getChildCount());

        // The child is fetched with the session opened for the timetable, so no second reset of
        // backend and storage happens here.
        Activity extra = open(StudentsExtracurricularActivity.class, child(11));
        int list = R.id.id_recycler_view_extracurricular;
        // The first list holds two rows, and row 0 has no register button.
        assertEquals(2, count(extra, list));
        assertEquals(View.GONE, row(extra, list, 0).findViewById(R.id.id_button_item_extracurricular_register).getVisibility());
        // The all view holds three rows; tapping row 1 grows the list to ten, and row 2 of that
        // list offers a register button.
        extra.findViewById(R.id.id_button_extracurricular_all).performClick();
        assertTrue(settle(() -> count(extra, list) == 3 && row(extra, list, 1) != null));
        row(extra, list, 1).performClick();
        assertTrue(settle(() -> count(extra, list) == 10 && row(extra, list, 2) != null));
        assertEquals("Alemán", text(row(extra, list, 2), R.id.id_text_view_item_extracurricular_name));
        row(extra, list, 2).findViewById(R.id.id_button_item_extracurricular_register).performClick();
        // Register starts a dialog screen titled Inscripción.
        assertEquals("Inscripción", title(shadowOf(extra).getNextStartedActivity()));
        extra.findViewById(R.id.id_button_extracurricular_coursing).performClick();
        // Switching back gives the two-row list again.
        assertTrue(settle(() -> count(extra, list) == 2));
    }

    @Test
    public void diaryShowsTheDayStepsBackAndSaysWhenThereIsNone() {
        Activity diary = open(StudentsDiaryActivityActivity.class, 12);
        int observations = R.id.id_text_view_student_diary_activity_observations;
        // Waits for the opened day's observations before checking its meal, snack and sleep
        // fields.
        assertTrue(settle(() -> text(diary, observations).equals("Hoy ha jugado mucho en el patio.")));
        assertEquals("Crema de calabaza", text(diary, R.id.id_text_view_diary_activity_first_label));
        assertTrue(diary.findViewById(R.id.id_button_student_diary_activity_first_all).isSelected());
        assertTrue(diary.findViewById(R.id.id_button_student_diary_activity_snack_little_bit).isSelected());
        assertEquals("11:05", text(diary, R.id.id_text_view_student_diary_activity_sleep_morning_time_initial));
        assertEquals("13:00", text(diary, R.id.id_text_view_student_diary_activity_sleep_morning_time_final));
        // Kept to compare with the label after the forward tap.
        String today = text(diary, R.id.id_text_view_activity_diary_label_date);

        // Past today the screen steps back a weekday: to today, or on a Saturday or Sunday to the
        // Friday before, the weekday before today.
        Calendar friday = Calendar.getInstance();
        // On a weekend the screen is expected to have opened on the Friday before, so the first
        // back tap below is skipped.
        boolean weekend = friday.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || friday.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        // Forward from the opened day is refused with a toast, so the label asserted next is still
        // the opened day's.
        diary.findViewById(R.id.id_image_button_activity_diary_next_date).performClick();
        assertEquals(diary.getString(R.string.details_student_diary_activity_no_available_tomorrow), ShadowToast.getTextOfLatestToast());
        View previous = diary.findViewById(R.id.id_image_button_activity_diary_before_date);
        if (weekend) {
            // Steps back one day at a time to Friday: one step from Saturday, two from Sunday.
            while (friday.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
                friday.add(Calendar.DAY_OF_YEAR, -1);
            }
            // Full weekday name, two-digit day, 'de' and full month name, in the default locale.
            assertEquals(new SimpleDateFormat("EEEE, dd 'de' MMMM", Locale.getDefault()).format(friday.getTime()),
                    text(diary, R.id.id_text_view_activity_diary_label_date));
        } else {
            assertEquals(today, text(diary, R.id.id_text_view_activity_diary_label_date));
            // On a weekday one back tap reaches the weekday before today, which the weekend branch
            // already shows, so both branches meet here.
            previous.performClick();
        }
        // The notes expected at each step come from the seed for the weekdays before today.
        assertTrue(settle(() -> text(diary, observations).equals("Ha pintado con ceras.")));
        previous.performClick();
        assertTrue(settle(() -> text(diary, observations).equals("Un poco cansado por la tarde.")));
        previous.performClick();
        // The third step back reaches a day without a diary; the screen then starts a dialog
        // titled Sin agenda and empties the observations.
        assertTrue(settle(() -> shadowOf(diary).peekNextStartedActivity() != null));
        assertEquals("Sin agenda", title(shadowOf(diary).getNextStartedActivity()));
        assertEquals("", text(diary, observations));

        diary.findViewById(R.id.id_button_student_activity_diary_photos).performClick();
        // The photos button starts the diary photos screen.
        assertEquals(DiaryActivityPhotosActivity.class.getName(), shadowOf(diary).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void absenceHistoryShowsStatesAndDeletesAfterAsking() {
        Activity history = open(StudentsHistoryAbsenceActivity.class, 11);
        int list = R.id.id_recycler_view_history_absence;
        // Waits for four rows and a bound row 1, since the state checks read both of the first two
        // rows.
        assertTrue(settle(() -> count(history, list) == 4 && row(history, list, 1) != null));
        assertEquals("Justificada", text(row(history, list, 0), R.id.id_text_view_item_history_absence_state));
        assertEquals("Retraso", text(row(history, list, 1), R.id.id_text_view_item_history_absence_state));
        // The late-arrival row has its delete button hidden, while row 0 shows it.
        assertEquals(View.GONE, row(history, list, 1).findViewById(R.id.id_button_history_absence_delete).getVisibility());

        row(history, list, 0).findViewById(R.id.id_button_history_absence_delete).performClick();
        // Delete only starts a confirmation dialog screen; receiveResult with RESULT_OK stands for
        // the user's yes.
        Intent ask = shadowOf(history).getNextStartedActivity();
        assertEquals(history.getString(R.string.details_student_history_absence_dialog_delete_title), title(ask));
        shadowOf(history).receiveResult(ask, Activity.RESULT_OK, null);
        // After the delete a second dialog reports it. Acknowledging that dialog leaves three
        // rows, with the former row 1 first.
        assertTrue(settle(() -> shadowOf(history).peekNextStartedActivity() != null));
        Intent deleted = shadowOf(history).getNextStartedActivity();
        assertEquals(history.getString(R.string.details_student_history_absence_dialog_deleted_title), title(deleted));
        shadowOf(history).receiveResult(deleted, Activity.RESULT_OK, null);
        assertTrue(settle(() -> count(history, list) == 3));
        assertEquals("Llegada a las 9:20", text(row(history, list, 0), R.id.id_text_view_item_history_absence_reason));
    }

    @Test
    public void anAbsenceNeedsReasonDatesAndThePinThenShowsInTheHistory() {
        signIn();
        StateStorage storage = StateStorage.getInstance(RuntimeEnvironment.getApplication());
        // Stores 1234 as the PIN under the session's family code, so the PIN dialog later checks
        // against it.
        storage.setSecurityCode(storage.getFamilyCode(), "1234");
        Activity send = open(StudentsSendAbsenceActivity.class, child(11));
        View sendButton = send.findViewById(R.id.id_button_send_absence);
        // Validation order: the motive is checked first, then the dates.
        sendButton.performClick();
        assertEquals(send.getString(R.string.details_student_absence_no_motive), ShadowToast.getTextOfLatestToast());
        ((Spinner) send.findViewById(R.id.id_spinner_send_absence_msg_type_absence)).setSelection(2);
        // Position 2 of the motive spinner is the Enfermedad motive, as the stored record below
        // shows.
        sendButton.performClick();
        assertEquals(send.getString(R.string.details_student_absence_no_dates), ShadowToast.getTextOfLatestToast());
        // No confirmation was started while a field was missing.
        assertNull(shadowOf(send).getNextStartedActivity());

        // Day 5 of next month for the from date, then day 6 for the to date, both ahead of today.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, 5);
        pickDate(send, R.id.id_edit_text_send_absence_date_from, day);
        // Formatted as the field shows it, day/month/four-digit year.
        String from = new SimpleDateFormat("dd/MM/yyyy").format(day.getTime());
        day.add(Calendar.DAY_OF_YEAR, 1);
        pickDate(send, R.id.id_edit_text_send_absence_date_to, day);
        // Checked after the to date is picked, so setting the second field left the first
        // unchanged.
        assertEquals(from, text(send, R.id.id_edit_text_send_absence_date_from));
        sendButton.performClick();
        Intent ask = shadowOf(send).getNextStartedActivity();
        assertEquals(AlertDialogAbsenceActivity.class.getName(), ask.getComponent().getClassName());
        // The confirmation names the child's first name, the motive and the from date; the to date
        // is not pinned.
        assertTrue(ask.getStringExtra("ExtraNameAlertDialogMessage").contains("Lucía (Enfermedad) del " + from + " al "));

        // The PIN screen is built from the confirmation intent. A wrong PIN keeps it open with a
        // toast, and the stored one finishes it with RESULT_OK.
        Activity pin = Robolectric.buildActivity(AlertDialogAbsenceActivity.class, ask).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        typePin(dialog, "9999");
        assertFalse(pin.isFinishing());
        assertEquals(pin.getString(R.string.update_pin_error), ShadowToast.getTextOfLatestToast());
        typePin(dialog, "1234");
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());

        // The send screen learns the confirmation's outcome only through this receiveResult.
        shadowOf(send).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(settle(() -> shadowOf(send).peekNextStartedActivity() != null));
        Intent sent = shadowOf(send).getNextStartedActivity();
        assertEquals(send.getString(R.string.details_student_absence_dialog_send_title), title(sent));
        // The first stored absence record holds the child's id under idAlumno and the motive text.
        Map<String, Object> absence = server.stored("absence").get(0);
        assertEquals(11L, ((Number) absence.get("idAlumno")).longValue());
        assertEquals("Enfermedad", absence.get("motivo"));
        shadowOf(send).receiveResult(sent, Activity.RESULT_OK, null);
        // Acknowledging the sent dialog finishes the send screen.
        assertTrue(send.isFinishing());

        Activity history = open(StudentsHistoryAbsenceActivity.class, child(11));
        int list = R.id.id_recycler_view_history_absence;
        // The history then lists six rows, with the new absence first.
        assertTrue(settle(() -> count(history, list) == 6 && row(history, list, 0) != null));
        assertEquals("Enfermedad", text(row(history, list, 0), R.id.id_text_view_item_history_absence_reason));
    }

    @Test
    public void theOtherMotiveSendsTheTypedExplanation() {
        signIn();
        Activity send = open(StudentsSendAbsenceActivity.class, child(11));
        ((Spinner) send.findViewById(R.id.id_spinner_send_absence_msg_type_absence)).setSelection(5);
        // Position 5 shows the free-text field, and the typed text is sent as the motive instead
        // of a fixed one.
        assertTrue(settle(() -> send.findViewById(R.id.id_edit_text_send_absence_msg).getVisibility() == View.VISIBLE));
        ((EditText) send.findViewById(R.id.id_edit_text_send_absence_msg)).setText("Boda de su tía en Sevilla");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 1);
        // Only the from date is set, which is enough for the send to go ahead here.
        pickDate(send, R.id.id_edit_text_send_absence_date_from, day);
        send.findViewById(R.id.id_button_send_absence).performClick();
        // The confirmation's result is fed back directly, without building the PIN screen.
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(settle(() -> shadowOf(send).peekNextStartedActivity() != null));
        assertEquals("Boda de su tía en Sevilla", server.stored("absence").get(0).get("motivo"));
    }

    @Test
    public void absenceHistoryLoadedWhileLeftShowsOnReturnAndDeletesAfterARecreation() {
        signIn();
        Intent intent = intent(StudentsHistoryAbsenceActivity.class, child(11));
        // From here AsyncTasks queue in held instead of running, so the first load stays pending
        // while the screen is paused and resumed.
        List<Runnable> held = TestSupport.holdAsyncTasks();
        ActivityController<StudentsHistoryAbsenceActivity> controller = Robolectric.buildActivity(StudentsHistoryAbsenceActivity.class, intent).setup();
        TestSupport.pauseAndResume(controller);
        // Released after resume, so the load finishes with the screen back in front, and its rows
        // must still appear.
        TestSupport.releaseAsyncTasks(held);
        int list = R.id.id_recycler_view_history_absence;
        assertTrue(settle(() -> count(controller.get(), list) == 4 && row(controller.get(), list, 0) != null));

        // The screen is recreated (a rotation) while the delete confirmation is open.
        row(controller.get(), list, 0).findViewById(R.id.id_button_history_absence_delete).performClick();
        Intent ask = shadowOf(controller.get()).getNextStartedActivity();
        // recreate replaces the activity instance. The confirmation result goes to the new one,
        // which must still know which absence to delete.
        controller.recreate();
        // Re-read after recreate, because the controller now holds the new instance.
        Activity history = controller.get();
        shadowOf(history).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(settle(() -> shadowOf(history).peekNextStartedActivity() != null));
        assertEquals(history.getString(R.string.details_student_history_absence_dialog_deleted_title), title(shadowOf(history).getNextStartedActivity()));
    }

    @Test
    public void screensOfAChildWithoutPhotoOrSexShowTheDefaultPicture() {
        signIn();
        // child returns a new object from each load, so clearing its photo and sex affects only
        // the intents built in this test.
        StudentVo child = child(12);
        child.setPhoto(null);
        child.setSex(null);
        Activity subjects = open(StudentsSubjectsActivity.class, child);
        ImageView photo = subjects.findViewById(R.id.id_image_view_student_subject_photo);
        // With neither photo nor sex the image is the default drawable resource.
        assertEquals(R.drawable._foto_nino, shadowOf(photo.getDrawable()).getCreatedFromResId());
        for (Class<? extends Activity> screen : List.of(StudentsTimetableActivity.class, StudentsHistoryAbsenceActivity.class,
                StudentsSendAbsenceActivity.class, StudentsTutorialsActivity.class, StudentsCommunicationActivity.class,
                StudentsSendCommunicationActivity.class, StudentsExtracurricularActivity.class)) {
            // Each of the other screens takes the same child and does not finish itself on setup.
            assertFalse(open(screen, child).isFinishing());
        }
    }

    @Test
    public void firstPinIsCheckedByTheServerThenChangedAndCheckedLocally() {
        signIn();
        StateStorage storage = StateStorage.getInstance(RuntimeEnvironment.getApplication());
        // A new install stores no PIN: the server checks the family's own (1234 in the seed).
        Activity update = Robolectric.buildActivity(UpdatePinActivity.class).setup().get();
        // A wrong current PIN is rejected by the server and nothing is stored, so the stored code
        // stays empty.
        fillPin(update, "1111", "5555", "5555");
        assertTrue(settle(() -> update.getString(R.string.update_pin_error_old_ping).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", storage.getSecurityCode(storage.getFamilyCode()));
        // A mismatched repeat fails at once with a toast, so no settle is needed.
        fillPin(update, "1234", "5555", "5556");
        assertEquals(update.getString(R.string.update_pin_error_confirm_pin), ShadowToast.getTextOfLatestToast());
        fillPin(update, "1234", "5555", "5555");
        // Stored once the server accepts 1234. Record 1 is the second validation request, after
        // the rejected 1111.
        assertTrue(settle(() -> "5555".equals(storage.getSecurityCode(storage.getFamilyCode()))));
        assertEquals(1234L, ((Number) server.stored("validatePin").get(1).get("pin")).longValue());
        Intent updated = shadowOf(update).getNextStartedActivity();
        assertEquals(update.getString(R.string.updated_pin_title), title(updated));
        shadowOf(update).receiveResult(updated, Activity.RESULT_OK, null);
        assertTrue(update.isFinishing());

        // The add-PIN dialog now accepts only the new local PIN 5555, not the server's 1234.
        Activity add = Robolectric.buildActivity(AddPinAlertActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        typePin(dialog, "1234");
        assertFalse(add.isFinishing());
        typePin(dialog, "5555");
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // With a PIN stored, the current PIN is checked here: the server's is no longer it.
        Activity again = Robolectric.buildActivity(UpdatePinActivity.class).setup().get();
        fillPin(again, "1234", "6666", "6666");
        assertEquals(again.getString(R.string.update_pin_error_old_ping), ShadowToast.getTextOfLatestToast());
        // The failed change leaves the stored PIN as it was.
        assertEquals("5555", storage.getSecurityCode(storage.getFamilyCode()));
    }

    private static void typePin(AlertDialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.id_edit_text_add_pin)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void fillPin(Activity update, String old, String pin, String repeat) {
        ((EditText) update.findViewById(R.id.id_edit_text_old_pin)).setText(old);
        ((EditText) update.findViewById(R.id.id_edit_text_add_pin)).setText(pin);
        ((EditText) update.findViewById(R.id.id_edit_text_repeat_pin)).setText(repeat);
        // The toasts the callers assert come either from this click or, after settle, from the
        // server's answer.
        update.findViewById(R.id.id_button_update_pin).performClick();
    }

    /** Taps the date field and sets the day in the date dialog it opens. */
    private static void pickDate(Activity activity, int field, Calendar day) {
        activity.findViewById(field).performClick();
        // Lets the picker fragment appear before it is looked up.
        settle(() -> false, 100);
        // A platform DialogFragment tagged datePicker, so it is found through getFragmentManager.
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the chosen date reach the field before the caller reads it.
        settle(() -> false, 100);
    }

    /** A fresh session, then the screen opened for the child of the current year. */
    private Activity open(Class<? extends Activity> screen, long idStudent) {
        // Each call resets the backend and storage, so state from an earlier open is lost.
        signIn();
        return open(screen, child(idStudent));
    }

    /** The screen opened as MainActivity's list of the child's screens opens it. */
    private static Activity open(Class<? extends Activity> screen, StudentVo student) {
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, intent(screen, student)).setup().get();
    }

    private static Intent intent(Class<? extends Activity> screen, StudentVo student) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("extra_student", student);
        // Always the year 2026-2027, whichever year the child was loaded for.
        intent.putExtra("extra_year_name_selected", "2026-2027");
        return intent;
    }

    /** The child as the students tab loads it (WsLoadStudentFamilyByYearAsyncTask, current year). */
    private static StudentVo child(long idStudent) {
        Application application = RuntimeEnvironment.getApplication();
        StateStorage storage = StateStorage.getInstance(application);
        // Cleared first, so the wait below sees this load's list and not an earlier one.
        storage.setStudentList(null);
        // Token and family code come from the session in storage; 2026 selects the current year.
        new WsLoadStudentFamilyByYearAsyncTask(application, true).execute(storage.getToken(), storage.getFamilyCode(), "2026");
        assertTrue(settle(() -> storage.getStudentList() != null));
        for (StudentVo student : StudentVo.fromJson(storage.getStudentList())) {
            if (student.getIdStudent() == idStudent) {
                return student;
            }
        }
        // Fails the test when the id is not in the current-year list.
        throw new AssertionError("no child " + idStudent);
    }

    /** The seed on the server, then a sign-in as the login screen does it. */
    private void signIn() {
        server = TestSupport.backend();
        Application application = RuntimeEnvironment.getApplication();
        GoogleSignIn.getClient(application, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestIdToken(application.getString(R.string.web_client_id)).build()).getSignInIntent();
        // Resets nothing itself; the reset happened in backend above, and this opens the session
        // on the fresh seed.
        TestSupport.signIn();
    }

    private static String title(Intent dialog) {
        // Dialog screens carry their title in this extra; other intents give null.
        return dialog.getStringExtra("ExtraNameAlertDialogTitle");
    }

    /** How many rows the list holds (the small screen shows the first ones). */
    private static int count(Activity activity, int list) {
        RecyclerView recyclerView = activity.findViewById(list);
        // 0 while the list or its adapter is missing, so settle conditions can poll before the
        // screen is built.
        return recyclerView == null || recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
    }

    /** The shown row at a position, or null. */
    private static View row(Activity activity, int list, int position) {
        RecyclerView recyclerView = activity.findViewById(list);
        // findViewHolderForAdapterPosition returns only holders laid out, so off-screen or not yet
        // bound rows give null.
        RecyclerView.ViewHolder holder = recyclerView == null ? null : recyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(Activity activity, int id) {
        // Throws when the view is missing, unlike the View variant below.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        // A null parent gives null, so conditions such as "3".equals(...) evaluate false instead
        // of throwing.
        return parent == null ? null : ((TextView) parent.findViewById(id)).getText().toString();
    }
}
