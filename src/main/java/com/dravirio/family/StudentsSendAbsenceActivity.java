/*
 * Lets a family member report a student's absence. onCreate fills a header from the StudentVo
 * extra (course name, tutor, PEC, circular photo) and wires up a motive spinner, two date fields
 * and a send button. The date pickers write both a picked string and its millis into shared
 * fields, and setDateSelected keeps those two bounds in order. Send first passes checkData and
 * then opens a confirmation activity; only its RESULT_OK, seen in onActivityResult, starts the
 * web-service task, whose callbacks open a success dialog (whose OK closes this screen) or an
 * error dialog. Separately, onCreate marks stored inbox notifications of one push type as read,
 * and each success reloads pending notifications and repeats that pass.
 */
package com.dravirio.family;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.KeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.dravirio.family.comunication.WsLoadNotificationsPendingFamilyAsyncTask;
import com.dravirio.family.comunication.WsNotificationMarkReadAsyncTask;
import com.dravirio.family.comunication.WsNotifyAbsenceAsyncTask;
import com.dravirio.family.models.NotificationsVo;
import com.dravirio.family.models.StudentVo;
import com.dravirio.family.storage.StateStorage;
import com.dravirio.family.util.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Expects EXTRA_STUDENT as a Parcelable StudentVo; without it the screen shows an error toast and
 * finishes.
 */
public class StudentsSendAbsenceActivity extends AppCompatActivity {

    // NAME EXTRAS
    public static final String EXTRA_STUDENT = "extra_student";
    /**
     * Optional; when present, its text replaces the course label in the header.
     */
    public static final String EXTRA_YEAR_NAME_SELECTED = "extra_year_name_selected";

    /**
     * Pattern for the strings the date picker returns; getMillisecondsDate parses with it, and
     * showConfirmSendAbsence keeps the first 10 characters, the dd/MM/yyyy part.
     */
    private static final String FORMAT_DATE = "dd/MM/yyyy HH:mm";
    /**
     * Request codes told apart in onActivityResult: the first gates the send, the second closes
     * the screen after a successful send.
     */
    private static final int REQUEST_CODE_CONFIRM_ABSENCE = 2001;
    private static final int REQUEST_CODE_SENDED_ABSENCE = 2002;

    private StudentVo studentVo;

    /**
     * Held so that onPause and a repeated send can cancel the request in flight; it is null before
     * the first send and after a cancel.
     */
    private WsNotifyAbsenceAsyncTask wsNotifyAbsenceAsyncTask;

    private ImageView photoImageView;

