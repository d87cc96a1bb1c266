/*
 * Shows one student's header (year, group, optional tutor and pec rows, a bundled photo) above a
 * weekly timetable with one row per weekday. onCreate reads the student and year name from the
 * Intent and, without a student, shows an error toast and finishes. Otherwise it fills the header
 * and calls initializeList(), which builds a map from five day names to fixed subject lists and
 * hands it to TimetableRecyclerViewAdapter. The adapter turns row positions 0 to 4 into the day
 * names in a fixed order. Its view holder then inflates one small view per subject of that day
 * into the row's container.
 */
package com.dravirio.family;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.family.models.StudentVo;
import com.dravirio.family.models.SubjectVo;
import com.dravirio.family.models.TimetableVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentsTimetableActivity extends AppCompatActivity {

    /**
     * These key strings have the same values as the ones in StudentsSubjectsActivity. Callers must
     * put a Parcelable StudentVo under EXTRA_STUDENT and may add the year name.
     */
    public static final String EXTRA_STUDENT = "extra_student";
    public static final String EXTRA_YEAR_NAME_SELECTED = "extra_year_name_selected";

    private TimetableVo timetableVo;
    private String yearNameSelected;
    private RecyclerView timetableRecyclerView;
    private TimetableRecyclerViewAdapter adapterRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_timetable);

        Toolbar toolbar = findViewById(R.id.id_toolbar_student_top);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The student is kept only in this local variable; after onCreate it is used only to fill
        // the header views below.
        StudentVo studentVo = getIntent().getParcelableExtra(EXTRA_STUDENT);
        yearNameSelected = getIntent().getStringExtra(EXTRA_YEAR_NAME_SELECTED);
        if(studentVo != null)
        {
            TextView groupTextView = findViewById(R.id.id_text_view_item_student_group);
            ImageView photoImageView = findViewById(R.id.id_image_view_student_photo);
            TextView courseTextView = findViewById(R.id.id_text_view_student_timetable_course);
            TextView tutorTextView = findViewById(R.id.id_text_view_student_tutor);
            TextView tutorLabelTextView = findViewById(R.id.id_text_view_student_tutor_label);
            TextView pecLabelTextView = findViewById(R.id.id_text_view_item_student_pec_label);
            TextView pecTextView = findViewById(R.id.id_text_view_item_student_pec);

            // Without the year extra, the course text view keeps whatever text the layout gives
            // it.
            if(yearNameSelected != null)
            {
                courseTextView.setText(yearNameSelected);
            }
            // Tutor rows appear only for a non-empty tutor. A tutor sex of "M" in any case selects
            // details_student_tutor_female for the label, and any other value, including null,
            // selects details_student_tutor.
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
            // The pec label and value are shown only for a non-null, non-empty pec and are
            // otherwise hidden with GONE, so they take no space.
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

            // The group name is set without a check, so a null group simply shows no text.
            groupTextView.setText(studentVo.getGroupName());

            // This screen always uses a bundled drawable for the photo. "H", null or any
            // unrecognised sex gets _foto_nino, and "M" gets _foto_nina.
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

            // timetableRecyclerView must be assigned before initializeList() runs, because that
            // method sets the layout manager and the adapter on it.
            timetableRecyclerView = findViewById(R.id.id_recycler_view_timetable);
            initializeList();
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
        onBackPressed();
        return true;
    }

    // Fills the timetable with fixed sample data, one subject list per weekday
    private void initializeList() {
        List<SubjectVo> listLunes = new ArrayList<>();
        listLunes.add(new SubjectVo("Matemáticas", "Profesor Luis Ortega", "08:30 a 09:30", "2º ESO"));
        listLunes.add(new SubjectVo("Lenguaje", "Profesor Luis Ortega", "09:30 a 10:30", "2º ESO"));
        listLunes.add(new SubjectVo("Conocimiento del Medio", "Profesor Luis Ortega", "10:30 a 11:30", "2º ESO"));
        listLunes.add(new SubjectVo("Tiempo Libre", "Profesor Luis Ortega", "11:30 a 12:00", "2º ESO"));
        listLunes.add(new SubjectVo("Inglés", "Profesor Luis Ortega", "12:00 a 13:00", "2º ESO"));
        listLunes.add(new SubjectVo("Religión", "Profesor Luis Ortega", "13:00 a 14:00", "2º ESO"));
        listLunes.add(new SubjectVo("Tenología", "Profesor Luis Ortega", "14:00 a 15:00", "2º ESO"));

        // The keys must match, character for character, the day strings that onBindViewHolder
        // looks up. For example "Miercoles" is written without an accent in both places, and a
        // different spelling would make get() return null for that row.
        Map<String, List<SubjectVo>> map = new HashMap<>();
        map.put("Lunes", listLunes);

        List<SubjectVo> listMartes = new ArrayList<>();
        listMartes.add(new SubjectVo("Matemáticas", "Profesor Luis Ortega", "08:30 a 09:30", "2º ESO"));
        listMartes.add(new SubjectVo("Lenguaje", "Profesor Luis Ortega", "09:30 a 10:30", "2º ESO"));
        listMartes.add(new SubjectVo("Ciencias Naturales", "Profesor Luis Ortega", "10:30 a 11:30", "2º ESO"));
        listMartes.add(new SubjectVo("Tiempo Libre", "Profesor Luis Ortega", "11:30 a 12:00", "2º ESO"));
        listMartes.add(new SubjectVo("Francés", "Profesor Luis Ortega", "12:00 a 13:00", "2º ESO"));
        listMartes.add(new SubjectVo("Dibujo Tecnico", "Profesor Luis Ortega", "13:00 a 14:00", "2º ESO"));
        listMartes.add(new SubjectVo("Música", "Profesor Luis Ortega", "14:00 a 15:00", "2º ESO"));
        map.put("Martes", listMartes);

        List<SubjectVo> listMiercoles = new ArrayList<>();
        listMiercoles.add(new SubjectVo("Matemáticas", "Profesor Luis Ortega", "08:30 a 09:30", "2º ESO"));
        listMiercoles.add(new SubjectVo("Lenguaje", "Profesor Luis Ortega", "09:30 a 10:30", "2º ESO"));
        listMiercoles.add(new SubjectVo("Conocimiento del Medio", "Profesor Luis Ortega", "10:30 a 11:30", "2º ESO"));
        listMiercoles.add(new SubjectVo("Tiempo Libre", "Profesor Luis Ortega", "11:30 a 12:00", "2º ESO"));
        listMiercoles.add(new SubjectVo("Inglés", "Profesor Luis Ortega", "12:00 a 13:00", "2º ESO"));
        listMiercoles.add(new SubjectVo("Educación Física", "Profesor Luis Ortega", "13:00 a 14:00", "2º ESO"));
        listMiercoles.add(new SubjectVo("Tenología", "Profesor Luis Ortega", "14:00 a 15:00", "2º ESO"));
        map.put("Miercoles", listMiercoles);

        List<SubjectVo> listJueves = new ArrayList<>();
        listJueves.add(new SubjectVo("Matemáticas", "Profesor Luis Ortega", "08:30 a 09:30", "2º ESO"));
        listJueves.add(new SubjectVo("Lenguaje", "Profesor Luis Ortega", "09:30 a 10:30", "2º ESO"));
        listJueves.add(new SubjectVo("Ciencias Naturales", "Profesor Luis Ortega", "10:30 a 11:30", "2º ESO"));
        listJueves.add(new SubjectVo("Tiempo Libre", "Profesor Luis Ortega", "11:30 a 12:00", "2º ESO"));
        listJueves.add(new SubjectVo("Francés", "Profesor Luis Ortega", "12:00 a 13:00", "2º ESO"));
        listJueves.add(new SubjectVo("Dibujo Tecnico", "Profesor Luis Ortega", "13:00 a 14:00", "2º ESO"));
        listJueves.add(new SubjectVo("Música", "Profesor Luis Ortega", "14:00 a 15:00", "2º ESO"));
        map.put("Jueves", listJueves);

        List<SubjectVo> listViernes = new ArrayList<>();
        listViernes.add(new SubjectVo("Matemáticas", "Profesor Luis Ortega", "08:30 a 09:30", "2º ESO"));
        listViernes.add(new SubjectVo("Lenguaje", "Profesor Luis Ortega", "09:30 a 10:30", "2º ESO"));
        listViernes.add(new SubjectVo("Ciencias Naturales", "Profesor Luis Ortega", "10:30 a 11:30", "2º ESO"));
        listViernes.add(new SubjectVo("Tiempo Libre", "Profesor Luis Ortega", "11:30 a 12:00", "2º ESO"));
        listViernes.add(new SubjectVo("Inglés", "Profesor Luis Ortega", "12:00 a 13:00", "2º ESO"));
        listViernes.add(new SubjectVo("Educación Física", "Profesor Luis Ortega", "13:00 a 14:00", "2º ESO"));
        listViernes.add(new SubjectVo("Religión", "Profesor Luis Ortega", "14:00 a 15:00", "2º ESO"));
        map.put("Viernes", listViernes);

        // A vertical LinearLayoutManager stacks the five day rows top to bottom, in the order set
        // by the position mapping in onBindViewHolder.
        timetableRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // The adapter keeps a reference to this map and does not copy it.
        adapterRecyclerView = new TimetableRecyclerViewAdapter(map);
        timetableRecyclerView.setAdapter(adapterRecyclerView);
    }

    /**
     * Shows one row per map entry. Because a HashMap has no stable order, the row order comes from
     * the position-to-day mapping in onBindViewHolder, not from the map.
     */
    public class TimetableRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Map<String, List<SubjectVo>> timetableMap;

        public TimetableRecyclerViewAdapter(Map<String, List<SubjectVo>> timetableMap) {

            this.timetableMap = timetableMap;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timetable_item_list, parent, false);
            return new ViewHolderTimetableDetail(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Maps a position to a fixed day name and looks up its list. For example, position 2
            // gives "Miercoles" and listMiercoles with seven subjects. For a position above 4, day
            // stays null and the list stays empty, so such a row shows no day and no subjects.
            String day = null;
            List<SubjectVo> list = new ArrayList<>();
            if(position == 0)
            {
                day = "Lunes";
                list = timetableMap.get(day);
            }
            else if(position == 1)
            {
                day = "Martes";
                list = timetableMap.get(day);
            }
            else if(position == 2)
            {
                day = "Miercoles";
                list = timetableMap.get(day);
            }
            else if(position == 3)
            {
                day = "Jueves";
                list = timetableMap.get(day);
            }
            else if(position == 4)
            {
                day = "Viernes";
                list = timetableMap.get(day);
            }
            ViewHolderTimetableDetail viewHolderTimetableDetail = (ViewHolderTimetableDetail)holder;
            viewHolderTimetableDetail.bindTimetable(day, list);
        }

        @Override
        public int getItemCount() {
            // Equals the number of map entries, which is 5 for the map that initializeList()
            // builds. Each extra key would add a row at position 5 or above, bound with a null day
            // and an empty list.
            return timetableMap.size();
        }

        class ViewHolderTimetableDetail extends RecyclerView.ViewHolder {

            private View itemView;
            /**
             * itemDateTextView shows the day name, and itemSubjectsListView is the LinearLayout
             * that bindTimetable refills with one inflated view per subject.
             */
            private TextView itemDateTextView;
            private LinearLayout itemSubjectsListView;
            private LinearLayout itemSubjectView;

            ViewHolderTimetableDetail(View itemView) {
                super(itemView);
                this.itemView = itemView;
                itemDateTextView = itemView.findViewById(R.id.id_text_view_item_timetable_date);
                itemSubjectsListView = itemView.findViewById(R.id.id_view_item_timetable_subjects);
                // The view inflated here is replaced on every pass of the loop in bindTimetable
                // before anything reads it.
                itemSubjectView = (LinearLayout) getLayoutInflater().inflate(R.layout.timetable_subject_item_list, null);
            }

            /**
             * Shows the day name and rebuilds the subject rows from the list in the list's order.
             * A day with seven subjects ends up with seven child views in the container.
             */
            public void bindTimetable(String day, List<SubjectVo> list)
            {
                itemDateTextView.setText(day);
                // A new subject view is inflated for every subject and added to the day's
                // container, emptied first because a recycled row still holds its old day.
                itemSubjectsListView.removeAllViews();
                for (SubjectVo subject: list) {
                    // Inflating with a null parent returns the subject view's own root, which
                    // addView then attaches to the day container.
                    itemSubjectView = (LinearLayout) getLayoutInflater().inflate(R.layout.timetable_subject_item_list, null);
                    // Relies on the subject layout's root LinearLayout holding the time TextView
                    // at child index 0 and the name TextView at index 1; any other order in that
                    // layout would break these casts.
                    TextView itemSubjectTimeTextView = (TextView)itemSubjectView.getChildAt(0);
                    itemSubjectTimeTextView.setText(subject.getTimetable());
                    TextView itemSubjectNameTextView = (TextView)itemSubjectView.getChildAt(1);
                    itemSubjectNameTextView.setText(subject.getName());
                    itemSubjectsListView.addView(itemSubjectView);
                }

            }
        }
    }

}
