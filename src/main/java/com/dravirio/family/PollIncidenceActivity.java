/*
 * Walks the user through satisfaction polls for a list of incidence ids taken from the launching
 * intent, one incidence at a time. nextIncidence removes the first id and showIncidence loads it
 * with WsLoadIncidenceAsyncTask; the send button runs checkPollIncidence and then
 * WsPollIncidenceAsyncTask. After a successful send, or after the already-responded dialog is
 * confirmed, checkNextIncidence either finishes with RESULT_OK or opens
 * AlertDialogPollIncidenceActivity with the ids left, and its answer decides whether to load the
 * next one or leave. The id list and incidenceVo are the state these callbacks share, and the
 * result code set before finishing tells the caller how the series ended.
 */
package com.dravirio.family;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dravirio.family.comunication.WsLoadIncidenceAsyncTask;
import com.dravirio.family.comunication.WsPollIncidenceAsyncTask;
import com.dravirio.family.models.IncidenceVo;
import com.dravirio.family.storage.StateStorage;

import java.util.ArrayList;

public class PollIncidenceActivity extends AppCompatActivity {

    /**
     * Key of the id list this activity reads; EXTRA_IDS_INCIDENCES is the key under which the
     * remaining ids go to the poll dialog.
     */
    public static final String EXTRA_NAME_ID_INCIDENT_LIST = "extra_id_incident_list";
    public static final String EXTRA_IDS_INCIDENCES = "extra_ids_incidences";

    /**
     * REQUEST_CODE_NEXT_INCIDENCE marks the already-responded dialog, and
     * REQUEST_CODE_POLL_INCIDENCE marks the dialog that offers the remaining incidences.
     */
    private static final int REQUEST_CODE_NEXT_INCIDENCE = 12341;
    private static final int REQUEST_CODE_POLL_INCIDENCE = 12342;

    /**
     * Pending ids; nextIncidence takes them from the front, so the size is the number not yet
     * loaded.
     */
    private ArrayList<String> idIncidenceList;

