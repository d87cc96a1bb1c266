/*
 * Shows one student's header (selected year, optional tutor and pec rows, a circular photo) above
 * a list of that student's subjects fetched from a web service. onCreate reads the student and
 * year name from the launching Intent. Without a student it shows an error toast and finishes.
 * With one, it fills the header, picks the photo from a local file, a remote load or a bundled
 * drawable, attaches an empty adapter and calls updateList(). updateList() starts
 * WsLoadSubjectsAsyncTask with the stored token and the student id, and its listener passes loaded
 * lists to updateList(List), which replaces the adapter rows after a 200 ms delay.
 */
package com.dravirio.family;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.family.comunication.WsLoadSubjectsAsyncTask;
import com.dravirio.family.models.StudentVo;
import com.dravirio.family.models.SubjectVo;
import com.dravirio.family.storage.StateStorage;
import com.dravirio.family.util.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StudentsSubjectsActivity extends AppCompatActivity {

    /**
     * Intent extra keys: EXTRA_STUDENT must carry a Parcelable StudentVo, and
     * EXTRA_YEAR_NAME_SELECTED may carry the year name string shown in the header.
     */
    public static final String EXTRA_STUDENT = "extra_student";
    public static final String EXTRA_YEAR_NAME_SELECTED = "extra_year_name_selected";

    private StudentVo studentVo;
    private String yearNameSelected;
    private ImageView photoImageView;
    private TextView noSubjectsTextView;
    private RecyclerView subjectsRecyclerView;
    private SubjectsRecyclerViewAdapter subjectsRecyclerViewAdapter;

    /**
     * Holds the running subjects request so updateList() can cancel it before starting another
     * one; it stays null until the first updateList() call.
     */
    private WsLoadSubjectsAsyncTask wsLoadSubjectsAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_subjects);

        Toolbar toolbar = findViewById(R.id.id_toolbar_student_subject_top);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() can return null, so the Up arrow is only enabled when an action
        // bar exists.
        if(actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A null student sends control to the else branch at the end, which finishes the activity;
        // every view lookup and the subjects request below assume the student is present.
        studentVo = getIntent().getParcelableExtra(EXTRA_STUDENT);
        yearNameSelected = getIntent().getStringExtra(EXTRA_YEAR_NAME_SELECTED);
        if(studentVo != null)
        {
            photoImageView = findViewById(R.id.id_image_view_student_subject_photo);
            noSubjectsTextView = findViewById(R.id.id_text_view_subjects_no_subjects);
            TextView courseTextView = findViewById(R.id.id_text_view_student_subject_course);
            TextView tutorLabelTextView = findViewById(R.id.id_text_view_student_subject_tutor_label);
            TextView tutorTextView = findViewById(R.id.id_text_view_student_subject_tutor);
            TextView pecLabelTextView = findViewById(R.id.id_text_view_item_student_subject_pec_label);
            TextView pecTextView = findViewById(R.id.id_text_view_item_student_subject_pec);

            // Without the year extra, the course text view keeps whatever text the layout gives
            // it.
            if(yearNameSelected != null)
            {
                courseTextView.setText(yearNameSelected);
            }
            // Tutor rows appear only for a non-null, non-empty tutor. A tutor sex of "M" in any
            // case selects details_student_tutor_female for the label, and any other value,
            // including null, selects details_student_tutor.
            if(studentVo.getTutor() != null && !studentVo.getTutor().equalsIgnoreCase(""))
            {
                if(studentVo.getTutorSex() != null && studentVo.getTutorSex().equalsIgnoreCase("M"))
                {
                    tutorLabelTextView.setText(getString(R.string.details_student_tutor_female));
                }
                else
                {
                    tutorLabelTextView.setText(getString(R.string.details_student_tutor));
                }
                tutorTextView.setText(studentVo.getTutor());
                tutorLabelTextView.setVisibility(View.VISIBLE);
                tutorTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                tutorLabelTextView.setVisibility(View.GONE);
                tutorTextView.setVisibility(View.GONE);
            }
            // Same rule as the tutor rows: the pec label and value are shown only for a non-null,
            // non-empty pec and are hidden with GONE otherwise, so they take no space.
            if(studentVo.getPec() != null && !studentVo.getPec().equalsIgnoreCase(""))
            {
                pecTextView.setText(studentVo.getPec());
                pecLabelTextView.setVisibility(View.VISIBLE);
                pecTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                pecLabelTextView.setVisibility(View.GONE);
                pecTextView.setVisibility(View.GONE);
            }

            // loadDrawable becomes true only when the photo field is null; in that case the
            // bundled image is chosen by sex further down and no Glide load runs.
            boolean loadDrawable = false;
            String photo = studentVo.getPhoto();
            if(photo != null)
            {
                loadDrawable = false;
                // Prefer the locally cached image, otherwise load the remote photo
                File file = FileUtil.getFileImage(FileUtil.getFileName(photo));
                // The cached file is used only if it exists and has a length above zero, so a
                // zero-length file left on disk falls through to the remote load in the else
                // branch.
                if(file != null && file.exists() && file.length() > 0)
                {
                    Glide.with(getApplicationContext())
                            .load(new File(file.getPath()))
                            .asBitmap()
                            .centerCrop()
                            .into(new BitmapImageViewTarget(photoImageView) {
                                // Overriding setResource wraps the decoded, center-cropped bitmap
                                // in a RoundedBitmapDrawable with setCircular(true), so the photo
                                // is drawn as a circle instead of a square.
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    photoImageView.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                }
                else
                {

                    // The remote load shows _foto_nino while loading and again if loading fails,
                    // whatever the student's sex, then applies the same circular crop.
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
            }
            else
            {
                loadDrawable = true;
            }

            if(loadDrawable)
            {
                // Putting the literal first avoids calling equalsIgnoreCase on a null sex. "H",
                // null or any unrecognised value gets _foto_nino, and "M" gets _foto_nina.
                if("H".equalsIgnoreCase(studentVo.getSex()))
                {
                    photoImageView.setImageResource(R.drawable._foto_nino);
                }
                else if("M".equalsIgnoreCase(studentVo.getSex()))
                {
                    photoImageView.setImageResource(R.drawable._foto_nina);
                }
                else
                {
                    photoImageView.setImageResource(R.drawable._foto_nino);
                }
            }

            subjectsRecyclerView = findViewById(R.id.id_recycler_view_subjects);
            // The adapter starts with an empty list, so no subject rows show until the request
            // reports back through the listener.
            subjectsRecyclerViewAdapter = new SubjectsRecyclerViewAdapter(new ArrayList<SubjectVo>());
            subjectsRecyclerView.setAdapter(subjectsRecyclerViewAdapter);

            updateList();
        }
        else
        {
            Toast.makeText(this,
                    getString(R.string.details_student_error_notice),
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up button behaves like the system Back button and returns true to mark the
        // navigation as handled.
        onBackPressed();
        return true;
    }

    /**
     * Cancels any request still running and creates a fresh task, since an AsyncTask instance can
     * be executed only once. It then registers the three callbacks and starts the task with the
     * saved token and the student id.
     */
    private void updateList() {
        if(wsLoadSubjectsAsyncTask != null) {
            wsLoadSubjectsAsyncTask.cancel(true);
            wsLoadSubjectsAsyncTask = null;
        }
        wsLoadSubjectsAsyncTask = new WsLoadSubjectsAsyncTask();
        wsLoadSubjectsAsyncTask.setListener(new WsLoadSubjectsAsyncTask.OnSubjectsLoadedListener() {

            @Override
            public void onSubjectsLoadedListener(List<SubjectVo> list) {

                // A null list leaves the rows already shown unchanged; the no-subjects notice is
                // hidden whether or not a list arrived.
                if(list != null) {
                    updateList(list);
                }
                noSubjectsTextView.setVisibility(View.GONE);
            }

            @Override
            public void onSubjectsLoadedErrorListener(String info) {
                // Any reported load error shows the no-subjects notice, and rows from an earlier
                // successful load stay in the adapter.
                noSubjectsTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExpiredSession() {
                // Opens MainActivity with the expired-session message under
                // "extra_value_expired_session". CLEAR_TOP removes the activities above an
                // existing MainActivity in the task.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
        // The task receives the token first and the student id as a string second; getIdStudent()
        // must be non-null here.
        wsLoadSubjectsAsyncTask.execute(stateStorage.getToken(), studentVo.getIdStudent().toString());
    }

    /**
     * Posts the update to a Handler on the calling thread's Looper and runs it 200 ms later. It
     * first scrolls back to row 0 and then swaps in the new rows. Nothing is posted while the
     * adapter is still null.
     */
    private void updateList(final List<SubjectVo> list) {
        if(subjectsRecyclerViewAdapter != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    subjectsRecyclerView.getLayoutManager().scrollToPosition(0);

                    subjectsRecyclerViewAdapter.update(list);
                }
            }, 200);
        }
    }

    /**
     * Keeps its own ArrayList copy of the subjects it is given, so later changes to the caller's
     * list do not change the rows until update() is called.
     */
    public class SubjectsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<SubjectVo> dataList;

        public SubjectsRecyclerViewAdapter(List<SubjectVo> list) {
            dataList = new ArrayList<>();
            dataList.addAll(list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subject_item_list, parent, false);
            return new ViewHolderSubjectsDetail(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position indexes dataList directly. The cast holds because onCreateViewHolder
            // only creates ViewHolderSubjectsDetail.
            final SubjectVo subject = dataList.get(position);
            ViewHolderSubjectsDetail viewHolderSubjectsDetail = (ViewHolderSubjectsDetail)holder;
            viewHolderSubjectsDetail.bindSubject(subject);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }


        /**
         * Replaces every row: the list is cleared and refilled from the argument, then
         * notifyDataSetChanged() rebinds all visible rows. The argument must be non-null, because
         * addAll(null) throws a NullPointerException.
         */
        void update(List<SubjectVo> list) {
            if(dataList == null) {
                dataList = new ArrayList<>();
            }
            dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Caches the four text views of a subject row so that rebinding does not repeat the
         * findViewById lookups.
         */
        class ViewHolderSubjectsDetail extends RecyclerView.ViewHolder {

            private View itemView;
            private TextView itemNameTextView;
            private TextView itemTeacherTextView;
            private TextView itemTimeTableTextView;
            private TextView itemCourseTextView;

            ViewHolderSubjectsDetail(View itemView) {
                super(itemView);
                this.itemView = itemView;
                itemNameTextView = itemView.findViewById(R.id.id_text_view_item_subject_name);
                itemTeacherTextView = itemView.findViewById(R.id.id_text_view_item_subject_teacher);
                itemTimeTableTextView = itemView.findViewById(R.id.id_text_view_item_subject_timetable);
                itemCourseTextView = itemView.findViewById(R.id.id_text_view_item_subject_course);
            }

            /**
             * Copies name, teacher, timetable and course straight into the four cached text views
             * with no formatting.
             */
            public void bindSubject(final SubjectVo subject)
            {
                itemNameTextView.setText(subject.getName());
                itemTeacherTextView.setText(subject.getTeacher());
                itemTimeTableTextView.setText(subject.getTimetable());
                itemCourseTextView.setText(subject.getCourse());
            }
        }
    }

}
