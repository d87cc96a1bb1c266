/*
 * Shows a student's details and a list of after-school activities. The list switches between the
 * activities the student is enrolled in and the full catalogue grouped by section. onCreate reads
 * the student and year name from the launching Intent, fills the header views and wires two toggle
 * buttons, then builds both in-memory lists in initializeList. That call must come before any
 * button or header tap, because updateList reads both lists and the adapter. The full list mixes
 * String section titles with ExtracurricularVo items, and the inner adapter uses each element's
 * class to pick a header row or a detail row. updateList builds a filtered list and hands it to
 * the adapter, which diffs it against its own copy; tapping a title opens that section and tapping
 * it again collapses the list back to titles only.
 */
package com.dravirio.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.family.models.ExtracurricularVo;
import com.dravirio.family.models.StudentVo;

import java.util.ArrayList;
import java.util.List;

public class StudentsExtracurricularActivity extends AppCompatActivity {

    /**
     * Intent extra key under which the caller puts the StudentVo parcelable; without it the screen
     * shows an error toast and closes.
     */
    public static final String EXTRA_STUDENT = "extra_student";
    /**
     * Intent extra key for the year name shown in the course text view; it is optional, and when
     * it is absent the view keeps the text from the layout.
     */
    public static final String EXTRA_YEAR_NAME_SELECTED = "extra_year_name_selected";

    private Button coursingListButton;
    private Button allListButton;
    private RecyclerView extracurricularRecyclerView;
    private ExtracurricularRecyclerViewAdapter adapterRecyclerView;

