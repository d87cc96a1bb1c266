/*
 * Gathers a child, a trip choice and a date range, then submits them as a route absence request
 * through a background web-service task. onCreate builds the child spinner from the student list
 * kept in StateStorage and attaches listeners that store each choice in the activity's fields. The
 * two date fields open a picker whose callback goes through setDateSelected, which keeps the To
 * date no earlier than the From date. The request button calls sendAbsenceRouteWs, which needs all
 * four choices. Its callbacks open a success or an error dialog, and only the success dialog
 * returning RESULT_OK ends this screen with RESULT_OK too.
 */
package com.dravirio.family;

import android.content.Context;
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

import com.dravirio.family.comunication.WsRequestRouteAbsenceAsyncTask;
import com.dravirio.family.models.StudentVo;
import com.dravirio.family.storage.StateStorage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AbsenceRouteActivity extends AppCompatActivity
{
    /**
     * Tags the success dialog launched by showMessageRouteAbsence, so onActivityResult can tell
     * its answer from any other.
     */
    private static final int REQUEST_CODE_ROUTE_ABSENCE = 1112;
    /**
     * Pattern the picker's text is parsed with in getMillisecondsDate; the text needs both the day
     * and the hour and minute, or parsing fails.
     */
    private static final String FORMAT_DATE = "dd/MM/yyyy HH:mm";

    // Codigos para esconder spinner.
    private static final Integer HIDE_SPINNER_SON = 0;
    private static final Integer HIDE_SPINNER_ROUNDTRIP = 1;
    private static final Integer HIDE_SPINNER_ROUTE = 2;
    private static final Integer HIDE_SPINNER_STOP = 3;
    private static final Integer HIDE_SPINNER_DATE = 4;

    // Spinners
    private Spinner chooseSonSpinner;
    private Spinner chooseRoundTripSpinner;

    // Edit text.
    private EditText chooseDateFromEditText;
    private EditText chooseDateToEditText;

    // Tracking progress.
    private ProgressBar loadProgressBar;

    // Boton.
    private Button absenceRouteButton;

    // Lista de modelos con los hijos.
    private List<StudentVo> studentVoList;

    // Modelo con el hijo seleccionado.
    private StudentVo studentSelected;

    /**
     * One of the codes DIURNA, TARDE or AMBAS, set by the trip spinner; null until a trip is
     * chosen.
     */
    private String roundTripSelected;
    /**
     * Picked moments in epoch milliseconds, null until a date is set; setDateSelected keeps
     * dateSelectedTo at or after dateSelectedFrom.
     */
    private Long dateSelectedFrom;
    private Long dateSelectedTo;
    /**
     * Raw picker text for each end; the From text is reused to copy From onto To, and the To text
     * to copy To onto From.
     */
    private String dateSelectedFromString;
    private String dateSelectedToString;
    // AsyncTasks
    private WsRequestRouteAbsenceAsyncTask wsRequestRouteAbsenceAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absence_route);

        // Coge la Toolbar y la configura como AppBar.
        Toolbar toolbar = findViewById(R.id.id_toolbar_absence_route_top);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            // Muestra el boton up.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        loadProgressBar = findViewById(R.id.id_progress_bar_absence_route);

        chooseSonSpinner = findViewById(R.id.id_spinner_absence_route_choose_son);

        chooseRoundTripSpinner = findViewById(R.id.id_spinner_absence_route_roundtrip);

        chooseDateFromEditText = findViewById(R.id.id_edit_text_absence_route_date_from);

        chooseDateToEditText = findViewById(R.id.id_edit_text_absence_route_date_to);

        // The spinner positions below rely on this list keeping its order, since spinner position
        // n maps to element n minus 2.
        this.studentVoList = StudentVo.fromJson(StateStorage.getInstance(this).getStudentList());

        // Two header entries come first, taken from the first two items of the resource array,
        // then one name per child; with three children the array holds five entries.
        String valuesList[] = new String[studentVoList.size() + 2];

        String[] valoresArray = this.getResources().getStringArray(R.array.absence_route_choose_son_list);

        valuesList[0] = valoresArray[0];
        valuesList[1] = valoresArray[1];

        // Añadira cada hijo a la lista.
        int count = 2;

        for(StudentVo studentVo : studentVoList)
        {
            valuesList[count] = studentVo.getName();
            count++;
        }

        ArrayAdapter<String> adapterSon = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,valuesList);
        adapterSon.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        chooseSonSpinner.setAdapter(adapterSon);

        // Define el listener para el spinner.
        chooseSonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions 0 and 1 are the headers; with three children, position 4 gives index 4
                // - 2 = 2, the last child. The trip spinner is shown only once a child has been
                // picked.
                if(position > 1)
                {
                    studentSelected = studentVoList.get(position -2);
                    chooseRoundTripSpinner.setVisibility(View.VISIBLE);
                }
                else
                {
                    if(position == 1)
                    {
                        // Choosing the second header snaps back to the first one, which fires this
                        // listener again with position 0 and leaves no child selected.
                        chooseSonSpinner.setSelection(0);
                    }

                    studentSelected = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                studentSelected = null;
            }
        });

        // Define el listener para el spinner.
        chooseRoundTripSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Captura la informacion del spinner.
                String spinnerValue = parent.getItemAtPosition(position).toString();

                // Positions 2, 3 and 4 give the three codes; any other position leaves the earlier
                // code in place, so going back to a header does not clear a trip already chosen.
                if(position > 1)
                {
                    if(position == 2)
                    {
                        roundTripSelected = "DIURNA";
                    }
                    else if(position == 3)
                    {
                        roundTripSelected = "TARDE";
                    }
                    else if(position == 4)
                    {
                        roundTripSelected = "AMBAS";
                    }
                }
                else
                {
                    if(position == 1)
                    {
                        // The second header snaps back to the first, as on the child spinner.
                        chooseRoundTripSpinner.setSelection(0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // Focus on the field could raise the keyboard, so it is closed before the picker opens.
        chooseDateFromEditText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Cierre del teclado.
                closeSoftKeyBoard();

                showDatePickerDialog(view, true);
            }
        });

        chooseDateToEditText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Cierre del teclado.
                closeSoftKeyBoard();

                showDatePickerDialog(view, false);
            }
        });

        this.absenceRouteButton = findViewById(R.id.id_button_absence_route_request_absence);
        absenceRouteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
               sendAbsenceRouteWs();
            }
        });

        Button see_map_button = findViewById(R.id.id_button_absence_route_see_map);

        see_map_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                goToMap(1.0,  1.0);
            }
        });
    }

    /**
     * Cancels any request still in flight when the screen is destroyed. A pause lets it finish, so
     * its answer is still shown on return.
     */
    @Override
    public void onDestroy()
    {
        if(wsRequestRouteAbsenceAsyncTask != null)
        {
            wsRequestRouteAbsenceAsyncTask.cancel(true);
            wsRequestRouteAbsenceAsyncTask = null;
        }

        super.onDestroy();
    }

    /**
     * The toolbar's up arrow behaves like the back key, leaving this screen.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        // Te lleva al comportamiento normal.
        onBackPressed();

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the success dialog is started for a result; when it comes back with RESULT_OK this
        // screen passes RESULT_OK on to its caller and closes.
        if (REQUEST_CODE_ROUTE_ABSENCE == requestCode) {
            if(resultCode == RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }

        }
    }

    /**
     * Writes the stored moment of one end into its text field as a day only; an end with no moment
     * takes the current time first, so the field is never left without text.
     */
    private void setDateSelected(Boolean isFrom)
    {
        // Se comprueba si tiene un valor la fecha y si no tiene ninguno pone el actual
        // del sistema.

        if(isFrom)
        {
            if(dateSelectedFrom == null)
            {
                dateSelectedFrom = System.currentTimeMillis();
            }
            chooseDateFromEditText.setText(getDateSelectedFormat(isFrom));
        }
        else
        {
            if(dateSelectedTo == null)
            {
                dateSelectedTo = System.currentTimeMillis();
            }
            chooseDateToEditText.setText(getDateSelectedFormat(isFrom));
        }
    }

    /**
     * Called with the picker's text. After one end is set, the other is copied from it when
     * missing or out of order, e.g. From set to 2000 ms with To at 1000 ms makes To 2000 ms too.
     * The copy leaves both ends equal, so the nested call's check fails and the calls stop there.
     */
    public void setDateSelected(String dateString, Boolean isFrom)
    {
        if(isFrom)
        {
            this.dateSelectedFromString = dateString;
            // If the text cannot be parsed this is null, and setDateSelected then falls back to
            // the current time before the comparison below.
            dateSelectedFrom = getMillisecondsDate(dateString);
            setDateSelected(isFrom);

            if(dateSelectedTo == null || dateSelectedTo < dateSelectedFrom)
            {
                setDateSelected(dateSelectedFromString, false);
            }
        }
        else
        {
            dateSelectedToString = dateString;
            dateSelectedTo = getMillisecondsDate(dateString);
            setDateSelected(isFrom);

            if(dateSelectedFrom == null || dateSelectedTo < dateSelectedFrom)
            {
                setDateSelected(dateSelectedToString, true);
            }
        }
    }

    /**
     * Returns only the day part, formatted in the device's time zone (the one the picked text is
     * parsed in), or null when that end has no date.
     */
    public String getDateSelectedFormat(boolean isFrom)
    {
        String dateStringFormat = null;
        SimpleDateFormat sdf = null;

        if(isFrom)
        {
            if(dateSelectedFrom != null)
            {
                try
                {
                    Date date = new Date(dateSelectedFrom);

                    sdf = new SimpleDateFormat("dd/MM/yyyy");
                    sdf.setTimeZone(TimeZone.getDefault());
                    dateStringFormat = sdf.format(date);
                }
                catch (NumberFormatException exception)
                {

                }
            }

        }
        else
        {
            if(dateSelectedTo != null)
            {
                try
                {
                    Date date = new Date(dateSelectedTo);

                    sdf = new SimpleDateFormat("dd/MM/yyyy");
                    sdf.setTimeZone(TimeZone.getDefault());
                    dateStringFormat = sdf.format(date);
                }
                catch (NumberFormatException exception)
                {

                }
            }
        }

        return dateStringFormat;
    }

    /**
     * Returns null when the text is null or does not fit FORMAT_DATE; the exception is printed and
     * swallowed.
     */
    private Long getMillisecondsDate(String inputDateString)
    {
        Long dateMillisecons = null;
        // Formato con todos los parametros rellenos.
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_DATE, new Locale("es", "ES"));

        try
        {
            dateMillisecons = format.parse(inputDateString).getTime();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return dateMillisecons;
    }
    public void closeSoftKeyBoard()
    {
        try
        {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view getCurrentFocus gives null, the call throws and the catch
            // leaves the keyboard as it is.
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the picker's earliest day and preselected day from the dates chosen so far, and hands
     * its answer back to setDateSelected for the same end.
     */
    public void showDatePickerDialog(View v, Boolean isFrom)
    {
        DatePickerFragment newFragment = new DatePickerFragment();

        // Coge la fecha actual y se pone la minima.
        Calendar dateMin = Calendar.getInstance();
        Calendar dateSelected = Calendar.getInstance();

        // From may start no earlier than now, and opens on its earlier choice or on now.
        if(isFrom)
        {
            // Pone la fecha minima como la fecha de hoy.
            newFragment.setDateMin(dateMin);

            if(dateSelectedFrom != null)
            {
                dateSelected.setTimeInMillis(dateSelectedFrom);

                // Pone seleccionada la fecha seleccionada..
                newFragment.setDateSelected(dateSelected);
            }
            else
            {
                // Pone como fecha seleccionada la de hoy.
                newFragment.setDateSelected(dateSelected);
            }
        }
        else
        {
            // To's earliest day is From when From is set, else now; it opens on From when From is
            // later than To, otherwise on To.
            if(dateSelectedTo != null)
            {
                if(dateSelectedFrom != null)
                {
                    if(dateSelectedFrom > dateSelectedTo)
                    {
                        // Pone la fecha minima como la from seleccionada.
                        dateMin.setTimeInMillis(dateSelectedFrom);
                        newFragment.setDateMin(dateMin);

                        dateSelected.setTimeInMillis(dateSelectedFrom);

                        // Pone seleccionada la fecha seleccionada..
                        newFragment.setDateSelected(dateSelected);
                    }
                    else
                    {
                        // Pone la fecha minima como la from seleccionada.
                        dateMin.setTimeInMillis(dateSelectedFrom);
                        newFragment.setDateMin(dateMin);

                        dateSelected.setTimeInMillis(dateSelectedTo);

                        // Pone seleccionada la fecha seleccionada..
                        newFragment.setDateSelected(dateSelected);
                    }
                }
                else
                {
                    // Pone la fecha minima como la fecha de hoy.
                    newFragment.setDateMin(dateMin);


                    dateSelected.setTimeInMillis(dateSelectedTo);

                    // Pone seleccionada la fecha seleccionada..
                    newFragment.setDateSelected(dateSelected);
                }
            }
            else
            {
                // With no To yet, To opens on From, or on now when neither end is set.
                if(dateSelectedFrom != null)
                {
                    dateMin.setTimeInMillis(dateSelectedFrom);

                    // Pone la fecha minima como la from seleccionada.
                    newFragment.setDateMin(dateMin);

                    dateSelected.setTimeInMillis(dateSelectedFrom);

                    // Pone seleccionada la fecha seleccionada..
                    newFragment.setDateSelected(dateSelected);
                }
                else
                {
                    // Pone la fecha minima como la fecha de hoy.
                    newFragment.setDateMin(dateMin);

                    // Pone como fecha seleccionada la de hoy.
                    newFragment.setDateSelected(dateSelected);
                }
            }
        }


        newFragment.setListener(new DatePickerFragment.DatePickerListener()
        {
            @Override
            public void returnDateListener(String date)
            {
                setDateSelected(date, isFrom);
            }
        });
        newFragment.show(this.getFragmentManager(), "datePicker");
    }

    public void goToMap(Double latitude, Double longitude)
    {
        Intent intent = new Intent(this,PositionRouteMapsActivity.class);
        startActivity(intent);
    }

    /**
     * Non-cancelable dialog started for a result, so its answer reaches onActivityResult under
     * REQUEST_CODE_ROUTE_ABSENCE.
     */
    public void showMessageRouteAbsence()
    {
        Intent intent =  new Intent(this, AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.absence_route_dialog_absenced_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.absence_route_dialog_absenced_msg));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.absence_route_dialog_absenced_ok));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivityForResult(intent, REQUEST_CODE_ROUTE_ABSENCE);
    }

    /**
     * Started without a result, so dismissing it keeps this screen open for another try.
     */
    public void showMessageRouteAbsenceError()
    {
        Intent intent =  new Intent(this, AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.absence_route_dialog_absenced_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.absence_route_dialog_absenced_error_msg));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.absence_route_dialog_absenced_error_ok));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    /**
     * Any earlier request is cancelled first, so only one is in flight at a time. Without a child,
     * a trip and both dates nothing is sent and a toast shows the error text instead.
     */
    private void sendAbsenceRouteWs()
    {
        if(this.wsRequestRouteAbsenceAsyncTask != null)
        {
            this.wsRequestRouteAbsenceAsyncTask.cancel(true);
            this.wsRequestRouteAbsenceAsyncTask = null;
        }

        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());

        if(studentSelected != null && roundTripSelected != null && dateSelectedFrom != null && dateSelectedTo != null)
        {
            this.wsRequestRouteAbsenceAsyncTask = new WsRequestRouteAbsenceAsyncTask();
            this.wsRequestRouteAbsenceAsyncTask.setListener(new WsRequestRouteAbsenceAsyncTask.OnRequestRouteAbsenceListener()
            {
                @Override
                public void onRequestRouteAbsenceListener()
                {
                    showMessageRouteAbsence();
                }

                @Override
                public void onRequestRouteAbsenceErrorListener(Integer code)
                {
                    showMessageRouteAbsenceError();
                }

                @Override
                public void onExpiredSession()
                {
                    Intent expiredSessionIntent = new Intent(getApplicationContext(), MainActivity.class);
                    expiredSessionIntent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                    // CLEAR_TOP removes the activities above an existing MainActivity, returning
                    // there with the expired-session message in the extra.
                    expiredSessionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(expiredSessionIntent);
                }
            });

            // Si ha seleccionado ambos se envia null.
            String roundTrip = roundTripSelected;
            // Compared ignoring case; for AMBAS the trip is sent as null, while DIURNA and TARDE
            // are sent as they are.
            if(roundTripSelected.equalsIgnoreCase("AMBAS"))
            {
                roundTrip = null;
            }

            // Argument order is token, student id, trip code, then From and To in epoch
            // milliseconds.
            this.wsRequestRouteAbsenceAsyncTask.execute(stateStorage.getToken(), this.studentSelected.getIdStudent(), roundTrip, dateSelectedFrom, dateSelectedTo);
        }
        else
        {
            Toast.makeText(getApplicationContext(), getString(R.string.absence_route_error), Toast.LENGTH_LONG).show();
        }
    }
}
