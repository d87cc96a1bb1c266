/*
 * Robolectric tests for the model classes: lists parsed from JSON that hold an empty object,
 * route-status rows folded by route and stop, comparators checked in both directions, parcelables
 * sent through a Bundle, and JSON round trips. Most checks call the model statics directly with
 * inline JSON. The last test also starts a device registration against the TestSupport backend and
 * reads back what the backend recorded.
 */
package com.dravirio.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import com.dravirio.family.comunication.WsRegisterDeviceAsyncTask;
import com.dravirio.family.models.AbsenceVo;
import com.dravirio.family.models.BusStopVo;
import com.dravirio.family.models.CalendarTypeVo;
import com.dravirio.family.models.ImageCarouselVo;
import com.dravirio.family.models.ImageVo;
import com.dravirio.family.models.IncidenceVo;
import com.dravirio.family.models.MenuVo;
import com.dravirio.family.models.NotificationsVo;
import com.dravirio.family.models.RouteStatusVo;
import com.dravirio.family.models.RouteVo;
import com.dravirio.family.models.TutorialsVo;
import com.dravirio.family.models.YearVo;
import com.dravirio.family.storage.StateStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Issue 21: the models' lists, comparators, parcels and JSON. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void listsHoldingAnEmptyObjectConvertWithoutCrashing() throws Exception {
        // Each array holds an empty object and one real entry, and the round trip yields length 1,
        // so the empty object leaves no entry behind.
        assertEquals(1, ImageVo.toJsonArray(ImageVo.fromJson(new JSONArray("[{}, {\"url\": \"a.png\"}]"))).length());
        assertEquals(1, IncidenceVo.toJsonArray(IncidenceVo.fromJson(new JSONArray("[{}, {\"idIncidencia\": 7}]"))).length());
        assertEquals(1, NotificationsVo.toJsonArray(NotificationsVo.fromJson(new JSONArray("[{}, {\"idTutoria\": 7}]"))).length());

        // The carousel download (WsLoadCarouselAsyncTask) picks the splash and carousel images.
        ImageCarouselVo carousel = ImageCarouselVo.fromJson(new JSONObject("{\"version\": 3, \"imgAppVoList\": "
                + "[{}, {\"url\": \"s.png\", \"imgType\": \"SPLASH\"}, {\"url\": \"c.png\", \"imgType\": \"CARROSEL\"}]}"));
        // The splash image is chosen by imgType SPLASH. The carousel list keeps only the CARROSEL
        // entry, so its size is 1, with the empty object and the splash both left out.
        assertEquals("s.png", carousel.getImageSplash().getUrl());
        assertEquals(1, carousel.getImageCarouselList().size());

        // The students screen lists, sorts and maps the history years.
        JSONArray years = new JSONArray("[{}, {\"code\": \"2022\", \"val\": \"2022-2023\"}, {\"code\": \"2023\", \"val\": \"2023-2024\"}]");
        List<YearVo> yearVos = YearVo.fromJson(years);
        // Sorting uses YearVo's natural order, which the next assertion expects to be descending
        // by code: 2023 before 2022.
        Collections.sort(yearVos);
        assertEquals(Arrays.asList("2023", "2022"), Arrays.asList(yearVos.get(0).getCode(), yearVos.get(1).getCode()));
        // mapFromJson maps code to val and mapInverseFromJson maps val to code; the empty first
        // object must not break either map.
        assertEquals("2023-2024", YearVo.mapFromJson(years).get("2023"));
        assertEquals("2022", YearVo.mapInverseFromJson(years).get("2022-2023"));
    }

    @Test
    public void routeStatusRowsFoldWithoutStudentsAndABadRowGivesNull() throws Exception {
        // The row is left without its closing brace so student fields can be appended before
        // closing it.
        String row = "{\"idRuta\": 1, \"idParada\": 2, \"tipoRuta\": \"DIURNA\", \"estadoRuta\": \"INIT\"";
        // Three rows share route 1 and stop 2: one without a student, one with student 10, then
        // one without again. They fold into one entry whose student map holds only key 10.
        List<RouteStatusVo> folded = RouteStatusVo.fromJson(new JSONArray("[" + row + "}, "
                + row + ", \"idAlumno\": 10, \"nombreAlumno\": \"Ana\", \"estadoAlumno\": \"EN_RUTA\"}, " + row + "}]"));
        assertEquals(1, folded.size());
        assertEquals(Collections.singleton(10L), folded.get(0).getStatusStudent().keySet());

        // "una" cannot be read as a route id, so the whole result is null even though the first
        // row is valid.
        assertNull(RouteStatusVo.fromJson(new JSONArray("[" + row + "}, {\"idRuta\": \"una\"}]")));
    }

    @Test
    public void comparatorsAnswerEachPairBothWaysAlike() {
        CalendarTypeVo all1 = new CalendarTypeVo(1L, "Todo el centro", null, null, null);
        CalendarTypeVo all2 = new CalendarTypeVo(2L, "Todos", null, null, null);
        CalendarTypeVo tutorial1 = new CalendarTypeVo(3L, "Tutoria A", null, null, null);
        CalendarTypeVo tutorial2 = new CalendarTypeVo(4L, "Tutoria B", null, null, null);
        CalendarTypeVo other = new CalendarTypeVo(5L, "Deportes", null, null, null);
        // assertConsistent requires opposite signs both ways, which also covers both calls
        // returning 0 for two members of the same group.
        assertConsistent(all1, all2);
        assertConsistent(tutorial1, tutorial2);
        List<CalendarTypeVo> calendars = new ArrayList<>(Arrays.asList(tutorial1, other, all1, tutorial2, all2));
        Collections.sort(calendars);
        assertEquals(Arrays.asList(all1, all2, other, tutorial1, tutorial2), calendars);

        // Two pairs of tutorials that tie on missing fields: no date at all, and the same date
        // (1000) with nothing else set.
        TutorialsVo undated1 = new TutorialsVo();
        TutorialsVo undated2 = new TutorialsVo();
        TutorialsVo untimed1 = new TutorialsVo();
        untimed1.setDate(1000L);
        TutorialsVo untimed2 = new TutorialsVo();
        untimed2.setDate(1000L);
        assertConsistent(undated1, undated2);
        assertConsistent(untimed1, untimed2);
    }

    @Test
    public void carouselAndRouteComeBackWholeThroughABundle() {
        ImageCarouselVo carousel = new ImageCarouselVo(3L, Arrays.asList(new ImageVo("c.png", "CARROSEL", null, null)));
        // The route has 40 seats, center 9 and an empty stop list; the polyline set next contains
        // characters such as | and ~ that must survive the parcel.
        RouteVo route = new RouteVo(1L, "R1", "Ruta 1", "DIURNA", false, 40, 9L, new ArrayList<BusStopVo>(), 0);
        route.setPolyline("_p~iF~ps|U_ulLnnqC");
        Bundle extras = new Bundle();
        extras.putParcelable("carousel", carousel);
        extras.putParcelable("route", route);
        Parcel parcel = Parcel.obtain();
        // Writing the whole Bundle into a Parcel and reading it back makes each model go through
        // its own Parcelable write and read paths.
        extras.writeToParcel(parcel, 0);
        // The read must start from the beginning of the data just written.
        parcel.setDataPosition(0);
        // The class loader lets the Bundle find the model classes when it unparcels them.
        Bundle read = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        ImageCarouselVo carouselRead = read.getParcelable("carousel");
        // Only version, url, polyline, seats and center id are compared; each must come back with
        // the value it had before writing.
        assertEquals(Long.valueOf(3), carouselRead.getVersion());
        assertEquals("c.png", carouselRead.getImageCarouselList().get(0).getUrl());
        RouteVo routeRead = read.getParcelable("route");
        assertEquals("_p~iF~ps|U_ulLnnqC", routeRead.getPolyline());
        assertEquals(Integer.valueOf(40), routeRead.getNumSeats());
        assertEquals(Long.valueOf(9), routeRead.getIdCenter());
    }

    @Test
    public void jsonKeepsAbsencesMenusAndTheDeviceLanguage() throws Exception {
        // Most fields are null, so the JSON round trip must keep a null id for the student as
        // null.
        AbsenceVo absence = new AbsenceVo(5L, "Falta", "Médico", "JUSTIFICADO", 1000L, 1L, null, null, null, null, null, null, null);
        AbsenceVo absenceRead = AbsenceVo.fromJson(absence.toJSON());
        assertNotNull(absenceRead);
        assertEquals(Long.valueOf(5), absenceRead.getIdAbsence());
        assertNull(absenceRead.getIdAlumno());

        // The menu JSON has no date field, yet the date string must not be null.
        assertNotNull(MenuVo.fromJson(new JSONObject("{\"idMenu\": 1, \"primero\": \"Sopa\"}")).getDateString());

        BackendServer server = TestSupport.backend();
        TestSupport.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // The registration runs as an async task with the stored token after TestSupport.signIn.
        new WsRegisterDeviceAsyncTask(app).execute(StateStorage.getInstance(app).getToken(), true);
        // The test waits up to 30 s for the backend to record a device.
        assertTrue(TestSupport.waitFor(() -> !server.devices().isEmpty(), 30000));
        Map<String, Object> device = server.devices().get(0);
        // The backend must receive the language code of the app's current locale under "lang".
        assertEquals(app.getResources().getConfiguration().locale.getLanguage(), device.get("lang"));
    }

    /**
     * Checks antisymmetry of compareTo by sign: for example, if a.compareTo(b) is 3,
     * b.compareTo(a) must be negative.
     */
    private static <T extends Comparable<T>> void assertConsistent(T a, T b) {
        assertEquals(Integer.signum(a.compareTo(b)), -Integer.signum(b.compareTo(a)));
    }
}
