/*
 * Robolectric tests that drive the school-bus screens against the backend that TestSupport starts.
 * Most tests sign in through signedInWithStudents, which loads the children into StateStorage and
 * keeps the backend in the server field. They then build activities, tap views, and check both the
 * flattened view texts and the records the server has stored. Only tests that go through
 * signedInWithStudents set server, so server.stored may be called only after it. Slow loads are
 * simulated by holding AsyncTasks with TestSupport.holdAsyncTasks, cycling the activity lifecycle,
 * then releasing them, so a screen must still show its data once the answers arrive late.
 */
package com.dravirio.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.family.comunication.WsLoadStudentFamilyByYearAsyncTask;
import com.dravirio.family.storage.StateStorage;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import backend.BackendServer;

/** Issue 8, the school bus: bus tab, routes tab and stops, map, route change, bus absence. */
@RunWith(RobolectricTestRunner.class)
public class BusTest {

    /**
     * Robolectric's application context, used for system services, StateStorage and the intents
     * built below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void busTabShowsEachChildsStateByTripAndDayAndARowOpensItsMap() {
        // Signs in, opens MainActivity on the bus tab and waits until its route list has loaded
        // and been laid out.
        MainActivity main = mainOnBusTab();
        RecyclerView list = main.findViewById(R.id.id_recycler_view_route);
        assertEquals("Hoy", text(main, R.id.id_text_view_label_date));
        // texts flattens a row into its TextViews in order: route, route state, stop, time, child,
        // child state, each followed by "|".
        assertEquals("Ruta: Ruta 1 Norte (mañana)|Estado: Finalizada|Paseo de la Castellana 200|07:50|Hijo/a: Lucía García López|Estado: Ha llegado|",
                texts(list.getChildAt(0)));
        assertEquals("Ruta: Ruta 1 Sur (mañana)|Estado: Finalizada|Usera|07:55|Hijo/a: Pablo García López|Estado: Ha llegado|",
                texts(list.getChildAt(1)));

        // Switches the tab to the afternoon trips; settle must run before the rows are read so the
        // delayed list update and the layout have happened.
        main.findViewById(R.id.id_button_route_return).performClick();
        settle(main, list);
        assertEquals("Ruta: Ruta 1 Norte (tarde)|Estado: En curso|Paseo de la Castellana 200|Llegada en 25 min|Hijo/a: Lucía García López|Estado: En ruta|",
                texts(list.getChildAt(0)));
        // The bus of Pablo's route is lost: its arrival time shows instead of a countdown.
        assertEquals("Ruta: Ruta 1 Sur (tarde)|Estado: Iniciada|Usera|17:15|Hijo/a: Pablo García López|Estado: Pendiente de recoger|",
                texts(list.getChildAt(1)));

        // One step forward gives "Mañana"; the two back steps below go from tomorrow through today
        // to yesterday (+1 −1 −1 = −1), which is why the label then reads "Ayer".
        main.findViewById(R.id.id_image_button_route_next_day).performClick();
        settle(main, list);
        assertEquals("Mañana", text(main, R.id.id_text_view_label_date));
        assertTrue(texts(list.getChildAt(0)).startsWith("Ruta: Ruta 1 Norte (tarde)|Estado: No iniciada|"));
        main.findViewById(R.id.id_image_button_route_before_day).performClick();
        main.findViewById(R.id.id_image_button_route_before_day).performClick();
        settle(main, list);
        assertEquals("Ayer", text(main, R.id.id_text_view_label_date));
        assertTrue(texts(list.getChildAt(0)).contains("Estado: Finalizada|"));

        // The second child's route is at the second school: its map shows all its stops.
        list.getChildAt(1).performClick();
        // Takes the intent of the last started PositionRouteMapsActivity; the row for Pablo should
        // carry route 202, stop 2023 and centre 2.
        Intent map = MailTest.started(PositionRouteMapsActivity.class);
        assertEquals(202L, map.getLongExtra(PositionRouteMapsActivity.EXTRA_NAME_ID_ROUTE, -1));
        assertEquals(2023L, map.getLongExtra(PositionRouteMapsActivity.EXTRA_NAME_ID_BUS_STOP, -1));
        assertEquals(2L, map.getLongExtra(PositionRouteMapsActivity.EXTRA_NAME_ID_CENTER, -1));
        // Opens the map screen from that same intent, so the extras checked above are the ones
        // that screen reads.
        GoogleMap stops = map(Robolectric.buildActivity(PositionRouteMapsActivity.class, map).setup().get());
        // Stop markers are the ones whose titles start with "(", as in "(1) Colegio Norte"; route
        // 202 has four of them.
        assertTrue(TestSupport.waitFor(() -> markers(stops, "(").size() == 4, 10000));

        // Each getNextStartedActivity call takes one intent off the queue, so each button is
        // clicked and checked in turn.
        main.findViewById(R.id.id_button_route_change_route).performClick();
        assertEquals(ChangeRouteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.id_button_route_absence_route).performClick();
        assertEquals(AbsenceRouteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void busTabObservationIsStoredAndShowsInTheNextRead() {
        MainActivity main = mainOnBusTab();
        RecyclerView list = main.findViewById(R.id.id_recycler_view_route);
        // Opens the observations panel for the first row, whose first child is Lucía.
        observationsButton(list, 0).performClick();
        View panel = main.findViewById(R.id.id_view_route_list_observations);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Lucía García López", text(main, R.id.id_text_view_route_observations_student_name));
        ((EditText) main.findViewById(R.id.id_edit_text_observations)).setText("Hoy la recoge su abuela");
        main.findViewById(R.id.id_button_route_list_send_observations).performClick();

        // Waits for the confirmation AlertDialogActivity started for result; the screen starts it
        // with request code 118.
        ShadowActivity.IntentForResult dialog = dialogOf(main);
        assertEquals(118, dialog.requestCode);
        assertEquals(main.getString(R.string.main_route_round_trip_dialog_observations_changed_title),
                dialog.intent.getStringExtra("ExtraNameAlertDialogTitle"));
        // The panel closes once the send has been answered.
        assertEquals(View.GONE, panel.getVisibility());
        // The server keeps sent records under a name, with the JSON keys as the app sends them:
        // the text, the route and the student.
        List<Map<String, Object>> observations = server.stored("observation");
        assertEquals(1, observations.size());
        assertEquals("Hoy la recoge su abuela", observations.get(0).get("observaciones"));
        // number() converts whatever Number type the parsed JSON holds into a long before
        // comparing.
        assertEquals(101L, number(observations.get(0).get("idRuta")));
        assertEquals(11L, number(observations.get(0).get("idAlumno")));

        // Main reloads the tab when the dialog is answered; the new read has the observation.
        shadowOf(main).receiveResult(dialog.intent, Activity.RESULT_OK, null);
        RecyclerView reloaded = routeList(main);
        observationsButton(reloaded, 0).performClick();
        assertEquals("Hoy la recoge su abuela", text(main, R.id.id_edit_text_observations));
    }

    @Test
    public void routesTabListsTheCentresRoutesAndATapShowsItsStops() {
        // The routes tab lists routes by school; the first school in the spinner is shown first.
        MainActivity main = signedInMain();
        main.findViewById(R.id.id_button_main_tab_list_routes).performClick();
        idle(10);
        RecyclerView list = main.findViewById(R.id.id_recycler_view_list_routes);
        waitVisible(main, list);
        assertEquals("Colegio Norte", text(main, R.id.id_text_view_label_school));
        // Only the routes of "Colegio Norte" appear, and only the morning variant of route 1 until
        // the return trip is chosen.
        assertEquals("Ruta 1 Norte (mañana)|Ruta 2 Norte|", texts(list));

        ((Spinner) main.findViewById(R.id.id_spinner_list_routes_school)).setSelection(1);
        idle(10);
        waitVisible(main, list);
        assertEquals("Colegio Sur", text(main, R.id.id_text_view_label_school));
        assertEquals("Ruta 1 Sur (mañana)|", texts(list));
        // The return button switches the list to afternoon routes of the same school.
        main.findViewById(R.id.id_button_route_return).performClick();
        settle(main, list);
        assertEquals("Ruta 1 Sur (tarde)|", texts(list));

        // A tap on a route opens its stop list with the route and centre ids as extras.
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ListBusStopsRouteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(202L, intent.getLongExtra(ListBusStopsRouteActivity.EXTRA_ID_ROUTE, -1));
        assertEquals(2L, intent.getLongExtra(ListBusStopsRouteActivity.EXTRA_ID_CENTER, -1));
        ListBusStopsRouteActivity stops = Robolectric.buildActivity(ListBusStopsRouteActivity.class, intent).setup().get();
        View progress = stops.findViewById(R.id.id_progress_bar_load_list_bus_stops_route);
        // The stop list loads asynchronously; its progress bar hiding marks the end of the load.
        assertTrue(TestSupport.waitFor(() -> progress.getVisibility() == View.GONE, 10000));
        RecyclerView stopList = stops.findViewById(R.id.id_recycler_view_list_bus_stops_route);
        settle(stops, stopList);
        assertEquals("Ruta 1 Sur (tarde) - TARDE", text(stops, R.id.id_text_view_list_bus_stops_route_title_top));
        // Stops show "time - name", from the school at 16:50 to the last stop at 17:25.
        assertEquals("16:50 - Colegio Sur|17:05 - Calle Marcelo Usera|17:15 - Usera|17:25 - Plaza Elíptica|", texts(stopList));
    }

    @Test
    public void mapShowsRouteStopsAndBusAndPollsEvery30Seconds() {
        // This test reads no stored records, so the backend returned here is not kept in server.
        TestSupport.backend();
        TestSupport.signIn();
        ActivityController<PositionRouteMapsActivity> controller =
                Robolectric.buildActivity(PositionRouteMapsActivity.class, mapIntent()).setup();
        GoogleMap map = map(controller.get());
        // Five markers are the four stops plus the bus, drawn along one polyline.
        assertTrue(TestSupport.waitFor(() -> map.getMarkers().size() == 5 && map.getPolylines().size() == 1, 10000));
        List<Marker> stops = markers(map, "(");
        assertEquals(4, stops.size());
        assertEquals("(1) Colegio Norte", stops.get(0).getTitle());
        // A stop marker's snippet holds its time; the fourth stop is at 17:20.
        assertEquals("17:20", stops.get(3).getSnippet());
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertEquals(4, line.size());
        // The polyline joins the four stops in order, so its last point has the last stop's
        // longitude.
        assertEquals(-3.6892, line.get(3).longitude, 1e-5);
        // No location fix here: the camera goes to the first stop.
        assertEquals(new LatLng(40.4851, -3.6989), map.getCameraPosition().target);
        // The bus marker is the one titled with the next stop.
        Marker bus = markers(map, "PRÓXIMA PARADA:").get(0);

        // The marker is moved away; only a new geolocation answer puts it back on the route.
        LatLng away = new LatLng(0, 0);
        // The bus is moved away by hand; one second later it is still there, so nothing but a new
        // poll moves it.
        bus.setPosition(away);
        TestSupport.idleFor(1000);
        assertEquals(away, bus.getPosition());
        // Advancing the main looper by 30 seconds reaches the next poll, which puts the bus back
        // on the route.
        idle(30000);
        assertTrue(TestSupport.waitFor(() -> !away.equals(bus.getPosition()), 10000));

        // Paused, the screen stops polling; resumed, it polls again.
        controller.pause();
        bus.setPosition(away);
        idle(60000);
        TestSupport.idleFor(1000);
        assertEquals(away, bus.getPosition());
        // After resume a poll follows without waiting a full period.
        controller.resume();
        assertTrue(TestSupport.waitFor(() -> !away.equals(bus.getPosition()), 10000));
        // Polling moves the single bus marker and never adds another, so the count stays five.
        assertEquals(5, map.getMarkers().size());
    }

    @Test
    public void mapWithLocationOffShowsItsDialogAndTheRouteAfterIt() {
        TestSupport.backend();
        TestSupport.signIn();
        // Turning off both the GPS and network providers is what makes the screen ask for
        // location.
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<PositionRouteMapsActivity> controller =
                Robolectric.buildActivity(PositionRouteMapsActivity.class, mapIntent()).setup();
        PositionRouteMapsActivity screen = controller.get();
        // The first activity started for result is the no-location AlertDialogActivity, with its
        // title and negative button text as extras.
        ShadowActivity.IntentForResult dialog = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AlertDialogActivity.class.getName(), dialog.intent.getComponent().getClassName());
        assertEquals(screen.getString(R.string.route_pos_dialog_no_gps_title), dialog.intent.getStringExtra("ExtraNameAlertDialogTitle"));
        assertEquals(screen.getString(R.string.route_pos_dialog_no_gps_title_button_neg), dialog.intent.getStringExtra("ExtraNameAlertDialogButtonNeg"));

        // The dialog covers the map (pause); "Activar" opens the location settings.
        controller.pause();
        shadowOf(screen).receiveResult(dialog.intent, Activity.RESULT_OK, null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        controller.resume();
        GoogleMap map = map(screen);
        // After resume the route is still drawn with its five markers and one line.
        assertTrue(TestSupport.waitFor(() -> map.getMarkers().size() == 5 && map.getPolylines().size() == 1, 10000));
    }

    @Test
    public void changeRouteIsStoredOnTheServerAndConfirmed() {
        // Change and absence screens read the children that signedInWithStudents stored.
        signedInWithStudents();
        ChangeRouteActivity screen = Robolectric.buildActivity(ChangeRouteActivity.class).setup().get();
        // Position 0 of each spinner is taken by a header, so the real entries start at 1; choose
        // also checks the label prefix.
        choose(screen, R.id.id_spinner_change_route_choose_son, 2, "Lucía");
        choose(screen, R.id.id_spinner_change_route_roundtrip, 2, "Ida");
        choose(screen, R.id.id_spinner_change_route_choose_route, 3, "Ruta 2 Norte");
        choose(screen, R.id.id_spinner_change_route_choose_stop, 2, "07:45 - Barrio del Pilar");
        // pick returns noon of today plus the given days, and the stored dates must equal those
        // exact milliseconds.
        Calendar from = pick(screen, R.id.id_edit_text_change_route_date_from, 3);
        Calendar to = pick(screen, R.id.id_edit_text_change_route_date_to, 5);
        ((EditText) screen.findViewById(R.id.id_edit_text_change_route_observations)).setText("Semana con los abuelos");
        screen.findViewById(R.id.id_button_change_route_request_chnge).performClick();

        ShadowActivity.IntentForResult dialog = dialogOf(screen);
        assertEquals(screen.getString(R.string.change_route_dialog_changed_title), dialog.intent.getStringExtra("ExtraNameAlertDialogTitle"));
        List<Map<String, Object>> changes = server.stored("routeChange");
        assertEquals(1, changes.size());
        Map<String, Object> change = changes.get(0);
        // The request carries the centre, the family code, the student, the route, the stop and
        // the trip; "Ida" is stored as "DIURNA".
        assertEquals(1L, number(change.get("idCentro")));
        assertEquals("1001", change.get("codigoFamilia"));
        assertEquals(11L, number(change.get("idAlumno")));
        assertEquals(103L, number(change.get("idRuta")));
        assertEquals("DIURNA", change.get("tipoRuta"));
        assertEquals(1031L, number(change.get("idParada")));
        assertEquals(from.getTimeInMillis(), number(change.get("fxFrom")));
        assertEquals(to.getTimeInMillis(), number(change.get("fxTo")));
        assertEquals("Semana con los abuelos", change.get("observaciones"));

        // The map button passes the route, stop and centre chosen on this screen.
        screen.findViewById(R.id.id_button_change_route_see_map).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(103L, map.getLongExtra(PositionRouteMapsActivity.EXTRA_NAME_ID_ROUTE, -1));
        assertEquals(1031L, map.getLongExtra(PositionRouteMapsActivity.EXTRA_NAME_ID_BUS_STOP, -1));
        assertEquals(1L, map.getLongExtra(PositionRouteMapsActivity.EXTRA_NAME_ID_CENTER, -1));

        // Answering the confirmation closes the change screen.
        shadowOf(screen).receiveResult(dialog.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void busAbsenceIsStoredOnTheServerAndConfirmed() {
        signedInWithStudents();
        AbsenceRouteActivity screen = Robolectric.buildActivity(AbsenceRouteActivity.class).setup().get();
        Spinner trip = screen.findViewById(R.id.id_spinner_absence_route_roundtrip);
        // The trip spinner stays hidden until a child has been chosen.
        assertEquals(View.GONE, trip.getVisibility());
        choose(screen, R.id.id_spinner_absence_route_choose_son, 3, "Pablo");
        assertEquals(View.VISIBLE, trip.getVisibility());
        choose(screen, R.id.id_spinner_absence_route_roundtrip, 3, "Vuelta");
        Calendar from = pick(screen, R.id.id_edit_text_absence_route_date_from, 1);
        Calendar to = pick(screen, R.id.id_edit_text_absence_route_date_to, 2);
        screen.findViewById(R.id.id_button_absence_route_request_absence).performClick();

        ShadowActivity.IntentForResult dialog = dialogOf(screen);
        assertEquals(screen.getString(R.string.absence_route_dialog_absenced_title), dialog.intent.getStringExtra("ExtraNameAlertDialogTitle"));
        List<Map<String, Object>> absences = server.stored("routeAbsence");
        assertEquals(1, absences.size());
        assertEquals(12L, number(absences.get(0).get("idAlumno")));
        // Pablo is student 12, and "Vuelta" is stored as "TARDE".
        assertEquals("TARDE", absences.get(0).get("tipoRuta"));
        assertEquals(from.getTimeInMillis(), number(absences.get(0).get("fxFrom")));
        assertEquals(to.getTimeInMillis(), number(absences.get(0).get("fxTo")));

        shadowOf(screen).receiveResult(dialog.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        // The screen also reports RESULT_OK to whatever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void missingDataIsRefusedWithItsMessageAndNothingIsSent() {
        // An empty observation is refused with a toast and the panel stays open.
        MainActivity main = mainOnBusTab();
        observationsButton(main.findViewById(R.id.id_recycler_view_route), 0).performClick();
        ((EditText) main.findViewById(R.id.id_edit_text_observations)).setText("");
        main.findViewById(R.id.id_button_route_list_send_observations).performClick();
        assertEquals(main.getString(R.string.main_route_round_trip_dialog_observations_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_view_route_list_observations).getVisibility());

        // Route change: the send button stays off until a stop is chosen; a send anyway is refused.
        ChangeRouteActivity change = Robolectric.buildActivity(ChangeRouteActivity.class).setup().get();
        choose(change, R.id.id_spinner_change_route_choose_son, 2, "Lucía");
        choose(change, R.id.id_spinner_change_route_roundtrip, 2, "Ida");
        // The send button stays disabled without a stop, but performClick still runs its listener,
        // so the refusal message is checked too.
        View send = change.findViewById(R.id.id_button_change_route_request_chnge);
        assertFalse(send.isEnabled());
        send.performClick();
        assertEquals(change.getString(R.string.change_route_error), ShadowToast.getTextOfLatestToast());
        // The toast is cleared so the map button's own refusal toast is checked, not the one left
        // from the send.
        ShadowToast.reset();
        change.findViewById(R.id.id_button_change_route_see_map).performClick();
        assertEquals(change.getString(R.string.change_route_error), ShadowToast.getTextOfLatestToast());
        // Drains every started intent; none may be the map screen.
        for (Intent next; (next = shadowOf(change).getNextStartedActivity()) != null; ) {
            assertNotEquals(PositionRouteMapsActivity.class.getName(), next.getComponent().getClassName());
        }

        // Bus absence: a child but no trip.
        AbsenceRouteActivity absence = Robolectric.buildActivity(AbsenceRouteActivity.class).setup().get();
        choose(absence, R.id.id_spinner_absence_route_choose_son, 2, "Lucía");
        pick(absence, R.id.id_edit_text_absence_route_date_from, 1);
        absence.findViewById(R.id.id_button_absence_route_request_absence).performClick();
        assertEquals(absence.getString(R.string.absence_route_error), ShadowToast.getTextOfLatestToast());

        // Waits so that any send made by mistake would have reached the server before the three
        // stores are checked.
        TestSupport.idleFor(500);
        assertTrue(server.stored("observation").isEmpty());
        assertTrue(server.stored("routeChange").isEmpty());
        assertTrue(server.stored("routeAbsence").isEmpty());
    }

    @Test
    public void leavingEachBusScreenWhileItLoadsAndComingBackShowsItsData() {
        signedInWithStudents();
        // Held tasks queue instead of running; pauseAndResume cycles each screen while its load is
        // pending.
        List<Runnable> held = TestSupport.holdAsyncTasks();
        Intent stopsIntent = new Intent(app, ListBusStopsRouteActivity.class)
                .putExtra(ListBusStopsRouteActivity.EXTRA_ID_ROUTE, 202L).putExtra(ListBusStopsRouteActivity.EXTRA_ID_CENTER, 2L);
        ActivityController<ListBusStopsRouteActivity> stops = TestSupport.pauseAndResume(Robolectric.buildActivity(ListBusStopsRouteActivity.class, stopsIntent).setup());
        ActivityController<PositionRouteMapsActivity> map = TestSupport.pauseAndResume(Robolectric.buildActivity(PositionRouteMapsActivity.class, mapIntent()).setup());
        // Once released, the late answers must still reach the resumed screens.
        TestSupport.releaseAsyncTasks(held);
        View progress = stops.get().findViewById(R.id.id_progress_bar_load_list_bus_stops_route);
        assertTrue(TestSupport.waitFor(() -> progress.getVisibility() == View.GONE, 10000));
        RecyclerView stopList = stops.get().findViewById(R.id.id_recycler_view_list_bus_stops_route);
        settle(stops.get(), stopList);
        assertEquals(4, stopList.getChildCount());
        GoogleMap routeMap = map(map.get());
        assertTrue(TestSupport.waitFor(() -> routeMap.getMarkers().size() == 5 && routeMap.getPolylines().size() == 1, 10000));

        // The bus tab.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The bus tab load is held, the activity is paused and resumed, and the first row must
        // still show Lucía's morning route afterwards.
        held = TestSupport.holdAsyncTasks();
        main.get().findViewById(R.id.id_button_main_tab_route).performClick();
        idle(10);
        TestSupport.pauseAndResume(main);
        TestSupport.releaseAsyncTasks(held);
        assertTrue(texts(routeList(main.get()).getChildAt(0)).startsWith("Ruta: Ruta 1 Norte (mañana)|"));

        // Route change: the routes of the chosen shift; bus absence: its answer.
        ActivityController<ChangeRouteActivity> change = Robolectric.buildActivity(ChangeRouteActivity.class).setup();
        choose(change.get(), R.id.id_spinner_change_route_choose_son, 2, "Lucía");
        // Holds the route load started by choosing "Ida", so the pause and resume happen in the
        // middle of it.
        held = TestSupport.holdAsyncTasks();
        ((Spinner) change.get().findViewById(R.id.id_spinner_change_route_roundtrip)).setSelection(2);
        idle(100);
        TestSupport.pauseAndResume(change);
        TestSupport.releaseAsyncTasks(held);
        // The route spinner must still fill with that shift's routes after the late answer.
        choose(change.get(), R.id.id_spinner_change_route_choose_route, 3, "Ruta 2 Norte");
        ActivityController<AbsenceRouteActivity> absence = Robolectric.buildActivity(AbsenceRouteActivity.class).setup();
        choose(absence.get(), R.id.id_spinner_absence_route_choose_son, 2, "Lucía");
        choose(absence.get(), R.id.id_spinner_absence_route_roundtrip, 2, "Ida");
        pick(absence.get(), R.id.id_edit_text_absence_route_date_from, 1);
        // The absence send is held across a pause and resume; its dialog and exactly one stored
        // record must still appear.
        held = TestSupport.holdAsyncTasks();
        absence.get().findViewById(R.id.id_button_absence_route_request_absence).performClick();
        TestSupport.pauseAndResume(absence);
        TestSupport.releaseAsyncTasks(held);
        assertEquals(absence.get().getString(R.string.absence_route_dialog_absenced_title),
                dialogOf(absence.get()).intent.getStringExtra("ExtraNameAlertDialogTitle"));
        assertEquals(1, server.stored("routeAbsence").size());
    }

    @Test
    public void busAbsenceForBothTripsIsSentAgainWhenPressedTwice() {
        signedInWithStudents();
        AbsenceRouteActivity screen = Robolectric.buildActivity(AbsenceRouteActivity.class).setup().get();
        choose(screen, R.id.id_spinner_absence_route_choose_son, 3, "Pablo");
        // "Ambos" is at position 4; the send button is pressed twice while the sends are held.
        choose(screen, R.id.id_spinner_absence_route_roundtrip, 4, "Ambos");
        pick(screen, R.id.id_edit_text_absence_route_date_from, 1);
        List<Runnable> held = TestSupport.holdAsyncTasks();
        View send = screen.findViewById(R.id.id_button_absence_route_request_absence);
        send.performClick();
        send.performClick();
        TestSupport.releaseAsyncTasks(held);
        dialogOf(screen);
        List<Map<String, Object>> absences = server.stored("routeAbsence");
        // Exactly one record is stored, and it has no trip type for both trips.
        assertEquals(1, absences.size());
        assertNull(absences.get(0).get("tipoRuta"));
    }

    @Test
    public void aDatePickedAheadOfGmtShowsThatDay() {
        signedInWithStudents();
        // The default zone is saved so that the finally block restores it for later tests.
        TimeZone zone = TimeZone.getDefault();
        // Noon there is still the day before in GMT.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        try {
            pick(Robolectric.buildActivity(ChangeRouteActivity.class).setup().get(), R.id.id_edit_text_change_route_date_from, 3);
            pick(Robolectric.buildActivity(AbsenceRouteActivity.class).setup().get(), R.id.id_edit_text_absence_route_date_from, 3);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void changeRouteShiftIsChosenAgainForAnotherChild() {
        signedInWithStudents();
        ChangeRouteActivity screen = Robolectric.buildActivity(ChangeRouteActivity.class).setup().get();
        choose(screen, R.id.id_spinner_change_route_choose_son, 2, "Lucía");
        choose(screen, R.id.id_spinner_change_route_roundtrip, 2, "Ida");
        choose(screen, R.id.id_spinner_change_route_choose_son, 3, "Pablo");
        // The shift is cleared, so the spinner shows its header again (picking the same entry
        // again would fire no event on a device).
        assertEquals(0, ((Spinner) screen.findViewById(R.id.id_spinner_change_route_roundtrip)).getSelectedItemPosition());
        // Choosing "Ida" again must load Pablo's routes, whose first entry belongs to the second
        // school.
        choose(screen, R.id.id_spinner_change_route_roundtrip, 2, "Ida");
        choose(screen, R.id.id_spinner_change_route_choose_route, 2, "Ruta 1 Sur (mañana)");
    }

    @Test
    public void routesTabShowsTheLastChosenSchoolEvenWhenAnEarlierLoadAnswersLast() {
        MainActivity main = signedInMain();
        // Every load is held; the first school needs at least two loads, and choosing the second
        // adds at least two more.
        List<Runnable> held = TestSupport.holdAsyncTasks();
        main.findViewById(R.id.id_button_main_tab_list_routes).performClick();
        idle(10);
        RecyclerView list = main.findViewById(R.id.id_recycler_view_list_routes);
        settle(main, list);
        int firstSchoolLoads = held.size();
        assertTrue(firstSchoolLoads >= 2);
        ((Spinner) main.findViewById(R.id.id_spinner_list_routes_school)).setSelection(1);
        settle(main, list);
        assertTrue(held.size() >= firstSchoolLoads + 2);
        // Reversing the list releases the newest loads first, so the first school's answers arrive
        // last.
        Collections.reverse(held);
        TestSupport.releaseAsyncTasks(held);
        waitVisible(main, list);
        TestSupport.idleFor(1000);
        settle(main, list);
        // The label and list must still show the school chosen last.
        assertEquals("Colegio Sur", text(main, R.id.id_text_view_label_school));
        assertEquals("Ruta 1 Sur (mañana)|", texts(list));
    }

    @Test
    public void aDayThatFailsToLoadLeavesTheLabelOnTheDayShown() {
        MainActivity main = signedInMain();
        // A family code the server does not know for this session: every route load fails.
        StateStorage.getInstance(app).setFamilyCode("9999");
        main.findViewById(R.id.id_button_main_tab_route).performClick();
        routeList(main);
        main.findViewById(R.id.id_image_button_route_next_day).performClick();
        routeList(main);
        // After a failed load for the next day, the label stays on the day that is still shown.
        assertEquals("Hoy", text(main, R.id.id_text_view_label_date));
    }

    @Test
    public void leavingTheBusTabWhileObservationsAreSentDoesNotCrash() {
        MainActivity main = signedInMain();
        // First answered normally, then with the session expired meanwhile.
        for (boolean expire : new boolean[] {false, true}) {
            main.findViewById(R.id.id_button_main_tab_route).performClick();
            observationsButton(routeList(main), 0).performClick();
            ((EditText) main.findViewById(R.id.id_edit_text_observations)).setText("Hoy la recoge su abuela");
            List<Runnable> held = TestSupport.holdAsyncTasks();
            main.findViewById(R.id.id_button_route_list_send_observations).performClick();
            // Leaving for the routes tab while the send is held; releasing it afterwards must not
            // crash.
            main.findViewById(R.id.id_button_main_tab_list_routes).performClick();
            idle(10);
            if (expire) {
                server.reset();
            }
            TestSupport.releaseAsyncTasks(held);
            TestSupport.idleFor(1000);
            if (!expire) {
                // Only the normal pass checks storage, because the reset in the second pass clears
                // the server.
                assertEquals(1, server.stored("observation").size());
            }
        }
    }

    // ---- helpers ----

    private BackendServer server;

    /** Signed in, with the children stored the way the students tab stores them. */
    private void signedInWithStudents() {
        // Sets the server field that the stored-record checks read.
        server = TestSupport.backend();
        TestSupport.signIn();
        StateStorage state = StateStorage.getInstance(app);
        // Loads the family's children for school year "2026" with the signed-in token and family
        // code, then waits until StateStorage holds the list.
        new WsLoadStudentFamilyByYearAsyncTask(app, true).execute(state.getToken(), state.getFamilyCode(), "2026");
        assertTrue(TestSupport.waitFor(() -> StateStorage.getInstance(app).getStudentList() != null, 10000));
    }

