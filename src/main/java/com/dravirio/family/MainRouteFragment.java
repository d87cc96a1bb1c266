/*
 * Shows a family's bus routes for one chosen day as a scrolling list, split into a morning
 * ("DIURNA") or afternoon ("TARDE") run, and lets the family add a note to a student's trip. The
 * date arrows and the run buttons change shared state (dateSelected, labelDate, routeType,
 * lastChangeNextDay) and then call updateList(), which starts a background load; its callback
 * fills the inner adapter, which keeps only routes of the current type. Each student row opens a
 * notes overlay whose send button carries that student's record as a tag and posts the text
 * through a second background task. Route clicks, the change and absence buttons, and route taps
 * are passed to the host activity through OnRouteFragmentInteractionListener.
 */
package com.dravirio.family;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.family.comunication.WsLoadRoutesFamilyAsyncTask;
import com.dravirio.family.comunication.WsUpdateObservationsAsyncTask;
import com.dravirio.family.models.BusStopVo;
import com.dravirio.family.models.RouteStatusStudentVo;
import com.dravirio.family.models.RouteStatusVo;
import com.dravirio.family.models.RouteVo;
import com.dravirio.family.storage.StateStorage;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment showing the family's routes for a selected day.
 */
public class MainRouteFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the session token that onCreate reads back.
     */
    private static final String ARG_TOKEN = "arg_token";

    private GoogleMap mMap;
    /**
     * The host activity, set in onAttach and cleared in onDetach; every click handler checks it
     * for null before use.
     */
    private OnRouteFragmentInteractionListener mListener;
    private List<LatLng> routePointList;
    private List<BusStopVo> routeBusStopList;
    private boolean thereIsMap = false;

    /**
     * Overlay holding the notes editor; hidden again by cancel or by a successful send, but left
     * open after a failed send so the text can be retried.
     */
    private View observationsView;
    private TextView nameStudentObservationTextView;
    private TextView dateObservationTextView;
    private EditText observationEditText;
    private Button observationsCancelButton;
    private Button observationsSendButton;

    private Button changeRouteButton;
    private Button absenceRouteButton;
    private Button oneWayButton;
    private Button returnButton;
    private TextView labelDateTextView;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private RecyclerView routeRecyclerView;
    private RouteRecyclerViewAdapter routeRecyclerViewAdapter;
    private ProgressBar progressBarView;

    private String token;
    private String codeFamily;
    /**
     * Run filter passed to the adapter: "DIURNA" or "TARDE", compared without case against each
     * route's getTypeRoute().
     */
    private String routeType;
    /**
     * Today, tomorrow and yesterday at 12:00:00.000 local time, fixed when setDatesNow last ran;
     * the day arrows compare dateSelected against them to pick a relative label.
     */
    private Long dateToday;
    private Long dateTomorrow;
    private Long dateYesterday;
    /**
     * Day whose routes are loaded, as epoch milliseconds at noon; sent to the server as a decimal
     * string.
     */
    private Long dateSelected;
    private String labelDate;
    /**
     * Direction of the last arrow press: true for next, false for previous, null after a run
     * switch, at start, or once a failed load has been undone. The load callbacks use it to step
     * the date back when a day has no data.
     */
    private Boolean lastChangeNextDay = null;
    /**
     * The single load in flight, kept so that a new request, or the view being destroyed, can
     * cancel it first.
     */
    private WsLoadRoutesFamilyAsyncTask wsLoadRoutesFamilyAsyncTask;

    public MainRouteFragment() {

    }

    /**
     * Builds the fragment with the token in its arguments, so the token survives when the system
     * recreates the fragment from its saved state.
     */
    static public MainRouteFragment newInstance(String token) {
        MainRouteFragment fragment = new MainRouteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TOKEN, token);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fails fast with a RuntimeException if the host activity does not implement
     * OnRouteFragmentInteractionListener, since the buttons and route taps rely on it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnRouteFragmentInteractionListener) {
            mListener = (OnRouteFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnRouteFragmentInteractionListener");
        }
    }

    /**
     * Dropping the reference keeps the detached activity from being called; click handlers then do
     * nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Reads the family code from StateStorage and the token from the arguments; with no arguments
     * the token stays null and is sent as such.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        codeFamily = StateStorage.getInstance(getContext()).getFamilyCode();
        if (getArguments() != null) {
            token = getArguments().getString(ARG_TOKEN);
        }
    }

    /**
     * Binds every view and listener, selects the morning run, sets the date to today and starts
     * the first load before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_route_list, container, false);

        changeRouteButton = view.findViewById(R.id.id_button_route_change_route);
        changeRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onRouteFragmentChange();
                }
            }
        });

        absenceRouteButton = view.findViewById(R.id.id_button_route_absence_route);
        absenceRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onRouteFragmentAbsence();
                }
            }
        });

        // The two run buttons behave like a pair of radio buttons: each selects itself, clears the
        // other, sets routeType and reloads the same day.
        oneWayButton = view.findViewById(R.id.id_button_route_one_way);
        returnButton = view.findViewById(R.id.id_button_route_return);
        oneWayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnButton.setSelected(false);
                oneWayButton.setSelected(true);
                routeType = "DIURNA";
                view.setSelected(true);
                // A run switch keeps the date, so there is no day change to undo if this load
                // fails.
                lastChangeNextDay = null;
                updateList();
            }
        });
        // Morning is the default run before any click.
        oneWayButton.setSelected(true);
        routeType = "DIURNA";

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                returnButton.setSelected(true);
                oneWayButton.setSelected(false);
                routeType = "TARDE";
                view.setSelected(true);
                lastChangeNextDay = null;
                updateList();
            }
        });


        labelDateTextView = view.findViewById(R.id.id_text_view_label_date);
        nextButton = view.findViewById(R.id.id_image_button_route_next_day);
        previousButton = view.findViewById(R.id.id_image_button_route_before_day);

        // Sets the direction first so that the load callback knows which way to undo if the new
        // day returns nothing.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastChangeNextDay = true;
                setDatesNextDay();
                updateList();
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastChangeNextDay = false;
                setDatesPreviousDay();
                updateList();
            }
        });

        progressBarView = view.findViewById(R.id.id_progress_bar_load_route_family);
        routeRecyclerView = view.findViewById(R.id.id_recycler_view_route);
        // The adapter starts empty; the filter only matters once routes arrive through
        // updateList(list, type).
        routeRecyclerViewAdapter = new RouteRecyclerViewAdapter(new ArrayList<RouteStatusVo>(), routeType);
        routeRecyclerView.setAdapter(routeRecyclerViewAdapter);
        // Dates must be set before the first load, because updateList() reads labelDate and
        // dateSelected.
        setDatesNow();
        updateList();

        observationsView = view.findViewById(R.id.id_view_route_list_observations);
        nameStudentObservationTextView = view.findViewById(R.id.id_text_view_route_observations_student_name);
        dateObservationTextView = view.findViewById(R.id.id_text_view_route_observations_date);
        observationEditText = view.findViewById(R.id.id_edit_text_observations);
        observationsCancelButton = view.findViewById(R.id.id_button_route_list_cancel_observations);
        observationsSendButton = view.findViewById(R.id.id_button_route_list_send_observations);

        observationsCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                observationsView.setVisibility(View.GONE);
            }
        });

        // The record being edited comes from this button's tag, which showObservationsView sets
        // each time the overlay opens.
        observationsSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a completely empty field is refused with a toast; text made only of spaces
                // is still sent.
                if(observationEditText.getText() != null && !observationEditText.getText().toString().equals("")) {
                    sendObservationsWs((RouteStatusStudentVo) view.getTag(), observationEditText.getText().toString());
                } else {
                    Toast toast = Toast.makeText(getContext(), getString(R.string.main_route_round_trip_dialog_observations_empty), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });


        return view;
    }

    @Override
    public void onDestroyView() {
        // Loads are cancelled when the view goes. Nothing here restarts one on resume (only
        // onCreateView and the buttons trigger a reload), so a pause lets it finish.
        if (wsLoadRoutesFamilyAsyncTask != null) {
            wsLoadRoutesFamilyAsyncTask.cancel(true);
            wsLoadRoutesFamilyAsyncTask = null;

        }
        super.onDestroyView();
    }

    /**
     * Moves the selected day forward by one calendar day and rebuilds the label. Example: from
     * today's noon the result equals dateTomorrow, so the label reads the "tomorrow" string; two
     * presses give the "dd/MMM" date form.
     */
    private void setDatesNextDay() {
        // If no day has been chosen yet, it starts from today's noon.
        if (dateSelected == null) {
            setDatesNow();
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dateSelected);
        // Adding by calendar day keeps the time at noon even across a daylight-saving change,
        // which is what lets the equals checks below match the stored values.
        c.add(Calendar.DAY_OF_YEAR, 1);
        dateSelected = c.getTimeInMillis();

        // Relative labels are judged against the days stored by setDatesNow, not against the
        // current clock.
        if (dateSelected.equals(dateToday)) {
            labelDate = getString(R.string.main_route_round_trip_today);
        } else if (dateSelected.equals(dateTomorrow)) {
            labelDate = getString(R.string.main_route_round_trip_tomorrow);
        } else if (dateSelected.equals(dateYesterday)) {
            labelDate = getString(R.string.main_route_round_trip_yesterday);
        } else {
            // Any other day shows as day and short month name in the device locale, passed into
            // the date format string.
            SimpleDateFormat sdfCard = new SimpleDateFormat("dd/MMM", Locale.getDefault());
            labelDate = getString(R.string.main_route_round_trip_date, sdfCard.format(new Date(dateSelected)));
        }
    }

    /**
     * Mirror of setDatesNextDay one day back; the failed-load callbacks also call it to undo a
     * forward step.
     */
    private void setDatesPreviousDay() {
        if (dateSelected == null) {
            setDatesNow();
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dateSelected);
        c.add(Calendar.DAY_OF_YEAR, -1);
        dateSelected = c.getTimeInMillis();

        if (dateSelected.equals(dateToday)) {
            labelDate = getString(R.string.main_route_round_trip_today);
        } else if (dateSelected.equals(dateTomorrow)) {
            labelDate = getString(R.string.main_route_round_trip_tomorrow);
        } else if (dateSelected.equals(dateYesterday)) {
            labelDate = getString(R.string.main_route_round_trip_yesterday);
        } else {
            SimpleDateFormat sdfCard = new SimpleDateFormat("dd/MMM", Locale.getDefault());
            labelDate = getString(R.string.main_route_round_trip_date, sdfCard.format(new Date(dateSelected)));
        }
    }

    /**
     * Sets the selected day to today and stores today, tomorrow and yesterday, all at noon, then
     * labels the selection "today".
     */
    private void setDatesNow() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdfCard = new SimpleDateFormat("dd/MM", Locale.getDefault());
        // Fixing the time at noon makes every stored value for a given day identical, so
        // Long.equals can compare days exactly.
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        dateSelected = c.getTimeInMillis();
        dateToday = c.getTimeInMillis();

        c.add(Calendar.DAY_OF_YEAR, 1);
        dateTomorrow = c.getTimeInMillis();

        // The calendar is on tomorrow here, so going back two days lands on yesterday.
        c.add(Calendar.DAY_OF_YEAR, -2);
        dateYesterday = c.getTimeInMillis();

        labelDate = getString(R.string.main_route_round_trip_today);
    }

    /**
     * Starts a fresh load for dateSelected and shows the spinner and the current label while it
     * runs.
     */
    private void updateList() {
        // Cancels any load still running so that only the latest request stays tracked in the
        // field.
        if (wsLoadRoutesFamilyAsyncTask != null) {
            wsLoadRoutesFamilyAsyncTask.cancel(true);
            wsLoadRoutesFamilyAsyncTask = null;
        }

        progressBarView.setVisibility(View.VISIBLE);
        labelDateTextView.setText(labelDate);

        wsLoadRoutesFamilyAsyncTask = new WsLoadRoutesFamilyAsyncTask();
        // The callbacks read routeType and lastChangeNextDay when the answer arrives, not when the
        // request was made.
        wsLoadRoutesFamilyAsyncTask.setListener(new WsLoadRoutesFamilyAsyncTask.OnRoutesLoadedListener() {
            @Override
            public void onRoutesLoadedListener(List<RouteStatusVo> routeStatusVoList) {
                // A non-null list, even an empty one, is shown filtered by the current run type.
                if (routeStatusVoList != null) {
                    updateList(routeStatusVoList, routeType);
                } else {
                    // Revert the day change when no routes are returned
                    if(lastChangeNextDay != null && lastChangeNextDay) {
                        // Clearing the flag before stepping back means the undo happens only once.
                        // Example: on today, pressing next moves to tomorrow; if tomorrow returns
                        // null, the date steps back to today and the label reads "today" again,
                        // while the list keeps what it showed before.
                        lastChangeNextDay = null;
                        setDatesPreviousDay();
                    } else if(lastChangeNextDay != null) {
                        lastChangeNextDay = null;
                        setDatesNextDay();
                    }
                    // The list is not reloaded here, so the restored label matches the routes
                    // still on screen.
                    labelDateTextView.setText(labelDate);
                }

                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onRoutesLoadedErrorListener(String errorCode) {
                // A failed load is undone the same way as an empty one: one day back after a
                // forward press, one day forward after a backward press, nothing after a run
                // switch.
                if(lastChangeNextDay != null && lastChangeNextDay) {
                    lastChangeNextDay = null;
                    setDatesPreviousDay();
                } else if(lastChangeNextDay != null) {
                    lastChangeNextDay = null;
                    setDatesNextDay();
                }
                labelDateTextView.setText(labelDate);

                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onExpiredSession() {
                // Navigation needs the host context, so it only happens while the fragment is
                // attached.
                if (isAdded()) {
                    Intent returnIntent = new Intent(getContext(), MainActivity.class);
                    returnIntent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                    // CLEAR_TOP brings an existing MainActivity forward and removes the screens
                    // above it; the extra carries the expiry message for it to show.
                    returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(returnIntent);
                }
            }
        });
        // Arguments in the order the task takes them: token, family code, and the selected day in
        // milliseconds as text.
        wsLoadRoutesFamilyAsyncTask.execute(token, codeFamily, dateSelected.toString());
    }

    /**
     * Hands a loaded list to the adapter with the given run type, after a 200 ms delay, and
     * scrolls back to the first item.
     */
    private void updateList(final List<RouteStatusVo> routeStatusVoList, final String typeRoute) {
        if (routeRecyclerViewAdapter != null) {
            // The Handler is bound to the looper of the calling thread, so the scroll and the
            // adapter update run on that same thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    routeRecyclerView.getLayoutManager().scrollToPosition(0);
                    routeRecyclerViewAdapter.update(routeStatusVoList, typeRoute);
                }
            }, 200);
        }
    }


    /**
     * Fills the overlay from one student's record, writing empty text wherever a field is null so
     * that values from the last student opened do not remain.
     */
    private void showObservationsView(RouteStatusStudentVo routeStatusStudentVo) {
        if (routeStatusStudentVo.getName() != null) {
            nameStudentObservationTextView.setText(routeStatusStudentVo.getName());
        } else {
            nameStudentObservationTextView.setText("");
        }

        if (routeStatusStudentVo.getDateString() != null) {
            dateObservationTextView.setText(routeStatusStudentVo.getDateString());
        } else {
            dateObservationTextView.setText("");
        }

        if (routeStatusStudentVo.getObservations() != null) {
            observationEditText.setText(routeStatusStudentVo.getObservations());
        } else {
            observationEditText.setText("");
        }

        // The tag ties the send button to this record; the send click reads it back and needs
        // showObservationsView to have run first.
        observationsSendButton.setTag(routeStatusStudentVo);
        observationsView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the note for one student's trip and reports the outcome in a dialog activity.
     */
    private void sendObservationsWs(RouteStatusStudentVo routeStatusStudentVo, String observation) {
        // The keyboard is hidden before the spinner shows, so it does not cover the result.
        closeSoftKeyBoard();
        progressBarView.setVisibility(View.VISIBLE);
        WsUpdateObservationsAsyncTask wsUpdateObservationsAsyncTask = new WsUpdateObservationsAsyncTask();
        wsUpdateObservationsAsyncTask.setListener(new WsUpdateObservationsAsyncTask.OnObservationsSentListener() {
            @Override
            public void onObservationsSentListener() {
                // The dialogs need the host, which is gone once the fragment is detached.
                if (isAdded()) {
                    showMessageObservationsChange();
                }
                // The overlay closes only after a successful send.
                observationsView.setVisibility(View.GONE);
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onObservationsSentErrorListener(Integer errorCode) {
                if (isAdded()) {
                    showMessageObservationsChangeError(errorCode);
                }
                // On error the overlay stays open with the typed text still in place.
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onExpiredSession() {
                // As with the route load: only navigates while the fragment is attached.
                if (isAdded()) {
                    Intent returnIntent = new Intent(getContext(), MainActivity.class);
                    returnIntent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                    returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(returnIntent);
                }
            }
        });
        // The route, student and date from the tagged record identify which trip the note belongs
        // to on the server.
        wsUpdateObservationsAsyncTask.execute(token, routeStatusStudentVo.getIdRoute(), routeStatusStudentVo.getIdStudent(), routeStatusStudentVo.getDate(), observation);
    }

    /**
     * Opens the success dialog with fixed title, message and button text, and it cannot be
     * cancelled.
     */
    public void showMessageObservationsChange() {
        Intent prepareIntent = new Intent(getContext(), AlertDialogActivity.class);
        prepareIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_route_round_trip_dialog_observations_changed_title));
        prepareIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_route_round_trip_dialog_observations_changed_msg));
        prepareIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_route_round_trip_dialog_observations_changed_ok));
        prepareIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        // Started from the host activity, so the result is delivered to the activity and not to
        // this fragment.
        getActivity().startActivityForResult(prepareIntent, MainActivity.REQUEST_CODE_OBSERVATIONS_SENT);
    }

    /**
     * Opens the error dialog in the same way; the error code is not shown in it.
     */
    public void showMessageObservationsChangeError(Integer errorCode) {
        Intent prepareIntent = new Intent(getContext(), AlertDialogActivity.class);
        prepareIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_route_round_trip_dialog_observations_changed_error_title));
        prepareIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_route_round_trip_dialog_observations_changed_error_msg));
        prepareIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_route_round_trip_dialog_observations_changed_error_ok));
        prepareIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        // Started from the fragment without a request code, so no result comes back for it.
        startActivity(prepareIntent);
    }

    /**
     * Hides the soft keyboard for whichever view currently has focus.
     */
    public void closeSoftKeyBoard() {
        try {
            InputMethodManager inputmanager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // When nothing has focus getCurrentFocus returns null; the resulting exception is
            // caught and logged, so the send carries on.
            inputmanager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawPolyline(GoogleMap googleMap) {
        PolylineOptions polylineOpt = new PolylineOptions();

        polylineOpt.addAll(routePointList);
        polylineOpt.width(20);
        polylineOpt.color(Color.BLUE);

        googleMap.addPolyline(polylineOpt);
    }

    private void drawBusStop(GoogleMap googleMap) {
        for (BusStopVo busStop : routeBusStopList) {
            // An azure marker. Titles read like "(3) Stop name", with the arrival time as the
            // snippet.
            googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                    .position(new LatLng(busStop.getLatitude(), busStop.getLongitude()))
                    .title("(" + busStop.getOrder() + ") " + busStop.getName())
                    .snippet(busStop.getArrivalTime())
                    .flat(false));
        }

    }

    // Decodes an encoded polyline string into its list of points
    private List<LatLng> decodePoly(String encoded) {
        List<LatLng> routePointList = new ArrayList<>();

        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dLat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dLat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dLng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dLng;

            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            routePointList.add(p);
        }


        return routePointList;
    }

    /**
     * Callbacks the host activity must provide; the shown code calls onRouteFragmentChange,
     * onRouteFragmentAbsence and onRouteFragmentGoToMap.
     */
    public interface OnRouteFragmentInteractionListener {
        public void onRouteFragmentInteraction(RouteVo routeVo);

        public void onRouteFragmentGoToMap(Long idRoute, Long idStop);

        public void onRouteFragmentChange();

        public void onRouteFragmentAbsence();
    }


    /**
     * Inner (non-static) adapter, so its rows can use the fragment's strings, inflater, listener
     * and showObservationsView; it owns its own list copy and filters it by run type.
     */
    public class RouteRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int ITEM_VIEW_TYPE_HEADER = 1;
        private static final int ITEM_VIEW_TYPE_ITEM = 2;

        private List<RouteStatusVo> dataList;

        /**
         * Runs the same filtering as later refreshes, so the starting list is filtered too.
         */
        public RouteRecyclerViewAdapter(List<RouteStatusVo> routeListParam, String typeRoute) {
            super();
            update(routeListParam, typeRoute);
        }


        /**
         * Every row uses the same route layout, whatever view type is asked for.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View myView = LayoutInflater.from(parent.getContext()).inflate(R.layout.route_item_list, parent, false);
            return new RouteStatusViewHolder(myView);


        }

        /**
         * The cast holds because onCreateViewHolder only ever creates RouteStatusViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RouteStatusVo currentItemData = dataList.get(position);

            RouteStatusViewHolder currentItemHolder = (RouteStatusViewHolder) holder;

            currentItemHolder.bindRouteView(currentItemData);
        }


        /**
         * Counts only the routes left after filtering by type.
         */
        @Override
        public int getItemCount() {
            return dataList.size();
        }

        // Keeps only the routes of the given type
        void update(List<RouteStatusVo> routeStatusListParam, String typeRoute) {
            // The list is created lazily because the constructor calls update before any field
            // work; after that the same list is reused and cleared.
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            dataList.clear();
            // Copies everything, then removes each route whose type differs. Example: [A DIURNA, B
            // TARDE, C diurna] with "DIURNA" leaves [A, C].
            dataList.addAll(routeStatusListParam);
            // Loops over the incoming list rather than dataList, so removing from dataList does
            // not disturb the loop.
            for (RouteStatusVo currentRoute : routeStatusListParam) {
                if (!currentRoute.getTypeRoute().equalsIgnoreCase(typeRoute)) {
                    dataList.remove(currentRoute);
                }
            }
            // Redraws the whole list, because the filtering leaves no record of which positions
            // changed.
            notifyDataSetChanged();
        }


        /**
         * Holds one route card: name, status, chosen stop, arrival time, and a container that gets
         * one row per student.
         */
        private class RouteStatusViewHolder extends RecyclerView.ViewHolder {

            private View holderView;
            private TextView nameTextView;
            private TextView statusTextView;
            private TextView stopSelectedTextView;
            private TextView timeLeftTextView;
            private Button seePositionButton;
            private LinearLayout sonRouteContentView;


            /**
             * Looks up the route card's views once per holder; the student rows are built again on
             * each bind.
             */
            private RouteStatusViewHolder(View itemView) {
                super(itemView);
                this.holderView = itemView;
                nameTextView = itemView.findViewById(R.id.id_text_view_item_route_name);
                statusTextView = itemView.findViewById(R.id.id_text_view_item_route_status);
                stopSelectedTextView = itemView.findViewById(R.id.id_text_view_item_route_stop_selected);
                timeLeftTextView = itemView.findViewById(R.id.id_text_view_item_route_time_left);
                sonRouteContentView = itemView.findViewById(R.id.id_view_item_route_son_list);
            }

            /**
             * Fills the card from one route, builds its student rows, and stores the route and
             * stop ids on the card for the map tap.
             */
            private void bindRouteView(RouteStatusVo currentRouteStatusVo) {
                nameTextView.setText(getString(R.string.main_route_name, currentRouteStatusVo.getNameRoute()));
                // Status codes map to text without regard to case; any code not matched here gets
                // the "nothing" status text.
                if (currentRouteStatusVo.getStatusRoute().equalsIgnoreCase("END")) {
                    statusTextView.setText(getString(R.string.main_route_status, getString(R.string.main_route_status_finished)));
                } else if (currentRouteStatusVo.getStatusRoute().equalsIgnoreCase("IN_PROGRESS")) {
                    statusTextView.setText(getString(R.string.main_route_status, getString(R.string.main_route_status_progress)));
                } else if (currentRouteStatusVo.getStatusRoute().equalsIgnoreCase("INIT")) {
                    statusTextView.setText(getString(R.string.main_route_status, getString(R.string.main_route_status_initialize)));
                } else if (currentRouteStatusVo.getStatusRoute().equalsIgnoreCase("NOT_INIT")) {
                    statusTextView.setText(getString(R.string.main_route_status, getString(R.string.main_route_status_no_initialize)));
                } else {
                    statusTextView.setText(getString(R.string.main_route_status, getString(R.string.main_route_status_nothing)));
                }

                // Chosen stop and arrival time are shown as received; the arrival time is then
                // replaced below unless the bus is flagged as lost.
                stopSelectedTextView.setText(currentRouteStatusVo.getNameBusStop());
                timeLeftTextView.setText(currentRouteStatusVo.getTimeArrive());

                // A null lost flag counts as not lost. If minutes are present they win, formatted
                // as a whole number with intValue dropping any fraction; otherwise the arrival
                // time stays. If the bus is lost, the arrival time set above is kept.
                if (currentRouteStatusVo.getBusLost() == null || !currentRouteStatusVo.getBusLost()) {
                    if (currentRouteStatusVo.getMinutesToArrive() != null) {
                        // Shows getMinutesToArrive as it comes, in minutes.
                        timeLeftTextView.setText(getString(R.string.main_route_time_arrive, currentRouteStatusVo.getMinutesToArrive().intValue()));
                    } else if (currentRouteStatusVo.getTimeArrive() != null) {
                        timeLeftTextView.setText(currentRouteStatusVo.getTimeArrive());
                    }
                }

                // Holders are recycled, so student rows from the previous route must be removed
                // before new ones are added.
                sonRouteContentView.removeAllViews();
                // One row per entry in the student map, in the order of its key set.
                for (Long idStudent : currentRouteStatusVo.getStatusStudent().keySet()) {
                    LinearLayout studentItemView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_son_route_item, sonRouteContentView, false);
                    // The row layout must keep the name, status and notes button as its first
                    // three children in that order, or these casts fail.
                    TextView studentTextView = (TextView) studentItemView.getChildAt(0);
                    TextView studentStatusTextView = (TextView) studentItemView.getChildAt(1);
                    ImageButton observationsButton = (ImageButton) studentItemView.getChildAt(2);

                    // The record is looked up by the key being visited, so the row and its tag
                    // always match the same student.
                    RouteStatusStudentVo currentRouteStatusStudentVo = currentRouteStatusVo.getStatusStudent().get(idStudent);
                    studentTextView.setText(getString(R.string.main_route_label_son, currentRouteStatusStudentVo.getName()));
                    // Student states map to text without regard to case; a state not listed keeps
                    // whatever status text the row layout declares.
                    if (currentRouteStatusStudentVo.getState().equalsIgnoreCase("NA")) {
                        studentStatusTextView.setText(getString(R.string.main_route_label_status_son, getString(R.string.main_route_status_student_na)));
                    } else if (currentRouteStatusStudentVo.getState().equalsIgnoreCase("PDTE_RECOGER")) {
                        studentStatusTextView.setText(getString(R.string.main_route_label_status_son, getString(R.string.main_route_status_student_pending)));
                    } else if (currentRouteStatusStudentVo.getState().equalsIgnoreCase("EN_RUTA")) {
                        studentStatusTextView.setText(getString(R.string.main_route_label_status_son, getString(R.string.main_route_status_student_in_route)));
                    } else if (currentRouteStatusStudentVo.getState().equalsIgnoreCase("NO_RECOGIDO")) {
                        studentStatusTextView.setText(getString(R.string.main_route_label_status_son, getString(R.string.main_route_status_student_no_picked_up)));
                    } else if (currentRouteStatusStudentVo.getState().equalsIgnoreCase("HA_LLEGADO")) {
                        studentStatusTextView.setText(getString(R.string.main_route_label_status_son, getString(R.string.main_route_status_student_delivered)));
                    }

                    // The button carries its student record so that one shared click path can open
                    // the overlay for the right student.
                    observationsButton.setTag(currentRouteStatusStudentVo);
                    // A different icon marks students who already have a non-empty note.
                    if(currentRouteStatusStudentVo.getObservations() != null && !currentRouteStatusStudentVo.getObservations().equalsIgnoreCase("")) {
                        observationsButton.setBackgroundResource(R.drawable.ic_observations_availble);
                    } else {
                        observationsButton.setBackgroundResource(R.drawable.ic_observations);
                    }

                    // A new listener is attached for each row, reading the record back from the
                    // tag at click time.
                    observationsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showObservationsView((RouteStatusStudentVo) view.getTag());
                        }
                    });

                    sonRouteContentView.addView(studentItemView);
                }

                // View ids serve as tag keys, so the two ids live side by side on the card and the
                // click below reads them back.
                holderView.setTag(R.id.id_text_view_item_route_name, currentRouteStatusVo.getIdRoute());
                holderView.setTag(R.id.id_text_view_item_route_stop_selected, currentRouteStatusVo.getIdBusStop());

                // Tapping a card asks the host to show the map for that route and stop; nothing
                // happens once the fragment is detached.
                holderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onRouteFragmentGoToMap((Long) view.getTag(R.id.id_text_view_item_route_name), (Long) view.getTag(R.id.id_text_view_item_route_stop_selected));
                        }
                    }
                });
            }
        }

    }
}
