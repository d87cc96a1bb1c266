/*
 * Shows one student's header (photo, course, tutor and PEC text) and a list of that student's
 * tutorials, loaded through async web-service tasks, for either the current trimester or a chosen
 * year. onCreate reads the student and year from the intent, then clicks one period button. That
 * calls updateList(String), whose load listener filters rows by student and passes them to
 * updateList(List), which fills the adapter. Cancel and accept open a confirmation dialog activity
 * for result; onActivityResult then runs the matching task. Every success path reloads the period
 * kept in lastPeriod.
 */
package com.dravirio.family;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.family.comunication.WsAcceptTutorialAsyncTask;
import com.dravirio.family.comunication.WsCancelTutorialAsyncTask;
import com.dravirio.family.comunication.WsLoadNotificationsPendingFamilyAsyncTask;
import com.dravirio.family.comunication.WsLoadTutorialsFamilyHistoryByYearAsyncTask;
import com.dravirio.family.comunication.WsLoadTutorialsFamilyTrimesterAsyncTask;
import com.dravirio.family.comunication.WsNotificationMarkReadAsyncTask;
import com.dravirio.family.models.NotificationsVo;
import com.dravirio.family.models.StudentVo;
import com.dravirio.family.models.TutorialsVo;
import com.dravirio.family.storage.StateStorage;
import com.dravirio.family.util.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Requires a StudentVo in EXTRA_STUDENT; without one it shows a toast and finishes. Rows carry an
 * inbox badge, and the cancel and accept buttons track the selected row through idTutorialSelected
 * until the dialog returns.
 */
public class StudentsTutorialsActivity extends AppCompatActivity {

    /**
     * Period keys passed to updateList and stored in lastPeriod.
     */
    private static final String PERIOD_TRIMESTER = "period_trimester";
    private static final String PERIOD_HISTORICAL = "period_historical";

    /**
     * Intent extra keys read in onCreate. EXTRA_STUDENT is a parcelable and is required.
     * EXTRA_YEAR_CODE falls back to the stored current year when absent. EXTRA_ID_TUTORIAL uses -1
     * to mean no tutorial was requested.
     */
    public static final String EXTRA_STUDENT = "extra_student";
    public static final String EXTRA_YEAR_NAME_SELECTED = "extra_year_name_selected";
    public static final String EXTRA_ID_TUTORIAL = "extra_id_tutorial";
    public static final String EXTRA_YEAR_CODE = "extra_year_code";

    /**
     * Request codes that onActivityResult uses to tell apart the activities started for result:
     * the two confirmation dialogs, the request screen and the details screen.
     */
    private static final int REQUEST_CODE_CANCEL_TUTORIAL = 1231;
    private static final int REQUEST_CODE_ACCEPT_TUTORIAL = 1232;
    private static final int REQUEST_CODE_REJECT_TUTORIAL = 1233;
    private static final int REQUEST_CODE_REQUEST_TUTORIAL = 1234;
    private static final int REQUEST_CODE_DETAIL_TUTORIAL = 1235;

    /**
     * Id of the row whose cancel or accept button was pressed last, kept as the decimal string
     * from the button tag. It must be set before the dialog starts, because onActivityResult reads
     * it only after the dialog closes.
     */
    private String idTutorialSelected;

    private ImageView photoImageView;
    private TextView noTutorialsTextView;

    private Button trimesterButton;
    private Button historicButton;

    private StudentVo studentVo;

    private String yearCodeSelected;
    private String yearNameSelected;
    /**
     * Tutorial whose details open automatically once a loaded list contains it. It is null when
     * none was requested, and also after it has been opened once.
     */
    private Long idTutorial;


    /**
     * The running list loads are kept so that updateList(String) and onDestroy can cancel them.
     * updateList cancels both before starting one, so at most one load is tracked at a time.
     */
    private WsLoadTutorialsFamilyTrimesterAsyncTask wsLoadTutorialsFamilyTrimesterAsyncTask;
    private WsLoadTutorialsFamilyHistoryByYearAsyncTask wsLoadTutorialsFamilyHistoryByYearAsyncTask;
    /**
     * Period key of the most recent load. Dialog results, task callbacks and notification reloads
     * all pass it back to updateList(String) to refresh the same view.
     */
    private String lastPeriod;

    private RecyclerView tutorialsRecyclerView;
    private TutorialsRecyclerViewAdapter tutorialsRecyclerViewAdapter;

