/*
 * Shows one student's header details (course, tutor, pec, photo) above a list of that student's
 * absences fetched by a web-service task, and lets the user delete certain absences. onCreate
 * reads the student from the launching intent, fills the header and calls updateList(), whose load
 * task hands its result to updateList(List), which pushes it into the inner adapter. A delete tap
 * stores the absence's ids in two fields and opens a confirmation dialog activity for a result. A
 * positive answer runs the delete task, and a success opens an acknowledgement dialog whose
 * positive result reloads the list. Both tasks send the user to MainActivity when the session has
 * expired.
 */
package com.dravirio.family;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.family.comunication.WsDeleteAbsenceAsyncTask;
import com.dravirio.family.comunication.WsLoadHistoryAbsencesAsyncTask;
import com.dravirio.family.models.AbsenceVo;
import com.dravirio.family.models.StudentVo;
import com.dravirio.family.storage.StateStorage;
import com.dravirio.family.util.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StudentsHistoryAbsenceActivity extends AppCompatActivity {

    /**
     * Intent keys for the launcher: the student must arrive as a Parcelable StudentVo, while the
     * year name is optional and, when absent, leaves the course text as the layout sets it.
     */
    public static final String EXTRA_STUDENT = "extra_student";
    public static final String EXTRA_YEAR_NAME_SELECTED = "extra_year_name_selected";

    //Views
    private EditText chooseDateFromEditText;
    private EditText chooseDateToEditText;
    private ImageView photoImageView;
    private TextView msgLabelTextView;
    private EditText msgEditText;
    private Button sendMsgButton;
    private Spinner absenceSpinner;
    private EditText titleEditText;
    private TextView noAbsencesTextView;

    private RecyclerView absencesRecyclerView;
    private AbsencesRecyclerViewAdapter absencesRecyclerViewAdapter;

    //Values
    private StudentVo studentVo;
    private String yearNameSelected;

    private String dateSelectedFromString;
    private String dateSelectedToString;
    private Long dateSelectedFrom;
    private Long dateSelectedTo;

    //Asynctask
    private WsLoadHistoryAbsencesAsyncTask wsLoadHistoryAbsencesAsyncTask;

    /**
     * These codes tell the two dialog results apart in onActivityResult: the first answers "delete
     * this absence?", the second is the acknowledgement after a successful delete.
     */
    private final static int REQUEST_CODE_DELETE_ABSENCE     = 2003;
    private final static int REQUEST_CODE_DELETED_ABSENCE     = 2004;

    /**
     * Boxed Longs, so they can be null when nothing is picked and can go into the Bundle with
     * putSerializable; they are set by a delete button tap and cleared once the delete task has
     * been started.
     */
    private Long idStudentSelected;
    private Long idAbsenceSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_history_absence);


        //Set toolbar
        Toolbar toolbar = findViewById(R.id.id_toolbar_student_history_absence_top);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because setSupportActionBar was called on
        // the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        studentVo = getIntent().getParcelableExtra(EXTRA_STUDENT);
        yearNameSelected = getIntent().getStringExtra(EXTRA_YEAR_NAME_SELECTED);
        if (savedInstanceState != null) {
            idStudentSelected = (Long) savedInstanceState.getSerializable("idStudentSelected");
            idAbsenceSelected = (Long) savedInstanceState.getSerializable("idAbsenceSelected");
        }


        // Without a student there is nothing to show, so the else branch toasts and finishes;
        // every view lookup, the adapter and the first load happen only on this branch.
        if(studentVo != null) {


            photoImageView = findViewById(R.id.id_image_view_student_history_absence_photo);

            TextView courseTextView= findViewById(R.id.id_text_view_student_history_absence_course);
            TextView tutorLabelTextView = findViewById(R.id.id_text_view_student_history_absence_label_tutor);
            TextView tutorTextView = findViewById(R.id.id_text_view_student_history_absence_tutor);
            TextView pecLabelTextView = findViewById(R.id.id_text_view_item_student_history_absence_pec_label);
            TextView pecTextView = findViewById(R.id.id_text_view_item_student_history_absence_pec);


            //Curso seleccionado
            if(yearNameSelected != null) {
                courseTextView.setText(yearNameSelected);
            }



            //Profesor tutor seleccionado
            if(studentVo.getTutor() != null && !studentVo.getTutor().equalsIgnoreCase("")) {
                // A tutor sex of "M", compared case-insensitively, picks the female label; null or
                // any other value picks the default label.
                if(studentVo.getTutorSex() != null && studentVo.getTutorSex().equalsIgnoreCase("M")) {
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

            if(studentVo.getPec() != null && !studentVo.getPec().equalsIgnoreCase("")) {
                pecTextView.setText(studentVo.getPec());

                pecLabelTextView.setVisibility(View.VISIBLE);
                pecTextView.setVisibility(View.VISIBLE);
            } else {
                pecLabelTextView.setVisibility(View.GONE);
                pecTextView.setVisibility(View.GONE);
            }




            // Any non-null photo value counts as a photo, even if loading it later fails; the
            // sex-based default below is used only when the photo value is null.
            boolean isPhotoEmpty= true;
            if(studentVo.getPhoto() != null) {
                // A local file derived from the photo value is preferred when it exists and is
                // non-empty; otherwise the photo value itself is handed to Glide, with the default
                // child image as placeholder and on error.
                File filePhoto = FileUtil.getFileImage(FileUtil.getFileName(studentVo.getPhoto()));
                if (filePhoto != null && filePhoto.exists() && filePhoto.length() > 0) {
                    Glide.with(getApplicationContext())
                            .load(new File(filePhoto.getPath()))
                            .asBitmap()
                            .centerCrop()
                            .into(new BitmapImageViewTarget(photoImageView) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    // The loaded bitmap is wrapped in a circular drawable instead
                                    // of being set directly, so the photo shows as a circle.
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    photoImageView.setImageDrawable(circularBitmapDrawable);
                                }
                            });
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
                }
                isPhotoEmpty = false;
            }


            //Check if there is no photo and set default value.
            if (isPhotoEmpty) {
                // "H" gives the boy image and "M" the girl image; a null or any other sex falls
                // back to the boy image.
                if ("H".equalsIgnoreCase(studentVo.getSex())) {
                    photoImageView.setImageResource(R.drawable._foto_nino);
                } else if("M".equalsIgnoreCase(studentVo.getSex())) {
                    photoImageView.setImageResource(R.drawable._foto_nina);
                } else  {
                    photoImageView.setImageResource(R.drawable._foto_nino);
                }
            }


            noAbsencesTextView = findViewById(R.id.id_text_view_student_history_absences_no_absences);

            absencesRecyclerView = findViewById(R.id.id_recycler_view_history_absence);
            // The adapter starts empty and is filled only when the load started by updateList()
            // answers.
            absencesRecyclerViewAdapter = new AbsencesRecyclerViewAdapter(new ArrayList<AbsenceVo>());
            absencesRecyclerView.setAdapter(absencesRecyclerViewAdapter);

            updateList();

        } else {
            Toast.makeText(this, getString(R.string.details_student_error_notice), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The load is cancelled on destroy so its listener does not update views of a screen that
        // is gone. In this class, loads start only in onCreate and after a delete is acknowledged,
        // so a load must outlive a pause.
        if (wsLoadHistoryAbsencesAsyncTask != null) {
            wsLoadHistoryAbsencesAsyncTask.cancel(true);
            wsLoadHistoryAbsencesAsyncTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ids picked for deletion outlive a recreation while the confirmation screen is open.
        outState.putSerializable("idStudentSelected", idStudentSelected);
        outState.putSerializable("idAbsenceSelected", idAbsenceSelected);
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A positive answer to the confirmation deletes the absence whose ids were stored by the
        // button tap; those ids may come from the saved state if the activity was recreated while
        // the dialog was open. Any other result leaves the list and ids unchanged.
        if (REQUEST_CODE_DELETE_ABSENCE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                deleteAbsence(idStudentSelected, idAbsenceSelected);
                idStudentSelected = null;
                idAbsenceSelected = null;
            }
        } else if(REQUEST_CODE_DELETED_ABSENCE == requestCode) {
            // Reloading only after the acknowledgement is dismissed with RESULT_OK means the list
            // refreshes once the user has seen the success message.
            if (resultCode == Activity.RESULT_OK) {
                updateList();
            }

        }
    }

    /**
     * Starts a fresh load of the student's absences, first cancelling any load still running so
     * that only one task at a time holds the listener and the field. It passes the stored session
     * token and the student id as strings, and requires studentVo and its id to be non-null.
     */
    private void updateList() {
        if (wsLoadHistoryAbsencesAsyncTask != null) {
            wsLoadHistoryAbsencesAsyncTask.cancel(true);
            wsLoadHistoryAbsencesAsyncTask = null;
        }

        wsLoadHistoryAbsencesAsyncTask = new WsLoadHistoryAbsencesAsyncTask();
        wsLoadHistoryAbsencesAsyncTask.setListener(new WsLoadHistoryAbsencesAsyncTask.OnAbsencesLoadedListener() {
            @Override
            public void onAbsencesLoadedListener(List<AbsenceVo> absencesLoadedList) {
                // A null list changes nothing on screen; a list of size 0 shows the no-absences
                // text, and any larger list hides it.
                if (absencesLoadedList != null) {


                    updateList(absencesLoadedList);
                    if(absencesLoadedList.size()>0) {
                        noAbsencesTextView.setVisibility(View.GONE);
                    } else {
                        noAbsencesTextView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAbsencesLoadedErrorListener(String error) {
                // On error the current rows stay as they are and only the no-absences text is
                // shown.
                noAbsencesTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExpiredSession() {
                // Expired session: MainActivity is started with NEW_TASK and CLEAR_TOP flags plus
                // a message extra that it can show.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        StateStorage storage = StateStorage.getInstance(getApplicationContext());
        wsLoadHistoryAbsencesAsyncTask.execute(storage.getToken(), studentVo.getIdStudent().toString());
    }


    /**
     * Hands a loaded list to the adapter after a 200 ms delay, by posting to a Handler created on
     * the calling thread. The run step scrolls to the top before replacing the rows, and it
     * expects the RecyclerView to have a layout manager attached.
     */
    private void updateList(final List<AbsenceVo> absenceVoList) {

        if (absencesRecyclerViewAdapter != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    absencesRecyclerView.getLayoutManager().scrollToPosition(0);
                    absencesRecyclerViewAdapter.update(absenceVoList);
                }
            }, 200);
        }
    }


    /**
     * Adapter with a single view type: every row is an absence item built from the same layout and
     * bound by AbsencesViewHolder.
     */
    public class AbsencesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<AbsenceVo> dataList;


        /**
         * update() creates the backing list on first use, so dataList is never null after
         * construction.
         */
        public AbsencesRecyclerViewAdapter(List<AbsenceVo> dataList) {
            update(dataList);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.absence_item_list, parent, false);
            return new AbsencesViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AbsenceVo absenceVo = dataList.get(position);
            AbsencesViewHolder absencesViewHolder = (AbsencesViewHolder) holder;
            absencesViewHolder.bindAbsenceView(absenceVo);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }


        /**
         * Clear the list containing the displayed data.
         * Used to dynamically update the data shown after a request to the server.
         *
         * @param newDataList  The new data to display.
         */
        void update(List<AbsenceVo> newDataList) {
            // The adapter keeps its own list and copies the elements in with addAll, so later
            // changes to the caller's list do not reach the rows. A null newDataList would fail in
            // addAll.
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            dataList.clear();
            dataList.addAll(newDataList);
            AbsencesRecyclerViewAdapter.this.notifyDataSetChanged();
        }


        private class AbsencesViewHolder extends RecyclerView.ViewHolder {

            private View holderView;
            private TextView dateTextView;
            private TextView stateTextView;
            private TextView reasonTextView;
            private Button deleteButton;

            private AbsencesViewHolder(View view) {
                super(view);

                holderView = view;

                //Container views item
                dateTextView = view.findViewById(R.id.id_text_view_item_history_absence_date);
                stateTextView = view.findViewById(R.id.id_text_view_item_history_absence_state);
                reasonTextView = view.findViewById(R.id.id_text_view_item_history_absence_reason);
                deleteButton = view.findViewById(R.id.id_button_history_absence_delete);
            }

            /**
             * Both the row and the button carry the bound AbsenceVo as their tag, so a click reads
             * the item that is bound at that moment. The state value must be non-null, because
             * equalsIgnoreCase is called on it.
             */
            private void bindAbsenceView(AbsenceVo absenceVo) {
                holderView.setTag(absenceVo);
                deleteButton.setTag(absenceVo);

                dateTextView.setText(absenceVo.getDateAbsenceString());
                reasonTextView.setText(absenceVo.getReason());

                // Only the three known state values map to a localized label; for any other value
                // the state text is left untouched.
                if(absenceVo.getState().equalsIgnoreCase("JUSTIFICADO")) {
                    stateTextView.setText(getString(R.string.details_student_history_absence_state_justify));
                } else if (absenceVo.getState().equalsIgnoreCase("INJUSTIFICADO")) {
                    stateTextView.setText(getString(R.string.details_student_history_absence_state_unjustify));
                } else if (absenceVo.getState().equalsIgnoreCase("RETRASADO")) {
                    stateTextView.setText(getString(R.string.details_student_history_absence_state_delayed));
                }



                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AbsenceVo absenceData = (AbsenceVo) view.getTag();
                        // The ids are kept on the activity rather than passed on, because the
                        // confirmation answer arrives later in onActivityResult.
                        idStudentSelected = absenceData.getIdAlumno();
                        idAbsenceSelected = absenceData.getIdAbsence();

                        showMessageDeleteAbsence();

                    }
                });

                // Deletion is offered only for an absence that is still in the future and
                // justified. For example, a JUSTIFICADO absence dated tomorrow shows the button,
                // while one dated yesterday, or a future INJUSTIFICADO one, hides it.
                if (absenceVo.getDateAbsence() > System.currentTimeMillis() && absenceVo.getState().equalsIgnoreCase("JUSTIFICADO")) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }
        }
    }


    public void closeSoftKeyBoard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the shared dialog activity with title, message and both button labels, marked not
     * cancelable, and waits for its result under REQUEST_CODE_DELETE_ABSENCE.
     */
    public void showMessageDeleteAbsence() {
        Intent alertDialogIntent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_history_absence_dialog_delete_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_history_absence_dialog_delete_msg));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_history_absence_dialog_delete_pos));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.details_student_history_absence_dialog_delete_neg));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivityForResult(alertDialogIntent, REQUEST_CODE_DELETE_ABSENCE);
    }

    /**
     * Both ids are turned into strings with toString(), so they must be non-null; this holds when
     * the call follows a delete button tap. The outcome is reported through showMessageDeleted or
     * showMessageDeletedError.
     */
    private void deleteAbsence(Long idAlumno, Long idAbsence) {
        WsDeleteAbsenceAsyncTask wsDeleteAbsenceAsyncTask = new WsDeleteAbsenceAsyncTask();
        wsDeleteAbsenceAsyncTask.setListener(new WsDeleteAbsenceAsyncTask.OnAbsenceDeletedListener() {
            @Override
            public void onAbsenceDeletedListener() {
                showMessageDeleted();
            }

            @Override
            public void onAbsenceDeletedErrorListener(String error) {
                showMessageDeletedError(error);
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage storage = StateStorage.getInstance(getApplicationContext());
        wsDeleteAbsenceAsyncTask.execute(storage.getToken(), idAlumno.toString(), idAbsence.toString());
    }

    /**
     * Shows only a positive button; returning with RESULT_OK under REQUEST_CODE_DELETED_ABSENCE is
     * what makes onActivityResult reload the list.
     */
    public void showMessageDeleted() {
        Intent alertDialogIntent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_history_absence_dialog_deleted_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_history_absence_dialog_deleted_msg));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_history_absence_dialog_deleted_ok));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivityForResult(alertDialogIntent, REQUEST_CODE_DELETED_ABSENCE);
    }

    //Muestra el alert dialog en caso de error durante el proceso de eliminación de ausencia.
    public void showMessageDeletedError(String codeError) {
        // The error dialog is started without a request code, so dismissing it neither reloads the
        // list nor returns to onActivityResult.
        Intent alertDialogIntent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_history_absence_dialog_deleted_error_title));

        if(codeError.equalsIgnoreCase("412")) {
            alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_history_absence_dialog_deleted_error_msg));
        } else {
            alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_history_absence_dialog_deleted_error_msg));
        }
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_history_absence_dialog_deleted_error_ok));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }


}
