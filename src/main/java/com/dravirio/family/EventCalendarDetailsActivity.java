/*
 * Displays one calendar event, passed as a Parcelable EventVo extra under EXTRA_EVENT. The start
 * and end times, in epoch milliseconds, are each formatted into a day label and an hour label.
 * Those labels decide whether the screen shows one day with an hour range or separate start and
 * end lines. Title, place and description each appear only when non-null; a missing event shows an
 * error toast and closes the screen.
 */
package com.dravirio.family;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dravirio.family.models.EventVo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EventCalendarDetailsActivity extends AppCompatActivity {

    /**
     * Intent extra key under which the caller puts the EventVo.
     */
    public static final String EXTRA_EVENT = "extra_event";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_calendar_details);

        Toolbar toolbar = findViewById(R.id.id_toolbar_event_calendar_details_detail_top);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView dateView = findViewById(R.id.id_text_view_event_calendar_details_date);
        TextView subdateView = findViewById(R.id.id_text_view_event_calendar_details_subdate);
        TextView titleView = findViewById(R.id.id_text_view_event_calendar_details_title);
        TextView placeView = findViewById(R.id.id_text_view_event_calendar_details_place);
        TextView messageView = findViewById(R.id.id_text_view_event_calendar_details_message);

        // Null when the extra is absent; that case is handled by the else branch at the end.
        EventVo eventVo = getIntent().getParcelableExtra(EXTRA_EVENT);

        if (eventVo != null) {
            // Both formats use the device locale. The day pattern gives weekday, day number, a
            // literal "de" and the month name, e.g. "martes, 05 de marzo" for 5 March 2024 in a
            // Spanish locale.
            SimpleDateFormat dateFormatGlobal = new SimpleDateFormat("EEEE, dd 'de' MMMM", Locale.getDefault());
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

            String dateEventIni = null;
            String hourEventIni = null;
            String dateEventFin = null;
            String hourEventFin = null;

            // Either time may be null; a null leaves both of its strings null, which selects the
            // branches below.
            Long ini = eventVo.getHourInit();

            if (ini != null) {
                Calendar calendarIni = Calendar.getInstance();
                calendarIni.setTimeInMillis(eventVo.getHourInit());

                // The same wrapping resource is applied to the day text and to the hour text, so
                // both come out in that label form.
                dateEventIni = getString(R.string.main_calendar_label_date, dateFormatGlobal.format(calendarIni.getTime()));
                hourEventIni = getString(R.string.main_calendar_label_date, hourFormat.format(calendarIni.getTime()));
            }

            Long fin = eventVo.getHourFinish();

            if (fin != null) {
                Calendar calendarFin = Calendar.getInstance();
                calendarFin.setTimeInMillis(eventVo.getHourFinish());

                dateEventFin = getString(R.string.main_calendar_label_date, dateFormatGlobal.format(calendarFin.getTime()));
                hourEventFin = getString(R.string.main_calendar_label_date, hourFormat.format(calendarFin.getTime()));
            }

            // Comparing the finished day labels decides the layout. For example, 10:00 to 12:00 on
            // one day gives a single day line with the hour range below, while different days give
            // a start line and an end line, each with its own hour.
            if (dateEventIni != null && dateEventFin != null) {
                if (dateEventIni.equalsIgnoreCase(dateEventFin)) {
                    dateView.setText(dateEventIni);
                    subdateView.setText(
                            String.format(
                                    getString(R.string.details_event_calendar_date_period_hour),
                                    hourEventIni,
                                    hourEventFin
                            )
                    );
                } else {

                    dateView.setText(String.format(
                            getString(R.string.details_event_calendar_date_ini),
                            dateEventIni,
                            hourEventIni
                    ));

                    subdateView.setText(String.format(
                            getString(R.string.details_event_calendar_date_fin),
                            dateEventFin,
                            hourEventFin
                    ));
                }

                dateView.setVisibility(View.VISIBLE);
                subdateView.setVisibility(View.VISIBLE);
            } else if (dateEventIni != null) {
                dateView.setText(
                        String.format(
                                getString(R.string.details_event_calendar_date_only_ini),
                                dateEventIni,
                                hourEventIni
                        )
                );
                dateView.setVisibility(View.VISIBLE);
                subdateView.setVisibility(View.GONE);
            } else if (dateEventFin != null) {
                dateView.setText(
                        String.format(
                                getString(R.string.details_event_calendar_date_fin),
                                dateEventFin,
                                hourEventFin
                        )
                );
                dateView.setVisibility(View.VISIBLE);
                subdateView.setVisibility(View.GONE);
            } else {
                dateView.setVisibility(View.GONE);
                subdateView.setVisibility(View.GONE);
            }

            // Each text field is shown only when non-null; an empty string still gives a visible,
            // empty view.
            if (eventVo.getTitle() != null) {
                titleView.setText(eventVo.getTitle());
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }

            if (eventVo.getPlace() != null) {
                placeView.setText(eventVo.getPlace());
                placeView.setVisibility(View.VISIBLE);
            } else {
                placeView.setVisibility(View.GONE);
            }

            if (eventVo.getDescription() != null) {
                messageView.setText(eventVo.getDescription());
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }
        } else {
            // There is no event to show, so an error toast appears and the screen closes right
            // away.
            Toast.makeText(this, getString(R.string.details_event_calendar_error), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