    private EditText titleEditText;
    private TextView msgLabelTextView;
    private EditText msgEditText;
    private Spinner absenceSpinner;
    private EditText chooseDateFromEditText;
    private EditText chooseDateToEditText;
    private Button sendMsgButton;
    /**
     * Each bound is kept twice: the picked string, used for the confirmation text, and its epoch
     * millis, sent to the server and used for ordering; checkData requires all four to be
     * non-null.
     */
    private String dateSelectedFromString;
    private String dateSelectedToString;
    private Long dateSelectedFrom;
    private Long dateSelectedTo;
    private String yearNameSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_send_absence);
        Toolbar toolbar = findViewById(R.id.id_toolbar_student_top);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow is handled by onSupportNavigateUp, which acts like back.
        actionBar.setDisplayHomeAsUpEnabled(true);
        studentVo = getIntent().getParcelableExtra(EXTRA_STUDENT);
        yearNameSelected = getIntent().getStringExtra(EXTRA_YEAR_NAME_SELECTED);
        // Everything below assumes a student; the else branch at the end finishes instead, though
        // notificationMarkRead still runs after it.
        if (studentVo != null) {
            photoImageView = findViewById(R.id.id_image_view_student_photo);
            TextView courseTextView = findViewById(R.id.id_text_view_student_absence_course);
            TextView tutorLabelTextView = findViewById(R.id.id_text_view_student_absence_label_tutor);
            TextView tutorTextView = findViewById(R.id.id_text_view_student_absence_tutor);
            TextView pecLabelTextView = findViewById(R.id.id_text_view_item_student_absence_pec_label);
            TextView pecTextView = findViewById(R.id.id_text_view_item_student_absence_pec);
            boolean needDefaultPhoto = true;
            if (yearNameSelected != null) {
                courseTextView.setText(yearNameSelected);
            }

            // The tutor and PEC rows are shown only for a non-empty value and otherwise hidden
            // with GONE, so they take no space.
            if (studentVo.getTutor() != null && ! studentVo.getTutor().equalsIgnoreCase("")) {
                // A tutor sex of "M", in any case, selects the details_student_tutor_female
                // string; any other value, or null, selects details_student_tutor.
                if (studentVo.getTutorSex() != null && studentVo.getTutorSex().equalsIgnoreCase("M")) {
                    tutorLabelTextView.setText(getString(R.string.details_student_tutor_female));
                } else  {
                    tutorLabelTextView.setText(getString(R.string.details_student_tutor));
                }
                tutorTextView.setText(studentVo.getTutor());
                tutorLabelTextView.setVisibility(View.VISIBLE);
                tutorTextView.setVisibility(View.VISIBLE);
            } else {
                tutorLabelTextView.setVisibility(View.GONE);
                tutorTextView.setVisibility(View.GONE);
            }

            if (studentVo.getPec() != null && ! studentVo.getPec().equalsIgnoreCase("")) {
                pecTextView.setText(studentVo.getPec());
                pecLabelTextView.setVisibility(View.VISIBLE);
                pecTextView.setVisibility(View.VISIBLE);
            } else {
                pecLabelTextView.setVisibility(View.GONE);
                pecTextView.setVisibility(View.GONE);
            }

            // A non-null photo value turns off the sex-based default below, so if a load fails,
            // only what Glide's placeholder or error drawable gives is shown; the local-file load
            // sets neither.
            if (studentVo.getPhoto() != null) {
                // Looks for a cached copy named after the photo value; only an existing, non-empty
                // file is used, otherwise the value itself is handed to Glide to load.
                File photo = FileUtil.getFileImage(FileUtil.getFileName(studentVo.getPhoto()));
                if (photo != null && photo.exists() && photo.length() > 0) {
                    Glide.with(getApplicationContext()).load(new File(photo.getPath())).asBitmap()
                            .centerCrop().into(new BitmapImageViewTarget(photoImageView) {
                        // Both targets wrap the centre-cropped bitmap in a circular drawable
                        // before showing it.
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(
                                    StudentsSendAbsenceActivity.this.getResources(),
                                    resource);
                            circularBitmapDrawable.setCircular(true);
                            photoImageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                } else {
                    Glide.with(getApplicationContext()).load(studentVo.getPhoto()).asBitmap()
                            .centerCrop().placeholder(R.drawable._foto_nino)
                            .error(R.drawable._foto_nino).into(new BitmapImageViewTarget(photoImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(
                                    StudentsSendAbsenceActivity.this.getResources(),
                                    resource);
                            circularBitmapDrawable.setCircular(true);
                            photoImageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                }
                needDefaultPhoto = false;
            }

            if (needDefaultPhoto) {
                // Sex "M" gets _foto_nina; "H", any other value and null get _foto_nino.
                if ("H".equalsIgnoreCase(studentVo.getSex())) {
                    photoImageView.setImageResource(R.drawable._foto_nino);
                } else if ("M".equalsIgnoreCase(studentVo.getSex())) {
                    photoImageView.setImageResource(R.drawable._foto_nina);
                } else {
                    photoImageView.setImageResource(R.drawable._foto_nino);
                }
            }

            titleEditText = findViewById(R.id.id_edit_text_send_absence_title);
            msgLabelTextView = findViewById(R.id.id_text_view_send_absence_msg_label);
            msgEditText = findViewById(R.id.id_edit_text_send_absence_msg);
            absenceSpinner = findViewById(R.id.id_spinner_send_absence_msg_type_absence);
            chooseDateFromEditText = findViewById(R.id.id_edit_text_send_absence_date_from);
            chooseDateToEditText = findViewById(R.id.id_edit_text_send_absence_date_to);
            sendMsgButton = findViewById(R.id.id_button_send_absence);

            // The original key listeners are parked in the view tags because setKeyListener(null)
            // makes a field read-only; the spinner listener restores the message field's listener
            // from its tag for "Otro", so putting anything else in that tag would break the
            // restore.
            titleEditText.setTag(titleEditText.getKeyListener());
            msgEditText.setTag(msgEditText.getKeyListener());

            // The title is fixed text and read-only; the message field stays hidden until a motive
            // needs it.
            titleEditText.setText(getString(R.string.details_student_absence_title_absence));
            titleEditText.setKeyListener(null);
            msgLabelTextView.setVisibility(View.GONE);
            msgEditText.setVisibility(View.GONE);

            chooseDateFromEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a date field opens a picker instead of allowing typing, and the
                    // keyboard is hidden before the picker opens.
                    closeSoftKeyBoard();
                    showDatePickerDialog(view, true);
                }
            });

            chooseDateToEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeSoftKeyBoard();
                    showDatePickerDialog(view, false);
                }
            });

            sendMsgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Invalid input only shows a toast from checkData; the confirmation activity's
                    // result decides whether anything is sent.
                    if (checkData()) {
                        showConfirmSendAbsence();
                        closeSoftKeyBoard();
                    }
                }
            });

            absenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The motive is read from the row's displayed text, so matching depends on
                        // the spinner labels exactly as shown, ignoring case.
                        String selectedMotive = ((TextView) view).getText().toString();
                        // For the three fixed motives the message field stays hidden but holds the
                        // motive label, because that text is what sendAbsenceWs sends as the
                        // motive.
                        if (selectedMotive.equalsIgnoreCase("Enfermedad")
                                || selectedMotive.equalsIgnoreCase("Médico")
                                || selectedMotive.equalsIgnoreCase("Viaje")) {
                            absenceSpinner.setVisibility(View.VISIBLE);
                            msgLabelTextView.setVisibility(View.GONE);
                            msgEditText.setVisibility(View.GONE);
                            msgEditText.setText(selectedMotive);
                            msgEditText.setKeyListener(null);
                        } else {
                            // For "Otro" the field is shown, emptied, and made editable again with
                            // the listener saved in its tag.
                            if (selectedMotive.equalsIgnoreCase("Otro")) {
                                absenceSpinner.setVisibility(View.VISIBLE);
                                msgLabelTextView.setVisibility(View.VISIBLE);
                                msgEditText.setVisibility(View.VISIBLE);
                                msgEditText.setText("");
                                msgEditText.setKeyListener((KeyListener) msgEditText.getTag());
                            } else {
                                absenceSpinner.setVisibility(View.VISIBLE);
                                msgLabelTextView.setVisibility(View.GONE);
                                msgEditText.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            Toast.makeText(this, getString(R.string.details_student_error_notice), Toast.LENGTH_LONG).show();
            finish();
        }
        // notificationar leida
        notificationMarkRead();
    }

    @Override
    protected void onPause() {
        // Starting any activity over this one, including the confirmation and result dialogs,
        // pauses it and so runs this cancel; the field is cleared so that the next send creates a
        // new task.
        if (wsNotifyAbsenceAsyncTask != null) {
            wsNotifyAbsenceAsyncTask.cancel(true);
            wsNotifyAbsenceAsyncTask = null;
        }
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like the back button instead of navigating to a parent activity.
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The send starts only when the confirmation activity returns RESULT_OK; any other result
        // leaves the form as filled. A RESULT_OK from the success dialog closes this screen.
        if (REQUEST_CODE_CONFIRM_ABSENCE == requestCode) {
            if (resultCode == RESULT_OK) {
                sendAbsenceWs();
            }
        } else if (REQUEST_CODE_SENDED_ABSENCE == requestCode) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    public void closeSoftKeyBoard() {
        try {
            // getCurrentFocus() returns null when no view has focus; the resulting
            // NullPointerException is caught and printed, so the call then does nothing.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDatePickerDialog(View v, Boolean isFrom) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        // calendarDateMin defaults to now, and the From picker always uses it, so From cannot be
        // before today; the To picker raises the minimum to From when From is set.
        Calendar calendarDateMin = Calendar.getInstance();
        //Necesario para no darle una fecha antigua y cuando sea en el q no este seleccionar la misma del que si ya está
        Calendar selectedDate = Calendar.getInstance();

        if (isFrom) {
            //DESDE
            datePickerFragment.setDateMin(calendarDateMin);
            if (dateSelectedFrom != null) {
                selectedDate.setTimeInMillis(dateSelectedFrom);
                datePickerFragment.setDateSelected(selectedDate);
            } else {
                datePickerFragment.setDateSelected(selectedDate);
            }
        } else {
            //HASTA
            if (dateSelectedTo != null) {
                // When both bounds are set, the minimum is From and To is preselected, unless To
                // is earlier than From, in which case From is preselected. Example: From 10/03 and
                // To 08/03 open the picker on 10/03 with 10/03 as the minimum.
                if (dateSelectedFrom != null) {
                    if (dateSelectedFrom > dateSelectedTo) {
                        calendarDateMin.setTimeInMillis(dateSelectedFrom);
                        datePickerFragment.setDateMin(calendarDateMin);
                        selectedDate.setTimeInMillis(dateSelectedFrom);
                        datePickerFragment.setDateSelected(selectedDate);
                    } else {
                        calendarDateMin.setTimeInMillis(dateSelectedFrom);
                        datePickerFragment.setDateMin(calendarDateMin);
                        selectedDate.setTimeInMillis(dateSelectedTo);
                        datePickerFragment.setDateSelected(selectedDate);
                    }
                } else {
                    // When only To is set, the minimum is now and To is preselected.
                    datePickerFragment.setDateMin(calendarDateMin);
                    selectedDate.setTimeInMillis(dateSelectedTo);
                    datePickerFragment.setDateSelected(selectedDate);
                }
            } else {
                // When only From is set, the picker opens on From and allows nothing earlier.
                if (dateSelectedFrom != null) {
                    calendarDateMin.setTimeInMillis(dateSelectedFrom);
                    datePickerFragment.setDateMin(calendarDateMin);
                    selectedDate.setTimeInMillis(dateSelectedFrom);
                    datePickerFragment.setDateSelected(selectedDate);
                } else {
                    datePickerFragment.setDateMin(calendarDateMin);
                    datePickerFragment.setDateSelected(selectedDate);
                }
            }
        }
        // The picked string goes through setDateSelected, which parses it and reorders the range.
        datePickerFragment.setListener(new DatePickerFragment.DatePickerListener() {
            @Override
            public void returnDateListener(String date) {
                setDateSelected(date, isFrom);
            }
        });
        datePickerFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Shows one bound in its field. A null bound, left when getMillisecondsDate could not parse
     * the string, is first replaced by the current time, so the field and the ordering checks
     * always have a value.
     */
    private void setDateSelected(Boolean isFrom) {
        if (isFrom) {
            if (dateSelectedFrom == null) {
                dateSelectedFrom = System.currentTimeMillis();
            }
            chooseDateFromEditText.setText(getDateSelectedFormat(isFrom));
        } else {
            if (dateSelectedTo == null) {
                dateSelectedTo = System.currentTimeMillis();
            }
            chooseDateToEditText.setText(getDateSelectedFormat(isFrom));
        }
    }

    /**
     * Renders the chosen bound's millis as day/month/year with the formatter set to GMT; returns
     * null when that bound is unset.
     */
    public String getDateSelectedFormat(Boolean isFrom) {
        String dateReturn = null;
        if (isFrom) {
            if (dateSelectedFrom != null) {
                try {
                    long millisecond = dateSelectedFrom;
                    Date date = new Date(millisecond);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    dateReturn = simpleDateFormat.format(date);
                } catch (NumberFormatException e) {
                }
            }
        } else {
            if (dateSelectedTo != null) {
                try {
                    long millisecond = dateSelectedTo;
                    Date date = new Date(millisecond);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    dateReturn = simpleDateFormat.format(date);
                } catch (NumberFormatException e) {
                }
            }
        }
        return dateReturn;
    }

    /**
     * Stores a picked string and its millis for one bound, then keeps From no later than To by
     * copying the new value into the other bound when that bound is unset or out of order.
     */
    public void setDateSelected(String date, Boolean isFrom) {
        if (isFrom) {
            dateSelectedFromString = date;
            dateSelectedFrom = getMillisecondsDate(date);
            setDateSelected(isFrom);
            // The unboxed comparison is safe here because setDateSelected(isFrom) has just filled
            // dateSelectedFrom. Example: setting From to 12/03 while To is 10/03 copies the 12/03
            // string into To; in that nested call To equals From, so neither condition holds and
            // the recursion stops after one level.
            if (dateSelectedTo == null || dateSelectedTo < dateSelectedFrom) {
                setDateSelected(dateSelectedFromString, false);
            }
        } else {
            dateSelectedToString = date;
            dateSelectedTo = getMillisecondsDate(date);
            setDateSelected(isFrom);
            // Mirror case: picking To as 05/03 while From is 07/03 pulls From down to 05/03, and
            // the nested call stops because the two are equal.
            if (dateSelectedFrom == null || dateSelectedTo < dateSelectedFrom) {
                setDateSelected(dateSelectedToString, true);
            }
        }
    }

    /**
     * Parses with FORMAT_DATE under a Spanish (Spain) locale and the device's default time zone; a
     * string that does not match is printed and gives null, which the caller replaces with the
     * current time.
     */
    private Long getMillisecondsDate(String dateString) {
        Locale locale = new Locale("es", "ES");
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATE, locale);
        Long millisecondsDate = null;
        try {
            millisecondsDate = dateFormat.parse(dateString).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millisecondsDate;
    }

    private boolean checkData() {
        // The first two spinner positions count as no motive chosen, so a real motive must be at
        // position 2 or later.
        if (absenceSpinner.getSelectedItemPosition() <= 1) {
            Toast.makeText(getApplicationContext(), getString(R.string.details_student_absence_no_motive), Toast.LENGTH_LONG).show();
            return false;
        } else if (dateSelectedFromString == null || dateSelectedToString == null || dateSelectedFrom == null || dateSelectedTo == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.details_student_absence_no_dates), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public void showConfirmSendAbsence() {
        Intent intent = new Intent(getApplicationContext(), AlertDialogAbsenceActivity.class);

        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_absence_confirm_title));
        // substring(0, 10) keeps the dd/MM/yyyy part of each picked string and throws if a string
        // is shorter than 10 characters; checkData has already ensured both strings are non-null.
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_absence_confirm_msg, studentVo.getName(), absenceSpinner.getSelectedItem().toString(), dateSelectedFromString.substring(0, 10), dateSelectedToString.substring(0, 10)));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_absence_confirm_button_pos));
        intent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.details_student_absence_confirm_button_neg));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);

        // The answer comes back to onActivityResult under REQUEST_CODE_CONFIRM_ABSENCE.
        startActivityForResult(intent, REQUEST_CODE_CONFIRM_ABSENCE);
    }

    /**
     * Cancels any earlier send so at most one request is in flight. The request carries the fixed
     * title string and, as the motive, the message field: the label of a fixed motive, or the
     * text typed for "Otro".
     */
    private void sendAbsenceWs() {
        if (wsNotifyAbsenceAsyncTask != null) {
            wsNotifyAbsenceAsyncTask.cancel(true);
            wsNotifyAbsenceAsyncTask = null;
        }
        // The request's token comes from the shared StateStorage instance.
        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());

        wsNotifyAbsenceAsyncTask = new WsNotifyAbsenceAsyncTask();
        wsNotifyAbsenceAsyncTask.setListener(new WsNotifyAbsenceAsyncTask.OnNotifiedAbsenceListener() {
            @Override
            public void onNotifiedAbsenceListener() {
                showMessageSendAbsence();
            }

            @Override
            public void onNotifiedAbsenceErrorListener(Integer error) {
                showMessageSendErrorAbsence();
            }

            @Override
            public void onExpiredSession() {
                // On an expired session, MainActivity is started with the expiry message; with
                // CLEAR_TOP, if MainActivity is already in the task, the activities above it, this
                // one included, are closed.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Argument order matters to the task: token, student id, title, motive text, then the From
        // and To millis.
        wsNotifyAbsenceAsyncTask.execute(stateStorage.getToken(), studentVo.getIdStudent(), getString(R.string.details_student_absence_title_absence), msgEditText.getText().toString(), dateSelectedFrom, dateSelectedTo);
    }

    /**
     * The success dialog is started for a result so that its RESULT_OK finishes this screen
     * through onActivityResult.
     */
    public void showMessageSendAbsence() {
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);

        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_absence_dialog_send_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_absence_dialog_send_msg));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_absence_dialog_send_ok));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);

        startActivityForResult(intent, REQUEST_CODE_SENDED_ABSENCE);
    }

    /**
     * The error dialog is started without a result, so the filled form stays open for another try.
     */
    public void showMessageSendErrorAbsence() {
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);

        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_absence_dialog_send_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_absence_dialog_send_error_msg));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_absence_dialog_send_error_ok));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);

        startActivity(intent);
    }

    /**
     * Reads the locally stored inbox JSON and starts a separate mark-read request for each entry
     * with push type SECR_A_PADRES_AUSENCIA_INJUSTIFICADA; entries with a null type are skipped,
     * and a null or empty list does nothing.
     */
    private void notificationMarkRead(){
        //bandeja de entrada de notificaciones
        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
        List<NotificationsVo> inboxNotificationList = NotificationsVo.fromJson(stateStorage.getNotificationInbox());
        if (inboxNotificationList != null && inboxNotificationList.size() > 0) {
            for (NotificationsVo push : inboxNotificationList) {
                if (push.getPushType() != null && push.getPushType().equalsIgnoreCase("SECR_A_PADRES_AUSENCIA_INJUSTIFICADA")) {
                    String token = stateStorage.getToken();
                    WsNotificationMarkReadAsyncTask wsNotificationMarkReadAsyncTask = new WsNotificationMarkReadAsyncTask(getApplicationContext());
                    wsNotificationMarkReadAsyncTask.setListener(new WsNotificationMarkReadAsyncTask.OnNotificationMarkReadListener() {
                        // After each successful mark, pending notifications are fetched again, and
                        // that fetch's success runs this pass again.
                        @Override
                        public void onNotificationMarkReadListener() {
                            // actualizars notificaciones segun leidas
                            loadNotifications();
                        }

                        // Mark-read errors are ignored.
                        @Override
                        public void onNotificationMarkReadErrorListener(String message) {
                        }

                        @Override
                        public void onExpiredSession() {
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
                    // The inbox id is sent as a string; each matching entry gets its own task, so
                    // three matches start three requests.
                    wsNotificationMarkReadAsyncTask.execute(token, push.getIdNotificationInbox().toString());
                }
            }
        }
    }

    /**
     * Fetches the family's pending notifications with the stored token; the list handed to the
     * success callback is not read, and notificationMarkRead reloads the inbox from StateStorage
     * instead.
     */
    private void loadNotifications() {
        // Almacenamiento
        String token = StateStorage.getInstance(getApplicationContext()).getToken();

        WsLoadNotificationsPendingFamilyAsyncTask wsLoadNotificationsPendingFamilyAsyncTask = new WsLoadNotificationsPendingFamilyAsyncTask(getApplicationContext());
        wsLoadNotificationsPendingFamilyAsyncTask.setListener(new WsLoadNotificationsPendingFamilyAsyncTask.OnNotificationsLoadedListener() {
            @Override
            public void onNotificationsLoadedListener(List<NotificationsVo> notificationsListVo) {
                notificationMarkRead();
            }

            // Load errors are ignored, so the mark-read cycle simply ends there.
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
}
