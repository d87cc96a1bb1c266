/*
 * Lets the user request a new tutorial for the student passed in the launching intent. It loads
 * the free slots of that student's tutor from the web service, shows them sorted in a spinner,
 * checks the themes and objectives, and posts the request. onCreate reads the student, binds the
 * views and then starts the slot load. The load callback rebuilds slotList and the spinner adapter
 * in the same order, and requestTutorialWs relies on that order to map the selected position back
 * to a slot. A successful send opens a dialog for a result, and its return closes the screen with
 * RESULT_OK; an expired session from either call goes to MainActivity instead.
 */
package com.dravirio.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dravirio.family.comunication.WsLoadTutorialsAvailableAsyncTask;
import com.dravirio.family.comunication.WsRequestTutorialAsyncTask;
import com.dravirio.family.models.StudentVo;
import com.dravirio.family.models.TutorialsVo;
import com.dravirio.family.storage.StateStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Solicitud de una tutoría nueva: se elige un hueco libre del tutor del alumno, se escriben los
 * temas y los objetivos y se envía. Devuelve RESULT_OK a StudentsTutorialsActivity cuando la
 * solicitud se ha enviado.
 */
public class TutorialRequestActivity extends AppCompatActivity {

    /**
     * Key for the StudentVo parcelable extra; callers must put the student under this key, or
     * onCreate shows a toast and closes the screen.
     */
    private static final String EXTRA_STUDENT = "extra_student";

    /**
     * Only the success dialog is started with this code, so only closing that dialog ends the
     * screen; the error dialog has no result and leaves it open.
     */
    private static final int REQUEST_CODE_TUTORIAL_REQUESTED = 1251;

    /**
     * Non-null in every other method, because a null student makes onCreate return before the
     * listener and the slot load are set up.
     */
    private StudentVo studentVo;

    /**
     * Huecos libres en el mismo orden que el spinner.
     */
    private List<TutorialsVo> slotList = new ArrayList<>();

    private Spinner slotSpinner;
    private TextView noSlotsTextView;
    private EditText themeEditText;
    private EditText objectivesEditText;
    private Button sendButton;
    private ProgressBar progressBarView;

