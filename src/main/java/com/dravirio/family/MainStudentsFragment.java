/*
 * Shows the family's students as a list of cards and reloads them for each school year. The view
 * first fills the list from the student JSON kept in StateStorage and may jump straight to one
 * student's absence, tutorial or communication screen through the host listener. It then builds a
 * year spinner from the stored year history, and a spinner pick or a delayed startup load fetches
 * that year's students from the web service. Unread notifications in the stored inbox become
 * per-student badges, and studentItemsList, yearCodeSelected and the adapter are shared by all
 * these paths.
 */
package com.dravirio.family;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.family.comunication.WsLoadStudentFamilyByYearAsyncTask;
import com.dravirio.family.models.NotificationsVo;
import com.dravirio.family.models.StudentVo;
import com.dravirio.family.models.YearVo;
import com.dravirio.family.storage.StateStorage;
import com.dravirio.family.util.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A fragment representing a list of Items.
 * <p>
 * Activities containing this fragment MUST implement the {@link OnStudentListFragmentInteractionListener}
 * interface.
 */
public class MainStudentsFragment extends Fragment {

    private static final String ARG_ID_STUDENT = "arg_id_student";
    /**
     * Values accepted for the next-screen argument; onCreateView matches them ignoring case, and
     * any other value leaves the fragment on the plain list.
     */
    public static final String GO_TO_ABSENCE= "arg_go_to_absence";
    public static final String GO_TO_TUTORIAL= "arg_go_to_tutorial";
    public static final String GO_TO_TUTORIAL_ID= "arg_go_to_tutorial_id";
    public static final String GO_TO_COMMUNICATION= "arg_go_to_communication";
    private static final String ARG_GO_TO_NEXT_SCREEN = "arg_go_to_next_screen";
    private static final String ARG_ID_TUTORIALS = "arg_id_tutorials";
    /**
     * Host activity, set in onAttach and cleared in onDetach; the adapter keeps its own reference,
     * taken when the view is built.
     */
    private OnStudentListFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    private StudentRecyclerViewAdapter studentRecyclerViewAdapter;
    /**
     * Students currently shown. It starts as the very list the adapter holds; after a web load it
     * points to the loaded list while the adapter keeps a copy of its items.
     */
    private List<StudentVo> studentItemsList;
    /**
     * Student to open on startup; set back to null once the jump is made, so a view rebuilt for
     * the same fragment does not jump again.
     */
    private Long idStudentSelected=null;
    private Long idTutorials=null;
    private String nextScreen=null;
    private Button chooseCourseButton;
    private Spinner chooseCourseSpinner;
    /**
     * Year code to year description, used for the button text.
     */
    Map<String, String> historyCourseMap;
    /**
     * Year description to year code, used to turn the spinner's selected text back into a code.
     */
    Map<String, String> historyCourseMapInverse;
    /**
     * Year last chosen by the spinner or the delayed load; web results for any other code are
     * dropped, and row clicks pass this value to the host.
     */
    String yearCodeSelected;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MainStudentsFragment() {
    }

