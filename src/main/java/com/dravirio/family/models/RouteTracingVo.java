/*
 * Holds a route's tracing record, namely two ids, a coordinate pair, the last and next stop ids
 * and names and a polyline string, built from one JSON object and passed between Android
 * components as a Parcel. fromJson fills each field through its setter, mapping absent or
 * JSON-null keys to null and rejecting the whole object if any present value cannot be converted.
 * writeToParcel and readFromParcel share one field order and encode null numbers as Long.MAX_VALUE
 * or Double.MAX_VALUE.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike RouteStatusVo, every field is written to the parcel, so a copy rebuilt from it keeps all
 * values except numbers equal to the null sentinels.
 */
public class RouteTracingVo implements Parcelable {
    private static final String JSON_FIELD_TRACING_ROUTE_ID_TRACING = "idSeguimiento";
    private static final String JSON_FIELD_TRACING_ROUTE_ID_ROUTE = "idRuta";
    private static final String JSON_FIELD_TRACING_ROUTE_LNG = "lng";
    private static final String JSON_FIELD_TRACING_ROUTE_LTD = "ltd";
    private static final String JSON_FIELD_TRACING_ROUTE_LAST_STOP = "lastStop";
    private static final String JSON_FIELD_TRACING_ROUTE_NEXT_STOP = "nextStop";
    private static final String JSON_FIELD_TRACING_ROUTE_NAME_LAST_STOP = "nameLastStop";
    private static final String JSON_FIELD_TRACING_ROUTE_NAME_NEXT_STOP = "nameNextStop";
    private static final String JSON_FIELD_TRACING_ROUTE_POLYLINE = "polilinea";

    private Long idTracing;
    private Long idRoute;
    private Double lng;
    private Double ltd;
    private Long lastStop;
    private Long nextStop;
    private String nameLastStop;
    private String nameNextStop;
    private String polyline;

    /**
     * Leaves every field null, the state fromJson starts from before reading each key.
     */
    public RouteTracingVo() {
        this.idTracing = null;
        this.idRoute = null;
        this.lng = null;
        this.ltd = null;
        this.lastStop = null;
        this.nextStop = null;
        this.nameLastStop = null;
        this.nameNextStop = null;
        this.polyline = null;
    }

    /**
     * Stores each argument as given, with no checks on ranges or nulls.
     */
    public RouteTracingVo(Long idTracing, Long idRoute, Double lng, Double ltd, Long lastStop, Long nextStop,
                          String nameLastStop, String nameNextStop, String polyline) {
        this.idTracing = idTracing;
        this.idRoute = idRoute;
        this.lng = lng;
        this.ltd = ltd;
        this.lastStop = lastStop;
        this.nextStop = nextStop;
        this.nameLastStop = nameLastStop;
        this.nameNextStop = nameNextStop;
        this.polyline = polyline;
    }