    /**
     * Kept so that a new send can cancel the previous one; null until the first send.
     */
    private WsRequestTutorialAsyncTask wsRequestTutorialAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_request);

        Toolbar toolbar = findViewById(R.id.id_toolbar_tutorial_request_top);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        studentVo = getIntent().getParcelableExtra(EXTRA_STUDENT);

        // Sin alumno no hay tutor del que pedir huecos: se avisa y se cierra.
        if (studentVo == null) {
            Toast.makeText(this, getString(R.string.details_student_error_notice), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        TextView tutorTextView = findViewById(R.id.id_text_view_tutorial_request_tutor);
        if (studentVo.getTutor() != null) {
            // With no tutor name, the text view keeps whatever the layout gives it.
            tutorTextView.setText(studentVo.getTutor());
        }

        slotSpinner = findViewById(R.id.id_spinner_tutorial_request_slots);
        noSlotsTextView = findViewById(R.id.id_text_view_tutorial_request_no_slots);
        themeEditText = findViewById(R.id.id_edit_text_tutorial_request_themes);
        objectivesEditText = findViewById(R.id.id_edit_text_tutorial_request_objectives);
        sendButton = findViewById(R.id.id_button_tutorial_request_send);
        progressBarView = findViewById(R.id.id_progress_bar_tutorial_request);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkRequestTutorial shows its own toast when it fails, so nothing else is
                // needed here.
                if (checkRequestTutorial()) {
                    requestTutorialWs();
                }
            }
        });

        // Must run after the views above are bound, because loadSlots and updateSlots use them.
        loadSlots();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like back, so no result is set and the caller gets the default
        // RESULT_CANCELED.
        onBackPressed();
        return true;
    }

    private void loadSlots() {
        // Hidden while loading; updateSlots decides the final visibility of the notice and the
        // spinner.
        noSlotsTextView.setVisibility(View.GONE);

        // Without a tutor id no web call is made, and the empty state shows the notice and blocks
        // sending.
        if (studentVo.getTutorId() == null) {
            updateSlots(null);
            return;
        }

        progressBarView.setVisibility(View.VISIBLE);

        WsLoadTutorialsAvailableAsyncTask wsLoadTutorialsAvailableAsyncTask = new WsLoadTutorialsAvailableAsyncTask();
        wsLoadTutorialsAvailableAsyncTask.setListener(new WsLoadTutorialsAvailableAsyncTask.OnTutorialsLoadedListener() {
            @Override
            public void onTutorialsLoadedListener(List<TutorialsVo> tutorialsList) {
                progressBarView.setVisibility(View.GONE);
                updateSlots(tutorialsList);
            }

            @Override
            public void onTutorialsLoadedErrorListener(String error) {
                progressBarView.setVisibility(View.GONE);
                // A load error is shown as "no slots", not as an error message.
                updateSlots(null);
            }

            @Override
            public void onExpiredSession() {
                goToExpiredSession();
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
        // The tutor id is sent as text, so 42 becomes "42".
        wsLoadTutorialsAvailableAsyncTask.execute(stateStorage.getToken(), studentVo.getTutorId().toString());
    }

    /**
     * Rellena el spinner con la fecha y la hora de cada hueco, como en la lista de tutorías. Los
     * huecos sin fecha u hora se descartan. Sin huecos se muestra el aviso y no se puede enviar.
     */
    private void updateSlots(List<TutorialsVo> tutorialsList) {
        // A new list replaces the old one, so slotList and the adapter built below always share
        // the same indices.
        slotList = new ArrayList<>();
        if (tutorialsList != null) {
            for (TutorialsVo tutorialsVo : tutorialsList) {
                // A slot is kept only if the id, the date and both times are present, because the
                // label and the request use them.
                if (tutorialsVo != null && tutorialsVo.getIdTutorial() != null && tutorialsVo.getDate() != null
                        && tutorialsVo.getTimeInitial() != null && tutorialsVo.getTimeFinal() != null) {
                    slotList.add(tutorialsVo);
                }
            }
        }
        // compareTo ordena de la más reciente a la más antigua: se invierte para ver antes la
        // más próxima.
        Collections.sort(slotList, Collections.<TutorialsVo>reverseOrder());

        List<String> labels = new ArrayList<>();
        for (TutorialsVo tutorialsVo : slotList) {
            // Spinner position i shows slotList.get(i), so the selected position indexes slotList
            // directly.
            labels.add(tutorialsVo.getDateString() + " " + tutorialsVo.getTimeString());
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        slotSpinner.setAdapter(spinnerArrayAdapter);

        // With no slots the spinner is hidden, and checkRequestTutorial then rejects sending.
        if (slotList.size() > 0) {
            slotSpinner.setVisibility(View.VISIBLE);
            noSlotsTextView.setVisibility(View.GONE);
        } else {
            slotSpinner.setVisibility(View.GONE);
            noSlotsTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Primero el hueco, luego los temas y después los objetivos (con los mismos avisos que el
     * detalle de la tutoría). Un texto de solo espacios cuenta como vacío.
     */
    private Boolean checkRequestTutorial() {
        // getSelectedItemPosition returns -1 when nothing is selected; either case stops the send
        // before slotList.get could fail.
        if (slotList.size() == 0 || slotSpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(TutorialRequestActivity.this, getString(R.string.tutorial_request_no_slot), Toast.LENGTH_SHORT).show();
            return false;
        } else if (themeEditText.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(TutorialRequestActivity.this, getString(R.string.details_student_tutorials_update_no_theme), Toast.LENGTH_SHORT).show();
            return false;
        } else if (objectivesEditText.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(TutorialRequestActivity.this, getString(R.string.details_student_tutorials_update_no_objective), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void requestTutorialWs() {
        // Solo cuenta el último envío.
        if (wsRequestTutorialAsyncTask != null) {
            // cancel(true) may interrupt the background thread, and a cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so the old listener is not called.
            wsRequestTutorialAsyncTask.cancel(true);
            wsRequestTutorialAsyncTask = null;
        }

        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
        // This index is valid because the check just passed: the list is non-empty and the
        // position is not negative.
        TutorialsVo slot = slotList.get(slotSpinner.getSelectedItemPosition());

        TutorialsVo tutorialsVo = new TutorialsVo();
        tutorialsVo.setIdTutorial(slot.getIdTutorial());
        // Themes and objectives are sent as typed, without trimming; only the check used trimmed
        // copies.
        tutorialsVo.setThemes(themeEditText.getText().toString());
        tutorialsVo.setObjectives(objectivesEditText.getText().toString());
        // El empleado es el del hueco; si no viene, el tutor del alumno.
        tutorialsVo.setIdEmployed(slot.getIdEmployed() != null ? slot.getIdEmployed() : studentVo.getTutorId());
        tutorialsVo.setIdStudent(studentVo.getIdStudent());
        // The family code and the token sent below both come from the stored session state.
        tutorialsVo.setFamilyCode(stateStorage.getFamilyCode());

        progressBarView.setVisibility(View.VISIBLE);
        // Disabled for the whole request; only the error path enables it again, since success ends
        // with the screen closing.
        sendButton.setEnabled(false);

        wsRequestTutorialAsyncTask = new WsRequestTutorialAsyncTask();
        wsRequestTutorialAsyncTask.setListener(new WsRequestTutorialAsyncTask.OnTutorialRequestedListener() {
            @Override
            public void onTutorialRequestedListener() {
                progressBarView.setVisibility(View.GONE);
                showMessageSend();
            }

            @Override
            public void onTutorialRequestedErrorListener(String error) {
                progressBarView.setVisibility(View.GONE);
                // Enabled again so the user can retry with the same slot and texts.
                sendButton.setEnabled(true);
                showMessageSendError();
            }

            @Override
            public void onExpiredSession() {
                // The progress bar is not hidden because this screen finishes right away.
                goToExpiredSession();
            }
        });
        wsRequestTutorialAsyncTask.execute(stateStorage.getToken(), tutorialsVo);
    }

    private void goToExpiredSession() {
        // CLEAR_TOP drops the activities above an existing MainActivity, this screen included, and
        // the extra carries the session-expired text.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Diálogo de "solicitud enviada"; al cerrarlo se vuelve con RESULT_OK.
     */
    public void showMessageSend() {
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.tutorial_request_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.tutorial_request_dialog_sent_msg));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.tutorial_request_dialog_sent_ok));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivityForResult(intent, REQUEST_CODE_TUTORIAL_REQUESTED);
    }

    public void showMessageSendError() {
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.tutorial_request_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.tutorial_request_dialog_sent_error_msg));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.tutorial_request_dialog_sent_error_ok));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        // Started without a result, so closing it returns to this form with the button enabled.
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // La solicitud ya está enviada: se vuelve a la lista, que se recarga con RESULT_OK.
        if (requestCode == REQUEST_CODE_TUTORIAL_REQUESTED) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
