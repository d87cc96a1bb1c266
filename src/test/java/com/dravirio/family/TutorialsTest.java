/*
 * Drives the child's tutorials screen end to end under Robolectric against a backend server
 * object. Each test calls openTutorials, which loads the current year, the inbox and the student
 * list into StateStorage, starts StudentsTutorialsActivity for one student and waits for three
 * rows. Tests act on rows through row, which scrolls the RecyclerView until the holder is bound,
 * and read each row's state label. Follow-up screens and confirmation dialogs start as activities,
 * so tests take their intents from the shadow, check the title extra and return results with
 * receiveResult. The server field is set anew by openTutorials and read to check what the screens
 * sent.
 */
package com.dravirio.family;

import static com.dravirio.family.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.family.comunication.WsLoadCurrentYearAsyncTask;
import com.dravirio.family.comunication.WsLoadNotificationsPendingFamilyAsyncTask;
import com.dravirio.family.comunication.WsLoadStudentFamilyByYearAsyncTask;
import com.dravirio.family.models.StudentVo;
import com.dravirio.family.storage.StateStorage;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendServer;

/** Issue 5, job 7: the tutorials of a child, their dialogs, details, requests and polls. */
@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {

    /**
     * Id of the RecyclerView that count and row read from.
     */
    private static final int LIST = R.id.id_recycler_view_student_tutorials;

    /**
     * Set by openTutorials, so it holds nothing until a test has opened the screen; tests read its
     * stored calls by name.
     */
    private BackendServer server;

    @Test
    public void currentTermAndHistoryListTheChildsTutorialsWithBadges() {
        Activity tutorials = openTutorials(11);
        // Newest first: 6006 accepted (day +10), 6005 pending of the family (day +7), 6007 done.
        assertEquals("Aceptada", state(tutorials, 0));
        assertEquals("Pendiente de la familia", state(tutorials, 1));
        // The row pending on the family shows the confirm button and the counter text.
        assertEquals(View.VISIBLE, row(tutorials, 1).findViewById(R.id.id_button_tutorials_confirm).getVisibility());
        assertEquals(View.VISIBLE, row(tutorials, 1).findViewById(R.id.id_text_view_tutorials_num_tutorials).getVisibility());
        assertEquals("Realizada", state(tutorials, 2));

        // The history period reloads the list: four rows with a done tutorial last, and the
        // request button is hidden in this view.
        tutorials.findViewById(R.id.id_button_student_tutorials_period_historical).performClick();
        assertTrue(settle(() -> count(tutorials) == 4 && "Realizada".equals(state(tutorials, 3))));
        assertEquals(View.GONE, tutorials.findViewById(R.id.id_button_student_tutorials_request).getVisibility());
    }

    @Test
    public void acceptAndCancelAskThenChangeTheStateOnTheServer() {
        Activity tutorials = openTutorials(11);
        // Confirm starts a dialog activity; answer checks its accept title and returns OK, then
        // the row changes state and a further notice with the accepted title is started.
        row(tutorials, 1).findViewById(R.id.id_button_tutorials_confirm).performClick();
        answer(tutorials, R.string.details_student_tutorials_dialog_accept_title);
        assertTrue(settle(() -> "Aceptada".equals(state(tutorials, 1))));
        // title takes the next started intent off the queue, here the notice started after the
        // server answered.
        assertEquals(tutorials.getString(R.string.details_student_tutorials_dialog_acepted_title), title(tutorials));

        // Row 0 is the accepted tutorial, the one that can be cancelled here.
        row(tutorials, 0).findViewById(R.id.id_button_tutorials_cancel).performClick();
        answer(tutorials, R.string.details_student_tutorials_dialog_cancel_title);
        assertTrue(settle(() -> "Cancelada por la familia".equals(state(tutorials, 0))));
        assertEquals(tutorials.getString(R.string.details_student_tutorials_dialog_canceled_title), title(tutorials));
    }

    @Test
    public void detailsUpdateTopicsAndObjectivesAndRefuseEmptyTopics() {
        Activity tutorials = openTutorials(11);
        // Clicking a row starts TutorialDetailsActivity; the started intent is replayed to build
        // that activity with the same extras.
        row(tutorials, 0).performClick();
        Activity details = Robolectric.buildActivity(TutorialDetailsActivity.class, shadowOf(tutorials).getNextStartedActivity()).setup().get();
        EditText themes = details.findViewById(R.id.id_edit_text_tutorial_details_themes);
        assertEquals("Orientación", themes.getText().toString());

        // A topic of only a space counts as empty, and the send is refused with a toast.
        themes.setText(" ");
        details.findViewById(R.id.id_button_tutorials_update_send).performClick();
        assertEquals(details.getString(R.string.details_student_tutorials_update_no_theme), ShadowToast.getTextOfLatestToast());
        themes.setText("Orientación y optativas");
        ((EditText) details.findViewById(R.id.id_edit_text_tutorial_details_objectives)).setText("Elegir optativas");
        details.findViewById(R.id.id_button_tutorials_update_send).performClick();
        // The update is done once details starts its confirmation notice; peek leaves that intent
        // for title to take.
        assertTrue(settle(() -> shadowOf(details).peekNextStartedActivity() != null));
        assertEquals(details.getString(R.string.details_student_tutorials_dialog_updated_title), title(details));
        // The first stored update is the second send, which also shows the blank send never
        // reached the server.
        Map<String, Object> update = server.stored("tutorialUpdate").get(0);
        // 6006 is the tutorial in row 0, the newest, accepted one.
        assertEquals(6006L, ((Number) update.get("idTutoria")).longValue());
        assertEquals("Orientación y optativas", update.get("temas"));
        assertEquals("Elegir optativas", update.get("objetivos"));
    }

    @Test
    public void aRequestTakesAFreeSlotOfTheTutorAndShowsInTheList() {
        Activity tutorials = openTutorials(11);
        tutorials.findViewById(R.id.id_button_student_tutorials_request).performClick();
        // Kept so the request screen's result can later be delivered for this same intent.
        Intent open = shadowOf(tutorials).getNextStartedActivity();
        Activity request = Robolectric.buildActivity(TutorialRequestActivity.class, open).setup().get();
        Spinner slots = request.findViewById(R.id.id_spinner_tutorial_request_slots);
        // Waits until the slot spinner is filled with the tutor's two free slots from the server.
        assertTrue(settle(() -> slots.getAdapter() != null && slots.getAdapter().getCount() == 2));
        ((EditText) request.findViewById(R.id.id_edit_text_tutorial_request_themes)).setText("Lectura");
        ((EditText) request.findViewById(R.id.id_edit_text_tutorial_request_objectives)).setText("Pautas en casa");
        request.findViewById(R.id.id_button_tutorial_request_send).performClick();
        // Sending starts a notice dialog; answering it with OK makes the request screen finish
        // with RESULT_OK.
        assertTrue(settle(() -> shadowOf(request).peekNextStartedActivity() != null));
        answer(request, R.string.tutorial_request_dialog_sent_title);
        assertEquals(Activity.RESULT_OK, shadowOf(request).getResultCode());
        Map<String, Object> asked = server.stored("tutorialRequest").get(0);
        // The request carries the chosen free slot's tutorial id 6001 and student 11.
        assertEquals(6001L, ((Number) asked.get("idTutoria")).longValue());
        assertEquals(11L, ((Number) asked.get("idAlumno")).longValue());

        // Delivering the request screen's OK reloads the list: four rows, the new one at position
        // 2 waiting on the teacher.
        shadowOf(tutorials).receiveResult(open, Activity.RESULT_OK, null);
        assertTrue(settle(() -> count(tutorials) == 4 && "Pendiente del profesor".equals(state(tutorials, 2))));
    }

    @Test
    public void aTutorialPollInTheInboxIsAskedAndSent() {
        Activity tutorials = openTutorials(11);
        // Row 2 is the done tutorial; its details screen starts the poll dialog for it at once,
        // without a click.
        row(tutorials, 2).performClick();
        Activity details = Robolectric.buildActivity(TutorialDetailsActivity.class, shadowOf(tutorials).getNextStartedActivity()).setup().get();
        Intent ask = shadowOf(details).getNextStartedActivity();
        assertEquals(AlertDialogPollTutorialActivity.class.getName(), ask.getComponent().getClassName());

        Activity poll = Robolectric.buildActivity(AlertDialogPollTutorialActivity.class, ask).setup().get();
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first rating; the positive button then sends it.
        rating.getListView().performItemClick(null, 0, 0);
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the poll activity set its result before the result intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The rating goes back to details, which then starts the suggestion dialog.
        shadowOf(details).receiveResult(ask, Activity.RESULT_OK, shadowOf(poll).getResultIntent());

        Intent suggest = shadowOf(details).getNextStartedActivity();
        assertEquals(AlertDialogPollSuggestionTutorialActivity.class.getName(), suggest.getComponent().getClassName());
        Activity suggestion = Robolectric.buildActivity(AlertDialogPollSuggestionTutorialActivity.class, suggest).setup().get();
        AlertDialog text = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.id_edit_text_suggestion)).setText("Muy útil");
        text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only after both answers reach details is the poll sent.
        shadowOf(details).receiveResult(suggest, Activity.RESULT_OK, shadowOf(suggestion).getResultIntent());

        // One poll is stored, tied to inbox notification 7003, with the first rating sent as MUCHO
        // and the suggestion text.
        assertTrue(settle(() -> server.stored("tutorialPoll").size() == 1));
        Map<String, Object> sent = server.stored("tutorialPoll").get(0);
        assertEquals(7003L, ((Number) sent.get("idNotificacionesInbox")).longValue());
        assertEquals("MUCHO", sent.get("res1"));
        assertEquals("Muy útil", sent.get("sugerencia"));
    }

    /** Signed in with the current year and the inbox loaded as MainActivity does, the child's tutorials now. */
    private Activity openTutorials(long idStudent) {
        // A backend from TestSupport, kept in server for the test's checks.
        server = TestSupport.backend();
        Application application = RuntimeEnvironment.getApplication();
        // Hands out a sign-in intent for a client asking for email and an ID token, ahead of
        // TestSupport.signIn.
        GoogleSignIn.getClient(application, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestIdToken(application.getString(R.string.web_client_id)).build()).getSignInIntent();
        TestSupport.signIn();
        StateStorage storage = StateStorage.getInstance(application);
        // The three loads run the app's own tasks with the stored token; the student load is for
        // year code 2026.
        new WsLoadCurrentYearAsyncTask(application).execute(storage.getToken());
        new WsLoadNotificationsPendingFamilyAsyncTask(application).execute(storage.getToken());
        new WsLoadStudentFamilyByYearAsyncTask(application, true).execute(storage.getToken(), storage.getFamilyCode(), "2026");
        // The screen reads these from StateStorage, so it starts only after all three are set.
        assertTrue(settle(() -> storage.getCurrentYear() != null && storage.getNotificationInbox() != null && storage.getStudentList() != null));
        Intent intent = new Intent(application, StudentsTutorialsActivity.class);
        // Picks the student with the given id; if none matches, the intent carries no student
        // extra.
        for (StudentVo student : StudentVo.fromJson(storage.getStudentList())) {
            if (student.getIdStudent() == idStudent) {
                intent.putExtra("extra_student", student);
            }
        }
        intent.putExtra("extra_year_code", "2026");
        intent.putExtra("extra_year_name_selected", "2026-2027");
        Activity tutorials = Robolectric.buildActivity(StudentsTutorialsActivity.class, intent).setup().get();
        // Opening is complete once the current term shows three tutorials.
        assertTrue(settle(() -> count(tutorials) == 3));
        return tutorials;
    }

    /** The dialog the screen opened for a result, checked by its title and answered with OK. */
    private static void answer(Activity activity, int title) {
        // Peeked, not taken, because title below takes the same intent off the queue.
        Intent dialog = shadowOf(activity).peekNextStartedActivity();
        assertEquals(activity.getString(title), title(activity));
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, null);
    }

    private static String title(Activity activity) {
        // Takes the next started intent off the queue and reads the title extra the dialog
        // activities are started with.
        return shadowOf(activity).getNextStartedActivity().getStringExtra("ExtraNameAlertDialogTitle");
    }

    private static int count(Activity activity) {
        RecyclerView list = activity.findViewById(LIST);
        // Counts the adapter's items, not bound rows, so tutorials off screen count too.
        return list.getAdapter().getItemCount();
    }

    /** The row at a position, scrolled into view as a user does; null if it does not show. */
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(LIST);
        // Scrolls to the position and retries until the holder is bound, with settle's limit of
        // 2000, since a RecyclerView binds only rows it lays out.
        settle(() -> {
            if (list.findViewHolderForAdapterPosition(position) != null) {
                return true;
            }
            list.scrollToPosition(position);
            return false;
        }, 2000);
        // The settle result is ignored: a row that never binds gives null here.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String state(Activity activity, int position) {
        View row = row(activity, position);
        // Null when the row is missing, so a settle on the state keeps polling instead of
        // throwing.
        return row == null ? null : text(row, R.id.id_text_view_item_tutorials_state);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
