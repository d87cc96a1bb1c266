/*
 * Drives a form for asking that one of the family's students change bus route for a range of
 * dates, through a chain of dependent choices: student, shift, route, stop, then dates and notes.
 * Each spinner has two header entries ahead of its real items. A choice at one level calls
 * enableComponent, which loads the next level's options from a web service, while disableComponent
 * clears a level and, by falling through its switch, every later one. The selections are kept in
 * fields and read by sendChangeRouteWs, which checks six of them and posts the request with the
 * stored token. The success dialog is opened for result so the screen closes once it is confirmed,
 * while error dialogs leave the form open.
 */
package com.dravirio.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dravirio.family.comunication.WsLoadRouteByCentreAsyncTask;
import com.dravirio.family.comunication.WsLoadStopsAsyncTask;
import com.dravirio.family.comunication.WsRequestRouteChangeAsyncTask;
import com.dravirio.family.models.BusStopVo;
import com.dravirio.family.models.RouteVo;
import com.dravirio.family.models.StudentVo;
import com.dravirio.family.storage.StateStorage;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps the form's state in fields rather than in the views: the selected objects, the chosen
 * dates and the lists behind each spinner are read back by index in the listeners or by
 * sendChangeRouteWs.
 */
public class ChangeRouteActivity extends AppCompatActivity {

    /**
     * Request code for the success dialog; onActivityResult reacts only to this code.
     */
    private static final int REQUEST_CODE_ROUTE_CHANGE = 1112;
    /**
     * Pattern that getMillisecondsDate parses the picker's text with; text that does not match
     * gives null there, and setDateSelected then falls back to the current time.
     */
    private static final String FORMAT_DATE = "dd/MM/yyyy HH:mm";

    /**
     * Level indices for enableComponent and disableComponent, in the order the form is filled. The
     * switches there use the same numbers as literal cases, so a new level needs both updated.
     * SPINNER_DATE_TO matches no case and does nothing in either.
     */
    private static final Integer SPINNER_SON = 0;
    private static final Integer SPINNER_ROUNDTRIP = 1;
    private static final Integer SPINNER_ROUTE = 2;
    private static final Integer SPINNER_STOP = 3;
    private static final Integer SPINNER_DATE_FROM = 4;
    private static final Integer SPINNER_DATE_TO = 5;

    private Spinner chooseSonSpinner;
    private Spinner chooseRoundTripSpinner;
    private Spinner chooseRouteSpinner;
    private Spinner chooseStopSpinner;
    private EditText chooseDateFromEditText;
    private EditText chooseDateToEditText;
    private EditText observationsEditText;
    private Button changeRouteButton;

    private StudentVo studentSelected;
    private RouteVo routeSelected;
    private String roundTripSelected;
    private BusStopVo busStopSelected;
    /**
     * Chosen dates as epoch milliseconds, null until a date is picked; the matching String fields
     * keep the picker text each was parsed from.
     */
    private Long dateSelectedFrom;
    private String dateSelectedFromString;
    private Long dateSelectedTo;
    private String dateSelectedToString;

    /**
     * Item lists behind the spinners, in adapter order minus the two header entries, so spinner
     * position p maps to index p - 2.
     */
    private List<StudentVo> studentVoList;
    private List<RouteVo> routeVoList;
    private List<BusStopVo> busStopVoList;

    private List<BusStopVo> routeBusStopList;
    private List<LatLng> routePointList;

    private GoogleMap mMap;
    private boolean thereIsMap = false;