    private EditText typeEditText;
    private EditText studentEditText;
    private Spinner satisfactionSpinner;
    private EditText commentEditText;
    private Button sendPollButton;
    private ProgressBar progressBar;
    /**
     * The incidence loaded last, or null before any load and after a failed one;
     * checkPollIncidence refuses to send while it is null.
     */
    private IncidenceVo incidenceVo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_incidence);

        Toolbar toolbar = findViewById(R.id.id_toolbar_poll_incidence_top);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        idIncidenceList = getIntent().getStringArrayListExtra(EXTRA_NAME_ID_INCIDENT_LIST);
        // A null or empty list shows a toast and finishes at once without setting a result.
        if (idIncidenceList != null && idIncidenceList.size() > 0) {
            // look
            typeEditText = findViewById(R.id.id_edit_text_poll_incidence_type);
            studentEditText = findViewById(R.id.id_edit_text_poll_incidence_student);
            satisfactionSpinner = findViewById(R.id.id_spinner_poll_incidence_satisfaction);
            commentEditText = findViewById(R.id.id_spinner_poll_incidence_comments);
            progressBar = findViewById(R.id.id_progress_poll_incidence);

            // TYPE_NULL keeps the soft keyboard away from these fields, which are filled from the
            // loaded incidence.
            typeEditText.setInputType(InputType.TYPE_NULL);
            studentEditText.setInputType(InputType.TYPE_NULL);

            // behavior
            satisfactionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Selecting position 1 snaps the spinner back to 0; checkPollIncidence rejects
                    // both positions, so only index 2 and above can be sent.
                    if (position <= 1) {
                        if (position == 1)
                            satisfactionSpinner.setSelection(0);
                    }
                }

                public void onNothingSelected(AdapterView<?> adapterView) {}

            });

            sendPollButton = findViewById(R.id.id_button_poll_incidence_send);
            sendPollButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // Nothing is sent while validation fails; the check has already shown a toast,
                    // except when no incidence is loaded.
                    Boolean isValid = checkPollIncidence();
                    if (isValid){
                        sendPollWs(incidenceVo);
                    }
                }
            });

            // Loads the first id; the progress bar replaces the send button until the load
            // answers.
            nextIncidence();
        } else {
            Toast.makeText(this, getString(R.string.poll_incidence_error_no_there), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like back, so both report RESULT_FIRST_USER.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_FIRST_USER.
        setResult(RESULT_FIRST_USER);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_NEXT_INCIDENCE) {
            // Only confirming the already-responded dialog moves on; any other result code leaves
            // the current screen as it is.
            if (resultCode == RESULT_OK) {
                checkNextIncidence();
            }
        } else if (requestCode == REQUEST_CODE_POLL_INCIDENCE) {
            // RESULT_OK loads the next id, while RESULT_FIRST_USER and RESULT_CANCELED finish with
            // the same code, the cancel case also passing the dialog's data on to the caller.
            if (resultCode == RESULT_OK) {
                nextIncidence();
            } else if (resultCode == RESULT_FIRST_USER) {
                setResult(RESULT_FIRST_USER);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED, data);
                finish();
            }
        }
    }

    /**
     * Looks at the remaining ids without removing any, asking the user through the dialog before
     * nextIncidence takes one. Example: starting with ids [5, 8], 5 is removed when it loads, so
     * after its poll is sent the list is [8] and the dialog is shown; after 8 the list is empty
     * and the activity finishes with RESULT_OK.
     */
    private void checkNextIncidence(){
        // Check if has more incidents.
        if (idIncidenceList.size() > 0) {
            showDialogPollIncidence(idIncidenceList);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void nextIncidence() {
        // Check if has more incidents.
        if (idIncidenceList.size() > 0) {
            // The id is removed before the load, so a failed load does not retry it.
            String idIncidence = idIncidenceList.remove(0);
            showIncidence(idIncidence);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The send button stays hidden until the load answers, so it cannot be pressed during the
     * request.
     */
    private void showIncidence(String idIncidence){
        progressBar.setVisibility(View.VISIBLE);
        sendPollButton.setVisibility(View.GONE);

        WsLoadIncidenceAsyncTask wsLoadIncidenceAsyncTask =
                new WsLoadIncidenceAsyncTask();
        wsLoadIncidenceAsyncTask.setListener(new WsLoadIncidenceAsyncTask.OnIncidenceLoadedListener() {
            public void onIncidenceLoadedListener(IncidenceVo incidence) {
                progressBar.setVisibility(View.GONE);
                sendPollButton.setVisibility(View.VISIBLE);

                // Stored for checkPollIncidence and sendPollWs, which sends this incidence's id.
                incidenceVo = incidence;
                typeEditText.setText(incidence.getType());
                studentEditText.setText(incidence.getNameStudent());
            }

            public void onIncidenceLoadedErrorListener(String error) {
                progressBar.setVisibility(View.GONE);
                sendPollButton.setVisibility(View.VISIBLE);
                // Nothing was loaded for this id, so the incidence shown before is not sent again.
                incidenceVo = null;
                showDialogPollIncidenceAlreadyResponse();
            }

            // An expired session restarts MainActivity with a reason message, clearing the
            // activities above it, and closes this screen without a result.
            public void onExpiredSession() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                String expiredReason = getString(R.string.main_session_expired);
                intent.putExtra("extra_value_expired_session", expiredReason);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }

        });

        // Token and family code are read from StateStorage on each call and passed to the task in
        // this order, followed by the id.
        StateStorage storage = StateStorage.getInstance(getApplicationContext());
        String token = storage.getToken();
        String familyCode = storage.getFamilyCode();
        wsLoadIncidenceAsyncTask.execute(token, familyCode, idIncidence);
    }

    private void showDialogPollIncidenceAlreadyResponse(){
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle",
                getString(R.string.poll_incidence_dialog_poll_incidence_already_response_title));
        intent.putExtra("ExtraNameAlertDialogMessage",
                getString(R.string.poll_incidence_dialog_poll_incidence_already_response_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos",
                getString(R.string.poll_incidence_dialog_poll_incidence_already_response_button_pos));
        // Cancelable, but onActivityResult acts only on RESULT_OK for this request code.
        intent.putExtra("ExtraNameAlertDialogIsCancelable", true);
        startActivityForResult(intent, REQUEST_CODE_NEXT_INCIDENCE);
    }

    /**
     * Sends the ids still pending, under EXTRA_IDS_INCIDENCES, to a non-cancelable dialog with
     * positive, negative and neutral buttons; its answer arrives under
     * REQUEST_CODE_POLL_INCIDENCE.
     */
    private void showDialogPollIncidence(ArrayList<String> incidences) {
        Intent intent = new Intent(getApplicationContext(), AlertDialogPollIncidenceActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle",
                getString(R.string.poll_incidence_dialog_poll_incidence_title));
        intent.putExtra("ExtraNameAlertDialogMessage",
                getString(R.string.poll_incidence_dialog_poll_incidence_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos",
                getString(R.string.poll_incidence_dialog_poll_incidence_button_pos));
        intent.putExtra("ExtraNameAlertDialogButtonNeg",
                getString(R.string.poll_incidence_dialog_poll_incidence_button_neg));
        intent.putExtra("ExtraNameAlertDialogButtonNeutral",
                getString(R.string.poll_incidence_dialog_poll_incidence_button_neutral));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        intent.putStringArrayListExtra(EXTRA_IDS_INCIDENCES, incidences);
        startActivityForResult(intent, REQUEST_CODE_POLL_INCIDENCE);
    }

    /**
     * Fails when no incidence is loaded. It rejects spinner positions 0 and 1 and comments that
     * are empty after trimming.
     */
    private Boolean checkPollIncidence(){
        // A missing incidence yields false with no toast; the field checks below run only when one
        // is loaded.
        Boolean isValid = incidenceVo != null;
        if (incidenceVo != null){
            if (satisfactionSpinner.getSelectedItemPosition() <= 1){
                Toast.makeText(this, getString(R.string.poll_incidence_no_satisfaction), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (commentEditText.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(this, getString(R.string.poll_incidence_no_comment), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return isValid;
    }

    /**
     * The send button stays hidden until the request answers, so it cannot be pressed again
     * meanwhile.
     */
    private void sendPollWs(final IncidenceVo incidence) {
        progressBar.setVisibility(View.VISIBLE);
        sendPollButton.setVisibility(View.GONE);
        StateStorage storage = StateStorage.getInstance(getApplicationContext());
        String token = storage.getToken();
        String familyCode = storage.getFamilyCode();
        WsPollIncidenceAsyncTask pollIncidence = new WsPollIncidenceAsyncTask();
        pollIncidence.setListener(new WsPollIncidenceAsyncTask.OnPollSentListener() {

            public void onPollSentListener() {
                progressBar.setVisibility(View.GONE);
                sendPollButton.setVisibility(View.VISIBLE);
                // The form is cleared before moving on so the next incidence starts empty.
                typeEditText.setText("");
                studentEditText.setText("");
                satisfactionSpinner.setSelection(0);
                commentEditText.setText("");
                checkNextIncidence();
            }

            public void onPollSentErrorListener(String error) {
                progressBar.setVisibility(View.GONE);
                sendPollButton.setVisibility(View.VISIBLE);
                // A failed send reuses the already-responded dialog; incidenceVo stays set, and
                // confirming the dialog moves on through checkNextIncidence.
                showDialogPollIncidenceAlreadyResponse();
            }

            public void onExpiredSession() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                String expiredReason = getString(R.string.main_session_expired);
                intent.putExtra("extra_value_expired_session", expiredReason);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }

        });

        // Arguments go as token, family code, incidence id, the text of the selected spinner item,
        // the comment as typed without trimming, and true.
        pollIncidence.execute(
                token,
                familyCode,
                incidence.getIdIncidence().toString(),
                satisfactionSpinner.getSelectedItem().toString(),
                commentEditText.getText().toString(),
                true
        );
    }
}