    private MainActivity signedInMain() {
        signedInWithStudents();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity mainOnBusTab() {
        MainActivity main = signedInMain();
        main.findViewById(R.id.id_button_main_tab_route).performClick();
        routeList(main);
        return main;
    }

    private Intent mapIntent() {
        // Route 102 of centre 1, with stop 1023 chosen, is the route used by the map tests.
        return new Intent(app, PositionRouteMapsActivity.class)
                .putExtra(PositionRouteMapsActivity.EXTRA_NAME_ID_ROUTE, 102L)
                .putExtra(PositionRouteMapsActivity.EXTRA_NAME_ID_BUS_STOP, 1023L)
                .putExtra(PositionRouteMapsActivity.EXTRA_NAME_ID_CENTER, 1L);
    }

    /** The bus tab's list once its load is in (a fresh fragment after a reload). */
    private static RecyclerView routeList(MainActivity main) {
        // Waits for the tab's progress bar to hide, then looks the list up again, since a reload
        // can replace the fragment.
        idle(10);
        assertTrue(TestSupport.waitFor(() -> main.findViewById(R.id.id_progress_bar_load_route_family).getVisibility() == View.GONE, 10000));
        RecyclerView list = main.findViewById(R.id.id_recycler_view_route);
        settle(main, list);
        return list;
    }

    private static void waitVisible(Activity screen, View view) {
        // A short idle first lets the view's load start before waiting for it to show.
        idle(10);
        assertTrue(TestSupport.waitFor(() -> view.getVisibility() == View.VISIBLE, 10000));
        settle(screen, view);
    }

    /** Lets the lists' 200 ms delayed updates run and lays the screen out. */
    private static void settle(Activity screen, View view) {
        // Running 300 ms covers the 200 ms delayed updates; the fixed 1080 × 4000 layout makes the
        // RecyclerView create the rows read through getChildAt.
        TestSupport.idleFor(300);
        idle(300);
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    private static View observationsButton(RecyclerView list, int row) {
        // Inside a row, the children sit in their own group; view index 2 of the first child's
        // entry is its observations button.
        ViewGroup children = list.getChildAt(row).findViewById(R.id.id_view_item_route_son_list);
        return ((ViewGroup) children.getChildAt(0)).getChildAt(2);
    }

    /** Chooses a spinner entry the way a tap does, then waits for what the choice loads. */
    private static void choose(Activity screen, int spinnerId, int position, String label) {
        Spinner spinner = screen.findViewById(spinnerId);
        // Waits until the spinner is enabled and has an entry at the position; the label check
        // below catches a wrong order.
        assertTrue(TestSupport.waitFor(() -> spinner.isEnabled() && spinner.getCount() > position, 10000));
        assertTrue(spinner.getItemAtPosition(position).toString().startsWith(label));
        spinner.setSelection(position);
        idle(100);
        // Screens without this progress bar get null, which is treated as already loaded.
        View progress = screen.findViewById(R.id.id_progress_bar_load_route);
        assertTrue(TestSupport.waitFor(() -> progress == null || progress.getVisibility() == View.GONE, 10000));
        idle(100);
    }

    /** Opens the date field's picker (DatePickerFragment) and sets today + days; returns that noon. */
    private static Calendar pick(Activity screen, int fieldId, int days) {
        screen.findViewById(fieldId).performClick();
        idle(100);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Today plus days at exactly 12:00:00.000, so the returned millis are exact.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Sets the picker's date and presses OK, as a user would.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The field must show dd/MM/yyyy; Calendar months start at 0, hence the +1 (month index 2
        // prints as 03).
        assertEquals(String.format("%02d/%02d/%d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR)),
                ((TextView) screen.findViewById(fieldId)).getText().toString());
        return day;
    }

    private static ShadowActivity.IntentForResult dialogOf(Activity screen) {
        // A one-element array lets the lambda store the dialog it finds.
        ShadowActivity.IntentForResult[] dialog = {null};
        // Main may also open the inbox's incidence poll meanwhile: only the dialog counts here.
        assertTrue(TestSupport.waitFor(() -> {
            // Each started-for-result intent is taken off the queue once; others, such as the
            // inbox poll, are skipped.
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            if (next != null && AlertDialogActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                dialog[0] = next;
            }
            return dialog[0] != null;
        }, 10000));
        return dialog[0];
    }

    /** The map of the screen's map fragment (the stand-in hands out its one map). */
    private static GoogleMap map(PositionRouteMapsActivity screen) {
        // getMapAsync hands the map to a callback, so a one-element array holds it until it
        // arrives within one second.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        assertTrue(TestSupport.waitFor(() -> map[0] != null, 1000));
        return map[0];
    }

    private static List<Marker> markers(GoogleMap map, String titleStart) {
        // Keeps the markers whose titles start with the prefix: "(" picks the stops, "PRÓXIMA
        // PARADA:" the bus.
        List<Marker> found = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().startsWith(titleStart)) {
                found.add(marker);
            }
        }
        return found;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static long number(Object value) {
        // Stored JSON numbers may be Integer or Long; longValue compares both the same way.
        return ((Number) value).longValue();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis, running each posted task that falls due,
        // such as the 30-second poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of a view's TextViews, in order, each followed by "|". */
    private static String texts(View view) {
        // Walks depth first: a TextView, EditText included, adds its text; other views add
        // nothing; a row with texts "A" and "B" gives "A|B|".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