    private ProgressBar loadProgressBar;
    /**
     * At most one task of each kind is referenced; starting a new request cancels the previous one
     * of that kind, and onDestroy cancels all three.
     */
    private WsLoadRouteByCentreAsyncTask wsLoadRouteByCentreAsyncTask;
    private WsLoadStopsAsyncTask wsLoadStopsAsyncTask;
    private WsRequestRouteChangeAsyncTask wsRequestRouteChangeAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_route);

        Toolbar toolbar = findViewById(R.id.id_toolbar_change_route_top);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        loadProgressBar = findViewById(R.id.id_progress_bar_load_route);

        chooseSonSpinner = findViewById(R.id.id_spinner_change_route_choose_son);
        chooseRoundTripSpinner = findViewById(R.id.id_spinner_change_route_roundtrip);
        chooseRouteSpinner = findViewById(R.id.id_spinner_change_route_choose_route);
        chooseStopSpinner = findViewById(R.id.id_spinner_change_route_choose_stop);
        chooseDateFromEditText = findViewById(R.id.id_edit_text_change_route_date_from);
        chooseDateToEditText = findViewById(R.id.id_edit_text_change_route_date_to);
        observationsEditText = findViewById(R.id.id_edit_text_change_route_observations);

        // Rellenamos el spinner de hijos
        // Primero recuperamos la lista de hijos guardada
        StateStorage mLocalPref = StateStorage.getInstance(this);
        // The stored student list sizes the array: two header entries come from the resource
        // array, which must hold at least two items, then one name per student. With two students
        // the array has four entries and position 3 maps to studentVoList.get(1).
        studentVoList = StudentVo.fromJson(mLocalPref.getStudentList());
        String[] studentsArray = new String[studentVoList.size() + 2]; // Le sumamos 2 por las 2 primeras entradas
        String[] chooseSonList = getResources().getStringArray(R.array.change_route_choose_son_list);
        studentsArray[0] = chooseSonList[0];
        studentsArray[1] = chooseSonList[1];
        int position = 2;
        for (StudentVo student : studentVoList) {
            studentsArray[position] = student.getName();
            position++;
        }

        ArrayAdapter<String> studentAdapter;
        studentAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, studentsArray);
        studentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chooseSonSpinner.setAdapter(studentAdapter);
        chooseSonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Both header positions clear the student and everything after it; choosing the
                // second header also snaps the spinner back to the first. The initial selection of
                // the header arrives here too, after onCreate returns, so every later control
                // starts disabled.
                if (position <= 1) {
                    if (position == 1){
                        chooseSonSpinner.setSelection(0);
                    }
                    disableComponent(SPINNER_SON);
                } else {
                    // Replaces the student and enables the shift spinner, which enableComponent
                    // also resets to its header so the shift has to be picked again.
                    studentSelected = studentVoList.get(position - 2);
                    enableComponent(SPINNER_SON);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                disableComponent(SPINNER_SON);
            }
        });

        // Listener del spinner de turnos
        chooseRoundTripSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String item = parent.getItemAtPosition(position).toString();
                if (position <= 1) {
                    if (position == 1){
                        chooseRoundTripSpinner.setSelection(0);
                    }
                    disableComponent(SPINNER_ROUNDTRIP);
                } else {

                    // Only positions 2 and 3 set a shift value for the server; any later entry
                    // keeps the previous value, which may be null after a reset and then makes
                    // showRouteSpinner show the error toast.
                    if (position == 2){
                        roundTripSelected = "DIURNA";
                    }else if (position == 3){
                        roundTripSelected = "TARDE";
                    }
                    // Starts the route load for this shift and clears the route, stop and dates
                    // that depended on the old one.
                    enableComponent(SPINNER_ROUNDTRIP);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                disableComponent(SPINNER_ROUNDTRIP);
            }
        });

        // Listener del spinner de rutas
        chooseRouteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position <= 1) {
                    if (position == 1){
                        chooseRouteSpinner.setSelection(0);
                    }
                    disableComponent(SPINNER_ROUTE);
                } else {

                    // routeVoList is replaced whenever updateRoutesSpinner rebuilds the adapter,
                    // so positions index the list currently shown.
                    routeSelected = routeVoList.get(position - 2);
                    enableComponent(SPINNER_ROUTE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                disableComponent(SPINNER_ROUTE);
            }
        });

        // Listener del spinner de la parada
        chooseStopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position <= 1) {
                    if (position == 1){
                        chooseStopSpinner.setSelection(0);
                    }
                    disableComponent(SPINNER_STOP);
                } else {

                    busStopSelected = busStopVoList.get(position - 2);
                    // enableComponent(SPINNER_STOP) enables the date fields and observations,
                    // resets the button through disableComponent(SPINNER_DATE_FROM) and then
                    // enables it in the next case.
                    enableComponent(SPINNER_STOP);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                disableComponent(SPINNER_STOP);
            }
        });

        // Si el usuario clica sobre 'chooseDatesEditText', generamos un Dialog con el DatePicker
        chooseDateFromEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cerramos el teclado en pantalla
                closeSoftKeyBoard();
                // true marks the start date; the picker's floor and opening day depend on which
                // field opened it.
                showDatePickerDialog(v, true);
            }

        });

        chooseDateToEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cerramos el teclado en pantalla
                closeSoftKeyBoard();
                // false opens the picker for the end date, floored at the start date when one is
                // set.
                showDatePickerDialog(v, false);
            }

        });

        changeRouteButton = findViewById(R.id.id_button_change_route_request_chnge);
        changeRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                closeSoftKeyBoard();
                // sendChangeRouteWs checks every selection itself, so a click with a missing value
                // only shows a toast.
                sendChangeRouteWs();
            }
        });

        // goToMap opens the map only once student, route and stop are all chosen.
        final Button goToMapButton = findViewById(R.id.id_button_change_route_see_map);
        goToMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // El mapa de la ruta y la parada elegidas, con el centro del hijo elegido
                goToMap(1.0, 1.0);
            }
        });
    }

    @Override
    public void onDestroy() {

        // Closing the screen cancels and drops every pending request. A pause lets them finish, so
        // the loads and the answer still reach the screen on return.
        if (wsLoadRouteByCentreAsyncTask != null) {
            wsLoadRouteByCentreAsyncTask.cancel(true);
            wsLoadRouteByCentreAsyncTask = null;
        }

        if (wsLoadStopsAsyncTask != null) {
            wsLoadStopsAsyncTask.cancel(true);
            wsLoadStopsAsyncTask = null;
        }

        if (wsRequestRouteChangeAsyncTask != null) {
            wsRequestRouteChangeAsyncTask.cancel(true);
            wsRequestRouteChangeAsyncTask = null;
        }

        super.onDestroy();
    }


    @Override
    public boolean onSupportNavigateUp() {

        // Forzamos que haga el onBackPressed()
        onBackPressed();
        // Returning true marks the Up action handled after it has been turned into a back press.
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the success dialog is started for result, so a confirmed success closes this
        // screen; any other result leaves the form as it was.
        if (REQUEST_CODE_ROUTE_CHANGE==requestCode) {
            if (RESULT_OK==resultCode) {
                finish();
            }
        }
    }


    /**
     * Clears the given level and, because no case breaks before the default, every later level
     * too. For example disableComponent(SPINNER_ROUTE) disables and empties the stop spinner,
     * disables the dates and observations, drops the stop and disables the button. Level 0 clears
     * the stored student but leaves the student spinner itself enabled.
     */
    private void disableComponent(int spinner) {

        switch (spinner) {
            case 0:
                chooseRoundTripSpinner.setEnabled(false);
                chooseRoundTripSpinner.setSelection(0);
                studentSelected = null;
            case 1:
                chooseRouteSpinner.setEnabled(false);
                roundTripSelected = null;
                // The route list is replaced by an empty one, leaving only the two header entries,
                // so a stale route cannot be picked; the stop list is emptied the same way in the
                // next case.
                updateRoutesSpinner(new ArrayList<RouteVo>());
            case 2:
                chooseStopSpinner.setEnabled(false);
                routeSelected = null;
                updateStopsSpinner(new ArrayList<BusStopVo>());
            case 3:
                chooseDateFromEditText.setEnabled(false);
                chooseDateToEditText.setEnabled(false);
                observationsEditText.setEnabled(false);
                busStopSelected = null;
            // Level 4 only disables the submit button; enableComponent uses it to reset the button
            // before case 4 enables it again.
            case 4:
                changeRouteButton.setEnabled(false);
            default:
                // Nothing
                break;
        }
    }


    /**
     * Opens the level after the given one. Levels 0 and 1 end with break; from level 2 the cases
     * fall through, so a route choice starts the stop load, clears the previous stop, and then
     * also enables the date fields, observations and button.
     */
    private void enableComponent(int spinner) {

        switch (spinner) {
            case 0:

                chooseRoundTripSpinner.setEnabled(true);
                // Enable first, then clear. disableComponent(SPINNER_ROUNDTRIP) never touches the
                // round-trip spinner itself, so it is put back on its header here: the new
                // student's shift is then picked again (the same entry would fire no event),
                // while everything that depends on it is reset.
                chooseRoundTripSpinner.setSelection(0);
                disableComponent(SPINNER_ROUNDTRIP);
                break;
            case 1:

                // The route request is started before the downstream clear runs; that clear
                // empties the stop list and leaves the route spinner alone, which is refilled when
                // the response arrives.
                showRouteSpinner();
                disableComponent(SPINNER_ROUTE);
                break;
            case 2:

                showStopsSpinner();
                disableComponent(SPINNER_STOP);
            case 3:

                chooseDateFromEditText.setEnabled(true);
                chooseDateToEditText.setEnabled(true);
                observationsEditText.setEnabled(true);
                // Resets the button before case 4 enables it, so levels 2 and 3 both end with the
                // button enabled.
                disableComponent(SPINNER_DATE_FROM);
            case 4:

                changeRouteButton.setEnabled(true);
            default:
                // Nothing
                break;
        }
    }


    /**
     * Loads the routes for the chosen student's centre and shift, cancelling any earlier route
     * request first. The route spinner is enabled only in the success callback, so after an error
     * it stays disabled with just its header entries.
     */
    private void showRouteSpinner() {

        loadProgressBar.setVisibility(View.VISIBLE);

        if (wsLoadRouteByCentreAsyncTask != null) {
            wsLoadRouteByCentreAsyncTask.cancel(true);
            wsLoadRouteByCentreAsyncTask = null;
        }

        if (studentSelected!=null && roundTripSelected!=null) {

            StateStorage mLocalPref = StateStorage.getInstance(getApplicationContext());

            wsLoadRouteByCentreAsyncTask = new WsLoadRouteByCentreAsyncTask();
            wsLoadRouteByCentreAsyncTask.setListener(new WsLoadRouteByCentreAsyncTask.OnRouteLoadedListener() {
                @Override
                public void onRouteLoadedListener(List<RouteVo> voList) {

                    // updateRoutesSpinner resets the selection to the header, so no route counts
                    // as picked until the user chooses one.
                    updateRoutesSpinner(voList);
                    chooseRouteSpinner.setEnabled(true);
                    loadProgressBar.setVisibility(View.GONE);

                } // end method

                @Override
                public void onRouteLoadedErrorListener(String errorMessage) {

                    updateRoutesSpinner(new ArrayList<RouteVo>());
                    loadProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onExpiredSession() {

                    // An expired session sends the user to MainActivity with a message extra;
                    // CLEAR_TOP removes activities above an existing MainActivity in the task.
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

            });

            // The centre id is sent as a string, so getIdCenter must not return null here.
            wsLoadRouteByCentreAsyncTask.execute(mLocalPref.getToken(), studentSelected.getIdCenter().toString(), roundTripSelected);

        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.change_route_error), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Rebuilds the route spinner from scratch for the given list, which must not be null; an empty
     * list leaves just the two headers. The selection is reset before the new adapter is set. With
     * three routes the array has five entries and position 2 maps to routeVoList.get(0).
     */
    private void updateRoutesSpinner(List<RouteVo> voList) {

        chooseRouteSpinner.setSelection(0);
        routeVoList = voList;
        String[] routesArray = new String[routeVoList.size() + 2]; // Le sumamos 2 por las 2 primeras entradas
        String[] chooseRouteList = getResources().getStringArray(R.array.change_route_choose_route_list);
        routesArray[0] = chooseRouteList[0];
        routesArray[1] = chooseRouteList[1];
        int position = 2;
        for (RouteVo route : routeVoList) {
            routesArray[position] = route.getName();
            position++;
        }

        ArrayAdapter<String> routeAdapter;
        routeAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, routesArray);
        routeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chooseRouteSpinner.setAdapter(routeAdapter);
    }


    /**
     * Loads the stops of the chosen route at the student's centre, with the same cancel-then-start
     * pattern as showRouteSpinner; the stop spinner is enabled only when the list arrives.
     */
    private void showStopsSpinner() {

        loadProgressBar.setVisibility(View.VISIBLE);

        if (wsLoadStopsAsyncTask != null) {
            wsLoadStopsAsyncTask.cancel(true);
            wsLoadStopsAsyncTask = null;
        }

        StateStorage mLocalPref = StateStorage.getInstance(getApplicationContext());

        if (studentSelected!=null && routeSelected!=null) {

            wsLoadStopsAsyncTask = new WsLoadStopsAsyncTask();
            wsLoadStopsAsyncTask.setListener(new WsLoadStopsAsyncTask.OnStopsLoadedListener() {
                @Override
                public void onStopsLoadedListener(List<BusStopVo> voList) {

                    updateStopsSpinner(voList);
                    chooseStopSpinner.setEnabled(true);
                    loadProgressBar.setVisibility(View.GONE);

                } // end method

                @Override
                public void onStopsLoadedErrorListener(String errorMessage) {

                    updateStopsSpinner(new ArrayList<BusStopVo>());
                    loadProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onExpiredSession() {

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

            });

            // Both ids are turned into strings with toString, so neither may be null.
            wsLoadStopsAsyncTask.execute(mLocalPref.getToken(), studentSelected.getIdCenter().toString(), routeSelected.getIdRoute().toString());

        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.change_route_error), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Each entry is the stop's arrival time and name joined by " - "; positions follow the same
     * two-header offset as the other spinners, and a null list is not accepted.
     */
    private void updateStopsSpinner(List<BusStopVo> voList) {

        chooseStopSpinner.setSelection(0);
        busStopVoList = voList;
        String[] stopsArray = new String[busStopVoList.size() + 2]; // Le sumamos 2 por las 2 primeras entradas
        String[] chooseStopList = getResources().getStringArray(R.array.change_route_choose_stop_list);
        stopsArray[0] = chooseStopList[0];
        stopsArray[1] = chooseStopList[1];
        int position = 2;
        for (BusStopVo stop : busStopVoList) {
            stopsArray[position] = stop.getArrivalTime() + " - " + stop.getName();
            position++;
        }

        ArrayAdapter<String> stopAdapter;
        stopAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, stopsArray);
        stopAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chooseStopSpinner.setAdapter(stopAdapter);
    }

    /**
     * Genera un Dialog que contiene un DatePickerFragment
     *
     * @param v view
     */
    public void showDatePickerDialog(View v, final Boolean isFrom) {

        // Generamos el DatePickerFragment
        DatePickerFragment datePicker = new DatePickerFragment();

        // Calendar mínimo y seleccionado
        Calendar minimal = Calendar.getInstance();
        // The date the picker opens on. The picker is given no maximum.
        Calendar preselected = Calendar.getInstance();

        // Vemos si es día inicial o final
        if (isFrom) {
            // The start date can never be before today; the picker opens on the previous start
            // date or, if none, on today.
            datePicker.setDateMin(minimal);
            if (dateSelectedFrom != null) {
                preselected.setTimeInMillis(dateSelectedFrom);
                datePicker.setDateSelected(preselected);
            } else {
                datePicker.setDateSelected(preselected);
            }
        } else {
            // With both dates set, the end picker is floored at the start date and opens on the
            // end date, or on the start date when the end lies before it. For example, start 10/05
            // and end 08/05 open the picker on 10/05.
            if (dateSelectedTo != null && dateSelectedFrom != null) {
                if (dateSelectedFrom > dateSelectedTo) {
                    minimal.setTimeInMillis(dateSelectedFrom);
                    datePicker.setDateMin(minimal);
                    preselected.setTimeInMillis(dateSelectedFrom);
                    datePicker.setDateSelected(preselected);
                } else {
                    minimal.setTimeInMillis(dateSelectedFrom);
                    datePicker.setDateMin(minimal);
                    preselected.setTimeInMillis(dateSelectedTo);
                    datePicker.setDateSelected(preselected);
                }
            } else if (dateSelectedTo != null) {
                // With only an end date, the floor is today rather than a start date.
                datePicker.setDateMin(minimal);
                preselected.setTimeInMillis(dateSelectedTo);
                datePicker.setDateSelected(preselected);
            } else if (dateSelectedFrom != null) {
                minimal.setTimeInMillis(dateSelectedFrom);
                datePicker.setDateMin(minimal);
                preselected.setTimeInMillis(dateSelectedFrom);
                datePicker.setDateSelected(preselected);
            } else {
                // With no dates yet, both the floor and the opening day are today.
                datePicker.setDateMin(minimal);
                datePicker.setDateSelected(preselected);
            }
        }

        // The picked text comes back with the same isFrom flag, so one method updates either
        // field.
        datePicker.setListener(new DatePickerFragment.DatePickerListener() {
            @Override
            public void returnDateListener(String dateSelected) {
                setDateSelected(dateSelected, isFrom);
            }

        });
        // Mostramos el DatePickerFragment
        datePicker.show(getFragmentManager(), "datePicker");
    }

    /**
     * Cogemos el valor del DatePicker y lo ponemos en el EditText
     */
    public void setDateSelected(String dateSelected, Boolean isFrom) {

        // Stores the text and its parsed millis, then writes the field. The private
        // setDateSelected runs before the comparison because it swaps a null parse result for the
        // current time, so the unboxing below never meets a null start.
        if (isFrom) {
            dateSelectedFromString = dateSelected;
            dateSelectedFrom = getMillisecondsDate(dateSelectedFromString);
            setDateSelected(isFrom);

            // An end date that is missing or earlier than the new start is moved to the same text.
            // The nested call stops after one step, since the end then equals the start and fails
            // its own check. Example: end 10/05, new start 12/05 gives end 12/05.
            if (dateSelectedTo == null || dateSelectedTo < dateSelectedFrom) {
                setDateSelected(dateSelectedFromString, false);
            }

            // Picking a start date enables the submit button.
            enableComponent(SPINNER_DATE_FROM);
        } else {
            dateSelectedToString = dateSelected;
            dateSelectedTo = getMillisecondsDate(dateSelectedToString);
            setDateSelected(isFrom);

            // A start date that is missing or later than the new end is pulled to the same text;
            // that nested call runs the start branch, which also enables the button.
            if (dateSelectedFrom == null || dateSelectedTo < dateSelectedFrom) {
                setDateSelected(dateSelectedToString, true);
            }
        }
    }

    /**
     * Writes one date field from its millis, first falling back to the current time when the value
     * is still null, so a picked field always shows a date.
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
     * Coge la fecha guardada (inicial o final) en milisegundos y devuelve una cadena con la fecha en formato dd/MM/yyyy
     *
     * @param isFrom Boolean
     * @return String
     */
    public String getDateSelectedFormat(Boolean isFrom) {

        // Stays null when the requested date is not set.
        String dateSelectedFormat = null;

        // Sólo continuamos si tenemos una fecha guardada
        if (isFrom) {
            if (dateSelectedFrom != null) {
                try {
                    // Cogemos la fecha en millis y la formateamos a String con formato 'dd/MM/yyyy'
                    Date mDate = new Date(dateSelectedFrom);
                    // Only day, month and year are shown, in the device's time zone that the
                    // picked text was parsed in. The hours and minutes kept in the millis do not
                    // appear in the text.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    dateFormat.setTimeZone(TimeZone.getDefault());
                    dateSelectedFormat = dateFormat.format(mDate);

                } catch (NumberFormatException e) {
                }
            }
        } else {
            // Same day-month-year formatting for the end date.
            if (dateSelectedTo != null) {
                try {
                    Date mDate = new Date(dateSelectedTo);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    dateFormat.setTimeZone(TimeZone.getDefault());
                    dateSelectedFormat = dateFormat.format(mDate);

                } catch (NumberFormatException e) {
                }
            }
        }

        return dateSelectedFormat;
    }

    /**
     * Coge la fecha String y la transforma en milisegundos
     *
     * @param dateSelected String
     * @return Long
     */
    private Long getMillisecondsDate(String dateSelected) {

        // Parseamos la fecha de String a milisegundos desde el Epoch
        // Establecemos localización española. Si queréis cambiar usar el: Locale("en","US")
        Locale spanishLocale = new Locale("es", "ES");
        // Iniciamos el objeto SimpleDateFormat asignándole el formato
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE, spanishLocale);
        // Definimos el objeto Date
        Date d = null;
        // Definimos Long para devolver el valor en milisegundos
        Long milliseconds = null;
        // Any parse failure, including null input, returns null instead of throwing. No time zone
        // is set on the parser, so the text is read in the device's default zone, the same zone
        // getDateSelectedFormat prints in.
        try {
            // Intentamos realizar el parse y nos saldrá la fecha en formato Date
            d = sdf.parse(dateSelected);
            // Cogemos el tiempo en milisegundos respecto a Epoch devuelto por el objeto Date
            milliseconds = d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return milliseconds;
    }


    public void closeSoftKeyBoard() {

        // getCurrentFocus returns null when no view has focus; the resulting exception is caught
        // and printed, so the call does nothing then.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View v = getCurrentFocus();
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the route map for the chosen route, stop and student's centre; without all three it
     * shows the error toast and stays on this screen.
     */
    public void goToMap(final Double latitudeBus, final Double longitudeBus) {

        if (studentSelected == null || routeSelected == null || busStopSelected == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.change_route_error), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(ChangeRouteActivity.this, PositionRouteMapsActivity.class);
        intent.putExtra(PositionRouteMapsActivity.EXTRA_NAME_ID_ROUTE, routeSelected.getIdRoute());
        intent.putExtra(PositionRouteMapsActivity.EXTRA_NAME_ID_BUS_STOP, busStopSelected.getId());
        intent.putExtra(PositionRouteMapsActivity.EXTRA_NAME_ID_CENTER, studentSelected.getIdCenter());
        startActivity(intent);

    }




    /**
     * Opened for result with REQUEST_CODE_ROUTE_CHANGE so that onActivityResult closes this screen
     * once the dialog returns RESULT_OK; the extra marks the dialog as not cancelable.
     */
    public void showMessageRouteChange() {
        // Creamos el intent para mostrar el AlertDialog
        Intent intentTemp = new Intent(this, AlertDialogActivity.class);
        intentTemp.putExtra( "ExtraNameAlertDialogTitle", getString(R.string.change_route_dialog_changed_title));
        intentTemp.putExtra( "ExtraNameAlertDialogMessage", getString(R.string.change_route_dialog_changed_msg));
        intentTemp.putExtra( "ExtraNameAlertDialogButtonPos", getString(R.string.change_route_dialog_changed_ok));
        intentTemp.putExtra( "ExtraNameAlertDialogIsCancelable", false);

        startActivityForResult(intentTemp, REQUEST_CODE_ROUTE_CHANGE);
    }


    /**
     * Maps the server's error code to one of four dialogs, any code other than 409, 417 and 406
     * getting the generic one. The comparisons unbox errorCode, so it must not be null. These
     * dialogs are started without a result, so the form stays open with its selections for another
     * attempt.
     */
    public void showMessageRouteChangeError(final Integer errorCode) {

        // El motivo del error viene en el codigo, y controlamos las posibilidades
        if (errorCode == 409) {
            // No se ha podido apuntar al estudiante en el nuevo bus por falta de plazas
            // Con un mensaje

            // Creamos el intent para mostrar el AlertDialog
            Intent intentTemp = new Intent(this, AlertDialogActivity.class);
            intentTemp.putExtra( "ExtraNameAlertDialogTitle", getString(R.string.change_route_dialog_changed_error_no_place_title));
            intentTemp.putExtra( "ExtraNameAlertDialogMessage", getString(R.string.change_route_dialog_changed_error_no_place_msg));
            intentTemp.putExtra( "ExtraNameAlertDialogButtonPos", getString(R.string.change_route_dialog_changed_error_no_place_ok));
            intentTemp.putExtra( "ExtraNameAlertDialogIsCancelable", false);

            // Lanzamos la Activity
            startActivity(intentTemp);
        }

        else if (errorCode == 417) {
            // Ya ha comenzado la ruta en la que se quiere realizar el cambio.
            // Con un mensaje

            // Creamos el intent para mostrar el AlertDialog
            Intent intentTemp = new Intent(this, AlertDialogActivity.class);
            intentTemp.putExtra( "ExtraNameAlertDialogTitle", getString(R.string.change_route_dialog_changed_error_route_started_title));
            intentTemp.putExtra( "ExtraNameAlertDialogMessage", getString(R.string.change_route_dialog_changed_error_route_started_msg));
            intentTemp.putExtra( "ExtraNameAlertDialogButtonPos", getString(R.string.change_route_dialog_changed_error_route_started_ok));
            intentTemp.putExtra( "ExtraNameAlertDialogIsCancelable", false);

            // Lanzamos la Activity
            startActivity(intentTemp);
        }

        else if (errorCode == 406) {
            // Ya se ha pasado el tiempo de margen en el que se pueden hacer cambios en una ruta
            // Con otro mensaje

            // Creamos el intent para mostrar el AlertDialog
            Intent intentTemp = new Intent(this, AlertDialogActivity.class);
            intentTemp.putExtra( "ExtraNameAlertDialogTitle", getString(R.string.change_route_dialog_changed_error_route_pass_title));
            intentTemp.putExtra( "ExtraNameAlertDialogMessage", getString(R.string.change_route_dialog_changed_error_route_pass_msg));
            intentTemp.putExtra( "ExtraNameAlertDialogButtonPos", getString(R.string.change_route_dialog_changed_error_route_pass_ok));
            intentTemp.putExtra( "ExtraNameAlertDialogIsCancelable", false);

            // Lanzamos la Activity
            startActivity(intentTemp);
        }

        else {
            // Otro error
            // Con otro mensaje

            // Creamos el intent para mostrar el AlertDialog
            Intent intentTemp = new Intent(this, AlertDialogActivity.class);
            intentTemp.putExtra( "ExtraNameAlertDialogTitle", getString(R.string.change_route_dialog_changed_error_title));
            intentTemp.putExtra( "ExtraNameAlertDialogMessage", getString(R.string.change_route_dialog_changed_error_msg));
            intentTemp.putExtra( "ExtraNameAlertDialogButtonPos", getString(R.string.change_route_dialog_changed_error_ok));
            intentTemp.putExtra( "ExtraNameAlertDialogIsCancelable", false);

            // Lanzamos la Activity
            startActivity(intentTemp);
        }
    }


    /**
     * Sends the change request with every selection, cancelling a pending one first. Student,
     * route, stop, shift and both dates must be set; observations are sent as typed, possibly
     * empty. Dates go as epoch milliseconds, not as the displayed text.
     */
    private void sendChangeRouteWs() {

        if (wsRequestRouteChangeAsyncTask != null) {
            wsRequestRouteChangeAsyncTask.cancel(true);
            wsRequestRouteChangeAsyncTask = null;
        }

        StateStorage mLocalPref = StateStorage.getInstance(getApplicationContext());

        if (studentSelected!=null && routeSelected!=null && busStopSelected!=null && roundTripSelected!=null && dateSelectedFrom!=null && dateSelectedTo!=null) {

            wsRequestRouteChangeAsyncTask = new WsRequestRouteChangeAsyncTask();

            wsRequestRouteChangeAsyncTask.setListener(new WsRequestRouteChangeAsyncTask.OnRequestRouteChangeListener() {

                @Override
                public void onRequestRouteChangeListener() {

                    // Success only opens the confirmation dialog; the screen closes later, in
                    // onActivityResult.
                    showMessageRouteChange();

                }

                @Override
                public void onRequestRouteChangeErrorListener(Integer errorCode) {

                    showMessageRouteChangeError(errorCode);

                }

                @Override
                public void onExpiredSession() {

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

            });


            wsRequestRouteChangeAsyncTask.execute(mLocalPref.getToken(),
                                                  studentSelected.getIdCenter(),
                                                  mLocalPref.getFamilyCode(),
                                                  studentSelected.getIdStudent(),
                                                  routeSelected.getIdRoute(),
                                                  roundTripSelected,
                                                  busStopSelected.getId(),
                                                  dateSelectedFrom,
                                                  dateSelectedTo,
                                                  observationsEditText.getText().toString());

        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.change_route_error), Toast.LENGTH_LONG).show();
        }
    }


} // end class ChangeRouteActivity