    /**
     * Plain list with no startup jump: onCreate reads 0 for the missing ids and null for the
     * screen, so no branch in onCreateView fires.
     */
    public static MainStudentsFragment newInstance() {
        MainStudentsFragment fragment = new MainStudentsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Opens the list, then the named screen for this student; goToNextScreen should be one of the
     * GO_TO_* values.
     */
    public static MainStudentsFragment newInstance(Long idStudent, String goToNextScreen) {
        MainStudentsFragment fragment = new MainStudentsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID_STUDENT, idStudent);
        args.putString(ARG_GO_TO_NEXT_SCREEN, goToNextScreen);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as above plus a tutorial id, which only the GO_TO_TUTORIAL_ID screen uses.
     */
    public static MainStudentsFragment newInstance(Long idStudent, Long idTutorial, String goToNextScreen) {
        MainStudentsFragment fragment = new MainStudentsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID_STUDENT, idStudent);
        args.putLong(ARG_ID_TUTORIALS, idTutorial);
        args.putString(ARG_GO_TO_NEXT_SCREEN, goToNextScreen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host can't take list events, so later listener calls only
        // need to guard against the detached state.
        if (context instanceof OnStudentListFragmentInteractionListener) {
            mListener = (OnStudentListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getLong returns 0 for an absent key, so these ids are never null here; the
            // later "> 0" checks are what reject a missing id.
            idStudentSelected = getArguments().getLong(ARG_ID_STUDENT);
            nextScreen = getArguments().getString(ARG_GO_TO_NEXT_SCREEN);
            idTutorials = getArguments().getLong(ARG_ID_TUTORIALS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_student_list, container, false);

        // Set the adapter
        recyclerView = view.findViewById(R.id.id_recycler_view_student_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        StateStorage stateStorage = StateStorage.getInstance(getContext());

        // The first list comes from stored JSON, not the network; a web load replaces it later.
        studentItemsList = StudentVo.fromJson(stateStorage.getStudentList());
        studentRecyclerViewAdapter = new StudentRecyclerViewAdapter(studentItemsList, mListener);
        recyclerView.setAdapter(studentRecyclerViewAdapter);

        // Startup jump, run against the stored list, so the target student must already be in
        // storage. Example: GO_TO_TUTORIAL_ID with student 12 and tutorial 5 calls
        // goToTutorialId(5), while a tutorial id of 0 does nothing.
        if (nextScreen!=null) {
            if (nextScreen.equalsIgnoreCase(GO_TO_ABSENCE)) {
                if (idStudentSelected!=null && idStudentSelected>0) {
                    goToAbsenceStudent();
                }
            }else if (nextScreen.equalsIgnoreCase(GO_TO_TUTORIAL)) {
                if (idStudentSelected!=null && idStudentSelected>0) {
                    goToTutorialStudent();
                }
            }else if (nextScreen.equalsIgnoreCase(GO_TO_COMMUNICATION)) {
                if (idStudentSelected!=null && idStudentSelected>0) {
                    goToCommunicationsStudent();
                }
            }else if (nextScreen.equalsIgnoreCase(GO_TO_TUTORIAL_ID)) {
                if (idStudentSelected!=null && idStudentSelected>0) {
                    if (idTutorials!=null && idTutorials>0) {
                        goToTutorialId(idTutorials);
                    }
                }
            }
        }

        chooseCourseButton=view.findViewById(R.id.id_button_student_list_change_course);
        chooseCourseSpinner=view.findViewById(R.id.id_spinner_student_list_choose_course);

        // The button only opens the spinner's drop-down; loading is done by the spinner's
        // selection listener.
        chooseCourseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseCourseSpinner.performClick();
            }
        });

        // Years are sorted by YearVo's natural order, so the spinner lists them in that order;
        // both maps are parsed from the same stored JSON.
        List<YearVo> yearVos=YearVo.fromJson(stateStorage.getHistoryYear());
        Collections.sort(yearVos);
        historyCourseMap = YearVo.mapFromJson(stateStorage.getHistoryYear());
        historyCourseMapInverse = YearVo.mapInverseFromJson(stateStorage.getHistoryYear());

        if (yearVos!=null && yearVos.size()>0) {
            String[] yearsStr = new String[yearVos.size()];
            int i = 0;
            for (YearVo year : yearVos) {
                yearsStr[i] = year.getDescription();
                i++;
            }

            // Spinner entries are year descriptions, each at the same position as its year in the
            // sorted yearVos.
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, yearsStr);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            chooseCourseSpinner.setAdapter(spinnerArrayAdapter);
            chooseCourseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // Maps the shown description back to a year code, shows that code's
                    // description on the button and loads that year's students.
                    yearCodeSelected = historyCourseMapInverse.get((String) chooseCourseSpinner.getSelectedItem());
                    chooseCourseButton.setText(historyCourseMap.get(yearCodeSelected));
                    loadStudents(yearCodeSelected);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            // With no year history the button is hidden, but the delayed load below still runs
            // with the stored current year.
            chooseCourseButton.setVisibility(View.INVISIBLE);
        }

        // Spinner reports its initial selection (the first sorted year) once laid out. This
        // delayed load runs afterwards, so the stored current year is the last one shown, and only
        // its answer fills the list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                yearCodeSelected = stateStorage.getCurrentYear();
                chooseCourseButton.setText(historyCourseMap.get(yearCodeSelected));
                loadStudents(yearCodeSelected);
            }
        }, 500);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounts badges on every resume, so they follow the notification inbox as stored at that
        // moment.
        updateBadges();
    }

    /**
     * Rebuilds each badge from scratch: all counts are zeroed, then each unread notification whose
     * push type is not ENCUESTA_INCIDENCIA_A_FAMILIA_DISPONIBLE adds its num to the student with
     * the same id. Example: unread notifications for student 7 with num 2 and 3 give a badge of 5,
     * and a read one adds nothing. Notifications for students not in the list change nothing.
     */
    private void updateBadges() {
        List<NotificationsVo> notifications = null;
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        notifications = NotificationsVo.fromJson(stateStorage.getNotificationInbox());
        Boolean isChanged=false;

        // Zeroing first stops counts from piling up over repeated resumes.
        for (StudentVo studentVo : studentItemsList) {
            if (studentVo.getNumBadge()!=0) {
                studentVo.setNumBadge(0);
                isChanged=true;
            }
        }

        if (notifications!=null && notifications.size()>0) {
            for (NotificationsVo notificationsVo : notifications) {
                if (!notificationsVo.getReaded() && !notificationsVo.getPushType().equalsIgnoreCase("ENCUESTA_INCIDENCIA_A_FAMILIA_DISPONIBLE")) {
                    for (StudentVo studentVo:studentItemsList) {
                        if (studentVo.getIdStudent().equals(notificationsVo.getIdStudent())) {
                            studentVo.setNumBadge(studentVo.getNumBadge()+notificationsVo.getNum());
                            isChanged=true;
                        }
                    }
                }
            }
        }
        // The list is redrawn only when some badge was reset or raised, so a resume with nothing
        // to change skips the refresh.
        if (isChanged) updateList();
    }

    /**
     * Finds the student whose id matches idStudentSelected and asks the host to open its absences.
     * Clearing the id after the match makes later equals checks false, so the host is called at
     * most once.
     */
    private void goToAbsenceStudent() {
        if (mListener!=null) {
            if (studentItemsList!=null && studentItemsList.size()>0) {
                for (StudentVo studentVo : studentItemsList) {
                    if (studentVo.getIdStudent().equals(idStudentSelected)) {
                        mListener.onStudentListGoToAbsence(studentVo);
                        idStudentSelected=null;
                    }
                }
            }
        }
    }

    /**
     * Same lookup as goToAbsenceStudent, but opens the student's tutorial screen.
     */
    private void goToTutorialStudent() {
        if (mListener!=null) {
            if (studentItemsList!=null && studentItemsList.size()>0) {
                for (StudentVo studentVo : studentItemsList) {
                    if (studentVo.getIdStudent().equals(idStudentSelected)) {
                        mListener.onStudentListGoToTutorial(studentVo);
                        idStudentSelected=null;
                    }
                }
            }
        }
    }

    /**
     * Same lookup as goToAbsenceStudent, but opens one tutorial of the student by its id.
     */
    private void goToTutorialId(Long idTutorial) {
        if (mListener!=null) {
            if (studentItemsList!=null && studentItemsList.size()>0) {
                for (StudentVo studentVo : studentItemsList) {
                    if (studentVo.getIdStudent().equals(idStudentSelected)) {
                        mListener.onStudentListGoToTutorialId(studentVo,idTutorial);
                        idStudentSelected=null;
                    }
                }
            }
        }
    }

    /**
     * Same lookup as goToAbsenceStudent, but opens the student's communications.
     */
    private void goToCommunicationsStudent() {
        if (mListener!=null) {
            if (studentItemsList!=null && studentItemsList.size()>0) {
                for (StudentVo studentVo : studentItemsList) {
                    if (studentVo.getIdStudent().equals(idStudentSelected)) {
                        mListener.onStudentListGoToCommunication(studentVo);
                        idStudentSelected=null;
                    }
                }
            }
        }
    }

    /**
     * After 200 ms on the main thread, scrolls to the top and hands the current list to the
     * adapter; nothing happens before onCreateView has built the adapter.
     */
    private void updateList() {
        if (studentRecyclerViewAdapter != null) {
            final int delay=200;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    // The adapter copies the items, so the two lists stay separate but hold the
                    // same StudentVo objects; this is how badge changes made in updateBadges reach
                    // the rows.
                    studentRecyclerViewAdapter.update(studentItemsList);
                }
            }, delay);
        }
    }

    /**
     * A null or empty result keeps the current list, and load errors are ignored, as is the result
     * for a year no longer selected. Parameter order for the task is session token, family code,
     * year code.
     */
    private void loadStudents(final String yearCode) {
        // The listener is attached before execute, so no result can arrive without a handler.
        WsLoadStudentFamilyByYearAsyncTask wsLoadStudentFamilyAsyncTask = new WsLoadStudentFamilyByYearAsyncTask(getContext(), true);
        wsLoadStudentFamilyAsyncTask.setListener(new WsLoadStudentFamilyByYearAsyncTask.OnStudentLoadedListener() {
            @Override
            public void onStudentLoadedListener(List<StudentVo> studentVos) {
                // Example: the user picks year A, then year B before A answers; A's students
                // arrive with yearCode A while yearCodeSelected is B, so they are dropped.
                if (studentVos!=null && studentVos.size()>0 && TextUtils.equals(yearCode, yearCodeSelected)) {
                    studentItemsList = studentVos;
                    // The loaded students are new objects, so their badges are counted again.
                    updateBadges();
                    updateList();
                }
            }

            @Override
            public void onStudentLoadedErrorListener(String s) {

            }

            @Override
            public void onExpiredSession() {
                // An expired session is handed to the host, cast to MainActivity, for logout; once
                // detached there is no activity and nothing happens.
                if (getActivity()!=null) {
                    ((MainActivity)getActivity()).goToLogoutExpiredSession();
                }
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsLoadStudentFamilyAsyncTask.execute(new String[]{stateStorage.getToken(), stateStorage.getFamilyCode(), yearCode});
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnStudentListFragmentInteractionListener {
        void onStudentListFragmentInteraction(StudentVo item, String yearCodeItem);
        void onStudentListGoToAbsence(StudentVo item);
        void onStudentListGoToTutorial(StudentVo item);
        void onStudentListGoToCommunication(StudentVo item);
        void onStudentListGoToTutorialId(StudentVo item, Long idTutorial);
    }

    /**
     * Non-static inner adapter, so rows read the fragment's yearCodeSelected, activity and
     * resources directly. Every row uses the same layout and holder, whatever the view type;
     * dataList starts as the fragment's list and is refilled in place by update.
     */
    public class StudentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<StudentVo> dataList;
        private final OnStudentListFragmentInteractionListener mListener;
        private final static int ITEM_VIEW_TYPE_HEADER = 1;
        private final static int ITEM_VIEW_TYPE_ITEM = 2;


        public StudentRecyclerViewAdapter(List<StudentVo> items, OnStudentListFragmentInteractionListener listener) {
            this.dataList = items;
            mListener = listener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_item_list, parent, false);
            return new StudentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Each bind replaces the row's student and click listener, since holders are reused
            // for other positions.
            StudentVo item=dataList.get(position);

            StudentViewHolder studentViewHolder = (StudentViewHolder) holder;
            studentViewHolder.bindStudentVo(item);

            studentViewHolder.holderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Uses the holder's student and the year selected at click time, not at
                        // bind time, so a reused row reports the student it shows now.
                        mListener.onStudentListFragmentInteraction(((StudentViewHolder) holder).studentItem, yearCodeSelected);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        void update(List<StudentVo> items) {
            // Copy first: items may be the same list instance as dataList
            List<StudentVo> newItems = new ArrayList<>(items);
            dataList.clear();
            dataList.addAll(newItems);
            notifyDataSetChanged();
        }

        private class StudentViewHolder extends RecyclerView.ViewHolder {
            private StudentVo studentItem;
            private View holderView;
            private ImageView photoImageView;
            private TextView nameTextView;
            private TextView courseTextView;
            private TextView tutorTextView;
            private TextView numBadgeTextView;


            private StudentViewHolder(View view) {
                super(view);
                holderView = view;

                photoImageView = holderView.findViewById(R.id.id_image_view_item_student_photo);
                nameTextView = holderView.findViewById(R.id.id_text_view_item_student_name);
                courseTextView = holderView.findViewById(R.id.id_text_view_item_student_cour);
                tutorTextView = holderView.findViewById(R.id.id_text_view_item_student_tutor);
                numBadgeTextView = holderView.findViewById(R.id.id_text_view_item_student_num_badge);
            }

            /**
             * A non-null photo value is first looked up as a local file named from it; a non-empty
             * file is loaded from disk, otherwise the photo value itself is given to Glide with
             * the default boy picture as placeholder and error image. Both paths crop the bitmap
             * into a circle, and the sex-based default below is used only when the photo is null.
             */
            private void bindStudentVo(StudentVo studentVo) {
                this.studentItem = studentVo;
                boolean isDefaultPhoto = true;

                if (this.studentItem.getPhoto()!=null) {
                    File file = FileUtil.getFileImage(FileUtil.getFileName(studentVo.getPhoto()));

                    if (file != null && file.exists() && file.length() > 0) {
                        Glide.with(getActivity())
                                .load(new File(file.getPath()))
                                .asBitmap()
                                .centerCrop()
                                .into(new BitmapImageViewTarget(photoImageView) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        // An error while building the circular drawable is printed
                                        // and the row keeps its previous image.
                                        try {
                                            RoundedBitmapDrawable circularBitmapDrawable =
                                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                                            circularBitmapDrawable.setCircular(true);
                                            photoImageView.setImageDrawable(circularBitmapDrawable);
                                        } catch(Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    } else {
                        Glide.with(getActivity())
                                .load(this.studentItem.getPhoto())
                                .asBitmap()
                                .centerCrop()
                                .placeholder(R.drawable._foto_nino)
                                .error(R.drawable._foto_nino)
                                .into(new BitmapImageViewTarget(photoImageView) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(photoImageView.getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        photoImageView.setImageDrawable(circularBitmapDrawable);
                                    }
                                });
                    }
                    isDefaultPhoto = false;
                }

                if (isDefaultPhoto) {
                    // "H" selects _foto_nino, "M" selects _foto_nina, and any other value, null
                    // included, falls back to _foto_nino.
                    if ("H".equalsIgnoreCase(this.studentItem.getSex())) {
                        photoImageView.setImageResource(R.drawable._foto_nino);
                    } else if ("M".equalsIgnoreCase(this.studentItem.getSex())) {
                        photoImageView.setImageResource(R.drawable._foto_nina);
                    } else {
                        photoImageView.setImageResource(R.drawable._foto_nino);
                    }
                }

                nameTextView.setText(studentItem.getCompleteName());
                courseTextView.setText(studentItem.getGroupName());
                // A missing or empty tutor hides the line with INVISIBLE, so the row keeps its
                // height.
                if (studentItem.getTutor()!=null && !studentItem.getTutor().equalsIgnoreCase("")) {
                    tutorTextView.setText(String.format(getString(R.string.main_student_description_tutor), studentItem.getTutor()));
                    tutorTextView.setVisibility(View.VISIBLE);
                } else {
                    tutorTextView.setVisibility(View.INVISIBLE);
                }

                // A badge shows only for a positive count, formatted in the device locale;
                // otherwise the view is GONE and takes no space.
                if (studentItem.getNumBadge()!=null && studentItem.getNumBadge().intValue()>0) {
                    numBadgeTextView.setVisibility(View.VISIBLE);
                    numBadgeTextView.setText(String.format(Locale.getDefault(),"%d", studentItem.getNumBadge()));
                } else {
                    numBadgeTextView.setVisibility(View.GONE);
                }
            }
        }
    }

}
