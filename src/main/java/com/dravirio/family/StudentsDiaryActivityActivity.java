/*
 * Shows one student's daily school diary for a single weekday: meals, depositions, morning and
 * afternoon sleep times and observations, under a header with the student's photo, course, tutor
 * and pec taken from the launching intent. The selected day lives in dateDiaryActivity, with its
 * display text in labelDate and an upper bound in dateTodayDiaryActivity. setDatesNow,
 * setDatesNext and setDatesPrevious set these fields, and each is always followed by
 * loadActivityDiaryWs. That method cancels any running request, shows labelDate and starts a new
 * WsLoadActivityDiaryAsyncTask. Its listener passes the loaded diary, or an empty ActivityDiaryVo
 * on a missing or failed result, to updateInterface, which rewrites every diary view.
 */
package com.dravirio.family;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.dravirio.family.comunication.WsLoadActivityDiaryAsyncTask;
import com.dravirio.family.models.ActivityDiaryVo;
import com.dravirio.family.models.StudentVo;
import com.dravirio.family.storage.StateStorage;
import com.dravirio.family.util.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Read-only screen: nothing the user does here is sent back, and the meal buttons only mirror
 * loaded values through their selected state.
 */
public class StudentsDiaryActivityActivity extends AppCompatActivity {

    //Permite obtener el objeto StudentVo al cargar este activity
    public static final String EXTRA_STUDENT= "extra_student";

    //Permite obtener el año que se tiene seleccionado
    public static final String EXTRA_YEAR_NAME_SELECTED= "extra_year_name_selected";

    /**
     * Parcelable student passed in EXTRA_STUDENT; when it is absent onCreate shows a toast and
     * finishes, so every other method assumes it is non-null.
     */
    private StudentVo studentVo;
    /**
     * Course label from EXTRA_YEAR_NAME_SELECTED, shown as given; when null the course view keeps
     * its layout text.
     */
    private String yearNameSelected;


    //Reference to the task
    private WsLoadActivityDiaryAsyncTask wsLoadActivityDiaryAsyncTask;

    /**
     * Last result handed to the listener, or null when the service returned no diary for the
     * selected day.
     */
    private ActivityDiaryVo diaryActivity;

    /**
     * The next and previous buttons each move the selected day by one weekday and then reload.
     */
    private ImageButton nextDateButton;

    private ImageButton previousDateButton;
    private TextView labelDateTextView;

    /**
     * Epoch milliseconds of the selected day. It keeps the clock time captured in setDatesNow,
     * because the navigation methods only add or subtract whole days. It is sent to the service as
     * a decimal string.
     */
    private Long dateDiaryActivity;

    //Fecha de hoy
    private Long dateTodayDiaryActivity;

    /**
     * Display text for the selected day. loadActivityDiaryWs copies it into labelDateTextView, so
     * it must be updated before each load.
     */
    private String labelDate;


    /**
     * Holds either the circular Glide image or a default drawable chosen by sex.
     */
    private ImageView photoImageView;

    /**
     * Looked up in onCreate but not written anywhere in this class; a missing diary is reported
     * through the alert screen.
     */
    private TextView noActivityDiarysTextView;

    private TextView firstTextView;
    private TextView secondTextView;
    private TextView dessertTextView;
    private TextView snackTextView;

    /**
     * Each meal has four buttons (nothing, a little bit, quite, all); updateInterface selects at
     * most one of them per meal and clears the rest.
     */
    private Button firstNothingButton;
    private Button firstLittleBitButton;
    private Button firstQuiteButton;
    private Button firstAllButton;

    private Button secondNothingButton;
    private Button secondLittleBitButton;
    private Button secondQuiteButton;
    private Button secondAllButton;

    private Button dessertNothingButton;
    private Button dessertLittleBitButton;
    private Button dessertQuiteButton;
    private Button dessertAllButton;

    private Button snackNothingButton;
    private Button snackLittleBitButton;
    private Button snackQuiteButton;
    private Button snackAllButton;

    /**
     * Text is built from a plural resource, so the wording follows the count.
     */
    private TextView depositionsTimesTextView;

    /**
     * Sleep times are shown as HH:mm, or as empty text when the diary has no value.
     */
    private TextView sleepMorningTimeInitialTextView;
    private TextView sleepMorningTimeFinalTextView;
    private TextView sleepAfternoonTimeInitialTextView;
    private TextView sleepAfternoonTimeFinalTextView;

