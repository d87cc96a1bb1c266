/*
 * Shows one bus route on a Google map: its path, its stops, a live bus marker and the device's
 * position. onCreate reads the route, bus-stop and center ids from the intent extras and starts
 * three web calls. Their listeners store results in fields and redraw, while onMapReady draws
 * whatever has already arrived, so the data and the map may come in either order. The bus position
 * is fetched again every 30 seconds through a Handler that onPause stops and onResume restarts. A
 * GoogleApiClient supplies the last known location, used to center the camera once stops are
 * known.
 */
package com.dravirio.family;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.dravirio.family.comunication.WsLoadGeolocationRouteAsyncTask;
import com.dravirio.family.comunication.WsLoadRouteAsyncTask;
import com.dravirio.family.comunication.WsLoadStopsAsyncTask;
import com.dravirio.family.models.BusStopVo;
import com.dravirio.family.models.RouteTracingVo;
import com.dravirio.family.models.RouteVo;
import com.dravirio.family.storage.StateStorage;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class PositionRouteMapsActivity
        extends AppCompatActivity
        implements OnMapReadyCallback {

    /**
     * Intent extra keys. Each is read with getLong, which gives 0 for an absent key, so the ids
     * stay null only when the intent carries no extras at all.
     */
    public static final String EXTRA_NAME_ID_ROUTE = "extra_name_id_route";
    public static final String EXTRA_NAME_ID_BUS_STOP = "extra_name_id_bus_stop";
    public static final String EXTRA_NAME_ID_CENTER = "extra_name_id_center";

    /**
     * Request code for the no-location dialog; onActivityResult matches it to open the location
     * settings.
     */
    private static final int REQUEST_CODE_NO_GPS = 2001;

    /**
     * Set by the route listener and cleared on its error, so onResume fetches the route again
     * whenever it is null.
     */
    private RouteVo routeVo = null;
    /**
     * Null until stops arrive, and again after a stops error; onResume fetches again while null,
     * and updatePosMap does nothing while it is null or empty.
     */
    private List<BusStopVo> routeBusStopList = null;
    /**
     * Path points decoded from routeVo's polyline string by decodePoly.
     */
    private List<LatLng> routePointList = null;
    /**
     * Last bus position received, kept so onMapReady can place the marker when the position
     * arrives before the map.
     */
    private RouteTracingVo routeTracingVo = null;
    /**
     * At most one call of each kind is pending: every load method cancels the previous task before
     * starting a new one, and onPause cancels and clears all three.
     */
    private WsLoadRouteAsyncTask wsLoadRouteAsyncTask = null;
    private WsLoadStopsAsyncTask wsLoadStopsAsyncTask = null;
    private WsLoadGeolocationRouteAsyncTask wsLoadGeolocationRouteAsyncTask = null;
    private GoogleApiClient mGoogleApiClient;
    private GoogleMap mMap;

    private Long idRoute = null;
    private Long idBusStop = null;
    private Long idCenter = null;

    /**
     * Non-null while the bus poll is active; onPause sets it to null, and onResume takes null as
     * the sign that the poll must start again.
     */
    private Handler handler;
    private Runnable updatePositionBusRunnable;
    /**
     * Created on the first valid bus position and afterwards only moved, so its title keeps the
     * next-stop name from that first position.
     */
    private Marker busMarker = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_position_route_maps);

        // Toolbar:
        Toolbar toolbarTop = findViewById(R.id.id_toolbar_route_pos_top);
        setSupportActionBar(toolbarTop);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            idRoute = extras.getLong(EXTRA_NAME_ID_ROUTE);
            idBusStop = extras.getLong(EXTRA_NAME_ID_BUS_STOP);
            idCenter = extras.getLong(EXTRA_NAME_ID_CENTER);
        }
        // Without a route id nothing can be loaded, so the activity closes. finish() does not end
        // onCreate, so the GPS check and the client setup below still run.
        if (idRoute != null) {
            //
            // Carga de datos desde el webservice:
            //
            loadRouteWs(idRoute);
            loadBusStopsWs(idRoute);

            // The runnable only calls updatePositionBus, which schedules the next run itself, so
            // polling is a chain of 30-second delays, each counted from the previous call.
            updatePositionBusRunnable = new Runnable() {
                @Override
                public void run() {
                    updatePositionBus(idRoute);
                }
            };
            // The first fetch runs at once and creates the handler, so the onResume that follows
            // onCreate sees a non-null handler and neither reloads nor starts a second poll.
            updatePositionBus(idRoute);

        } else {
            finish();
        }

        //
        // Garantizar que el GPS está activo:
        //
        checkGPS();

        //
        // Obtener la posiciones actual de forma rápida:
        //
        if (mGoogleApiClient == null) {
            // Built once per activity instance. On connection, updatePosMap centers the camera,
            // which only takes effect once stops and the map are present. Suspension and failure
            // are ignored, so getMyLocation falls back to the first stop.
            mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            updatePosMap();
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                        }
                    })
                    .addApi(LocationServices.API).build();

        }
        // connect() returns at once; the location is read only after onConnected fires.
        mGoogleApiClient.connect();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause (handler cleared there) the cancelled calls and the poll start again.
        if (idRoute != null && handler == null) {
            // Data loaded before the pause is kept, so only a route or stop list that never
            // arrived, or failed, is requested again.
            if (routeVo == null) {
                loadRouteWs(idRoute);
            }
            if (routeBusStopList == null) {
                loadBusStopsWs(idRoute);
            }
            updatePositionBus(idRoute);
        }
        //
        // Mapa:
        //
        if (mMap == null) {
            // The map is requested until onMapReady stores it. This relies on the layout holding a
            // SupportMapFragment with the id map.
            FragmentManager fragmentManager = getSupportFragmentManager();
            SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    protected void onPause() {
        // Cancels every pending web call and the scheduled bus poll, so no callback touches the
        // map while paused. onResume starts them again.
        if (wsLoadRouteAsyncTask != null) {
            wsLoadRouteAsyncTask.cancel(true);
            wsLoadRouteAsyncTask = null;
        }
        if (wsLoadStopsAsyncTask != null) {
            wsLoadStopsAsyncTask.cancel(true);
            wsLoadStopsAsyncTask = null;
        }
        if (wsLoadGeolocationRouteAsyncTask != null) {
            wsLoadGeolocationRouteAsyncTask.cancel(true);
            wsLoadGeolocationRouteAsyncTask = null;
        }
        if (handler != null) {
            handler.removeCallbacks(updatePositionBusRunnable);
            handler = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Balances the connect() made in onCreate.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the toolbar acts like back, returning to whatever screen opened this one.
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the no-location dialog opens the system location settings; any
        // other result leaves the screen as it is.
        if (requestCode == REQUEST_CODE_NO_GPS && resultCode == RESULT_OK) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Storing the map lets the web listeners draw into it later. Until this point they pass
        // null, and their draw calls do nothing.
        this.mMap = googleMap;

        //
        // Pintar las paradas y la ruta en el mapa:
        //
        drawBusStop(googleMap, routeBusStopList);
        // A draw is a no-op for data that is still null; the matching listener draws it when it
        // arrives.
        drawPolyline(googleMap, routePointList, Color.BLUE);
        drawBus(googleMap, routeTracingVo);

        //
        // Preferencias del mapa:
        //
        googleMap.getUiSettings().setAllGesturesEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setRotateGesturesEnabled(true);
        googleMap.getUiSettings().setScrollGesturesEnabled(true);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        //Check for permission allow...

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The my-location layer is enabled only when either location permission is already
            // granted; no permission is requested here.
            googleMap.setMyLocationEnabled(true);
        }

        googleMap.setTrafficEnabled(false);
        googleMap.setBuildingsEnabled(false);
        googleMap.setIndoorEnabled(false);

        //
        // Ir a la posición inicial
        //
        updatePosMap();

    }


    /**
     * Shows the dialog only when both the GPS and the network providers are off. If either is on,
     * or the LocationManager is unavailable, nothing happens.
     */
    private void checkGPS() {
        // Comprobación de si el GPS está activo o no:
        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean networkLocationEnabled = false;
        boolean gpsLocationEnabled = false;
        if (lm != null) {
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                gpsLocationEnabled = true;
            }
            if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                networkLocationEnabled = true;
            }
            if (!gpsLocationEnabled && !networkLocationEnabled) {
                showDialogNoGPS();
            }
        }
    }

    /**
     * Starts AlertDialogActivity for a result, with a title, a message, two button labels and no
     * cancelling; the answer returns to onActivityResult under REQUEST_CODE_NO_GPS.
     */
    public void showDialogNoGPS() {
        Intent intentDialog = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intentDialog.putExtra("ExtraNameAlertDialogTitle", getString(R.string.route_pos_dialog_no_gps_title));
        intentDialog.putExtra("ExtraNameAlertDialogMessage", getString(R.string.route_pos_dialog_no_gps_title_message));
        intentDialog.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.route_pos_dialog_no_gps_title_button_pos));
        intentDialog.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.route_pos_dialog_no_gps_title_button_neg));
        intentDialog.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivityForResult(intentDialog, REQUEST_CODE_NO_GPS);
    }

    /**
     * Centers the camera at zoom 15 on the last known location, or else on the first stop. It runs
     * from onConnected, onMapReady and the stops listener, so the camera moves at whichever of
     * these comes once both the map and a non-empty stop list exist.
     */
    private void updatePosMap() {
        if (routeBusStopList != null && routeBusStopList.size() > 0) {
            Location myLocation = getMyLocation();
            boolean usingDefaultPosition = false;
            // With no last location, the first stop's coordinates are used. If that stop lacks
            // coordinates, the fallback point is set, but usingDefaultPosition skips the move and
            // the camera stays where it was.
            if (myLocation == null) {
                myLocation = new Location("no_provider");
                if (routeBusStopList != null && routeBusStopList.size() > 0
                        && routeBusStopList.get(0).getLatitude() != null && routeBusStopList.get(0).getLongitude() != null) {
                    myLocation.setLatitude(routeBusStopList.get(0).getLatitude());
                    myLocation.setLongitude(routeBusStopList.get(0).getLongitude());
                } else {
                    myLocation.setLatitude(40.41688);       // Puerta del Sol
                    myLocation.setLongitude(-3.703501);     // Puerta del Sol
                    usingDefaultPosition = true;
                }
            }
            if (!usingDefaultPosition) {
                LatLng myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                // CLASE PARA CONFIGURAR LA POSICIÓN AL MOVER EL MAPA (OPCIÓN MODERNA):
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(myLatLng)   // Posición
                        .zoom(15)           // Zoom
                        .build();
                // Any exception while building or animating is printed and ignored, leaving the
                // camera unchanged.
                try {
                    // OBJETO PARA CAMBIAR DE POSICIÓN (OPACIÓN MODERNA):
                    CameraUpdate newCameraPosition = CameraUpdateFactory.newCameraPosition(cameraPosition);
                    // REALIZA EL CAMBIO DE POSICIÓN DE FORMA PROGRAMADA:
                    if (mMap != null) {
                        mMap.animateCamera(newCameraPosition);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes the encoded polyline format into points. Each value is a run of characters whose
     * 5-bit chunks come lowest first. Each value is a delta added to the running lat or lng, and
     * the totals are scaled by 1E5 into degrees. An empty string gives an empty list.
     */
    private List<LatLng> decodePoly(String encoded) {

        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            char c;
            try {
                int b, shift = 0, result = 0;
                do {
                    c = encoded.charAt(index++);
                    // Subtracting 63 gives 5 data bits plus bit 0x20, which says that another
                    // chunk follows. For example, 'A' (65) gives b=2, below 32, so the value ends
                    // after this one chunk with result 2.
                    b = c - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 32);
                // Bit 0 carries the sign. Result 2 is even, so the delta is 2>>1 = 1, that is
                // 0.00001 degrees. Result 1 (from '@') is odd, so the delta is ~0 = -1.
                int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                lat += dlat;

                shift = 0;
                result = 0;
                do {
                    c = encoded.charAt(index++);
                    b = c - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 32);
                int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                lng += dlng;

                LatLng p = new LatLng((((double) lat / 1E5)),
                        (((double) lng / 1E5)));
                poly.add(p);
            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
        }
        return poly;
    }

    /**
     * Adds a new polyline 20 pixels wide on each call. It does nothing when the map or the points
     * are null, so callers may call it before either exists.
     */
    private void drawPolyline(GoogleMap pMap, List<LatLng> pPoints, int color) {
        if (pMap != null && pPoints != null) {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(pPoints);
            polylineOptions.width(20);
            polylineOptions.color(color);
            pMap.addPolyline(polylineOptions);
        }
    }

    /**
     * Adds one azure marker for each stop that has both coordinates, titled "(order) name", with
     * the arrival time as snippet. Stops missing a coordinate are skipped.
     */
    private void drawBusStop(GoogleMap pMap, List<BusStopVo> pBusStopVo) {
        if (pMap != null && pBusStopVo != null) {
            for (BusStopVo busStopVo : pBusStopVo) {
                if (busStopVo.getLatitude() != null && busStopVo.getLongitude() != null) {

                    pMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                            .position(new LatLng(busStopVo.getLatitude(), busStopVo.getLongitude()))
                            .title("(" + busStopVo.getOrder() + ") " + busStopVo.getName())
                            .snippet(busStopVo.getArrivalTime())
                            .flat(false));

                }
            }
        }
    }

    /**
     * The first valid position creates busMarker with the bus icon and the next-stop title; later
     * positions only move it. A position with a null latitude or longitude is ignored.
     */
    private void drawBus(GoogleMap pMap, RouteTracingVo pRouteTracingVo) {
        if (pMap != null) {
            if (busMarker != null) {
                if (pRouteTracingVo != null && pRouteTracingVo.getLtd() != null && pRouteTracingVo.getLng() != null) {
                    busMarker.setPosition(new LatLng(pRouteTracingVo.getLtd(), pRouteTracingVo.getLng()));
                }
            } else {
                if (pRouteTracingVo != null && pRouteTracingVo.getLtd() != null && pRouteTracingVo.getLng() != null) {
                    busMarker = pMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus))
                            .position(new LatLng(pRouteTracingVo.getLtd(), pRouteTracingVo.getLng()))
                            .title("PRÓXIMA PARADA:" + pRouteTracingVo.getNameNextStop())
                            .flat(false));
                }
            }
        }
    }

    /**
     * Cancels any pending route call so an older result cannot overwrite routeVo. It then starts a
     * new call with the session token and the route id.
     */
    private void loadRouteWs(Long routeIdP) {
        if (wsLoadRouteAsyncTask != null) {
            wsLoadRouteAsyncTask.cancel(true);
            wsLoadRouteAsyncTask = null;
        }
        final StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
        // Procesa el código del Webservice:
        wsLoadRouteAsyncTask = new WsLoadRouteAsyncTask();
        wsLoadRouteAsyncTask.setListener(new WsLoadRouteAsyncTask.OnRouteLoadedListener() {
            @Override
            public void onRouteLoadedListener(RouteVo pRouteVo) {
                routeVo = pRouteVo;
                // An absent or empty polyline leaves routePointList as it was, so the draw below
                // repeats the earlier points, or draws nothing while they are null.
                if (routeVo.getPolyline() != null && !routeVo.getPolyline().isEmpty()) {
                    routePointList = decodePoly(routeVo.getPolyline());
                }
                // Redibujar el "Polyline":
                drawPolyline(mMap, routePointList, Color.BLUE);
            }

            @Override
            public void onRouteLoadedErrorListener(String pMessageErrorStr) {
                // Clearing routeVo makes the next onResume request the route again.
                routeVo = null;
                routePointList = null;
            }

            @Override
            public void onExpiredSession() {
                // On session expiry, opens MainActivity with a message extra. CLEAR_TOP removes
                // any activities above an existing MainActivity in the task.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        wsLoadRouteAsyncTask.execute(stateStorage.getToken(), routeIdP.toString());
    }

    /**
     * Same cancel-then-start pattern as loadRouteWs; this call also sends idCenter, which is read
     * from the same extras as the route id.
     */
    private void loadBusStopsWs(Long routeIdP) {
        if (wsLoadStopsAsyncTask != null) {
            wsLoadStopsAsyncTask.cancel(true);
            wsLoadStopsAsyncTask = null;
        }
        final StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
        // Procesa el código del Webservice:
        wsLoadStopsAsyncTask = new WsLoadStopsAsyncTask();
        wsLoadStopsAsyncTask.setListener(new WsLoadStopsAsyncTask.OnStopsLoadedListener() {
            @Override
            public void onStopsLoadedListener(List<BusStopVo> pStopVoList) {
                routeBusStopList = pStopVoList;
                // Redibujar los marcadores:
                drawBusStop(mMap, routeBusStopList);
                // The stop list is what updatePosMap needs, so the camera is centered here once
                // the stops arrive.
                updatePosMap();
            }

            @Override
            public void onStopsLoadedErrorListener(String pMessageErrorStr) {
                routeBusStopList = null;
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        wsLoadStopsAsyncTask.execute(stateStorage.getToken(), idCenter.toString(), routeIdP.toString());
    }

    /**
     * Fetches the bus position once and schedules the next call 30,000 ms later. It passes the
     * session token, the route id and the current time in milliseconds as a string.
     */
    private void updatePositionBus(Long routeIdP) {
        if (wsLoadGeolocationRouteAsyncTask != null) {
            wsLoadGeolocationRouteAsyncTask.cancel(true);
            wsLoadGeolocationRouteAsyncTask = null;
        }
        final StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
        // Procesa el código del Webservice:
        wsLoadGeolocationRouteAsyncTask = new WsLoadGeolocationRouteAsyncTask();
        wsLoadGeolocationRouteAsyncTask.setListener(new WsLoadGeolocationRouteAsyncTask.OnGeolocationRouteLoadedListener() {

            @Override
            public void onGeolocationRouteLoadedListener(RouteTracingVo routeTracingVoP) {
                // Null results are ignored, so the marker keeps its last position.
                if (routeTracingVoP != null) {
                    // Kept for onMapReady when the map is not ready yet.
                    routeTracingVo = routeTracingVoP;
                    // Redibujar los marcadores:
                    drawBus(mMap, routeTracingVoP);
                }
            }

            // Errors are ignored. The next poll is scheduled below regardless of the outcome, so
            // polling continues after a failure.
            @Override
            public void onGeolocationRouteLoadedErrorListener(String pMessageErrorStr) {

            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        wsLoadGeolocationRouteAsyncTask.execute(stateStorage.getToken(), routeIdP.toString(), "" + System.currentTimeMillis());
        // new Handler() binds to the looper of the calling thread. Every caller here (onCreate,
        // onResume and the posted runnable) runs on the main thread.
        handler = new Handler();
        handler.postDelayed(updatePositionBusRunnable, 30000);
    }

    /**
     * Returns null unless the client exists and a location permission is granted. getLastLocation
     * itself may also return null when no location is known.
     */
    private Location getMyLocation() {
        Location lastKnownLocation = null;
        if (mGoogleApiClient != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }
        }
        return lastKnownLocation;
    }

}