    /**
     * Reachable only from CREATOR, which hands it the parcel to read.
     */
    private RouteTracingVo(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * RouteTracing JSON factory method.
     *
     * @param jsonObject RouteTracing JSON
     * @return RouteTracing
     */
    public static RouteTracingVo fromJson(JSONObject jsonObject) {
        // Stays null for a null or empty object and is reset to null on any JSONException, so
        // callers get a complete record or nothing.
        RouteTracingVo routeTracingVo = null;
        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                routeTracingVo = new RouteTracingVo();

                // Tracing fields
                routeTracingVo.setIdTracing(jsonObject.isNull(JSON_FIELD_TRACING_ROUTE_ID_TRACING) ? null : jsonObject.getLong(JSON_FIELD_TRACING_ROUTE_ID_TRACING));
                // isNull is true for an absent key and for an explicit JSON null alike, so either
                // leaves the field null instead of throwing.
                routeTracingVo.setIdRoute(jsonObject.isNull(JSON_FIELD_TRACING_ROUTE_ID_ROUTE) ? null : jsonObject.getLong(JSON_FIELD_TRACING_ROUTE_ID_ROUTE));
                routeTracingVo.setLastStop(jsonObject.isNull(JSON_FIELD_TRACING_ROUTE_LAST_STOP) ? null : jsonObject.getLong(JSON_FIELD_TRACING_ROUTE_LAST_STOP));
                routeTracingVo.setNextStop(jsonObject.isNull(JSON_FIELD_TRACING_ROUTE_NEXT_STOP) ? null : jsonObject.getLong(JSON_FIELD_TRACING_ROUTE_NEXT_STOP));
                routeTracingVo.setNameLastStop(jsonObject.isNull(JSON_FIELD_TRACING_ROUTE_NAME_LAST_STOP) ? null : jsonObject.getString(JSON_FIELD_TRACING_ROUTE_NAME_LAST_STOP));
                routeTracingVo.setNameNextStop(jsonObject.isNull(JSON_FIELD_TRACING_ROUTE_NAME_NEXT_STOP) ? null : jsonObject.getString(JSON_FIELD_TRACING_ROUTE_NAME_NEXT_STOP));
                // The polyline is kept as the raw string; nothing here decodes it.
                routeTracingVo.setPolyline(jsonObject.isNull(JSON_FIELD_TRACING_ROUTE_POLYLINE) ? null : jsonObject.getString(JSON_FIELD_TRACING_ROUTE_POLYLINE));
                // getDouble also accepts a numeric string; a value that cannot be read as a number
                // throws and voids the whole record.
                routeTracingVo.setLng(jsonObject.isNull(JSON_FIELD_TRACING_ROUTE_LNG) ? null : jsonObject.getDouble(JSON_FIELD_TRACING_ROUTE_LNG));
                routeTracingVo.setLtd(jsonObject.isNull(JSON_FIELD_TRACING_ROUTE_LTD) ? null : jsonObject.getDouble(JSON_FIELD_TRACING_ROUTE_LTD));
            } catch (JSONException e) {
                e.printStackTrace();
                // Discards the partly filled object so no record with only some fields parsed is
                // returned.
                routeTracingVo = null;
            }
        }
        return routeTracingVo;
    }

    public Long getIdTracing() {
        return idTracing;
    }

    public void setIdTracing(Long idTracing) {
        this.idTracing = idTracing;
    }

    public Long getIdRoute() {
        return idRoute;
    }

    public void setIdRoute(Long idRoute) {
        this.idRoute = idRoute;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Double getLtd() {
        return ltd;
    }

    public void setLtd(Double ltd) {
        this.ltd = ltd;
    }

    public Long getLastStop() {
        return lastStop;
    }

    public void setLastStop(Long lastStop) {
        this.lastStop = lastStop;
    }

    public Long getNextStop() {
        return nextStop;
    }

    public void setNextStop(Long nextStop) {
        this.nextStop = nextStop;
    }

    public String getNameLastStop() {
        return nameLastStop;
    }

    public void setNameLastStop(String nameLastStop) {
        this.nameLastStop = nameLastStop;
    }

    public String getNameNextStop() {
        return nameNextStop;
    }

    public void setNameNextStop(String nameNextStop) {
        this.nameNextStop = nameNextStop;
    }

    public String getPolyline() {
        return polyline;
    }

    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel.
     */
    public static final Creator CREATOR = new Creator() {
        public RouteTracingVo createFromParcel(Parcel in) {
            return new RouteTracingVo(in);
        }

        public RouteTracingVo[] newArray(int size) {
            return (new RouteTracingVo[size]);
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null longs are written as Long.MAX_VALUE and null doubles as Double.MAX_VALUE, so a real
        // value equal to either reads back as null.
        dest.writeLong((this.idTracing == null) ? Long.MAX_VALUE : this.idTracing);
        dest.writeLong((this.idRoute == null) ? Long.MAX_VALUE : this.idRoute);
        dest.writeDouble((this.lng == null) ? Double.MAX_VALUE : this.lng);
        dest.writeDouble((this.ltd == null) ? Double.MAX_VALUE : this.ltd);
        dest.writeLong((this.lastStop == null) ? Long.MAX_VALUE : this.lastStop);
        dest.writeLong((this.nextStop == null) ? Long.MAX_VALUE : this.nextStop);
        // writeString carries null directly, so the string fields need no sentinel.
        dest.writeString(this.nameLastStop);
        dest.writeString(this.nameNextStop);
        dest.writeString(this.polyline);
    }

    private void readFromParcel(Parcel parcel) {
        // Reads must match writeToParcel's order exactly, since a parcel stores no field names;
        // the == checks unbox the values, so they compare numbers, not references.
        Long idTracing = parcel.readLong();
        this.idTracing = (idTracing == Long.MAX_VALUE) ? null : idTracing;
        Long idRoute = parcel.readLong();
        this.idRoute = (idRoute == Long.MAX_VALUE) ? null : idRoute;
        Double lng = parcel.readDouble();
        this.lng = (lng == Double.MAX_VALUE) ? null : lng;
        Double ltd = parcel.readDouble();
        this.ltd = (ltd == Double.MAX_VALUE) ? null : ltd;
        Long lastStop = parcel.readLong();
        this.lastStop = (lastStop == Long.MAX_VALUE) ? null : lastStop;
        Long nextStop = parcel.readLong();
        this.nextStop = (nextStop == Long.MAX_VALUE) ? null : nextStop;
        this.nameLastStop = parcel.readString();
        this.nameNextStop = parcel.readString();
        this.polyline = parcel.readString();
    }

}