    /**
     * Full catalogue built by initializeList: each String entry is a section title followed
     * directly by the ExtracurricularVo items of that type, giving 3 titles and 21 items, 24
     * entries in all.
     */
    private List<Object> extracurricularList;
    /**
     * Activities the student is enrolled in, stored without section titles and with the coursing
     * flag true, which the detail rows use to hide age, price, vacancies and the register button.
     */
    private List<Object> extracurricularCoursingList;
    private String yearNameSelected;
    /**
     * Effective filter used by the last updateList call, or null after the enrolled list was
     * shown; comparing a new tap against it lets a second tap on the same title collapse the
     * section.
     */
    private String lastTypePress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_extracurricular);

        //toolbar personalizado
        Toolbar toolbar = findViewById(R.id.id_toolbar_student_top);
        setSupportActionBar(toolbar);
        // Obtenemos la referencia al actionBar
        ActionBar actionBar = getSupportActionBar();
        // Activamos la opción "Up" (Ir hacia atras)
        actionBar.setDisplayHomeAsUpEnabled(true);

        StudentVo student = getIntent().getParcelableExtra(EXTRA_STUDENT);
        yearNameSelected = getIntent().getStringExtra(EXTRA_YEAR_NAME_SELECTED);

        // Everything that reads the student, including list setup, sits inside this check; a
        // missing student leads instead to an error toast and finish, and no list or button is set
        // up.
        if (student != null) {
            //view componentes
            ImageView photoImageViewStudent = findViewById(R.id.id_image_view_student_photo);
            TextView extracurricularCourseTextViewStudent = findViewById(R.id.id_text_view_student_extracurricular_course);
            TextView tutorLabelTextViewStudent = findViewById(R.id.id_text_view_student_tutor_label);
            TextView tutorTextViewStudent = findViewById(R.id.id_text_view_student_tutor);
            TextView pecLabelTextViewStudent = findViewById(R.id.id_text_view_item_student_pec_label);
            TextView pecTextViewStudent = findViewById(R.id.id_text_view_item_student_pec);

            /* inicializamos view componentes */
            if (yearNameSelected != null) {
                // Only overwritten when the extra was supplied, otherwise the layout's own text
                // stays.
                extracurricularCourseTextViewStudent.setText(yearNameSelected);
            }

            // mostrar al tutor
            if (student.getTutor() != null && !student.getTutor().equalsIgnoreCase("")) {

                // A tutor sex of "M" (ignoring case) selects the female label; null or any other
                // value falls back to the default tutor label.
                if (student.getTutorSex() != null && student.getTutorSex().equalsIgnoreCase("M")) {
                    tutorLabelTextViewStudent.setText(getString(R.string.details_student_tutor_female));
                } else {
                    tutorLabelTextViewStudent.setText(getString(R.string.details_student_tutor));
                }

                tutorTextViewStudent.setText(student.getTutor());

                tutorLabelTextViewStudent.setVisibility(View.VISIBLE);
                tutorTextViewStudent.setVisibility(View.VISIBLE);
            } else {
                // Label and value are hidden together when the tutor is null or empty, so no bare
                // label is left on screen.
                tutorLabelTextViewStudent.setVisibility(View.GONE);
                tutorTextViewStudent.setVisibility(View.GONE);
            }

            // mostrar el pec
            if (student.getPec() != null && !student.getPec().equalsIgnoreCase("")) {
                pecTextViewStudent.setText(student.getPec());
                pecLabelTextViewStudent.setVisibility(View.VISIBLE);
                pecTextViewStudent.setVisibility(View.VISIBLE);

            } else {
                // Same rule as the tutor: an empty or null pec hides both its label and its value.
                pecLabelTextViewStudent.setVisibility(View.GONE);
                pecTextViewStudent.setVisibility(View.GONE);
            }

            // mostrar la foto del alumno
            if ("H".equalsIgnoreCase(student.getSex())) {
                // Only "M" selects the girl photo; "H", null and any other value all show the boy
                // photo.
                photoImageViewStudent.setImageResource(R.drawable._foto_nino);
            } else if ("M".equalsIgnoreCase(student.getSex())) {
                photoImageViewStudent.setImageResource(R.drawable._foto_nina);
            } else {
                photoImageViewStudent.setImageResource(R.drawable._foto_nino);
            }
            // botones para selección de listado de extraescolares
            coursingListButton = findViewById(R.id.id_button_extracurricular_coursing);
            allListButton = findViewById(R.id.id_button_extracurricular_all);

            // Passes null to updateList, which means the enrolled list; the selected state of the
            // two buttons is swapped by hand so only one looks pressed.
            coursingListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allListButton.setSelected(false);
                    coursingListButton.setSelected(true);
                    updateList(null);
                }
            });
            // Starts selected because initializeList first gives the adapter the enrolled list.
            coursingListButton.setSelected(true);

            allListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allListButton.setSelected(true);
                    coursingListButton.setSelected(false);
                    // Passes the literal string "null", not null, so updateList treats it as a
                    // type filter; no catalogue item has that type, so only the three section
                    // titles remain, ready to be opened by tapping one.
                    updateList("null");
                }
            });
            // listado de extraescolares
            extracurricularRecyclerView = findViewById(R.id.id_recycler_view_extracurricular);

            // Must run after the RecyclerView lookup above, since initializeList sets the view's
            // layout manager and adapter.
            initializeList();
        } else {
            // The toast is shown before finish so the message is still visible while the activity
            // closes.
            Toast.makeText(this, getString(R.string.details_student_error_notice), Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up arrow behaves like the back button; returning true tells the toolbar the
        // navigation was handled.
        onBackPressed();
        return true;
    }

    /**
     * Fills both lists from fixed data and attaches an adapter that shows the enrolled list. The
     * order of additions matters: each title string must come just before the items whose type
     * equals it, because rows are treated as titles only because they are Strings, and a title tap
     * filters by exactly that text.
     */
    private void initializeList() {
        extracurricularList = new ArrayList<>();

        ExtracurricularVo extracurricularItem;
        // The title string doubles as the type value updateList matches when this header is
        // tapped, so it must equal the first constructor argument of the items that follow it.
        extracurricularList.add("ACTIVIDADES ARTÍSTICO-CULTURALES");
        extracurricularItem = new ExtracurricularVo("ACTIVIDADES ARTÍSTICO-CULTURALES", "Aloha", "4 años y epo", "55 € + matrícula", "Aula Infantil", "Martes y Jueves de 14:00 a 15:00", 22, false);
        extracurricularList.add(extracurricularItem);
        extracurricularItem = new ExtracurricularVo("ACTIVIDADES ARTÍSTICO-CULTURALES", "Baile Flamenco", "4 años a 6º epo", "30 €", "Aula Bach Judo", "Miercoles y Viertes de 14:00 a 15:00", 22, false);
        extracurricularList.add(extracurricularItem);
        extracurricularItem = new ExtracurricularVo("ACTIVIDADES ARTÍSTICO-CULTURALES", "Ballet", "4 años a 6º epo", "40 €", "Aula Bach Judo", "Martes y Jueves de 14:00 a 15:00", 22, false);
        extracurricularList.add(extracurricularItem);
        extracurricularItem = new ExtracurricularVo("ACTIVIDADES ARTÍSTICO-CULTURALES", "Danza moderna", "1º epo a 2º eso", "26 €", "Aula Psicomotricidad", "Lunes y Miercoles de 14:00 a 14:45", 22, false);
        extracurricularList.add(extracurricularItem);
        extracurricularItem = new ExtracurricularVo("ACTIVIDADES ARTÍSTICO-CULTURALES", "Robótica educativa", "epo", "50 €", "Aula Dauro", "Miercoles y Viernes de 13:20 a 14:05", 22, false);
        extracurricularList.add(extracurricularItem);
        extracurricularItem = new ExtracurricularVo("ACTIVIDADES ARTÍSTICO-CULTURALES", "Gimnasia rítmica", "epo", "26 €", "Pecera", "Lunes y Jueves de 13:20 a 14:05", 22, false);
        extracurricularList.add(extracurricularItem);
        extracurricularItem = new ExtracurricularVo("ACTIVIDADES ARTÍSTICO-CULTURALES", "Pintura", "epo", "26 €", "Aula Dibujo", "Jueves y Viernes de 14:00 a 14:50", 22, false);
        extracurricularList.add(extracurricularItem);

        extracurricularList.add("ESCUELA DE IDIOMAS");
        extracurricularItem = new ExtracurricularVo("ESCUELA DE IDIOMAS", "Alemán", "epo a 2º bach", "46 €", "Aula 1º Bach", "Lunes y Miercoles de 14:00 a 14:45", 22, false);
        extracurricularList.add(extracurricularItem);
        extracurricularItem = new ExtracurricularVo("ESCUELA DE IDIOMAS", "Alliance Française", "2º eso a 2º bach", "46 €", "Aula 1º Bach", "Lunes y Miercoles de 14:00 a 14:45", 22, false);
        extracurricularList.add(extracurricularItem);
        extracurricularItem = new ExtracurricularVo("ESCUELA DE IDIOMAS", "Cambridge Advanced", "C1", "- €", "Aula 1º Bach", "Lunes y Miercoles de 14:00 a 14:45", 22, false);
        extracurricularList.add(extracurricularItem);
        extracurricularItem = new ExtracurricularVo("ESCUELA DE IDIOMAS", "Cambridge FIRST", "B2", "- €", "Aula 1º Bach", "Lunes y Miercoles de 14:00 a 14:45", 22, false);
        extracurricularList.add(extracurricularItem);
        extracurricularItem = new ExtracurricularVo("ESCUELA DE IDIOMAS", "Refuerzo de inglés", "epo-eso", "- €", "Aula 1º Bach", "Lunes y Miercoles de 14:00 a 14:45", 22, false);
        extracurricularList.add(extracurricularItem);
        // These two entries share a name, and the diff callback matches rows by name, so it treats
        // them as the same item.
        extracurricularItem = new ExtracurricularVo("ESCUELA DE IDIOMAS", "The Theatre Club", "3º-6º epo)", "36 €", "Aula 1º Bach", "Lunes y Miercoles de 14:00 a 14:45", 22, false);
        extracurricularList.add(extracurricularItem);
        extracurricularItem = new ExtracurricularVo("ESCUELA DE IDIOMAS", "The Theatre Club", "1º-2º eso)", "36 €", "Aula 1º Bach", "Lunes y Miercoles de 14:00 a 14:45", 22, false);
        extracurricularList.add(extracurricularItem);

        extracurricularList.add("ESCUELA DEPORTIVA");
        extracurricularItem = new ExtracurricularVo("ESCUELA DEPORTIVA", "Baloncesto", "3º epo a 2º bach", "35 €", "Pabellon", "Lunes y Miercoles de 14:00 a 14:45", 22, false);
        extracurricularList.add(extracurricularItem);
        extracurricularItem = new ExtracurricularVo("ESCUELA DEPORTIVA", "Baloncesto baby", "1º-2º epo", "28 €", "Pabellon", "Lunes y Miercoles de 14:00 a 14:45", 22, false);
        extracurricularList.add(extracurricularItem);
        extracurricularItem = new ExtracurricularVo("ESCUELA DEPORTIVA", "Esquí", "4 años - 2º bach", "- €", "Pabellon", "Lunes y Miercoles de 14:00 a 14:45", 22, false);
        extracurricularList.add(extracurricularItem);
        extracurricularItem = new ExtracurricularVo("ESCUELA DEPORTIVA", "Multideporte & minifutbol", "4-5 años", "31 €", "Pabellon", "Lunes y Miercoles de 14:00 a 14:45", 22, false);
        extracurricularList.add(extracurricularItem);
        extracurricularItem = new ExtracurricularVo("ESCUELA DEPORTIVA", "Patinaje", "epo a bach", "30 € (35€ con alquiler de patines y 32€ con alquiler de protecciones)", "Pabellon", "Lunes y Miercoles de 14:00 a 14:45", 22, false);
        extracurricularList.add(extracurricularItem);
        extracurricularItem = new ExtracurricularVo("ESCUELA DEPORTIVA", "Tenis", "epo-eso", "26 €", "Pabellon", "Lunes y Miercoles de 14:00 a 14:45", 22, false);
        extracurricularList.add(extracurricularItem);
        extracurricularItem = new ExtracurricularVo("ESCUELA DEPORTIVA", "Voleibol", "epo-bach", "26 €", "Pabellon", "Lunes y Miercoles de 14:00 a 14:45", 22, false);
        extracurricularList.add(extracurricularItem);

        // Enrolled entries repeat catalogue entries but with coursing true and no section titles,
        // so this view never shows tappable headers.
        extracurricularCoursingList = new ArrayList<>();
        extracurricularItem = new ExtracurricularVo("ESCUELA DEPORTIVA", "Baloncesto", "3º epo a 2º bach", "35 €", "Pabellon", "Lunes y Miercoles de 14:00 a 14:45", 22, true);
        extracurricularCoursingList.add(extracurricularItem);
        extracurricularItem = new ExtracurricularVo("ESCUELA DE IDIOMAS", "Alliance Française", "2º eso a 2º bach", "46 €", "Aula 1º Bach", "Lunes y Miercoles de 14:00 a 14:45", 22, true);
        extracurricularCoursingList.add(extracurricularItem);

        // The adapter copies the list it receives, so later changes to extracurricularCoursingList
        // reach the screen only through update.
        extracurricularRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapterRecyclerView = new ExtracurricularRecyclerViewAdapter(extracurricularCoursingList);
        extracurricularRecyclerView.setAdapter(adapterRecyclerView);

    }

    /**
     * metodo para actualizar el listado de extracuriculares
     */
    private void updateList(String type) {

        // A null type means the enrolled view. Any other value filters the catalogue, keeping
        // every title and only the items whose type equals it, ignoring case.
        List<Object> newList = new ArrayList<>();

        if (type != null) {
            // Repeating the last filter swaps it for "null", which matches no item type, so a
            // second tap on an open title collapses to the three titles; a third tap opens it
            // again, because lastTypePress then holds "null".
            if (lastTypePress != null && lastTypePress.equalsIgnoreCase(type)) {
                type = "null";
            }
            for (Object item : extracurricularList) {

                // Titles are always kept, so the user can move to another section from a filtered
                // view. Example: tapping "ESCUELA DEPORTIVA" gives 3 titles plus its 7 items, 10
                // rows.
                if (item.getClass().equals(String.class)) {
                    newList.add(item);
                } else if (((ExtracurricularVo) item).getType().equalsIgnoreCase(type)) {
                    newList.add(item);
                }
            }
        } else {
            // The enrolled view is the two coursing items with no titles.
            newList.addAll(extracurricularCoursingList);
        }

        adapterRecyclerView.update(newList);
        // Records the effective type after any collapse swap, so a collapse stores "null" rather
        // than the title that was tapped.
        lastTypePress = type;
    }

    /**
     * Adaptador para el RecyclerView del listado de extracuriculares
     */
    public class ExtracurricularRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type codes returned by getItemViewType; onCreateViewHolder inflates a title row for
         * the header code and a detail row for any other value.
         */
        private static final int ITEM_VIEW_TYPE_HEADER = 1;
        private static final int ITEM_VIEW_TYPE_ITEM = 2;

        // La lista donde se almacenan los items, podria ser cualquier tipo de datos.
        private final List<Object> dataList = new ArrayList<>();


        /**
         * Constructor de la clase
         */
        public ExtracurricularRecyclerViewAdapter(List<Object> dataList) {
            // Copies the given elements into the adapter's own list, which update later clears and
            // refills.
            this.dataList.addAll(dataList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                View itemView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.extracurricular_title_item_list, parent, false);
                return new ViewHolderHeader(itemView);
            }

            // Cualquier otro caso
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.extracurricular_item_list, parent, false);
            return new ViewHolderExtracurricularDetail(itemView);

        }

        /**
         * Metodo llamado por el RecyclerView cada vez que informa que hay
         * que actualizar el contenido de uno de los view holders. Es el responsable de actualizar
         * el contenido del view con el elemento que hay en la posicion pedida.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Elements must be either String or ExtracurricularVo. The cast chosen here uses the
            // same String class test as getItemViewType, so it matches the holder type created for
            // this position.
            Object data = dataList.get(position);
            if (data.getClass().equals(String.class)) {
                ((ViewHolderHeader) holder).bindTitleExtracurricular((String) data);
            } else {
                ((ViewHolderExtracurricularDetail) holder).bindExtracurricular((ExtracurricularVo) data);
            }
        }


        /**
         * Metodo que pide el número de items que se van a listar.
         */
        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return isHeader(position) ?
                    ITEM_VIEW_TYPE_HEADER :
                    ITEM_VIEW_TYPE_ITEM;
        }

        private boolean isHeader(int position) {
            // Exact class comparison, so only String elements count as headers.
            return dataList.get(position).getClass().equals(String.class);
        }

        public void update(List<Object> newList) {
            // The callback holds a reference to dataList itself, not a copy, so the diff must be
            // computed before the list is cleared below; clearing first would leave the diff no
            // old state to compare.
            final DiffUtil.DiffResult diffResult =
                    DiffUtil.calculateDiff(new ExtracurricularListDiffCallback(dataList, newList));

            dataList.clear();
            dataList.addAll(newList);

            // Sends the inserts, removals and moves found by the diff. The following
            // notifyDataSetChanged then rebinds every row, which also refreshes rows whose name
            // matched but whose coursing flag or other fields differ.
            diffResult.dispatchUpdatesTo(this);
            notifyDataSetChanged();
        }

        /**
         * View Holder de los detalles de una extraescolar
         */
        class ViewHolderExtracurricularDetail extends RecyclerView.ViewHolder {

            private View itemView;
            private TextView itemNameTextView;
            private TextView itemAgeTextView;
            private TextView itemPriceTextView;
            private TextView itemTimeTextView;
            private TextView itemPlaceTextView;
            private TextView itemVacantTextView;
            private View itemAgeView;
            private View itemPriceView;
            private Button itemActionButton;

            /**
             * Child views are looked up once per holder, so binding only sets text, listeners and
             * visibility.
             */
            ViewHolderExtracurricularDetail(View itemView) {
                super(itemView);
                this.itemView = itemView;
                itemNameTextView = itemView.findViewById(R.id.id_text_view_item_extracurricular_name);
                itemAgeTextView = itemView.findViewById(R.id.id_text_view_item_extracurricular_age);
                itemPriceTextView = itemView.findViewById(R.id.id_text_view_item_extracurricular_price);
                itemTimeTextView = itemView.findViewById(R.id.id_text_view_item_extracurricular_time);
                itemPlaceTextView = itemView.findViewById(R.id.id_text_view_item_extracurricular_place);
                itemVacantTextView = itemView.findViewById(R.id.id_text_view_item_extracurricular_vacant);
                itemAgeView = itemView.findViewById(R.id.id_view_item_extracurricular_age);
                itemPriceView = itemView.findViewById(R.id.id_view_item_extracurricular_price);
                itemActionButton = itemView.findViewById(R.id.id_button_item_extracurricular_register);
            }

            /**
             * Metodo para asignar los valores de los componentes visuales del item.
             */
            public void bindExtracurricular(ExtracurricularVo itemModelData) {

                /* inicializamos view componentes */
                itemNameTextView.setText(itemModelData.getName());
                itemAgeTextView.setText(itemModelData.getAge());
                itemPriceTextView.setText(itemModelData.getPrice());
                itemTimeTextView.setText(itemModelData.getTime());
                itemPlaceTextView.setText(itemModelData.getPlace());
                // The vacancy count is turned into text with toString before it is set.
                itemVacantTextView.setText(itemModelData.getVacant().toString());
                // The listener is replaced on every bind, so a recycled holder never keeps one
                // from an earlier item; every register tap opens the same confirmation, whatever
                // activity it belongs to.
                itemActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMessageSend();
                    }
                });

                // Both branches set all four views, because holders are reused between enrolled
                // and catalogue rows; setting them in only one branch would leave the wrong
                // visibility on recycled rows.
                if (itemModelData.getCoursing().booleanValue()) {
                    itemAgeView.setVisibility(View.GONE);
                    itemPriceView.setVisibility(View.GONE);
                    itemActionButton.setVisibility(View.GONE);
                    itemVacantTextView.setVisibility(View.GONE);
                } else {
                    itemAgeView.setVisibility(View.VISIBLE);
                    itemPriceView.setVisibility(View.VISIBLE);
                    itemActionButton.setVisibility(View.VISIBLE);
                    itemVacantTextView.setVisibility(View.VISIBLE);
                }
            }

        }

        /**
         * View Holder de las cabeceras de las extraescolares
         */
        class ViewHolderHeader extends RecyclerView.ViewHolder {

            private TextView itemTitleTextView;
            private View itemView;

            ViewHolderHeader(View itemView) {
                super(itemView);
                // The root view is kept so the bind method can set its tag and click listener.
                this.itemView = itemView;

                itemTitleTextView = itemView.findViewById(R.id.id_text_view_item_extracurricular_title);
            }

            /**
             * Metodo para asignar el titulo del tipo de extraccurricular a la cabecera.
             */
            public void bindTitleExtracurricular(String title) {
                // The title is stored as the row's tag and read back on click, so the filter uses
                // the text bound to this holder at tap time, even after recycling.
                itemTitleTextView.setText(title);
                itemView.setTag(title);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title filters the catalogue to its section, or collapses it if
                        // it is already open; the selected state of the two buttons is left
                        // unchanged.
                        updateList((String) itemView.getTag());
                    }
                });
            }
        }

        /**
         * DiffUTil para refrescar el listado
         */
        public class ExtracurricularListDiffCallback extends DiffUtil.Callback {

            /**
             * Receives the adapter's live dataList as the old list, which is why update computes
             * the diff before clearing it.
             */
            private final List<Object> oldList;
            private final List<Object> newList;

            public ExtracurricularListDiffCallback(List<Object> oldList, List<Object> newList) {
                this.oldList = oldList;
                this.newList = newList;
            }

            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Rows are identified by text alone: a title by its string, an item by its name,
                // compared ignoring case. For example, the two "The Theatre Club" entries count as
                // one item, and a title and an item with the same text would too.
                final Object oldItem = oldList.get(oldItemPosition);
                final Object newItem = newList.get(newItemPosition);

                String oldItemString = "";
                String newItemString = "";
                if (oldItem.getClass().equals(String.class)) {
                    oldItemString = (String) oldItem;
                } else {
                    oldItemString = ((ExtracurricularVo) oldItem).getName();
                }
                if (newItem.getClass().equals(String.class)) {
                    newItemString = (String) newItem;
                } else {
                    newItemString = ((ExtracurricularVo) newItem).getName();
                }
                return oldItemString.equalsIgnoreCase(newItemString);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Uses the same name comparison as areItemsTheSame, so every matched pair is
                // reported as unchanged even when price, time or coursing differ; only the full
                // rebind in update refreshes those fields.
                final Object oldItem = oldList.get(oldItemPosition);
                final Object newItem = newList.get(newItemPosition);

                String oldItemString = "";
                String newItemString = "";
                if (oldItem.getClass().equals(String.class)) {
                    oldItemString = (String) oldItem;
                } else {
                    oldItemString = ((ExtracurricularVo) oldItem).getName();
                }
                if (newItem.getClass().equals(String.class)) {
                    newItemString = (String) newItem;
                } else {
                    newItemString = ((ExtracurricularVo) newItem).getName();
                }
                return oldItemString.equalsIgnoreCase(newItemString);
            }

            /**
             * Returns the base implementation, so no partial-update payload is produced and
             * changed rows are fully rebound.
             */
            @Nullable
            @Override
            public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                // Si solo quieres cambiar una parte del viewHolder en lugar de redibujar toda la información,
                // puedes devolver el payload aquí ...
                return super.getChangePayload(oldItemPosition, newItemPosition);
            }
        }

        /**
         * Metodo que abre el dialog indicando que se ha realizado la inscripción en la actividad
         */
        public void showMessageSend() {
            // Sends fixed title, message, button text and a non-cancelable flag as extras; no
            // activity details are passed, so the dialog is the same for every register button.
            Intent intent = new Intent(getApplicationContext(), com.dravirio.family.AlertDialogActivity.class);

            intent.putExtra("ExtraNameAlertDialogTitle", "Inscripción");
            intent.putExtra("ExtraNameAlertDialogMessage", "Se ha realizado la inscripción en la actividad.");
            intent.putExtra("ExtraNameAlertDialogButtonPos", "OK");
            intent.putExtra("ExtraNameAlertDialogIsCancelable", false);

            startActivity(intent);
        }
    }
}