    /**
     * Free text from the diary, emptied when the diary has none.
     */
    private TextView observationsTextView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All findViewById calls below depend on this layout being set first.
        setContentView(R.layout.activity_students_diary_activity);

        //Añadimos la toolbar (se necesita la clase de AppCompatActivity (que extienda))
        Toolbar toolbar = findViewById(R.id.id_toolbar_student_activity_diary_top);
        // Makes the toolbar the support action bar, so getSupportActionBar can return it and the
        // up arrow reaches onSupportNavigateUp.
        setSupportActionBar(toolbar);

        //Activamos el boton de volver si se puede
        ActionBar actionBar =  getSupportActionBar();
        if(actionBar != null){
            // Calls getSupportActionBar again instead of using actionBar; both return the bar just
            // set on the toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // Missing extras give null here rather than an exception; the else branch at the end of
        // onCreate handles a null student.
        studentVo = getIntent().getParcelableExtra(EXTRA_STUDENT);

        // May be null; it is only used when present.
        yearNameSelected = getIntent().getStringExtra(EXTRA_YEAR_NAME_SELECTED);


        // All views are looked up only in this branch. When the student is missing the activity
        // finishes before any load runs, so the fields are never used.
        if(studentVo != null) {

            //Cargar la vista
            photoImageView = findViewById(R.id.id_image_view_student_activity_diary_photo);

            noActivityDiarysTextView = findViewById(R.id.id_text_view_activity_diary_no_info);

            TextView courseTextView = findViewById(R.id.id_text_view_student_activity_diary_course);

            TextView tutorLabelTextView = findViewById(R.id.id_text_view_student_activity_diary_tutor_label);
            TextView tutorTextView = findViewById(R.id.id_text_view_student_activity_diary_tutor);
            TextView pecLabelTextView = findViewById(R.id.id_text_view_item_student_activity_diary_pec_label);
            TextView pecTextView = findViewById(R.id.id_text_view_item_student_activity_diary_pec);


            //Añadimos el curso
            if(yearNameSelected != null) {
                // Shown exactly as received, with no formatting.
                courseTextView.setText(yearNameSelected);
            }


            //Cargar la foto
            boolean photoDefault= true;

            //Comprobamos los datos del tutor
            if(studentVo.getTutor()!=null && !studentVo.getTutor().equalsIgnoreCase("")){

                //Ponemos en label dependiendo del sexo
                if(studentVo.getTutorSex()!=null && studentVo.getTutorSex().equalsIgnoreCase("M")){
                    // A tutor sex of "M" (any case) selects the female tutor label. Null or any
                    // other value uses the default label.
                    tutorLabelTextView.setText(getString(R.string.details_student_tutor_female));
                }
                else{
                    tutorLabelTextView.setText(getString(R.string.details_student_tutor));
                }
                // Both label and value are made visible only when a non-empty tutor exists;
                // otherwise both are GONE so no empty row is left.
                tutorTextView.setText(studentVo.getTutor());


                tutorLabelTextView.setVisibility(View.VISIBLE);
                tutorTextView.setVisibility(View.VISIBLE);
            }
            else{
                tutorLabelTextView.setVisibility(View.GONE);
                tutorTextView.setVisibility(View.GONE);
            }

            //Comprobamos el pec
            if(studentVo.getPec()!=null && !studentVo.getPec().equalsIgnoreCase("")){

                // Same rule as the tutor: the pec row is shown only for a non-empty value,
                // otherwise both views collapse.
                pecTextView.setText(studentVo.getPec());

                pecLabelTextView.setVisibility(View.VISIBLE);
                pecTextView.setVisibility(View.VISIBLE);



            }
            else{
                pecLabelTextView.setVisibility(View.GONE);
                pecTextView.setVisibility(View.GONE);
            }

            //Si hay copia local de la foto se usa, si no se carga la remota
            if(studentVo.getPhoto()!=null){

                // Turns the photo reference into a local file name and looks for a cached copy. A
                // cached file is used only if it exists and has a length above zero, so a
                // zero-byte file falls through to the remote load.
                String fileName = FileUtil.getFileName(studentVo.getPhoto());
                File file = FileUtil.getFileImage(fileName);
                if(file!=null && file.exists() && file.length()>0){
                    // Once any photo reference exists, the default drawable below is skipped;
                    // defaults are chosen only when getPhoto() is null.
                    photoDefault= false;

                    // asBitmap makes Glide hand a Bitmap to setResource. That bitmap is wrapped in
                    // a RoundedBitmapDrawable with setCircular(true), so the center-cropped photo
                    // shows as a circle.
                    Glide
                            .with(getApplicationContext())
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

                }
                else{
                    // The remote branch also marks the photo as non-default. Its placeholder and
                    // error drawables cover the wait and a failed download, and those two
                    // drawables are shown without rounding.
                    photoDefault= false;
                    // Loads the photo reference directly with the same circular target. The
                    // application context keeps the request from being tied to this activity's
                    // lifecycle.
                    Glide
                            .with(getApplicationContext())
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


            //Ponemos la default
            if(photoDefault){
                // "H" uses the boy drawable and "M" the girl drawable, compared without case. Null
                // or any other value also falls back to the boy drawable.
                if(studentVo.getSex()!=null && studentVo.getSex().equalsIgnoreCase("H")){
                    photoImageView.setImageResource(R.drawable._foto_nino);
                }
                else if(studentVo.getSex()!=null && studentVo.getSex().equalsIgnoreCase("M")){
                    photoImageView.setImageResource(R.drawable._foto_nina);
                }
                else{
                    photoImageView.setImageResource(R.drawable._foto_nino);
                }
            }


            //Añadimos las fechas
            labelDateTextView = findViewById(R.id.id_text_view_activity_diary_label_date);
            // The label view must be assigned before the first loadActivityDiaryWs, which writes
            // into it.
            nextDateButton = findViewById(R.id.id_image_button_activity_diary_next_date);
            previousDateButton = findViewById(R.id.id_image_button_activity_diary_before_date);

            // The order matters: setDatesNext updates dateDiaryActivity and labelDate, and only
            // then does loadActivityDiaryWs read them to show the label and query the service.
            nextDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDatesNext();
                    loadActivityDiaryWs();
                }
            });

            // Same order as the next button, but stepping back one weekday. There is no lower
            // bound on how far back the user can go.
            previousDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDatesPrevious();
                    loadActivityDiaryWs();
                }
            });

            firstTextView = findViewById(R.id.id_text_view_diary_activity_first_label);
            secondTextView = findViewById(R.id.id_text_view_diary_activity_second_label);
            dessertTextView = findViewById(R.id.id_text_view_diary_activity_dessert_label);
            snackTextView = findViewById(R.id.id_text_view_diary_activity_snack_label);


            firstNothingButton = findViewById(R.id.id_button_student_diary_activity_first_nothing);
            firstLittleBitButton = findViewById(R.id.id_button_student_diary_activity_first_little_bit);
            firstQuiteButton = findViewById(R.id.id_button_student_diary_activity_first_quite);
            firstAllButton = findViewById(R.id.id_button_student_diary_activity_first_all);

            secondNothingButton = findViewById(R.id.id_button_student_diary_activity_second_nothing);
            secondLittleBitButton = findViewById(R.id.id_button_student_diary_activity_second_little_bit);
            secondQuiteButton = findViewById(R.id.id_button_student_diary_activity_second_quite);
            secondAllButton = findViewById(R.id.id_button_student_diary_activity_second_all);

            dessertNothingButton = findViewById(R.id.id_button_student_diary_activity_dessert_nothing);
            dessertLittleBitButton = findViewById(R.id.id_button_student_diary_activity_dessert_little_bit);
            dessertQuiteButton = findViewById(R.id.id_button_student_diary_activity_dessert_quite);
            dessertAllButton = findViewById(R.id.id_button_student_diary_activity_dessert_all);

            snackNothingButton = findViewById(R.id.id_button_student_diary_activity_snack_nothing);
            snackLittleBitButton = findViewById(R.id.id_button_student_diary_activity_snack_little_bit);
            snackQuiteButton = findViewById(R.id.id_button_student_diary_activity_snack_quite);
            snackAllButton = findViewById(R.id.id_button_student_diary_activity_snack_all);

            depositionsTimesTextView = findViewById(R.id.id_text_view_diary_activity_depositions_time);

            sleepMorningTimeInitialTextView = findViewById(R.id.id_text_view_student_diary_activity_sleep_morning_time_initial);
            sleepMorningTimeFinalTextView = findViewById(R.id.id_text_view_student_diary_activity_sleep_morning_time_final);

            sleepAfternoonTimeInitialTextView = findViewById(R.id.id_text_view_student_diary_activity_sleep_afternoon_time_initial);
            sleepAfternoonTimeFinalTextView = findViewById(R.id.id_text_view_student_diary_activity_sleep_afternoon_time_final);

            observationsTextView = findViewById(R.id.id_text_view_student_diary_activity_observations);


            //Boton fotos info
            Button photosButton  = findViewById(R.id.id_button_student_activity_diary_photos);
            // Opens the photos screen; nothing about the selected student or day is passed along.
            photosButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    goToPhotos();

                }
            });



            //Primera carga por defecto del dia de hoy
            setDatesNow();
            // setDatesNow also fixes dateTodayDiaryActivity, the bound used by setDatesNext. That
            // bound is computed once here, so a screen left open past midnight keeps the old day's
            // limit.
            loadActivityDiaryWs();


        }
        else{
            //Mandamos un mensaje al usuario
            Toast.makeText(this, getString(R.string.details_student_error_notice), Toast.LENGTH_LONG).show();
            //Volver a main
            finish();
        }


    }

    @Override
    public void onDestroy(){

        //Cancelar el loadActivityDiaryWs
        if(wsLoadActivityDiaryAsyncTask!=null){
            // Cancelling on destroy stops the request once the screen is gone; a pause lets it
            // finish. The reference is cleared so the next load starts a new task.
            wsLoadActivityDiaryAsyncTask.cancel(true);
            wsLoadActivityDiaryAsyncTask = null;
        }

        // The task reference is already cleared above, so the superclass teardown runs with no
        // request tracked.
        super.onDestroy();
    }
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves exactly like the back button and pops this screen instead
        // of rebuilding a parent.
        onBackPressed();
        return true;
    }



    //Fecha de hoy
    private void setDatesNow(){

        // Calendar in the device's default time zone and locale; the weekday checks and the
        // end-of-day bound use that zone.
        Calendar now = Calendar.getInstance();

        // Pattern is full weekday name, two-digit day, the literal word "de", then full month
        // name, all in the device locale.
        SimpleDateFormat displayFormat = new SimpleDateFormat("EEEE, dd 'de' MMMM", Locale.getDefault());

        //Por defecto la activity de hoy (despues con los botones se cambia)
        dateDiaryActivity = now.getTimeInMillis();
        // Formatting with "%s" yields the same text as the formatted date.
        labelDate = String.format("%s", displayFormat.format(new Date(dateDiaryActivity)));

        //Guardar el final del dia de hoy
        now.set(Calendar.HOUR_OF_DAY, 23);
        // Moving the same Calendar to 23:59:59 gives the end of today; the milliseconds of the
        // current instant are kept because MILLISECOND is not reset.
        now.set(Calendar.MINUTE, 59);
        now.set(Calendar.SECOND, 59);
        // Any selected date later than this instant is treated as a future day by setDatesNext.
        dateTodayDiaryActivity = now.getTimeInMillis();
    }

    /**
     * Steps forward one weekday and refuses to go past today. If dateDiaryActivity was never set,
     * it first falls back to today's values.
     */
    private void setDatesNext(){


        //Si son nullas volvemos a cargar los datos de hoy
        if(dateDiaryActivity ==null){
            setDatesNow();
        }

        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(dateDiaryActivity);
        // Adds one calendar day while keeping the clock time; Calendar rolls over months and
        // years.
        next.add(Calendar.DAY_OF_YEAR, 1);  // number of days to add 1

        //Le sumamos 1 dia al momento que estamos en el picker, si cae en fin de semana saltamos al lunes
        int dayOfWeek = next.get(Calendar.DAY_OF_WEEK);
        // Only Saturday or Sunday can need a correction. Friday + 1 = Saturday, then + 2 = Monday;
        // Saturday + 1 = Sunday, then + 1 = Monday.
        if(dayOfWeek==Calendar.SUNDAY){
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        else if(dayOfWeek==Calendar.SATURDAY){
            next.add(Calendar.DAY_OF_YEAR, 2);
        }

        //Cargamos los datos
        dateDiaryActivity = next.getTimeInMillis();
        // The label is rebuilt from the new millis so the text always matches the date sent to the
        // service.
        SimpleDateFormat displayFormat = new SimpleDateFormat("EEEE, dd 'de' MMMM", Locale.getDefault());
        labelDate = String.format("%s", displayFormat.format(new Date(dateDiaryActivity)));




        //Comprobar si esta despues de hoy (no pasar de hoy)
        if(dateDiaryActivity>dateTodayDiaryActivity){
            // Undoes the step by moving back one weekday, then shows a toast. Trace: with today a
            // Friday, next lands on Monday, which is past the bound, so previous returns to
            // Friday. With today a Saturday, next lands on Monday, and previous gives Sunday and
            // then two more days back, which is Friday.
            setDatesPrevious();

            //Mensaje
            Toast.makeText(this, getString(R.string.details_student_diary_activity_no_available_tomorrow),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Steps back one weekday with no lower limit. It is also used by setDatesNext to undo a step
     * that went past today.
     */
    private void setDatesPrevious(){

        //Si son nullas volvemos a cargar los datos de hoy
        if(dateDiaryActivity ==null){
            setDatesNow();
        }

        Calendar previous = Calendar.getInstance();
        previous.setTimeInMillis(dateDiaryActivity);
        // One day back with the same clock time; month and year boundaries are handled by
        // Calendar.
        previous.add(Calendar.DAY_OF_YEAR, -1);  // number of days to add -1

        //Le restamos 1 dia al momento que estamos en el picker, si cae en fin de semana saltamos al viernes
        int dayOfWeek = previous.get(Calendar.DAY_OF_WEEK);
        // Monday - 1 = Sunday, then - 2 = Friday; Sunday - 1 = Saturday, then - 1 = Friday. Other
        // weekdays stay as they are.
        if(dayOfWeek==Calendar.SUNDAY){
            previous.add(Calendar.DAY_OF_YEAR, -2);
        }
        else if(dayOfWeek==Calendar.SATURDAY){
            previous.add(Calendar.DAY_OF_YEAR, -1);
        }

        //Cargamos los datos
        dateDiaryActivity = previous.getTimeInMillis();
        SimpleDateFormat displayFormat = new SimpleDateFormat("EEEE, dd 'de' MMMM", Locale.getDefault());
        // Only the fields change here. The caller must still run loadActivityDiaryWs to show the
        // label and fetch data.
        labelDate = String.format("%s", displayFormat.format(new Date(dateDiaryActivity)));

    }

    /**
     * Starts the request for the currently selected day. It is called after every date change, and
     * each call replaces any request still in flight.
     */
    private void loadActivityDiaryWs(){

        //Pausar el loadActivityDiaryWs
        if(wsLoadActivityDiaryAsyncTask!=null){
            // An AsyncTask can run only once, so a new instance is built on every load. The old
            // one is cancelled with interruption so it stops working for a date that is no longer
            // selected.
            wsLoadActivityDiaryAsyncTask.cancel(true);
            wsLoadActivityDiaryAsyncTask = null;
        }

        //Mostramos la fecha seleccionada
        labelDateTextView.setText(labelDate);


        //Cargar lo datos de conexion
        wsLoadActivityDiaryAsyncTask = new WsLoadActivityDiaryAsyncTask();
        // The three callbacks cover a result (possibly null), an error and an expired session.
        // They all update this activity's views, so they depend on the task delivering them while
        // the activity is alive.
        wsLoadActivityDiaryAsyncTask.setListener(new WsLoadActivityDiaryAsyncTask.OnDiaryActivityLoadedListener() {
            @Override
            public void onDiaryActivityLoadedListener(ActivityDiaryVo diaryActivityVo) {

                // Keeps the raw result; a null result means no diary for the day.
                diaryActivity = diaryActivityVo;

                // A real diary fills the views. Otherwise an empty ActivityDiaryVo clears every
                // field, so the previous day's values never remain visible, and then the
                // no-activity alert opens.
                if(diaryActivity!=null){
                    updateInterface(diaryActivity);
                }
                else{
                    //Rellenar los campos vacios
                    updateInterface(new ActivityDiaryVo());

                    //Mostramos el popup de que no hay actividad para ese dia
                    showMessageNoDiaryActivity();
                }



            }

            // Handled the same as an empty result: fields cleared and the same alert shown. The
            // error text itself is not displayed.
            @Override
            public void onDiaryActivityLoadedErrorListener(String errorLoadActivityDiary) {
                //Rellenar los campos vacios

                updateInterface(new ActivityDiaryVo());

                //Mostramos el popup de que no hay actividad para ese dia
                showMessageNoDiaryActivity();


            }

            // Opens MainActivity with the expired-session message in an extra. CLEAR_TOP removes
            // the activities above an existing MainActivity, including this one, and NEW_TASK is
            // set because the start uses the application context.
            @Override
            public void onExpiredSession() {
                //Volver al main avisando de la sesion expirada
                Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
                mainActivityIntent.putExtra("extra_value_expired_session",getString(R.string.main_session_expired));
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(mainActivityIntent);
            }
        });

        //Obtenemos el token
        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
        // The session token comes from the StateStorage singleton. Parameters are sent in this
        // order: token, student id as text, selected day in epoch milliseconds as a decimal
        // string.
        String token = stateStorage.getToken();



        //Ejecutamos
        wsLoadActivityDiaryAsyncTask.execute(token,studentVo.getIdStudent().toString(),dateDiaryActivity+"");


    }


    /**
     * Rewrites every diary view from the given object, writing a value in both branches of each
     * check. Passing an empty ActivityDiaryVo resets the whole screen to blank labels, no selected
     * buttons, a zero deposition count and empty times.
     */
    private void updateInterface(ActivityDiaryVo newActivityDiaryVo){


        // The food keys are the dish names shown above each button group; null shows empty text.
        if(newActivityDiaryVo.getFoodKey1()!=null){
            firstTextView.setText(newActivityDiaryVo.getFoodKey1());
        }
        else{
            firstTextView.setText("");
        }

        if(newActivityDiaryVo.getFoodKey2()!=null){
            secondTextView.setText(newActivityDiaryVo.getFoodKey2());
        }
        else{
            secondTextView.setText("");
        }

        if(newActivityDiaryVo.getFoodKey3()!=null){
            dessertTextView.setText(newActivityDiaryVo.getFoodKey3());
        }
        else{
            dessertTextView.setText("");
        }

        if(newActivityDiaryVo.getFoodKey4()!=null){
            snackTextView.setText(newActivityDiaryVo.getFoodKey4());
        }
        else{
            snackTextView.setText("");
        }


        //Primeros platos ------------------------------------------------------
        if(newActivityDiaryVo.getFoodValue1()!=null){

            // The stored value is compared, ignoring case, with the app's localized strings for
            // nothing, a little bit, quite and all. A value must therefore match the text of the
            // device's current language. Any other value, like a null one, leaves all four buttons
            // unselected.
            if(newActivityDiaryVo.getFoodValue1().equalsIgnoreCase(getString(R.string.details_student_diary_activity_nothing))){
                // setSelected only changes each button's visual state; the four calls per branch
                // keep exactly one button highlighted.
                firstNothingButton.setSelected(true);
                firstLittleBitButton.setSelected(false);
                firstQuiteButton.setSelected(false);
                firstAllButton.setSelected(false);
            }
            else if(newActivityDiaryVo.getFoodValue1().equalsIgnoreCase(getString(R.string.details_student_diary_activity_little_bit))){
                firstNothingButton.setSelected(false);
                firstLittleBitButton.setSelected(true);
                firstQuiteButton.setSelected(false);
                firstAllButton.setSelected(false);
            }
            else if(newActivityDiaryVo.getFoodValue1().equalsIgnoreCase(getString(R.string.details_student_diary_activity_quite))){
                firstNothingButton.setSelected(false);
                firstLittleBitButton.setSelected(false);
                firstQuiteButton.setSelected(true);
                firstAllButton.setSelected(false);
            }
            else if(newActivityDiaryVo.getFoodValue1().equalsIgnoreCase(getString(R.string.details_student_diary_activity_all))){
                firstNothingButton.setSelected(false);
                firstLittleBitButton.setSelected(false);
                firstQuiteButton.setSelected(false);
                firstAllButton.setSelected(true);
            }
            else{
                firstNothingButton.setSelected(false);
                firstLittleBitButton.setSelected(false);
                firstQuiteButton.setSelected(false);
                firstAllButton.setSelected(false);
            }

        }
        else{
            firstNothingButton.setSelected(false);
            firstLittleBitButton.setSelected(false);
            firstQuiteButton.setSelected(false);
            firstAllButton.setSelected(false);
        }


        //Segundos platos ------------------------------------------------------
        if(newActivityDiaryVo.getFoodValue2()!=null){

            // Second course uses the same matching rule against the same four localized strings.
            if(newActivityDiaryVo.getFoodValue2().equalsIgnoreCase(getString(R.string.details_student_diary_activity_nothing))){
                secondNothingButton.setSelected(true);
                secondLittleBitButton.setSelected(false);
                secondQuiteButton.setSelected(false);
                secondAllButton.setSelected(false);
            }
            else if(newActivityDiaryVo.getFoodValue2().equalsIgnoreCase(getString(R.string.details_student_diary_activity_little_bit))){
                secondNothingButton.setSelected(false);
                secondLittleBitButton.setSelected(true);
                secondQuiteButton.setSelected(false);
                secondAllButton.setSelected(false);
            }
            else if(newActivityDiaryVo.getFoodValue2().equalsIgnoreCase(getString(R.string.details_student_diary_activity_quite))){
                secondNothingButton.setSelected(false);
                secondLittleBitButton.setSelected(false);
                secondQuiteButton.setSelected(true);
                secondAllButton.setSelected(false);
            }
            else if(newActivityDiaryVo.getFoodValue2().equalsIgnoreCase(getString(R.string.details_student_diary_activity_all))){
                secondNothingButton.setSelected(false);
                secondLittleBitButton.setSelected(false);
                secondQuiteButton.setSelected(false);
                secondAllButton.setSelected(true);
            }
            else{
                secondNothingButton.setSelected(false);
                secondLittleBitButton.setSelected(false);
                secondQuiteButton.setSelected(false);
                secondAllButton.setSelected(false);
            }

        }
        else{
            secondNothingButton.setSelected(false);
            secondLittleBitButton.setSelected(false);
            secondQuiteButton.setSelected(false);
            secondAllButton.setSelected(false);
        }

        //Postres ------------------------------------------------------
        if(newActivityDiaryVo.getFoodValue3()!=null){

            // Dessert follows the same four-way match; an unmatched value clears the group.
            if(newActivityDiaryVo.getFoodValue3().equalsIgnoreCase(getString(R.string.details_student_diary_activity_nothing))){
                dessertNothingButton.setSelected(true);
                dessertLittleBitButton.setSelected(false);
                dessertQuiteButton.setSelected(false);
                dessertAllButton.setSelected(false);
            }
            else if(newActivityDiaryVo.getFoodValue3().equalsIgnoreCase(getString(R.string.details_student_diary_activity_little_bit))){
                dessertNothingButton.setSelected(false);
                dessertLittleBitButton.setSelected(true);
                dessertQuiteButton.setSelected(false);
                dessertAllButton.setSelected(false);
            }
            else if(newActivityDiaryVo.getFoodValue3().equalsIgnoreCase(getString(R.string.details_student_diary_activity_quite))){
                dessertNothingButton.setSelected(false);
                dessertLittleBitButton.setSelected(false);
                dessertQuiteButton.setSelected(true);
                dessertAllButton.setSelected(false);
            }
            else if(newActivityDiaryVo.getFoodValue3().equalsIgnoreCase(getString(R.string.details_student_diary_activity_all))){
                dessertNothingButton.setSelected(false);
                dessertLittleBitButton.setSelected(false);
                dessertQuiteButton.setSelected(false);
                dessertAllButton.setSelected(true);
            }
            else{
                dessertNothingButton.setSelected(false);
                dessertLittleBitButton.setSelected(false);
                dessertQuiteButton.setSelected(false);
                dessertAllButton.setSelected(false);
            }

        }
        else{
            dessertNothingButton.setSelected(false);
            dessertLittleBitButton.setSelected(false);
            dessertQuiteButton.setSelected(false);
            dessertAllButton.setSelected(false);
        }

        //Merienda ------------------------------------------------------
        if(newActivityDiaryVo.getFoodValue4()!=null){

            // Snack is the last group with the same rule, so all four meals are fully reset on
            // every call.
            if(newActivityDiaryVo.getFoodValue4().equalsIgnoreCase(getString(R.string.details_student_diary_activity_nothing))){
                snackNothingButton.setSelected(true);
                snackLittleBitButton.setSelected(false);
                snackQuiteButton.setSelected(false);
                snackAllButton.setSelected(false);
            }
            else if(newActivityDiaryVo.getFoodValue4().equalsIgnoreCase(getString(R.string.details_student_diary_activity_little_bit))){
                snackNothingButton.setSelected(false);
                snackLittleBitButton.setSelected(true);
                snackQuiteButton.setSelected(false);
                snackAllButton.setSelected(false);
            }
            else if(newActivityDiaryVo.getFoodValue4().equalsIgnoreCase(getString(R.string.details_student_diary_activity_quite))){
                snackNothingButton.setSelected(false);
                snackLittleBitButton.setSelected(false);
                snackQuiteButton.setSelected(true);
                snackAllButton.setSelected(false);
            }
            else if(newActivityDiaryVo.getFoodValue4().equalsIgnoreCase(getString(R.string.details_student_diary_activity_all))){
                snackNothingButton.setSelected(false);
                snackLittleBitButton.setSelected(false);
                snackQuiteButton.setSelected(false);
                snackAllButton.setSelected(true);
            }
            else{
                snackNothingButton.setSelected(false);
                snackLittleBitButton.setSelected(false);
                snackQuiteButton.setSelected(false);
                snackAllButton.setSelected(false);
            }

        }
        else{
            snackNothingButton.setSelected(false);
            snackLittleBitButton.setSelected(false);
            snackQuiteButton.setSelected(false);
            snackAllButton.setSelected(false);
        }

        //Deposiciones
        if(newActivityDiaryVo.getDepositions()!=null){

            // The integer count chooses the plural form and is also inserted as text. For example,
            // a count of 1 picks the resource's "one" form if it defines one, while 3 uses
            // "other".
            depositionsTimesTextView.setText(this.getResources().getQuantityString(R.plurals.details_student_diary_activity_times, newActivityDiaryVo.getDepositions(), newActivityDiaryVo.getDepositions().toString()));

        }
        else{
            // A missing count is shown as zero using the zero-quantity form of the same plural.
            depositionsTimesTextView.setText(this.getResources().getQuantityString(R.plurals.details_student_diary_activity_times, 0, 0));

        }

        //Dormir manaña
        if(newActivityDiaryVo.getTimeSleepMorningIni()!=null){
            // Sleep times arrive as epoch milliseconds and are printed as zero-padded 24-hour
            // HH:mm. For example, 9 h 5 min local time prints "09:05".
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(newActivityDiaryVo.getTimeSleepMorningIni());
            // Hour and minute come from the device time zone and are printed as HH:mm.
            sleepMorningTimeInitialTextView.setText(String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
        }
        else{
            sleepMorningTimeInitialTextView.setText("");
        }

        // End of the morning nap, formatted in the same way; a null value shows empty text.
        if(newActivityDiaryVo.getTimeSleepMorningFin()!=null){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(newActivityDiaryVo.getTimeSleepMorningFin());
            sleepMorningTimeFinalTextView.setText(String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
        }
        else{
            sleepMorningTimeFinalTextView.setText("");
        }

        //Dormir tarde

        if(newActivityDiaryVo.getTimeSleepAfternoonIni()!=null){
            // Start of the afternoon nap, using the same local-time HH:mm formatting.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(newActivityDiaryVo.getTimeSleepAfternoonIni());
            sleepAfternoonTimeInitialTextView.setText(String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
        }
        else{
            sleepAfternoonTimeInitialTextView.setText("");
        }

        // End of the afternoon nap; empty text when the diary has no value.
        if(newActivityDiaryVo.getTimeSleepAfternoonFin()!=null){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(newActivityDiaryVo.getTimeSleepAfternoonFin());
            sleepAfternoonTimeFinalTextView.setText(String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
        }
        else{
            sleepAfternoonTimeFinalTextView.setText("");
        }


        //Observaciones

        if(newActivityDiaryVo.getObservations()!=null){
            // Shown verbatim; null becomes empty text so the previous day's notes are cleared.
            observationsTextView.setText(newActivityDiaryVo.getObservations());

        }
        else{
            observationsTextView.setText("");

        }


    }

    /**
     * Hides the keyboard for the focused view. When no view has focus, getCurrentFocus returns
     * null and the resulting exception is caught and only printed.
     */
    public void closeSoftKeyBoard(){
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void goToPhotos(){


        // Starts the photos screen with no extras.
        Intent i = new Intent(this, DiaryActivityPhotosActivity.class);
        startActivity(i);
    }


    public void showMessageNoDiaryActivity(){

        // Opens the alert activity instead of a dialog, passing its title, message and button text
        // as extras and marking it as not cancelable. It runs every time a load ends empty or with
        // an error.
        Intent i = new Intent( getApplicationContext(), AlertDialogActivity.class );
        i.putExtra("ExtraNameAlertDialogTitle",getString(R.string.details_student_diary_activity_no_available_title));
        i.putExtra("ExtraNameAlertDialogMessage",getString(R.string.details_student_diary_activity_no_available_msg));
        i.putExtra("ExtraNameAlertDialogButtonPos",getString(R.string.details_student_diary_activity_no_available_ok));
        i.putExtra("ExtraNameAlertDialogIsCancelable",false);
        startActivity(i);

    }


}