    private ImageView tutorPhotoImageView;
    private View requestTutorialView;
    private Button requestTutorialsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_tutorials);

        Toolbar toolbar = findViewById(R.id.id_toolbar_student_tutorials_top);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        studentVo = getIntent().getParcelableExtra(EXTRA_STUDENT);
        yearCodeSelected = getIntent().getStringExtra(EXTRA_YEAR_CODE);
        yearNameSelected = getIntent().getStringExtra(EXTRA_YEAR_NAME_SELECTED);
        // A missing extra yields the default -1. That value is turned into null below, so
        // updateList(List) only has to test for null.
        idTutorial = getIntent().getLongExtra(EXTRA_ID_TUTORIAL, -1L);

        if (idTutorial.equals(-1L)) {
            idTutorial = null;
        }


        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
        // When no year was passed, the stored current year is used. The comparison near the end of
        // onCreate then picks the trimester view for it.
        if (yearCodeSelected == null) {
            yearCodeSelected = stateStorage.getCurrentYear();
        }


        // All view setup depends on the student. A null student skips it and ends in the
        // toast-and-finish branch at the bottom.
        if (studentVo != null) {

            photoImageView = findViewById(R.id.id_image_view_student_tutorials_photo);
            noTutorialsTextView = findViewById(R.id.id_text_view_student_tutorials_no_tutorials);
            trimesterButton = findViewById(R.id.id_button_student_tutorials_period_trimester);
            historicButton = findViewById(R.id.id_button_student_tutorials_period_historical);



            TextView courseTextView = findViewById(R.id.id_text_view_student_tutorials_course);
            TextView tutorLabelTextView = findViewById(R.id.id_text_view_student_tutorials_tutor_label);
            TextView tutorTextView = findViewById(R.id.id_text_view_student_tutorials_tutor);
            TextView pecLabelTextView = findViewById(R.id.id_text_view_item_student_tutorials_pec_label);
            TextView pecTextView = findViewById(R.id.id_text_view_item_student_tutorials_pec);


            requestTutorialView = findViewById(R.id.id_view_tutorials_tutor);
            TextView tutorNameTextView = findViewById(R.id.id_text_view_student_tutorials_tutor_name);

            tutorPhotoImageView = findViewById(R.id.id_image_view_student_tutorials_tutor_photo);
            requestTutorialsButton = findViewById(R.id.id_button_student_tutorials_request);


            if (yearNameSelected != null) {
                courseTextView.setText(yearNameSelected);
            }

            // The two period listeners keep exactly one button selected. Only the trimester view
            // shows the request button, so a request can only start from the current period.
            trimesterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestTutorialsButton.setVisibility(View.VISIBLE);
                    updateList(PERIOD_TRIMESTER);
                    trimesterButton.setSelected(true);
                    historicButton.setSelected(false);
                }
            });

            historicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestTutorialsButton.setVisibility(View.GONE);
                    updateList(PERIOD_HISTORICAL);
                    trimesterButton.setSelected(false);
                    historicButton.setSelected(true);
                }
            });

            // The tutor block is shown only for a non-null, non-empty tutor name. The label
            // depends on tutorSex: "M" (any case) picks details_student_tutor_female, and any
            // other value or null picks details_student_tutor.
            if (studentVo.getTutor() != null && !studentVo.getTutor().equalsIgnoreCase("")) {

                if (studentVo.getTutorSex() != null) {
                    if (studentVo.getTutorSex().equalsIgnoreCase("M")) {
                        tutorLabelTextView.setText(getString(R.string.details_student_tutor_female));
                    } else {
                        tutorLabelTextView.setText(getString(R.string.details_student_tutor));
                    }
                } else {
                    tutorLabelTextView.setText(getString(R.string.details_student_tutor));

                }


                tutorTextView.setText(studentVo.getTutor());
                tutorNameTextView.setText(studentVo.getTutor());


                // A non-null tutor photo is loaded from a local file when one exists with data,
                // using the name FileUtil derives from the photo value. Otherwise Glide loads the
                // value itself and shows _foto_profesor while loading and on error. A null photo
                // sets _foto_profesor with no load.
                if (studentVo.getTutorPhoto() != null) {

                    String photoName = FileUtil.getFileName(studentVo.getTutorPhoto());
                    File file = FileUtil.getFileImage(photoName);

                    if (file != null && file.exists() && file.length() > 0) {

                        Glide.with(getApplicationContext())
                                .load(new File(file.getPath()))
                                .asBitmap()
                                .centerCrop()
                                .into(new BitmapImageViewTarget(tutorPhotoImageView) {
                                    // Overriding setResource wraps the decoded bitmap in a
                                    // circular RoundedBitmapDrawable before it reaches the view,
                                    // instead of setting the square bitmap. The other three load
                                    // targets below do the same.
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        tutorPhotoImageView.setImageDrawable(circularBitmapDrawable);
                                    }
                                });

                    } else {
                        Glide.with(getApplicationContext())
                                .load(studentVo.getTutorPhoto())
                                .asBitmap()
                                .centerCrop()
                                .placeholder(R.drawable._foto_profesor)
                                .error(R.drawable._foto_profesor)
                                .into(new BitmapImageViewTarget(tutorPhotoImageView) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        tutorPhotoImageView.setImageDrawable(circularBitmapDrawable);
                                    }
                                });
                    }


                } else {
                    tutorPhotoImageView.setImageResource(R.drawable._foto_profesor);
                }

                requestTutorialView.setVisibility(View.VISIBLE);
                tutorLabelTextView.setVisibility(View.VISIBLE);
                tutorTextView.setVisibility(View.VISIBLE);

            } else {

                requestTutorialView.setVisibility(View.GONE);
                tutorLabelTextView.setVisibility(View.GONE);
                tutorTextView.setVisibility(View.GONE);

            }

            // The PEC label and value appear together only when the value is non-empty; otherwise
            // both are hidden.
            if (studentVo.getPec() != null && !studentVo.getPec().equalsIgnoreCase("")) {
                pecTextView.setText(studentVo.getPec());

                pecLabelTextView.setVisibility(View.VISIBLE);
                pecTextView.setVisibility(View.VISIBLE);
            } else {

                pecLabelTextView.setVisibility(View.GONE);
                pecTextView.setVisibility(View.GONE);
            }

            // Student photo, in the same order as the tutor photo: local file first, then a Glide
            // load of the value. setDefaultPhoto becomes true only when the photo value is null.
            boolean setDefaultPhoto = false;
            if (studentVo.getPhoto() != null) {

                String photoName = FileUtil.getFileName(studentVo.getPhoto());
                File file = FileUtil.getFileImage(photoName);

                if (file != null && file.exists() && file.length() > 0) {

                    Glide.with(getApplicationContext())
                            .load(new File(file.getPath()))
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


            } else {
                setDefaultPhoto = true;
            }

            // Default drawable by sex, case-insensitive. For example, "m" gives _foto_nina, while
            // "H", null or anything else gives _foto_nino. A failed Glide load shows _foto_nino
            // whatever the sex, because it is the error drawable.
            if (setDefaultPhoto) {
                if ("H".equalsIgnoreCase(studentVo.getSex())) {
                    photoImageView.setImageResource(R.drawable._foto_nino);
                } else if ("M".equalsIgnoreCase(studentVo.getSex())) {
                    photoImageView.setImageResource(R.drawable._foto_nina);
                } else {
                    photoImageView.setImageResource(R.drawable._foto_nino);
                }
            }


            requestTutorialsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToRequestTutorials();
                }
            });

            // The adapter is created empty before the first load. That way updateList(List) finds
            // it non-null when the first response arrives.
            tutorialsRecyclerView = findViewById(R.id.id_recycler_view_student_tutorials);
            tutorialsRecyclerViewAdapter = new TutorialsRecyclerViewAdapter(new ArrayList<TutorialsVo>());
            tutorialsRecyclerView.setAdapter(tutorialsRecyclerViewAdapter);

            // The initial view follows the year. For the current year the trimester button is
            // clicked and stays visible. For any other year the historical load runs and the
            // trimester button is hidden, leaving only that year's history. performClick runs the
            // listener at once, so this must come after the adapter is set.
            if (yearCodeSelected.equalsIgnoreCase(stateStorage.getCurrentYear())) {
                trimesterButton.performClick();
                trimesterButton.setVisibility(View.VISIBLE);
            } else {
                historicButton.performClick();
                trimesterButton.setVisibility(View.GONE);
            }

        } else {
            Toast.makeText(this, getString(R.string.details_student_error_notice), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * The toolbar up arrow acts like back. Returning true marks the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Cancels the pending list loads so their results do not arrive once the activity is
     * destroyed; a stop lets them finish. The cancel, accept and mark-read tasks are not tracked
     * here and can still complete.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (wsLoadTutorialsFamilyTrimesterAsyncTask != null) {
            wsLoadTutorialsFamilyTrimesterAsyncTask.cancel(true);
            wsLoadTutorialsFamilyTrimesterAsyncTask = null;
        }

        if (wsLoadTutorialsFamilyHistoryByYearAsyncTask != null) {
            wsLoadTutorialsFamilyHistoryByYearAsyncTask.cancel(true);
            wsLoadTutorialsFamilyHistoryByYearAsyncTask = null;
        }
    }

    /**
     * Both confirmation dialogs signal a confirmed choice with RESULT_OK; any other result changes
     * nothing. The details screen reloads the list whatever it returns. After a confirmed cancel
     * or accept, the list is reloaded right away and again when the task succeeds.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CANCEL_TUTORIAL) {
            if (resultCode == RESULT_OK) {
                // idTutorialSelected is read by cancelTutorial before being cleared, so the order
                // of these two lines matters.
                cancelTutorial(idTutorialSelected);
                idTutorialSelected = null;
                updateList(lastPeriod);
            }
        } else if (requestCode == REQUEST_CODE_REQUEST_TUTORIAL) {
            if (resultCode == RESULT_OK) {
                updateList(lastPeriod);
            }
        } else if (requestCode == REQUEST_CODE_ACCEPT_TUTORIAL) {
            if (resultCode == RESULT_OK) {
                acceptTutorial(idTutorialSelected);
                updateList(lastPeriod);
            }
        } else if (requestCode == REQUEST_CODE_DETAIL_TUTORIAL) {
            updateList(lastPeriod);
        }
    }

    /**
     * Hands the student over under "extra_student", the same value as EXTRA_STUDENT. A RESULT_OK
     * from that screen triggers a reload of the current period.
     */
    private void goToRequestTutorials() {
        Intent intent = new Intent(getApplicationContext(), TutorialRequestActivity.class);
        intent.putExtra("extra_student", studentVo);
        startActivityForResult(intent, REQUEST_CODE_REQUEST_TUTORIAL);
    }

    /**
     * Tutorial and student travel as JSON strings, not parcelables. If serialization throws, the
     * trace is printed and the screen still starts with whichever extras were already added.
     */
    private void goToTutorialDetails(TutorialsVo tutorialsVo) {
        Intent intent = new Intent(getApplicationContext(), TutorialDetailsActivity.class);
        try {
            intent.putExtra("extra_tutorials", tutorialsVo.toJSONComplete().toString());
            intent.putExtra("extra_student", studentVo.toJSON().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivityForResult(intent, REQUEST_CODE_DETAIL_TUTORIAL);
    }


    /**
     * Loads one period ("period_trimester" or "period_historical") and remembers it in
     * lastPeriod. Activity results and action callbacks reload that same period through it. Any
     * string other than PERIOD_TRIMESTER falls into the historical branch.
     */
    private void updateList(String period) {

        lastPeriod = period;

        // Any earlier load, of either period, is cancelled before the new task is created and
        // stored. This keeps a single tracked load per activity.
        if (wsLoadTutorialsFamilyTrimesterAsyncTask != null) {
            wsLoadTutorialsFamilyTrimesterAsyncTask.cancel(true);
            wsLoadTutorialsFamilyTrimesterAsyncTask = null;
        }

        if (wsLoadTutorialsFamilyHistoryByYearAsyncTask != null) {
            wsLoadTutorialsFamilyHistoryByYearAsyncTask.cancel(true);
            wsLoadTutorialsFamilyHistoryByYearAsyncTask = null;
        }

        if (period.equalsIgnoreCase(PERIOD_TRIMESTER)) {

            wsLoadTutorialsFamilyTrimesterAsyncTask = new WsLoadTutorialsFamilyTrimesterAsyncTask();
            wsLoadTutorialsFamilyTrimesterAsyncTask.setListener(new WsLoadTutorialsFamilyTrimesterAsyncTask.OnTutorialsLoadedListener() {
                @Override
                public void onTutorialsLoadedListener(List<TutorialsVo> tutorialsVoList) {
                    // A null list leaves both the rows and the empty-state text untouched. The
                    // filter keeps only rows whose idStudent equals the student's, and nothing
                    // passes when the student's id is null. For example, a response with student
                    // ids 7, 9 and 7 for student 7 keeps two rows.
                    if (tutorialsVoList != null) {
                        List<TutorialsVo> tutorialsVoListFiltered = new ArrayList<>();

                        for (TutorialsVo tutorialsVo : tutorialsVoList) {
                            if (tutorialsVo.getIdStudent() != null
                                    && studentVo.getIdStudent() != null
                                    && tutorialsVo.getIdStudent().equals(studentVo.getIdStudent())) {
                                tutorialsVoListFiltered.add(tutorialsVo);
                            }
                        }
                        updateList(tutorialsVoListFiltered);

                        if (tutorialsVoListFiltered.size() > 0) {
                            noTutorialsTextView.setVisibility(View.GONE);
                        } else {
                            noTutorialsTextView.setVisibility(View.VISIBLE);
                        }

                    }
                }

                // On error only the empty-state text is shown; rows from a previous load stay in
                // the adapter.
                @Override
                public void onTutorialsLoadedErrorListener(String errorMessage) {
                    noTutorialsTextView.setVisibility(View.VISIBLE);
                }

                // An expired session opens MainActivity with a message extra, using clear-top and
                // new-task flags. This activity does not call finish itself.
                @Override
                public void onExpiredSession() {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
            // Parameters in order: session token, family code, student id as a string. The
            // historical task below takes the same three plus yearCodeSelected.
            wsLoadTutorialsFamilyTrimesterAsyncTask.execute(stateStorage.getToken(), studentVo.getFamilyCode(), studentVo.getIdStudent().toString());

        } else {

            // Same listener logic as the trimester branch: filter by student, refresh, toggle the
            // empty text. Only the task and the year parameter differ.
            wsLoadTutorialsFamilyHistoryByYearAsyncTask = new WsLoadTutorialsFamilyHistoryByYearAsyncTask();
            wsLoadTutorialsFamilyHistoryByYearAsyncTask.setListener(new WsLoadTutorialsFamilyHistoryByYearAsyncTask.OnTutorialsLoadedListener() {
                @Override
                public void onTutorialsLoadedListener(List<TutorialsVo> tutorialsVoList) {
                    if (tutorialsVoList != null) {

                        List<TutorialsVo> tutorialsVoListFiltered = new ArrayList<>();

                        for (TutorialsVo tutorialsVo : tutorialsVoList) {
                            if (tutorialsVo.getIdStudent() != null
                                    && studentVo.getIdStudent() != null
                                    && tutorialsVo.getIdStudent().equals(studentVo.getIdStudent())) {
                                tutorialsVoListFiltered.add(tutorialsVo);
                            }
                        }
                        updateList(tutorialsVoListFiltered);

                        if (tutorialsVoListFiltered.size() > 0) {
                            noTutorialsTextView.setVisibility(View.GONE);
                        } else {
                            noTutorialsTextView.setVisibility(View.VISIBLE);
                        }
                    }

                }

                @Override
                public void onTutorialsLoadedErrorListener(String errorMessage) {
                    noTutorialsTextView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onExpiredSession() {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
            wsLoadTutorialsFamilyHistoryByYearAsyncTask.execute(stateStorage.getToken(), studentVo.getFamilyCode(), studentVo.getIdStudent().toString(), yearCodeSelected);
        }

    }


    /**
     * Receives an already-filtered list. It may open the requested details screen, then schedules
     * the adapter refresh.
     */
    private void updateList(List<TutorialsVo> tutorialsVoList) {

        // Open the details of the tutorial requested by the intent once it appears in the list
        if (idTutorial != null && tutorialsVoList != null && tutorialsVoList.size() > 0) {
            // Only the first row whose id matches is opened. idTutorial is cleared before opening
            // because the details screen's result reloads the list; if it stayed set, every reload
            // would open the details again.
            for (TutorialsVo tutorialsVo : tutorialsVoList) {
                if (tutorialsVo.getIdTutorial().equals(idTutorial)) {
                    idTutorial = null;
                    goToTutorialDetails(tutorialsVo);
                    break;
                }
            }

        }

        if (tutorialsRecyclerViewAdapter != null) {

            final List<TutorialsVo> finalTutorialsVoList = tutorialsVoList;

            // new Handler() binds to the looper of the calling thread. Scrolling to the top and
            // replacing the data run together 200 ms after the load callback.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tutorialsRecyclerView.getLayoutManager().scrollToPosition(0);
                    tutorialsRecyclerViewAdapter.update(finalTutorialsVoList);
                }
            }, 200);

        }


    }

    /**
     * Keeps its own dataList and copies each new list into it. The caller's list is never used as
     * backing storage. Rows are sorted by TutorialsVo's natural ordering, which Collections.sort
     * requires it to define.
     */
    public class TutorialsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<TutorialsVo> dataList;

        /**
         * The constructor goes through update, so the first list gets the same badge marking and
         * sorting; update also creates dataList on this first call.
         */
        public TutorialsRecyclerViewAdapter(List<TutorialsVo> dataList) {
            update(dataList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tutorial_item_list, parent, false);
            return new TutorialsViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final TutorialsVo tutorialsVo = dataList.get(position);
            TutorialsViewHolder tutorialsViewHolder = (TutorialsViewHolder) holder;

            tutorialsViewHolder.bindTutorialView(tutorialsVo);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Reads the notification inbox JSON from StateStorage and sets hasBadge on every tutorial
         * whose id matches a notification's tutorial id. Flags are only set here, never cleared.
         * For example, inbox tutorial ids {12, 40} and rows {12, 13} badge only row 12. The nested
         * loops cost notifications times rows.
         */
        void update(List<TutorialsVo> tutorialsVoList) {

            if (tutorialsVoList != null) {
                StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
                List<NotificationsVo> notificationsVoList = NotificationsVo.fromJson(stateStorage.getNotificationInbox());
                if (notificationsVoList != null && notificationsVoList.size() > 0) {
                    for (NotificationsVo notificationsVo : notificationsVoList) {
                        for (TutorialsVo tutorialsVo : tutorialsVoList) {
                            if (notificationsVo.getIdTutorial() != null && notificationsVo.getIdTutorial().equals(tutorialsVo.getIdTutorial())) {
                                tutorialsVo.setHasBadge(true);
                            }
                        }
                    }
                }
            }

            // dataList is reused across updates: it is cleared and refilled, then
            // notifyDataSetChanged redraws every row.
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            dataList.clear();
            dataList.addAll(tutorialsVoList);

            Collections.sort(dataList);

            this.notifyDataSetChanged();
        }


        /**
         * Caches the row views once per inflated item. Data and listeners are applied again on
         * every bind, because holders are recycled across positions.
         */
        private class TutorialsViewHolder extends RecyclerView.ViewHolder {

            private TextView dateTextView;
            private TextView timeTextView;
            private TextView stateTextView;
            private View holderView;
            private Button cancelButton;
            private Button confirmButton;
            private TextView numBadgeTextView;


            private TutorialsViewHolder(View holderView) {
                super(holderView);
                this.holderView = holderView;
                dateTextView = holderView.findViewById(R.id.id_text_view_item_tutorials_date);
                timeTextView = holderView.findViewById(R.id.id_text_view_item_tutorials_time);
                stateTextView = holderView.findViewById(R.id.id_text_view_item_tutorials_state);
                confirmButton = holderView.findViewById(R.id.id_button_tutorials_confirm);
                cancelButton = holderView.findViewById(R.id.id_button_tutorials_cancel);
                numBadgeTextView = holderView.findViewById(R.id.id_text_view_tutorials_num_tutorials);
            }

            private void bindTutorialView(TutorialsVo tutorialsVo) {
                // The tags carry data to the click listeners. The row holds the whole TutorialsVo
                // for the details screen, and both buttons hold the tutorial id as a decimal
                // string that the listeners parse back with Long.parseLong.
                holderView.setTag(tutorialsVo);
                cancelButton.setTag(tutorialsVo.getIdTutorial().toString());
                confirmButton.setTag(tutorialsVo.getIdTutorial().toString());

                dateTextView.setText(tutorialsVo.getDateString());
                timeTextView.setText(tutorialsVo.getTimeString());

                // State codes map to a label, a background selector and button visibility. The
                // cancel button shows for ACEPTADO, PDTE_FAMILIA and PDTE_PROFESOR; confirm shows
                // only for PDTE_FAMILIA. The background is green for ACEPTADO, red for
                // PDTE_FAMILIA and orange for PDTE_PROFESOR, and white for the other listed
                // states.
                if (tutorialsVo.getState().equalsIgnoreCase("AUSENTE")) {
                    stateTextView.setText(getString(R.string.details_student_tutorials_state_absent));
                    holderView.setBackgroundResource(R.drawable.color_white_selector);
                    cancelButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);

                } else if (tutorialsVo.getState().equalsIgnoreCase("ACEPTADO")) {
                    stateTextView.setText(getString(R.string.details_student_tutorials_state_acepted));
                    holderView.setBackgroundResource(R.drawable.color_green_selector);
                    cancelButton.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.GONE);

                } else if (tutorialsVo.getState().equalsIgnoreCase("LIBRE")) {
                    stateTextView.setText(getString(R.string.details_student_tutorials_state_available));
                    holderView.setBackgroundResource(R.drawable.color_white_selector);
                    cancelButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);

                } else if (tutorialsVo.getState().equalsIgnoreCase("REALIZADA")) {
                    stateTextView.setText(getString(R.string.details_student_tutorials_state_done));
                    holderView.setBackgroundResource(R.drawable.color_white_selector);
                    cancelButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);

                } else if (tutorialsVo.getState().equalsIgnoreCase("PDTE_FAMILIA")) {
                    stateTextView.setText(getString(R.string.details_student_tutorials_state_pending_family));
                    holderView.setBackgroundResource(R.drawable.color_red_selector);
                    cancelButton.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.VISIBLE);

                } else if (tutorialsVo.getState().equalsIgnoreCase("PDTE_PROFESOR")) {
                    stateTextView.setText(getString(R.string.details_student_tutorials_state_pending_tutor));
                    holderView.setBackgroundResource(R.drawable.color_orange_selector);
                    cancelButton.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.GONE);

                } else if (tutorialsVo.getState().equalsIgnoreCase("RECHAZADO")) {
                    stateTextView.setText(getString(R.string.details_student_tutorials_state_rejected));
                    holderView.setBackgroundResource(R.drawable.color_white_selector);
                    cancelButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);

                } else if (tutorialsVo.getState().equalsIgnoreCase("CANCELADO_PADRES")) {
                    stateTextView.setText(getString(R.string.details_student_tutorials_state_cancel_family));
                    holderView.setBackgroundResource(R.drawable.color_white_selector);
                    cancelButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);

                } else if (tutorialsVo.getState().equalsIgnoreCase("CANCELADO_PROFESOR")) {
                    stateTextView.setText(getString(R.string.details_student_tutorials_state_cancel_tutor));
                    holderView.setBackgroundResource(R.drawable.color_white_selector);
                    cancelButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                }

                holderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToTutorialDetails((TutorialsVo) v.getTag());
                    }
                });

                // Records the row id and opens the cancel dialog. It then marks that tutorial's
                // inbox notifications read at once, before the user has answered the dialog.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        idTutorialSelected = (String) v.getTag();

                        showMessageCancel();
                        notificationMarkRead(Long.parseLong(idTutorialSelected));
                    }
                });

                // Same sequence as cancel, but opens the accept dialog, whose RESULT_OK leads to
                // acceptTutorial.
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        idTutorialSelected = (String) v.getTag();

                        showMessageAccept();
                        notificationMarkRead(Long.parseLong(idTutorialSelected));
                    }
                });

                // The badge always reads 1, formatted with the default locale, because hasBadge is
                // a flag and not a count.
                if (tutorialsVo.getHasBadge()) {
                    numBadgeTextView.setVisibility(View.VISIBLE);
                    numBadgeTextView.setText(String.format(Locale.getDefault(),"%d", 1));
                } else {
                    numBadgeTextView.setVisibility(View.GONE);
                }

            }
        }
    }


    /**
     * Non-cancelable dialog with positive and negative buttons, started for result under
     * REQUEST_CODE_CANCEL_TUTORIAL. The string extras supply its title, message and button texts.
     */
    public void showMessageCancel() {
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_tutorials_dialog_cancel_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_tutorials_dialog_cancel_msg));

        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_tutorials_dialog_cancel_pos));
        intent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.details_student_tutorials_dialog_cancel_neg));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivityForResult(intent, REQUEST_CODE_CANCEL_TUTORIAL);
    }


    /**
     * Sends the token and the tutorial id. On success it shows the cancelled dialog and reloads
     * lastPeriod; on error it only shows the error dialog, and the list stays as it was.
     */
    private void cancelTutorial(String idTutorial) {
        WsCancelTutorialAsyncTask wsCancelTutorialAsyncTask = new WsCancelTutorialAsyncTask();
        wsCancelTutorialAsyncTask.setListener(new WsCancelTutorialAsyncTask.OnTutorialCanceledListener() {
            @Override
            public void onTutorialCanceledListener() {
                showMessageCanceled();
                updateList(lastPeriod);
            }

            @Override
            public void onTutorialCanceledErrorListener(String errorMessage) {
                showMessageCancelError();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
        wsCancelTutorialAsyncTask.execute(stateStorage.getToken(), idTutorial);
    }


    /**
     * Single-button dialog started without a result, so closing it triggers nothing in this
     * activity. The two error dialogs below and the accepted dialog follow the same shape.
     */
    public void showMessageCanceled() {
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_tutorials_dialog_canceled_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_tutorials_dialog_canceled_msg));

        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_tutorials_dialog_canceled_ok));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    public void showMessageCancelError() {
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_tutorials_dialog_canceled_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_tutorials_dialog_canceled_error_msg));

        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_tutorials_dialog_canceled_error_ok));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }


    /**
     * Accept confirmation, shaped like showMessageCancel but with the accept texts and
     * REQUEST_CODE_ACCEPT_TUTORIAL as its request code.
     */
    public void showMessageAccept() {
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_tutorials_dialog_accept_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_tutorials_dialog_accept_msg));

        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_tutorials_dialog_accept_pos));
        intent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.details_student_tutorials_dialog_accept_neg));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivityForResult(intent, REQUEST_CODE_ACCEPT_TUTORIAL);
    }


    /**
     * Mirrors cancelTutorial with the accept task: on success it shows the accepted dialog and
     * reloads; on error it shows the accept error dialog.
     */
    private void acceptTutorial(String idTutorial) {
        WsAcceptTutorialAsyncTask wsAcceptTutorialAsyncTask = new WsAcceptTutorialAsyncTask();
        wsAcceptTutorialAsyncTask.setListener(new WsAcceptTutorialAsyncTask.OnTutorialAcceptedListener() {
            @Override
            public void onTutorialAcceptedListener() {
                showMessageAccepted();
                updateList(lastPeriod);
            }

            @Override
            public void onTutorialAcceptedErrorListener(String errorMessage) {
                showMessageAcceptedError();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
        wsAcceptTutorialAsyncTask.execute(stateStorage.getToken(), idTutorial);
    }

    public void showMessageAccepted() {
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_tutorials_dialog_acepted_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_tutorials_dialog_acepted_msg));

        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_tutorials_dialog_acepted_ok));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    public void showMessageAcceptedError() {
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_tutorials_dialog_acepted_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_tutorials_dialog_acepted_error_msg));

        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_tutorials_dialog_acepted_error_ok));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    /**
     * Error dialog with the rejected-error texts, built the same way as the other single-button
     * dialogs.
     */
    public void showMessageRejectedError() {
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_tutorials_dialog_rejected_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_tutorials_dialog_rejected_error_msg));

        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_tutorials_dialog_rejected_error_ok));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }


    /**
     * Scans the stored inbox for notifications tied to this tutorial id. Each match starts its own
     * mark-read task with that notification's inbox id. For example, two notifications for
     * tutorial 12 start two tasks, and each success reloads the notifications and then the list.
     * Mark-read errors are ignored.
     */
    private void notificationMarkRead(Long idTutorial) {

        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
        List<NotificationsVo> notificationsVoList = NotificationsVo.fromJson(stateStorage.getNotificationInbox());

        if (notificationsVoList != null && notificationsVoList.size() > 0) {
            for (NotificationsVo notificationsVo : notificationsVoList) {
                if (notificationsVo.getIdTutorial() != null && notificationsVo.getIdTutorial().equals(idTutorial)) {


                    String token = stateStorage.getToken();
                    WsNotificationMarkReadAsyncTask task = new WsNotificationMarkReadAsyncTask(getApplicationContext());
                    task.setListener(new WsNotificationMarkReadAsyncTask.OnNotificationMarkReadListener() {
                        @Override
                        public void onNotificationMarkReadListener() {
                            loadNotifications();
                        }

                        @Override
                        public void onNotificationMarkReadErrorListener(String errorMessage) {}

                        @Override
                        public void onExpiredSession() {
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                    task.execute(token, notificationsVo.getIdNotificationInbox().toString());

                }
            }
        }
    }


    /**
     * Fetches pending family notifications. The listener ignores the returned list and only
     * reloads lastPeriod; badges are recomputed in the adapter's update from the inbox read out of
     * StateStorage. Load errors are ignored.
     */
    private void loadNotifications() {
        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());

        String token = stateStorage.getToken();
        WsLoadNotificationsPendingFamilyAsyncTask task = new WsLoadNotificationsPendingFamilyAsyncTask(getApplicationContext());
        task.setListener(new WsLoadNotificationsPendingFamilyAsyncTask.OnNotificationsLoadedListener() {
            @Override
            public void onNotificationsLoadedListener(List<NotificationsVo> notificationsVoList) {
                updateList(lastPeriod);
            }

            @Override
            public void onNotificationsLoadedErrorListener(String errorMessage) {}

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        task.execute(token);
    }
}
