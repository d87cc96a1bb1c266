/*
 * Shows one tutorial for one student and lets the family edit its themes and objectives, send the
 * edit, and answer tutorial polls found in the notification inbox. onCreate parses the student and
 * tutorial from JSON intent extras, fills the header (tutor, PEC, round photo), and uses the
 * tutorial state to decide what is shown and what can be edited. It then runs
 * notificationMarkRead, which forms a loop with loadNotifications: inbox entries for this tutorial
 * are marked read or opened as poll dialogs, and each success reloads notifications and runs
 * another pass. Poll answers return through onActivityResult, which may open a suggestion dialog
 * before sendPoll.
 */
package com.dravirio.family;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.dravirio.family.comunication.WsLoadNotificationsPendingFamilyAsyncTask;
import com.dravirio.family.comunication.WsNotificationMarkReadAsyncTask;
import com.dravirio.family.comunication.WsPollTutorialAsyncTask;
import com.dravirio.family.comunication.WsUpdateTutorialAsyncTask;
import com.dravirio.family.models.NotificationsVo;
import com.dravirio.family.models.PollVo;
import com.dravirio.family.models.StudentVo;
import com.dravirio.family.models.TutorialsVo;
import com.dravirio.family.storage.StateStorage;
import com.dravirio.family.util.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TutorialDetailsActivity extends AppCompatActivity {

    /**
     * Intent extra key whose value is a JSON string that TutorialsVo.fromJson parses in onCreate.
     */
    public static final String EXTRA_TUTORIALS = "extra_tutorials";
    /**
     * Request codes for the result and poll dialogs; onActivityResult handles only
     * REQUEST_CODE_POLL and REQUEST_CODE_POLL_SUGGESTION, so closing either update dialog leaves
     * this screen as it is.
     */
    private static final int REQUEST_CODE_TUTORIAL_UPDATED = 1241;
    private static final int REQUEST_CODE_TUTORIAL_NO_UPDATED = 1242;
    private static final int REQUEST_CODE_POLL = 1243;
    private static final int REQUEST_CODE_POLL_SUGGESTION = 1244;

    /**
     * Intent extra key whose value is a JSON string that StudentVo.fromJson parses in onCreate.
     */
    public static final String EXTRA_STUDENT = "extra_student";

    private StudentVo studentVo;

    /**
     * Set only in onCreate and changed by updateTutorialsWs, which writes the edited text into it
     * before sending.
     */
    private TutorialsVo tutorialsVo;

    private ImageView    photoImageView;
    private TextView     summaryTextView;
    private EditText     themeEditText;
    private EditText     objectivesEditText;

    /**
     * Kept so a new send can cancel one still running.
     */
    private WsUpdateTutorialAsyncTask wsUpdateTutorialAsyncTask;

    /**
     * Set when a poll dialog is opened and cleared when its result arrives, so passes of
     * notificationMarkRead that run in the meantime never open a second poll dialog.
     */
    private boolean inPollDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_details);
        // Toolbar del top de la actividad para el menu superior izquierdo
        Toolbar studentDetailHeadToolbar = findViewById(R.id.id_toolbar_student_tutorial_detail_top);
        setSupportActionBar(studentDetailHeadToolbar);
        // habilitamos el botón de volver atrás
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String jsonStudentObject = getIntent().getStringExtra(EXTRA_STUDENT);
        String jsonTutorials     = getIntent().getStringExtra(EXTRA_TUTORIALS);

        try {
            // If the student JSON fails to parse, the tutorial line is skipped and tutorialsVo
            // stays null, so both extras must be valid for the screen to open.
            studentVo  = StudentVo.fromJson(new JSONObject(jsonStudentObject));
            tutorialsVo= TutorialsVo.fromJson(new JSONObject(jsonTutorials));
        } catch (JSONException e) {
            e.printStackTrace();
            tutorialsVo= null;
        }

        if(tutorialsVo!=null) {

            boolean cargarimagenInicial = true;
            photoImageView= findViewById(R.id.id_image_view_student_tutorial_details_photo);

            TextView tutorLabelTextView = findViewById(R.id.id_text_view_student_tutorial_details_tutor_label);
            TextView tutorTextView = findViewById(R.id.id_text_view_student_tutorial_details_tutor);
            TextView pecLabelTextView = findViewById(R.id.id_text_view_item_student_tutorial_details_pec_label);
            TextView pecTextView = findViewById(R.id.id_text_view_item_student_tutorial_details_pec);

            // Tutor label and value are shown only for a non-empty tutor name; a tutor sex of "M"
            // picks the female form of the label.
            if (studentVo.getTutor()!=null && !studentVo.getTutor().equalsIgnoreCase("")) {
                if (studentVo.getTutorSex()!=null && studentVo.getTutorSex().equalsIgnoreCase("M")) {
                    tutorLabelTextView.setText(getString(R.string.details_student_tutor_female));
                } else {
                    tutorLabelTextView.setText(getString(R.string.details_student_tutor));
                }
                tutorTextView.setText(studentVo.getTutor());
                tutorLabelTextView.setVisibility(View.VISIBLE);
                tutorTextView.setVisibility(View.VISIBLE);
            } else {
                tutorLabelTextView.setVisibility(View.GONE);
                tutorTextView.setVisibility(View.GONE);
            }

            if (studentVo.getPec()!=null && !studentVo.getPec().equalsIgnoreCase("")) {
                pecTextView.setText(studentVo.getPec());
                pecLabelTextView.setVisibility(View.VISIBLE);
                pecTextView.setVisibility(View.VISIBLE);
            } else {
                pecLabelTextView.setVisibility(View.GONE);
                pecTextView.setVisibility(View.GONE);
            }

            // Any non-null photo value replaces the default picture: a cached local file is used
            // if it exists and is non-empty, otherwise Glide loads from the photo value itself
            // with the default picture as placeholder and error image.
            if(studentVo.getPhoto()!=null) {
                File imgFile      = FileUtil.getFileImage(FileUtil.getFileName(studentVo.getPhoto()));
                if(imgFile != null && imgFile.exists() && imgFile.length() > 0) {
                    Glide.with(getApplicationContext())
                            .load(new File(imgFile.getPath()))
                            .asBitmap()
                            .centerCrop()
                            .into(new BitmapImageViewTarget(photoImageView) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    photoImageView.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                    cargarimagenInicial = false;
                } else {
                    Glide.with(getApplicationContext())
                            .load(studentVo.getPhoto())
                            .asBitmap()
                            .centerCrop()
                            .placeholder(R.drawable._foto_nino)
                            .error(R.drawable._foto_nino)
                            .into(new BitmapImageViewTarget(photoImageView) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    photoImageView.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                    cargarimagenInicial = false;
                }
            }

            // Reached only when the student has no photo value; sex "M" gets the girl picture, and
            // "H" or any other value gets the boy picture.
            if(cargarimagenInicial) {
                if("H".equalsIgnoreCase(studentVo.getSex())) {
                    photoImageView.setImageResource(R.drawable._foto_nino);
                } else if("M".equalsIgnoreCase(studentVo.getSex())) {
                    photoImageView.setImageResource(R.drawable._foto_nina);
                } else {
                    photoImageView.setImageResource(R.drawable._foto_nino);
                }
            }


            themeEditText      = findViewById(R.id.id_edit_text_tutorial_details_themes);
            objectivesEditText = findViewById(R.id.id_edit_text_tutorial_details_objectives);
            summaryTextView = findViewById(R.id.id_text_view_tutorial_details_summary);

            themeEditText.setText(tutorialsVo.getThemes());
            objectivesEditText.setText(tutorialsVo.getObjectives());
            if(tutorialsVo.getSummary()!=null) {
                summaryTextView.setText(tutorialsVo.getSummary());
            }

            // The summary block is shown only for AUSENTE or REALIZADA tutorials.
            if(tutorialsVo.getState().equalsIgnoreCase("AUSENTE") || tutorialsVo.getState().equalsIgnoreCase("REALIZADA")) {
                findViewById(R.id.id_text_view_label_summary).setVisibility(View.VISIBLE);
                findViewById(R.id.id_view_summary).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.id_text_view_label_summary).setVisibility(View.GONE);
                findViewById(R.id.id_view_summary).setVisibility(View.GONE);
            }

            // In any state other than ACEPTADO, PDTE_FAMILIA or PDTE_PROFESOR the fields become
            // read-only; this test is the exact negation of the one at 201, so editable fields and
            // a visible send button always go together.
            if(!tutorialsVo.getState().equalsIgnoreCase("ACEPTADO")
                    && !tutorialsVo.getState().equalsIgnoreCase("PDTE_FAMILIA")
                    && !tutorialsVo.getState().equalsIgnoreCase("PDTE_PROFESOR")) {
                themeEditText.setInputType(InputType.TYPE_NULL);
                objectivesEditText.setInputType(InputType.TYPE_NULL);
            }

            Button updateTutoriasBtn = findViewById(R.id.id_button_tutorials_update_send);
            updateTutoriasBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The send happens only when both fields hold text other than whitespace.
                    if(checkRequestTutorial()) {
                        updateTutorialsWs();
                    }
                }
            });
            if(tutorialsVo.getState().equalsIgnoreCase("ACEPTADO")
                    || tutorialsVo.getState().equalsIgnoreCase("PDTE_FAMILIA")
                    || tutorialsVo.getState().equalsIgnoreCase("PDTE_PROFESOR")) {
                updateTutoriasBtn.setVisibility(View.VISIBLE);
            } else {
                updateTutoriasBtn.setVisibility(View.GONE);
            }

            // Marcas la notificación como leida para luego cargar todas de nuevo.
            notificationMarkRead();

        } else {
            // Reached when either JSON extra failed to parse; the screen closes after the toast.
            Toast.makeText(this, getString(R.string.details_student_error_notice), Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up arrow behaves like the back button; returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_POLL) {
            // The flag is cleared for any result code so a later pass can open the next poll. A
            // cancelled dialog (RESULT_CANCELED) sends nothing. An answered poll asks for a
            // suggestion before it is sent; a declined one (RESULT_FIRST_USER) is sent at once.
            inPollDialog = false;
            if(resultCode == Activity.RESULT_OK) {
                PollVo pollVo = null;
                // The poll coming back from the dialog is read from the "extra_poll" extra; if it
                // is absent a null poll is passed on.
                if(data.getExtras().containsKey("extra_poll")) {
                    pollVo = data.getExtras().getParcelable("extra_poll");
                }
                showPollSuggestionDialog(pollVo);
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                PollVo pollVo = null;
                if(data.getExtras().containsKey("extra_poll")) {
                    pollVo = data.getExtras().getParcelable("extra_poll");
                }
                sendPoll(pollVo);
            }
        } else if(requestCode == REQUEST_CODE_POLL_SUGGESTION) {
            if(resultCode == Activity.RESULT_OK) {
                PollVo pollVo = null;
                if(data.getExtras().containsKey("extra_poll")) {
                    pollVo = data.getExtras().getParcelable("extra_poll");
                }
                sendPoll(pollVo);
            }
        }
    }

    /**
     * Reads the inbox saved in StateStorage, not a list handed in, and acts on each entry that
     * belongs to this tutorial. Example: two entries for this tutorial, one of type ENCUESTA and
     * one of another type, start one mark-read request for the second and open the poll dialog for
     * the first; a second ENCUESTA entry in the same pass is skipped because inPollDialog is
     * already set.
     */
    private void notificationMarkRead() {
        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());

        List<NotificationsVo> inboxList = NotificationsVo.fromJson(stateStorage.getNotificationInbox());

        // A null or empty inbox does nothing, which ends the reload loop.
        if(inboxList!=null && inboxList.size()>0) {
            for(NotificationsVo notificationsVo : inboxList) {
                if(notificationsVo.getIdTutorial()!=null && notificationsVo.getIdTutorial().equals(tutorialsVo.getIdTutorial())) {
                    // Entries of any type other than ENCUESTA are marked read on the server, one
                    // async task per entry; ENCUESTA entries open the poll dialog instead.
                    if(!notificationsVo.getType().equalsIgnoreCase("ENCUESTA")) {
                        String token = stateStorage.getToken();
                        WsNotificationMarkReadAsyncTask wsNotificationMarkReadAsyncTask = new WsNotificationMarkReadAsyncTask(getApplicationContext());
                        wsNotificationMarkReadAsyncTask.setListener(new WsNotificationMarkReadAsyncTask.OnNotificationMarkReadListener() {
                            @Override
                            public void onNotificationMarkReadListener() {
                                boolean response = true;
                                if(response) {
                                    loadNotifications();
                                }
                            }

                            @Override
                            public void onNotificationMarkReadErrorListener(String error) {
                            }

                            @Override
                            public void onExpiredSession() {
                                // If MainActivity is already in the task, CLEAR_TOP finishes the
                                // activities above it, this one included, and the extra carries
                                // the session-expired text for it to show.
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                        // The server call takes the session token and the inbox entry id as a
                        // string.
                        wsNotificationMarkReadAsyncTask.execute(token, notificationsVo.getIdNotificationInbox().toString());

                    } else if(!inPollDialog) {
                        inPollDialog = true;
                        // Carries the inbox entry, poll and tutorial ids to the dialog; the last
                        // two constructor arguments are left null here.
                        PollVo pollVo = new PollVo(notificationsVo.getIdNotificationInbox(), notificationsVo.getIdPoll(), notificationsVo.getIdTutorial(), null, null);
                        showPollDialog(pollVo);
                    }
                }
            }
        }
    }

    /**
     * Sends the poll answer with the stored token; a null poll from onActivityResult is passed
     * through unchanged.
     */
    private void sendPoll(PollVo pollVo) {
        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
        String token = stateStorage.getToken();
        WsPollTutorialAsyncTask wsPollTutorialAsyncTask = new WsPollTutorialAsyncTask(getApplicationContext());
        wsPollTutorialAsyncTask.setListener(new WsPollTutorialAsyncTask.OnPollSentListener() {
            @Override
            public void onPollSentListener() {
                // Reloading after a sent poll runs notificationMarkRead again, so a further
                // pending poll for this tutorial can open once inPollDialog has been cleared.
                loadNotifications();
            }

            @Override
            public void onPollSentErrorListener(String error) {
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        wsPollTutorialAsyncTask.execute(token, pollVo);
    }

    /**
     * Opens the poll dialog as an activity; its answer arrives in onActivityResult under
     * REQUEST_CODE_POLL.
     */
    private void showPollDialog(PollVo pollVo) {
        Intent intent = new Intent(getApplicationContext(), AlertDialogPollTutorialActivity.class);
        intent.putExtra("extra_poll", pollVo);
        startActivityForResult(intent, REQUEST_CODE_POLL);
    }

    /**
     * Opens the suggestion dialog for a poll that was answered; with RESULT_OK, onActivityResult
     * sends the poll it returns.
     */
    private void showPollSuggestionDialog(PollVo pollVo) {
        Intent intent = new Intent(getApplicationContext(), AlertDialogPollSuggestionTutorialActivity.class);
        intent.putExtra("extra_poll", pollVo);
        startActivityForResult(intent, REQUEST_CODE_POLL_SUGGESTION);
    }

    /**
     * Fetches pending notifications with the stored token; on success the returned list is not
     * used, and the next pass reads the inbox from StateStorage again.
     */
    private void loadNotifications() {
        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
        String token = stateStorage.getToken();
        WsLoadNotificationsPendingFamilyAsyncTask wsLoadNotificationsPendingFamilyAsyncTask = new WsLoadNotificationsPendingFamilyAsyncTask(getApplicationContext());
        wsLoadNotificationsPendingFamilyAsyncTask.setListener(new WsLoadNotificationsPendingFamilyAsyncTask.OnNotificationsLoadedListener() {
            @Override
            public void onNotificationsLoadedListener(List<NotificationsVo> notificationsVoList) {
                notificationMarkRead();
            }

            @Override
            public void onNotificationsLoadedErrorListener(String error) {
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        wsLoadNotificationsPendingFamilyAsyncTask.execute(token);
    }

    /**
     * Theme is checked before objectives and only the first failure is reported. Example: theme "
     * " trims to "", shows the no-theme toast and returns false without looking at objectives.
     */
    private Boolean checkRequestTutorial() {
        if (themeEditText.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(TutorialDetailsActivity.this, getString(R.string.details_student_tutorials_update_no_theme), Toast.LENGTH_SHORT).show();
            return false;
        } else if (objectivesEditText.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(TutorialDetailsActivity.this, getString(R.string.details_student_tutorials_update_no_objective), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Cancels any send still in flight so at most one update task is tracked at a time.
     */
    private void updateTutorialsWs() {
        if (wsUpdateTutorialAsyncTask != null) {
            wsUpdateTutorialAsyncTask.cancel(true);
            wsUpdateTutorialAsyncTask = null;
        }

        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());

        wsUpdateTutorialAsyncTask = new WsUpdateTutorialAsyncTask();
        wsUpdateTutorialAsyncTask.setListener(new WsUpdateTutorialAsyncTask.OnTutorialUpdatedListener() {
            @Override
            public void onTutorialUpdatedListener() {
                showMessageSend();
            }

            @Override
            public void onTutorialUpdatedErrorListener(String error) {
                showMessageSendError();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // The edited text is copied into tutorialsVo before the call, so the object holds the new
        // values even if the send fails.
        tutorialsVo.setThemes(themeEditText.getText().toString());
        tutorialsVo.setObjectives(objectivesEditText.getText().toString());
        wsUpdateTutorialAsyncTask.execute(stateStorage.getToken(), tutorialsVo);
    }

    /**
     * Shows the success dialog, which cannot be dismissed without its button.
     */
    public void showMessageSend() {
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle"    , getString(R.string.details_student_tutorials_dialog_updated_title));
        intent.putExtra("ExtraNameAlertDialogMessage"  , getString(R.string.details_student_tutorials_dialog_updated_msg));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_tutorials_dialog_updated_ok));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivityForResult(intent, REQUEST_CODE_TUTORIAL_UPDATED);
    }

    /**
     * Shows the error dialog with the same layout and non-cancelable setting as the success one,
     * using the error strings.
     */
    public void showMessageSendError() {
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle"    , getString(R.string.details_student_tutorials_dialog_updated_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage"  , getString(R.string.details_student_tutorials_dialog_updated_error_msg));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_tutorials_dialog_updated_error_ok));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivityForResult(intent, REQUEST_CODE_TUTORIAL_NO_UPDATED);
    }
}
