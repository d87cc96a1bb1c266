/*
 * Holds one route with its stops and a cursor into them, converts it to and from JSON and a
 * Parcel, and steps the cursor along the stop list. fromJson reads the keys declared below and
 * turns a missing or JSON-null key into null, or into -1 for the cursor and an empty list for the
 * stops. toJSON writes the same keys back. The Parcel path writes ten values in a fixed order that
 * readFromParcel reads back, using MAX_VALUE markers for null numbers. nextBusStop and
 * isLastBusStop both read busStopPos and busStopList, so both should be set before stepping.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteVo implements Parcelable {

    /**
     * Constants
     */
    public static final String JSON_FIELD_ROUTE_TYPE_VALUE_BOTH = "AMBAS";
    public static final String JSON_FIELD_ROUTE_TYPE_VALUE_AFTERNOON = "TARDE";
    public static final String JSON_FIELD_ROUTE_TYPE_VALUE_MORNING = "DIURNA";
    /**
     * Android rebuilds instances through this creator, which passes the Parcel to the private
     * constructor; newArray only allocates an array whose slots are null.
     */
    public final static Creator CREATOR = new Creator() {
        @Override
        public RouteVo createFromParcel(Parcel in) {
            return new RouteVo(in);
        }

        @Override
        public RouteVo[] newArray(int size) {
            return new RouteVo[size];
        }
    };
    /**
     * These key names are shared by fromJson and toJSON, so renaming one changes both the input
     * that is accepted and the output that is produced.
     */
    private static final String JSON_FIELD_ROUTE_ID_ROUTE = "idRuta";
    private static final String JSON_FIELD_ROUTE_TYPE = "tipoRuta";
    private static final String JSON_FIELD_ROUTE_CODE = "codigo";
    private static final String JSON_FIELD_ROUTE_NAME = "nombre";
    private static final String JSON_FIELD_ROUTE_IS_MIXED = "esMixta";
    private static final String JSON_FIELD_ROUTE_NUM_SEATS = "nPlazas";
    private static final String JSON_FIELD_ROUTE_POLYLINE = "polilinea";
    private static final String JSON_FIELD_ROUTE_BUS_STOP_LIST = "busStopList";
    private static final String JSON_FIELD_ROUTE_ID_CENTER = "idCentro";
    private static final String JSON_FIELD_ROUTE_BUS_STOP_POS = "busStopStop";

    /**
     * Atributtes
     */
    private Long idRoute;
    private String type;
    private String code;
    private String name;
    private Boolean isMixed;
    private Integer numSeats;
    private String polyline;
    private List<BusStopVo> busStopList;
    /**
     * Index into busStopList of the current stop; -1 means no stop is selected, and nextBusStop
     * moves it forward.
     */
    private Integer busStopPos;
    private Long idCenter;

    /**
     * Constructor básico
     */
    public RouteVo()
    {
        // Here every field starts as null, including the list and the cursor, unlike in the other
        // constructors; calling nextBusStop on such an instance only sets the cursor to -1.
        this.idRoute = null;
        this.type = null;
        this.code = null;
        this.name = null;
        this.isMixed = null;
        this.numSeats = null;
        this.polyline = null;
        this.busStopList = null;
        this.busStopPos = null;
        this.idCenter = null;
    }

    /**
     * Constructor con parámetros
     */
    public RouteVo(Long idRoute, String code, String name, String type, Boolean isMixed, Integer numSeats, Long idCenter)
    {
        // polyline is not a parameter and stays null; the stop list starts empty and the cursor
        // starts at -1.
        this.idRoute = idRoute;
        this.code = code;
        this.name = name;
        this.type = type;
        this.isMixed = isMixed;
        this.numSeats = numSeats;
        this.idCenter = idCenter;
        this.busStopList = new ArrayList<>();
        this.busStopPos = -1;
    }

    // Constructor con parada
    public RouteVo(Long idRoute, String code, String name, String type, Boolean isMixed, Integer numSeats, Long idCenter, List<BusStopVo> busStopList, Integer busStopPos) {
        this.idRoute = idRoute;
        this.code = code;
        this.name = name;
        this.type = type;
        this.isMixed = isMixed;
        this.numSeats = numSeats;
        this.idCenter = idCenter;
        // A null list or position falls back to the same defaults as the shorter constructor, so
        // neither field is null after this constructor runs.
        this.busStopList = busStopList != null ? busStopList : new ArrayList<>();
        this.busStopPos = busStopPos != null ? busStopPos : -1;
    }

    /**
     * Constructor a partir de JSONObject
     */
    public static RouteVo fromJson(JSONObject jsonRouteObject) {
        // Returns null for a null or empty object, so callers must check the result; isNull is
        // true both for an absent key and for an explicit JSON null.
        RouteVo newRoute = null;

        // Chequeando parámetro
        if (jsonRouteObject != null && jsonRouteObject.length() > 0) {
            // Obteniendo campos del JSONObject
            try {
                // Instancia a crear/devolver
                newRoute = new RouteVo();

                // Campo idRoute
                newRoute.setIdRoute(jsonRouteObject.isNull(JSON_FIELD_ROUTE_ID_ROUTE) ? null : jsonRouteObject.getLong(JSON_FIELD_ROUTE_ID_ROUTE));

                // Campo type
                newRoute.setType(jsonRouteObject.isNull(JSON_FIELD_ROUTE_TYPE) ? null : jsonRouteObject.getString(JSON_FIELD_ROUTE_TYPE));

                // Campo code
                newRoute.setCode(jsonRouteObject.isNull(JSON_FIELD_ROUTE_CODE) ? null : jsonRouteObject.getString(JSON_FIELD_ROUTE_CODE));

                // Campo name
                newRoute.setName(jsonRouteObject.isNull(JSON_FIELD_ROUTE_NAME) ? null : jsonRouteObject.getString(JSON_FIELD_ROUTE_NAME));

                // Campo isMixed
                newRoute.setMixed(jsonRouteObject.isNull(JSON_FIELD_ROUTE_IS_MIXED) ? null : jsonRouteObject.getBoolean(JSON_FIELD_ROUTE_IS_MIXED));

                // Campo numSeats
                newRoute.setNumSeats(jsonRouteObject.isNull(JSON_FIELD_ROUTE_NUM_SEATS) ? null : jsonRouteObject.getInt(JSON_FIELD_ROUTE_NUM_SEATS));

                // Campo polyline
                newRoute.setPolyline(jsonRouteObject.isNull(JSON_FIELD_ROUTE_POLYLINE) ? null : jsonRouteObject.getString(JSON_FIELD_ROUTE_POLYLINE));

                // Campo idCenter
                newRoute.setIdCenter(jsonRouteObject.isNull(JSON_FIELD_ROUTE_ID_CENTER) ? null : jsonRouteObject.getLong(JSON_FIELD_ROUTE_ID_CENTER));

                // Campo busStopPos
                newRoute.setBusStopPos(jsonRouteObject.isNull(JSON_FIELD_ROUTE_BUS_STOP_POS) ? -1 : jsonRouteObject.getInt(JSON_FIELD_ROUTE_BUS_STOP_POS));

                // Campo busStopList
                newRoute.setBusStopList(jsonRouteObject.isNull(JSON_FIELD_ROUTE_BUS_STOP_LIST) ? new ArrayList<BusStopVo>() : BusStopVo.fromJson(jsonRouteObject.getJSONArray(JSON_FIELD_ROUTE_BUS_STOP_LIST)));

            } catch (JSONException e) {
                e.printStackTrace();
                // Any unreadable field discards the whole route; for example, an idRuta of "abc"
                // makes getLong throw, and the method returns null instead of a partly filled
                // route.
                newRoute = null;
            }
        }

        return newRoute;
    }

    /**
     * Contrusctor a partir de un JSONArray donde cada posición es un JSONObject
     */
    public static List<RouteVo> fromJson(JSONArray jsonRoutesArray) {
        // Null or empty input gives an empty list, not null. A non-object element makes
        // getJSONObject throw, and then the whole result becomes null, while an empty object
        // element adds a null entry because the single-object fromJson returns null for it.
        List<RouteVo> newRoutes = new ArrayList<>();
        // Chequeando parámetro
        if (jsonRoutesArray != null ) {
            if (jsonRoutesArray.length() > 0) {
                try {
                    // Recorriendo el array JSON y añadiendo las rutas obtenidas a la lista
                    for(int i = 0; i < jsonRoutesArray.length(); i++) {
                        newRoutes.add(RouteVo.fromJson(jsonRoutesArray.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    newRoutes = null;
                }
            }
        }
        return newRoutes;
    }

    /**
     * Transformación de una lista de instancias a tipo JSONArray (lista de JSONObject)
     */
    public JSONArray toJsonArray(List<RouteVo> routes) {
        // Instancia a crear/devolver
        JSONArray result = new JSONArray();
        // Chequeando lista
        if (routes != null && routes.size() > 0) {
            // Recorriendo la RouteList
            for (RouteVo route:routes) {
                // Añadiendo los elementos al objeto JSON
                try {
                    // Añadir posición al JSONArray
                    result.put(route.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The result depends only on the routes argument and never reads this instance's fields; a
        // null or empty list yields an empty array.
        return result;
    }

    /**
     * Transformación de la instancia en un objeto JSON
     */
    public JSONObject toJSON() throws JSONException {
        // Instancia a crear/devolver
        JSONObject result = new JSONObject();

        // Every key is written even when its field is null, as JSONObject.NULL. Reading the output
        // back with fromJson restores the same values, except that a null busStopPos comes back as
        // -1 and a null stop list comes back empty.
        try {
            // Campo idRoute
            result.put(JSON_FIELD_ROUTE_ID_ROUTE, (this.idRoute == null) ? JSONObject.NULL : this.idRoute);

            // Campo type
            result.put(JSON_FIELD_ROUTE_TYPE, (this.type == null) ? JSONObject.NULL : this.type);

            // Campo code
            result.put(JSON_FIELD_ROUTE_CODE, (this.code == null) ? JSONObject.NULL : this.code);

            // Campo name
            result.put(JSON_FIELD_ROUTE_NAME, (this.name == null) ? JSONObject.NULL : this.name);

            // Campo isMixed
            result.put(JSON_FIELD_ROUTE_IS_MIXED, (this.isMixed == null) ? JSONObject.NULL : this.isMixed);

            // Campo numSeats
            result.put(JSON_FIELD_ROUTE_NUM_SEATS, (this.numSeats == null) ? JSONObject.NULL : this.numSeats);

            // Campo polyline
            result.put(JSON_FIELD_ROUTE_POLYLINE, (this.polyline == null) ? JSONObject.NULL : this.polyline);

            // Campo busStopPos
            result.put(JSON_FIELD_ROUTE_BUS_STOP_POS, (this.busStopPos == null) ? JSONObject.NULL : this.busStopPos);

            // Campo idCenter
            result.put(JSON_FIELD_ROUTE_ID_CENTER, (this.idCenter == null) ? JSONObject.NULL : this.idCenter);

            // Campo busStopList
            result.put(JSON_FIELD_ROUTE_BUS_STOP_LIST, (this.busStopList == null) ? JSONObject.NULL : BusStopVo.toJsonArray(this.busStopList));

        } catch (JSONException e) {
            e.printStackTrace();
            // The exception is logged here and null is returned, so a failure inside this block
            // reaches the caller as a null result and not as a thrown JSONException.
            result = null;
        }

        return result;
    }

    /**
     * Constructor necesario para la implementación de Parcelable
     */
    private RouteVo(Parcel in) {
        // Atributos posición por posición
        readFromParcel(in);
    }

    /**
     * Getters y setters
     */
    public Long getIdRoute() {
        return idRoute;
    }

    public void setIdRoute(Long idRoute) {
        this.idRoute = idRoute;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getBusStopPos() {
        return busStopPos;
    }

    public void setBusStopPos(Integer busStopPos) {
        this.busStopPos = busStopPos;
    }

    public List<BusStopVo> getBusStopList() {
        // Returns the list held by this route itself, so a caller's changes to it also affect
        // isLastBusStop and nextBusStop.
        return busStopList;
    }

    public void setBusStopList(List<BusStopVo> busStopList) {
        this.busStopList = busStopList;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Boolean getMixed() {
        return isMixed;
    }

    public void setMixed(Boolean mixed) {
        isMixed = mixed;
    }

    public Integer getNumSeats() {
        return numSeats;
    }

    public void setNumSeats(Integer numSeats) {
        this.numSeats = numSeats;
    }

    public String getPolyline() {
        return polyline;
    }

    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }

    public Long getIdCenter() {
        return idCenter;
    }

    public void setIdCenter(Long idCenter) {
        this.idCenter = idCenter;
    }

    /**
     * Worked example with three stops: a position of -1 becomes 0, 0 becomes 1 and 1 becomes 2,
     * while 2 is the last index and wraps to -1. A null position also becomes -1. With a null
     * list, isLastBusStop is false, so the position simply keeps counting up.
     */
    public void nextBusStop()
    {
        // Chequeando posición de parada
        if (this.busStopPos != null) {
            // Bajando a la siguiente
            if (!isLastBusStop()) {
                this.busStopPos = this.busStopPos + 1;
            } else {
                this.busStopPos = -1;
            }
        } else {
            this.busStopPos = -1;
        }
    }

    public Boolean isLastBusStop()
    {
        // The position is compared with the last index, size - 1. With an empty list the last
        // index is -1, so a cursor at -1 counts as last and nextBusStop leaves it at -1.
        return ((this.busStopPos != null) && (this.busStopList != null) && (this.busStopPos.equals(busStopList.size()-1)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes idRoute, code, name, type, polyline, isMixed, numSeats, busStopPos, idCenter and then
     * the stop list. readFromParcel reads them in the same order, so a new field must be added at
     * the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Escribiendo cada atributo
        dest.writeLong(this.idRoute != null ? this.idRoute : Long.MAX_VALUE);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeString(this.polyline);
        // isMixed is encoded as 1 for true, 0 for false and Integer.MAX_VALUE for null.
        dest.writeInt(this.isMixed != null ? this.isMixed?1:0 : Integer.MAX_VALUE);
        dest.writeInt(this.numSeats != null ? this.numSeats : Integer.MAX_VALUE);
        dest.writeInt(this.busStopPos != null ? this.busStopPos : Integer.MAX_VALUE);
        dest.writeLong(this.idCenter != null ? this.idCenter : Long.MAX_VALUE);
        // The stop list is written last, using BusStopVo's own Parcel form, to match its read at
        // the end of readFromParcel.
        dest.writeTypedList(this.busStopList);
    }

    private void readFromParcel(Parcel src){

        // Obteniendo campo por campo
        Long idRoute = src.readLong();
        // Long.MAX_VALUE is reserved as the null marker written by writeToParcel, so it maps back
        // to null here; the same rule applies to the Integer.MAX_VALUE checks below.
        this.idRoute = idRoute == Long.MAX_VALUE ? null : idRoute;
        this.code = src.readString();
        this.name = src.readString();
        this.type = src.readString();
        this.polyline = src.readString();
        Integer isMixed = src.readInt();
        // Any value other than the marker and 1 is read as false.
        this.isMixed = (isMixed == Integer.MAX_VALUE ? null : (isMixed == 1?true:false));
        Integer numSeats = src.readInt();
        this.numSeats = numSeats == Integer.MAX_VALUE ? null : numSeats;
        Integer busStopPos = src.readInt();
        this.busStopPos = busStopPos == Integer.MAX_VALUE ? null : busStopPos;
        Long idCenter = src.readLong();
        this.idCenter = idCenter == Long.MAX_VALUE ? null : idCenter;
        // La lista debe existir antes de leer en ella
        this.busStopList = new ArrayList<>();
        src.readTypedList(this.busStopList, BusStopVo.CREATOR);
    }
}
