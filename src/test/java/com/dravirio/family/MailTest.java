/*
 * Robolectric tests of the mail screens against the backend from TestSupport.backend, checking
 * both what the screens bind and what the backend's mail store holds afterwards. Tests reach a
 * screen through MainActivity's tabs and callbacks, or by building the activity directly, and
 * follow started intents with started and open. Several tests hold queued async tasks, pause and
 * resume the activity, then release the tasks, to check that loads and sends complete after the
 * screen was left. The static helpers near the end are imported by CalendarMenuTest as well. Every
 * test runs at the fixed screen size from the @Config qualifiers.
 */
package com.dravirio.family;

import static org.junit.Assert.assertArrayEquals;
import static com.dravirio.family.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.family.models.StudentVo;
import com.dravirio.family.storage.StateStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.GmailApi;

/** Issue 6, the mail. Its helpers serve CalendarMenuTest too. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MailTest {

    /**
     * The signed-in family's address, used to query its SENT mail, its messages and its inbox
     * watch.
     */
    private static final String EMAIL = "familia.garcia@example.com";
    /**
     * View ids of a mail row's subject and sender, read through texts.
     */
    private static final int SUBJECT = R.id.id_text_view_item_communication_subject;
    private static final int FROM = R.id.id_text_view_item_communication_from;

    @Test
    public void mailTabListsInboxAndSentPagesOnScrollSearchesAndWatchesTheInbox() {
        BackendServer server = TestSupport.backend();
        MainActivity main = main();
        // mailTab returns only after the first page of 10 rows is bound.
        RecyclerView list = mailTab(main);
        assertEquals("Reunión de tutoría del segundo trimestre", texts(list, SUBJECT).get(0));
        // The newest inbox message comes first, and its sender shows as name plus address.
        assertEquals("Ana Martín <ana.martin@example.com>", texts(list, FROM).get(0));

        // Dragging past the end triggers the next page. A total of 13 means 3 rows were appended
        // to the first 10.
        dragToBottom(list);
        assertTrue(settle(() -> list.getAdapter().getItemCount() == 13));

        type(main, R.id.id_edit_text_mailbox_search, "excursion");
        main.findViewById(R.id.id_button_mailbox_search).performClick();
        // A query typed without an accent matches the accented subject, narrowing the list to one
        // row.
        assertTrue(settle(() -> texts(list, SUBJECT).equals(List.of("Autorización excursión al Museo de Ciencias"))));

        // The query is cleared first so the outbox is listed unfiltered.
        type(main, R.id.id_edit_text_mailbox_search, "");
        main.findViewById(R.id.id_button_mailbox_out_communication).performClick();
        // The outbox has 5 messages. Its rows show the recipient's bare address in the sender
        // view.
        assertTrue(settle(() -> list.getAdapter().getItemCount() == 5 && texts(list, FROM).get(0).equals("luis.gomez@example.com")));

        GmailApi.Watch watch = server.gmail().watchOf(EMAIL);
        assertEquals("projects/familia-app/topics/gmail", watch.getTopicName());
        // The backend holds a watch for the account on this topic, limited to the INBOX and UNREAD
        // labels.
        assertEquals(List.of("INBOX", "UNREAD"), watch.getLabelIds());
    }

    @Test
    public void studentMailShowsTheTutorAndPecMailOfTheCourseAndOpeningAMessageMarksItRead() {
        BackendServer server = TestSupport.backend();
        MainActivity main = main();
        // Calls Main's student-list callback directly with the first stored student, instead of
        // tapping a row.
        main.onStudentListGoToCommunication(student(main));
        Activity screen = open(StudentsCommunicationActivity.class);
        RecyclerView list = screen.findViewById(R.id.id_recycler_view_students_communication);
        // The course inbox alternates between the two course addresses across its five messages.
        assertTrue(settle(() -> texts(list, FROM).equals(List.of("Ana Martín <ana.martin@example.com>", "Pedro Ruiz <pedro.ruiz@example.com>",
                "Ana Martín <ana.martin@example.com>", "Pedro Ruiz <pedro.ruiz@example.com>", "Ana Martín <ana.martin@example.com>"))));
        assertEquals("Dña. Ana Martín", text(screen, R.id.id_text_view_student_communication_tutor));

        screen.findViewById(R.id.id_button_student_communication_out_communication).performClick();
        // The student's sent folder holds two messages, shown by recipient address.
        assertTrue(settle(() -> texts(list, FROM).equals(List.of("pedro.ruiz@example.com", "ana.martin@example.com"))));

        screen.findViewById(R.id.id_button_student_communication_in_communication).performClick();
        // A child count above zero is needed so getChildAt(0) returns a row.
        assertTrue(settle(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() > 0));
        list.getChildAt(0).performClick();
        Intent message = started(CommunicationMessageActivity.class);
        assertEquals("191a000000000001", message.getStringExtra(CommunicationMessageActivity.EXTRA_MESSAGE_ID));
        // The message screen receives the message id and the student (id 11) as a parcelable
        // extra.
        assertEquals(11L, (long) ((StudentVo) message.getParcelableExtra("extra_student")).getIdStudent());
        // Opening the message removes UNREAD from it on the backend.
        assertTrue(settle(() -> !server.gmail().messageOf(EMAIL, "191a000000000001").getLabelIds().contains("UNREAD")));
    }

    @Test
    public void studentMailOfAnotherSchoolYearKeepsToThatCourse() {
        TestSupport.backend();
        MainActivity main = main();
        // Picking a student with school year "2025" shows an options dialog; choose taps its mail
        // entry.
        main.onStudentListFragmentInteraction(student(main), "2025");
        choose(main.getString(R.string.main_student_option_communication));
        Activity screen = open(StudentsCommunicationActivity.class);
        // That year has no mail. The no-message view must show and loading must have finished.
        assertTrue(settle(() -> screen.findViewById(R.id.id_text_view_students_communication_no_message).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.id_progress_bar_students_communication).getVisibility() == View.GONE));
        // The course label shows the year span derived from "2025".
        assertEquals("2025-2026", text(screen, R.id.id_text_view_student_communication_course));
        assertEquals(View.GONE, screen.findViewById(R.id.id_recycler_view_students_communication).getVisibility());
    }

    @Test
    public void messageShowsHeadersAndBodySavesTheChosenAttachmentAndRepliesInItsThread() throws Exception {
        BackendServer server = TestSupport.backend();
        // mailTab guarantees more than two laid-out rows, so the third row exists to click.
        mailTab(main()).getChildAt(2).performClick();
        Activity message = open(CommunicationMessageActivity.class);
        assertTrue(settle(() -> text(message, R.id.id_text_view_communication_message_body).startsWith("Estimadas familias:")));
        // Loading the message marks it read on the backend.
        assertTrue(settle(() -> !server.gmail().messageOf(EMAIL, "191a000000000003").getLabelIds().contains("UNREAD")));
        assertEquals("Autorización excursión al Museo de Ciencias", text(message, R.id.id_text_view_communication_message_subject));
        assertEquals("De: Colegio Norte <secretaria.norte@example.com>", text(message, R.id.id_text_view_communication_message_from));
        assertEquals("Para: familia.garcia@example.com", text(message, R.id.id_text_view_communication_message_to));

        message.findViewById(R.id.id_button_communication_message_attachments).performClick();
        // The attachment button starts a picker for a result. The picker is built from that
        // intent, a file is chosen, and its result is fed back with receiveResult.
        Intent pick = shadowOf(message).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(AlertDialogListActivity.class, pick).setup().get();
        choose("autorizacion-excursion.pdf");
        shadowOf(message).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The attachment is saved under the app's external Downloads directory, and the alert
        // names that path.
        File file = new File(message.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "autorizacion-excursion.pdf");
        assertEquals("El adjunto se ha guardado en " + file, started(AlertDialogActivity.class).getStringExtra("ExtraNameAlertDialogMessage"));
        try (InputStream pdf = getClass().getClassLoader().getResourceAsStream("files/mail/autorizacion-excursion.pdf")) {
            // The saved file must match the test resource byte for byte.
            assertArrayEquals(pdf.readAllBytes(), Files.readAllBytes(file.toPath()));
        }

        message.findViewById(R.id.id_button_communication_message_reply).performClick();
        Activity reply = open(CommunicationSendCommunicationActivity.class);
        // Idling lets the receiver spinner's preselection run before it is read.
        idle();
        assertEquals("secretaria.norte@example.com", ((Spinner) reply.findViewById(R.id.id_spinner_send_communication_receiver)).getSelectedItem());
        // The reply preselects the original sender and prefixes the subject with "Re: ".
        assertEquals("Re: Autorización excursión al Museo de Ciencias", text(reply, R.id.id_edit_text_send_communication_title));
        type(reply, R.id.id_edit_text_send_communication_msg, "Firmada, la lleva Lucía.");
        reply.findViewById(R.id.id_button_send_communication).performClick();
        started(AlertDialogActivity.class);
        // The newest SENT message carries the original message's id as its thread id.
        assertEquals("191a000000000003", server.gmail().messagesOf(EMAIL, "SENT").get(0).getThreadId());
    }

    @Test
    public void mailWhoseAttachmentComesBeforeItsTextShowsTheText() {
        TestSupport.backend();
        // The screen is built without Main, so sign-in must be done explicitly before it reads the
        // account.
        TestSupport.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunicationMessageActivity.class)
                .putExtra(CommunicationMessageActivity.EXTRA_MESSAGE_ID, "191a000000000010");
        Activity message = Robolectric.buildActivity(CommunicationMessageActivity.class, intent).setup().get();
        assertTrue(settle(() -> text(message, R.id.id_text_view_communication_message_body).contains("Adjuntamos las normas del comedor")));
        // The attachment part comes before the text part, yet the body shows the text and the
        // attachment button is visible.
        assertEquals(View.VISIBLE, message.findViewById(R.id.id_button_communication_message_attachments).getVisibility());
    }

    @Test
    public void studentSendReachesTheTutorsInboxAndTheSentMail() {
        BackendServer server = TestSupport.backend();
        MainActivity main = main();
        main.onStudentListGoToCommunication(student(main));
        open(StudentsCommunicationActivity.class).findViewById(R.id.id_button_student_communication_send_message).performClick();
        Activity send = open(StudentsSendCommunicationActivity.class);
        Spinner to = send.findViewById(R.id.id_spinner_student_communication_send_receiver);
        // Position 2 of the student receiver spinner holds the tutor's address; idle applies the
        // selection.
        assertEquals("ana.martin@example.com", to.getItemAtPosition(2));
        to.setSelection(2);
        idle();
        type(send, R.id.id_edit_text_student_communication_send_title, "Cambio de horario");
        type(send, R.id.id_edit_text_student_communication_send_msg, "Lucía saldrá a las 13:00 el viernes.");
        send.findViewById(R.id.id_button_student_communication_send).performClick();

        assertEquals("Mensaje enviado.", started(AlertDialogActivity.class).getStringExtra("ExtraNameAlertDialogMessage"));
        // The mail reaches both the family's SENT folder and the tutor's INBOX.
        assertSent(server, "ana.martin@example.com", "Cambio de horario", "Lucía saldrá a las 13:00 el viernes.");
    }

    @Test
    public void newMessageFromTheMailTabReachesTheCentre() {
        BackendServer server = TestSupport.backend();
        MainActivity main = main();
        // Stores the students list, which the send screen's receivers rely on.
        student(main);
        // The send button sits outside the list, so it is looked up from the list's root view.
        mailTab(main).getRootView().findViewById(R.id.id_button_communication_send_message).performClick();
        Activity send = open(CommunicationSendCommunicationActivity.class);
        Spinner to = send.findViewById(R.id.id_spinner_send_communication_receiver);
        // Position 5 of the receiver spinner holds a centre's address.
        assertEquals("secretaria.sur@example.com", to.getItemAtPosition(5));
        to.setSelection(5);
        idle();
        type(send, R.id.id_edit_text_send_communication_title, "Plaza de comedor");
        type(send, R.id.id_edit_text_send_communication_msg, "¿Queda plaza para Pablo?");
        send.findViewById(R.id.id_button_send_communication).performClick();

        assertEquals("Mensaje enviado.", started(AlertDialogActivity.class).getStringExtra("ExtraNameAlertDialogMessage"));
        assertSent(server, "secretaria.sur@example.com", "Plaza de comedor", "¿Queda plaza para Pablo?");
    }

    @Test
    public void suggestionFromTheMainMenuReachesTheSuggestionAddress() {
        BackendServer server = TestSupport.backend();
        shadowOf(main()).clickMenuItem(R.id.id_menu_main_suggestion);
        Activity suggestion = open(CommunicationSuggestionActivity.class);
        type(suggestion, R.id.id_edit_text_send_communication_suggestion_msg, "Más fruta en el comedor");
        suggestion.findViewById(R.id.id_button_send_communication_suggestion).performClick();

        started(AlertDialogActivity.class);
        // After a successful send the suggestion screen finishes itself.
        assertTrue(suggestion.isFinishing());
        GmailApi.Mail received = server.gmail().messagesOf("sugerencias@example.com", "INBOX").get(0);
        assertEquals(EMAIL, received.getFrom());
        // The subject carries the family number and the body ends with a labelled copy of the
        // text.
        assertEquals("Sugerencia de la familia 1001", received.getSubject());
        assertTrue(received.getBody().trim().endsWith("Sugerencia:\nMás fruta en el comedor"));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void studentMailLoadedWhileLeftShowsOnReturnAndARowReusedForReadMailIsPlain() {
        TestSupport.backend();
        MainActivity main = main();
        main.onStudentListGoToCommunication(student(main));
        Intent intent = started(StudentsCommunicationActivity.class);
        // Tasks queued while the screen is set up, such as the course dates load, are held and
        // then released after setup returns.
        List<Runnable> dates = TestSupport.holdAsyncTasks();
        ActivityController<StudentsCommunicationActivity> controller = Robolectric.buildActivity(StudentsCommunicationActivity.class, intent).setup();
        TestSupport.releaseAsyncTasks(dates);
        // The course dates arrive and start the mail load, held while the screen is left.
        List<Runnable> mail = TestSupport.holdAsyncTasks();
        // Wait until the mail load has actually been queued before leaving the screen.
        assertTrue(settle(() -> !mail.isEmpty()));
        TestSupport.pauseAndResume(controller);
        TestSupport.releaseAsyncTasks(mail);
        RecyclerView list = controller.get().findViewById(R.id.id_recycler_view_students_communication);
        // Even though the load finished while the screen was paused, the list must show five rows
        // with the progress bar gone.
        assertTrue(settle(() -> list.getAdapter().getItemCount() == 5
                && controller.get().findViewById(R.id.id_progress_bar_students_communication).getVisibility() == View.GONE));

        // A row bound to the unread message, then reused for a read one.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        TextView subject = holder.itemView.findViewById(SUBJECT);
        assertEquals(Typeface.BOLD, subject.getTypeface().getStyle());
        adapter.bindViewHolder(holder, 1);
        // Rebinding the same holder to a read message must reset both the subject and the sender
        // to normal, so bold cannot leak into a reused row.
        assertEquals(Typeface.NORMAL, subject.getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, ((TextView) holder.itemView.findViewById(FROM)).getTypeface().getStyle());
    }

    @Test
    public void sendsStillFinishWhenTheScreenIsLeftWhileSending() {
        BackendServer server = TestSupport.backend();
        MainActivity main = main();
        StudentVo lucia = student(main);
        // Each send screen here is built directly, without an intent from Main.
        ActivityController<CommunicationSuggestionActivity> suggestion = Robolectric.buildActivity(CommunicationSuggestionActivity.class).setup();
        type(suggestion.get(), R.id.id_edit_text_send_communication_suggestion_msg, "Más fruta en el comedor");
        sendWhileLeaving(suggestion, R.id.id_button_send_communication_suggestion);
        assertEquals("Sugerencia de la familia 1001", server.gmail().messagesOf("sugerencias@example.com", "INBOX").get(0).getSubject());

        ActivityController<CommunicationSendCommunicationActivity> send = Robolectric.buildActivity(CommunicationSendCommunicationActivity.class).setup();
        ((Spinner) send.get().findViewById(R.id.id_spinner_send_communication_receiver)).setSelection(5);
        idle();
        type(send.get(), R.id.id_edit_text_send_communication_title, "Plaza de comedor");
        type(send.get(), R.id.id_edit_text_send_communication_msg, "¿Queda plaza para Pablo?");
        sendWhileLeaving(send, R.id.id_button_send_communication);
        assertSent(server, "secretaria.sur@example.com", "Plaza de comedor", "¿Queda plaza para Pablo?");

        // The student send screen needs the student under "extra_student" to build its receivers.
        Intent intent = new Intent(main, StudentsSendCommunicationActivity.class).putExtra("extra_student", lucia);
        ActivityController<StudentsSendCommunicationActivity> student = Robolectric.buildActivity(StudentsSendCommunicationActivity.class, intent).setup();
        ((Spinner) student.get().findViewById(R.id.id_spinner_student_communication_send_receiver)).setSelection(2);
        idle();
        type(student.get(), R.id.id_edit_text_student_communication_send_title, "Cambio de horario");
        type(student.get(), R.id.id_edit_text_student_communication_send_msg, "Lucía saldrá a las 13:00 el viernes.");
        sendWhileLeaving(student, R.id.id_button_student_communication_send);
        assertSent(server, "ana.martin@example.com", "Cambio de horario", "Lucía saldrá a las 13:00 el viernes.");
    }

    /** Taps send, leaves the screen and comes back while the send runs; the sent dialog then shows. */
    private static void sendWhileLeaving(ActivityController<?> controller, int button) {
        // Tasks queued by the click are held, so the send is still pending while the screen is
        // paused and resumed.
        List<Runnable> held = TestSupport.holdAsyncTasks();
        controller.get().findViewById(button).performClick();
        TestSupport.pauseAndResume(controller);
        TestSupport.releaseAsyncTasks(held);
        // After release, the sent dialog must still be started despite the pause.
        started(AlertDialogActivity.class);
    }

    @Test
    public void sendScreensRefuseAMissingRecipientSubjectOrMessage() {
        BackendServer server = TestSupport.backend();
        student(main());
        Activity send = Robolectric.buildActivity(CommunicationSendCommunicationActivity.class).setup().get();
        View button = send.findViewById(R.id.id_button_send_communication);
        type(send, R.id.id_edit_text_send_communication_msg, "Texto");
        button.performClick();
        // Only the message is filled, so the recipient check fails first.
        assertEquals("Elige un destinatario", ShadowToast.getTextOfLatestToast());
        ((Spinner) send.findViewById(R.id.id_spinner_send_communication_receiver)).setSelection(2);
        idle();
        button.performClick();
        assertEquals("Escribe el asunto", ShadowToast.getTextOfLatestToast());
        type(send, R.id.id_edit_text_send_communication_title, "Asunto");
        type(send, R.id.id_edit_text_send_communication_msg, "");
        button.performClick();
        assertEquals("Escribe el mensaje", ShadowToast.getTextOfLatestToast());

        Activity suggestion = Robolectric.buildActivity(CommunicationSuggestionActivity.class).setup().get();
        suggestion.findViewById(R.id.id_button_send_communication_suggestion).performClick();
        assertEquals("Escribe el mensaje", ShadowToast.getTextOfLatestToast());
        // After 300 ms the SENT folder still holds the 5 messages it started with, so no refused
        // attempt was sent.
        TestSupport.idleFor(300);
        assertEquals(5, server.gmail().messagesOf(EMAIL, "SENT").size());
    }

    private static void assertSent(BackendServer server, String to, String subject, String body) {
        // Checks the newest message of the family's SENT folder, and that the same subject heads
        // the recipient's INBOX. The body is trimmed before comparing.
        GmailApi.Mail sent = server.gmail().messagesOf(EMAIL, "SENT").get(0);
        assertEquals(to, sent.getTo());
        assertEquals(subject, sent.getSubject());
        assertEquals(body, sent.getBody().trim());
        assertEquals(subject, server.gmail().messagesOf(to, "INBOX").get(0).getSubject());
    }

    /** The mail tab once its first page shows. */
    private static RecyclerView mailTab(MainActivity main) {
        // Waits for 10 bound rows, more than two laid-out children and a hidden progress bar.
        // Callers click getChildAt(2) and read the first page.
        main.findViewById(R.id.id_button_main_tab_communication).performClick();
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(settle(() -> (list[0] = main.findViewById(R.id.id_recycler_view_communication)) != null
                && list[0].getAdapter().getItemCount() == 10 && list[0].getChildCount() > 2
                && main.findViewById(R.id.id_progress_bar_load_messages).getVisibility() == View.GONE));
        return list[0];
    }

    /** Lucía (11), from the family's list as the students tab stores it. */
    private static StudentVo student(MainActivity main) {
        storeStudents(main);
        // Parses the stored JSON list and takes its first entry.
        return StudentVo.fromJson(StateStorage.getInstance(main).getStudentList()).get(0);
    }

    /** A user's drag from the bottom of the list far upwards, then lifting the finger. */
    private static void dragToBottom(RecyclerView list) {
        // Every event shares the down time t. The finger moves 50 px, then 5000 px upward from 5
        // px above the bottom edge, then lifts.
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2;
        int y = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y - 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - 5000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 5000, 0));
    }

    // ---- Shared with CalendarMenuTest ----

    /** Signs in and opens Main, as the login screen does after a sign-in. */
    static MainActivity main() {
        // signIn must precede building Main, which reads the signed-in state during setup.
        TestSupport.signIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The students tab stores the family's list, which other screens read. */
    static void storeStudents(MainActivity main) {
        main.findViewById(R.id.id_button_main_tab_students).performClick();
        assertTrue(settle(() -> StateStorage.getInstance(main).getStudentList() != null));
    }

    /** The screen of that type the app started next, shown as the host shows it. */
    static <T extends Activity> T open(Class<T> type) {
        // The intent comes from started, so its extras reach the built screen.
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** The next screen of that type the app started (others, such as Main's own poll, are passed over). */
    static Intent started(Class<?> type) {
        Intent[] found = new Intent[1];
        // Each poll drains the started-activity queue. Non-matching intents are consumed and
        // cannot be found by later calls.
        assertTrue("no " + type.getSimpleName(), settle(() -> {
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Matches on the component's full class name; intents without a component are
                // skipped.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    /** Taps the row of the shown dialog's list that reads so. */
    static void choose(String item) {
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < rows.getCount(); i++) {
            // Compares each adapter item with the label using equals; an item must not be null.
            if (rows.getAdapter().getItem(i).equals(item)) {
                // Clicks with a freshly created row view at that position, which is also passed as
                // the id.
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                return;
            }
        }
        // Thrown when no row reads so, so a missing option fails the test by name.
        throw new AssertionError("no row " + item);
    }

    /** The text each row of the list shows in that view, bound by the list's own adapter. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static List<String> texts(RecyclerView list, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        // Binds every adapter position into a new holder rather than reading laid-out children, so
        // rows off screen are included.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    static String text(Activity activity, int id) {
        // The view must be a TextView; any other type throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A short wait for layout and what it posts (a spinner's selection). */
    static void idle() {
        // Advances the main looper's clock by 500 ms, running every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
