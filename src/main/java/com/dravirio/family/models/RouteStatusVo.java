/*
 * Parses route-status rows from JSON into a Parcelable value object and merges rows that describe
 * the same route stop into one object holding a map of per-student statuses. The JSONObject
 * overload reads the route fields and at most one student entry per row, handing the same row to
 * RouteStatusStudentVo.fromJson for the student's own fields. The JSONArray overload first parses
 * every element through it, then folds rows sharing route id, bus stop id and route type by
 * merging their student maps. writeToParcel and readFromParcel must keep one shared field order,
 * and both encode null longs as Long.MAX_VALUE.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is one route at one bus stop; after parsing, the array parser changes only its
 * student map, merging the student entries of later matching rows into it.
 */
public class RouteStatusVo implements Parcelable {
    public static final String JSON_FIELD_ROUTE_ID_ROUTE = "idRuta";
    private static final String JSON_FIELD_ROUTE_ID_BUS_STOP = "idParada";
    private static final String JSON_FIELD_ROUTE_NAME_ROUTE = "nombreRuta";
    private static final String JSON_FIELD_ROUTE_NAME_BUS_STOP = "nombreParada";
    private static final String JSON_FIELD_ROUTE_TYPE = "tipoRuta";
    private static final String JSON_FIELD_ROUTE_STATUS = "estadoRuta";
    private static final String JSON_FIELD_ROUTE_TIME_ARRIVE = "horaLlegada";
    private static final String JSON_FIELD_ROUTE_MINUTES_TO_ARRIVE = "inRouteMinutesToArraive";
    private static final String JSON_FIELD_ROUTE_BUS_LOST = "busLost";
    public static final String JSON_FIELD_ROUTE_DATE = "fx";
    public static final String JSON_FIELD_ROUTE_STATUS_STUDENT = "estadoAlumno";
    public static final String JSON_FIELD_ROUTE_OBSERVATIONS_STUDENT = "observaciones";

    public static final String JSON_FIELD_ROUTE_ID_STUDENT = "idAlumno";
    public static final String JSON_FIELD_ROUTE_NAME_STUDENT = "nombreAlumno";

    public static final String JSON_FIELD_ROUTE_TYPE_VALUE_MORNING = "DIURNA";
    public static final String JSON_FIELD_ROUTE_TYPE_VALUE_AFTERNOON = "TARDE";

    public static final String JSON_FIELD_ROUTE_STATUS_VALUE_NOT_INIT = "NOT_INIT";
    public static final String JSON_FIELD_ROUTE_STATUS_VALUE_INIT = "INIT";
    public static final String JSON_FIELD_ROUTE_STATUS_VALUE_IN_PROGRESS = "IN_PROGRESS";
    public static final String JSON_FIELD_ROUTE_STATUS_VALUE_END = "END";

    public static final String JSON_FIELD_ROUTE_STATUS_STUDENT_VALUE_DELIVERED = "HA_LLEGADO";
    public static final String JSON_FIELD_ROUTE_STATUS_STUDENT_VALUE_PENDING = "PDTE_RECOGER";
    public static final String JSON_FIELD_ROUTE_STATUS_STUDENT_VALUE_NOT_PICKED_UP = "NO_RECOGIDO";
    public static final String JSON_FIELD_ROUTE_STATUS_STUDENT_VALUE_IN_ROUTE = "EN_RUTA";
    public static final String JSON_FIELD_ROUTE_STATUS_STUDENT_VALUE_NA = "NA";

    private Long idRoute;
    private Long idBusStop;
    private String nameRoute;
    private String nameBusStop;
    private String typeRoute;
    private String statusRoute;
    private String timeArrive;
    private Integer minutesToArrive;
    private Boolean busLost;
    private Long date;
    /**
     * Keyed by student id. fromJson always installs a fresh HashMap, but the constructors leave it
     * null or keep whatever map is passed, so getStatusStudent can return null on objects not
     * built from JSON.
     */
    private Map<Long, RouteStatusStudentVo> studentStatusList;

    /**
     * minutesToArrive and busLost are not assigned here but start as null like any unset object
     * field.
     */
    public RouteStatusVo() {
        this.idRoute = null;
        this.idBusStop = null;
        this.nameRoute = null;
        this.nameBusStop = null;
        this.typeRoute = null;
        this.statusRoute = null;
        this.timeArrive = null;
        this.date = null;
        this.studentStatusList = null;
    }

    /**
     * minutesToArrive and busLost are not parameters and stay null until set; the map is kept by
     * reference, so later merges through getStatusStudent also change the caller's map.
     */
    public RouteStatusVo(Long idRoute, Long idBusStop, String nameRoute, String nameBusStop, String typeRoute,
                         String statusRoute, String timeArrive, Long date, Map<Long, RouteStatusStudentVo> studentStatusList) {
        this.idRoute = idRoute;
        this.idBusStop = idBusStop;
        this.nameRoute = nameRoute;
        this.nameBusStop = nameBusStop;
        this.typeRoute = typeRoute;
        this.statusRoute = statusRoute;
        this.timeArrive = timeArrive;
        this.date = date;
        this.studentStatusList = studentStatusList;
    }

    /**
     * Reachable only from CREATOR, which hands it the parcel to read in writeToParcel's order.
     */
    private RouteStatusVo(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * RouteStatus JSON factory method.
     *
     * @param jsonObject RouteStatus JSON
     * @return RouteStatus
     */
    public static RouteStatusVo fromJson(JSONObject jsonObject) {
        // Starts as null so a null or empty object, or any JSONException below, returns null
        // instead of a partly filled route.
        RouteStatusVo routeStatusVo = null;
        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                // isNull is true both for an absent key and for an explicit JSON null, so either
                // becomes a null field; a present value that the get call cannot convert throws
                // and rejects the whole row.
                routeStatusVo = new RouteStatusVo();

                // Route fields
                routeStatusVo.setIdRoute(jsonObject.isNull(JSON_FIELD_ROUTE_ID_ROUTE) ? null : jsonObject.getLong(JSON_FIELD_ROUTE_ID_ROUTE));
                routeStatusVo.setIdBusStop(jsonObject.isNull(JSON_FIELD_ROUTE_ID_BUS_STOP) ? null : jsonObject.getLong(JSON_FIELD_ROUTE_ID_BUS_STOP));
                routeStatusVo.setNameRoute(jsonObject.isNull(JSON_FIELD_ROUTE_NAME_ROUTE) ? null : jsonObject.getString(JSON_FIELD_ROUTE_NAME_ROUTE));
                routeStatusVo.setNameBusStop(jsonObject.isNull(JSON_FIELD_ROUTE_NAME_BUS_STOP) ? null : jsonObject.getString(JSON_FIELD_ROUTE_NAME_BUS_STOP));
                routeStatusVo.setTypeRoute(jsonObject.isNull(JSON_FIELD_ROUTE_TYPE) ? null : jsonObject.getString(JSON_FIELD_ROUTE_TYPE));
                routeStatusVo.setStatusRoute(jsonObject.isNull(JSON_FIELD_ROUTE_STATUS) ? null : jsonObject.getString(JSON_FIELD_ROUTE_STATUS));
                routeStatusVo.setTimeArrive(jsonObject.isNull(JSON_FIELD_ROUTE_TIME_ARRIVE) ? null : jsonObject.getString(JSON_FIELD_ROUTE_TIME_ARRIVE));
                // getInt, getLong and getBoolean also accept strings that org.json can convert,
                // such as a numeric string.
                routeStatusVo.setMinutesToArrive(jsonObject.isNull(JSON_FIELD_ROUTE_MINUTES_TO_ARRIVE) ? null : jsonObject.getInt(JSON_FIELD_ROUTE_MINUTES_TO_ARRIVE));
                routeStatusVo.setBusLost(jsonObject.isNull(JSON_FIELD_ROUTE_BUS_LOST) ? null : jsonObject.getBoolean(JSON_FIELD_ROUTE_BUS_LOST));
                routeStatusVo.setDate(jsonObject.isNull(JSON_FIELD_ROUTE_DATE) ? null : jsonObject.getLong(JSON_FIELD_ROUTE_DATE));

                // Student fields
                Long idStudent = jsonObject.isNull(JSON_FIELD_ROUTE_ID_STUDENT) ? null : jsonObject.getLong(JSON_FIELD_ROUTE_ID_STUDENT);
                // The student parser gets the whole row, not a nested object, because student
                // fields sit beside the route fields, as the student id read just above shows.
                RouteStatusStudentVo routeStatusStudentVo = RouteStatusStudentVo.fromJson(jsonObject);
                // Without a student id the map stays empty, so a row with no student produces a
                // route with an empty map.
                Map<Long, RouteStatusStudentVo> studentStatusList = new HashMap<>();
                if (idStudent != null) {
                    studentStatusList.put(idStudent, routeStatusStudentVo);
                }
                routeStatusVo.setStatusStudent(studentStatusList);
            } catch (JSONException e) {
                e.printStackTrace();
                // Drops the half-filled object so callers never see a route with only some fields
                // parsed.
                routeStatusVo = null;
            }
        }
        return routeStatusVo;
    }

    /**
     * List of RouteStatus JSON factory method.
     *
     * @param jsonArray List of RouteStatus JSON
     * @return List of RouteStatus
     */
    public static List<RouteStatusVo> fromJson(JSONArray jsonArray) {
        // Returns an empty list for a null or empty array, and null if any element is an empty
        // object or fails to parse.
        // Rows sharing route id, bus stop id and route type are folded into the first such row.
        // For example, rows (route 1, stop 2, DIURNA, student 10), (1, 2, DIURNA, student 11) and
        // (1, 3, DIURNA, student 12) give two entries. The first entry holds students {10, 11}.
        // The order of first appearance is kept.
        List<RouteStatusVo> routeStatusList = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                List<RouteStatusVo> tempList = new ArrayList<>();

                JSONObject jsonObject;
                // getJSONObject throws for an element that is not an object, which also makes the
                // whole result null; no merging happens until every row is parsed.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    tempList.add(fromJson(jsonObject));
                }

                if (tempList.size() > 0) {
                    boolean routeFound;
                    for (RouteStatusVo temp : tempList) {
                        // Returning here discards groups already merged from earlier rows, so the
                        // caller gets null, not a partial list.
                        if (temp == null) return null;
                        routeFound = false;
                        for (RouteStatusVo routeStatus : routeStatusList) {
                            // A group is added only when nothing matched, so each key occurs once
                            // in routeStatusList and a row joins at most one group even though the
                            // loop does not stop at a match.
                            if (temp.getIdRoute().equals(routeStatus.getIdRoute())
                                    && temp.getIdBusStop().equals(routeStatus.getIdBusStop())
                                    && temp.getTypeRoute().equals(routeStatus.getTypeRoute())) {
                                // Every parsed row has a student map. If a student id repeats
                                // within a group, the later row's status replaces the earlier one.
                                routeStatus.getStatusStudent().putAll(temp.getStatusStudent());
                                routeFound = true;
                            }
                        }
                        // An unmatched row becomes the group itself, so its own student map is the
                        // one later rows merge into.
                        if (!routeFound) {
                            routeStatusList.add(temp);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                routeStatusList = null;
            }
        }
        return routeStatusList;
    }

    public Long getIdRoute() {
        return idRoute;
    }

    public void setIdRoute(Long idRoute) {
        this.idRoute = idRoute;
    }

    public Long getIdBusStop() {
        return idBusStop;
    }

    public void setIdBusStop(Long idBusStop) {
        this.idBusStop = idBusStop;
    }

    public String getNameRoute() {
        return nameRoute;
    }

    public void setNameRoute(String nameRoute) {
        this.nameRoute = nameRoute;
    }

    public String getNameBusStop() {
        return nameBusStop;
    }

    public void setNameBusStop(String nameBusStop) {
        this.nameBusStop = nameBusStop;
    }

    public String getTypeRoute() {
        return typeRoute;
    }

    public void setTypeRoute(String typeRoute) {
        this.typeRoute = typeRoute;
    }

    public String getStatusRoute() {
        return statusRoute;
    }

    public void setStatusRoute(String statusRoute) {
        this.statusRoute = statusRoute;
    }

    public String getTimeArrive() {
        return timeArrive;
    }

    public void setTimeArrive(String timeArrive) {
        this.timeArrive = timeArrive;
    }

    public Integer getMinutesToArrive() {
        return minutesToArrive;
    }

    public void setMinutesToArrive(Integer minutesToArrive) {
        this.minutesToArrive = minutesToArrive;
    }

    public Boolean getBusLost() {
        return busLost;
    }

    public void setBusLost(Boolean busLost) {
        this.busLost = busLost;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Map<Long, RouteStatusStudentVo> getStatusStudent() {
        return studentStatusList;
    }

    public void setStatusStudent(Map<Long, RouteStatusStudentVo> studentStatusList) {
        this.studentStatusList = studentStatusList;
    }

    /**
     * Android looks up this static field by name to rebuild instances; newArray backs arrays of
     * this type read from a parcel.
     */
    public static final Creator CREATOR = new Creator() {
        public RouteStatusVo createFromParcel(Parcel in) {
            return new RouteStatusVo(in);
        }

        public RouteStatusVo[] newArray(int size) {
            return (new RouteStatusVo[size]);
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Long.MAX_VALUE encodes null, so a real id or date equal to it reads back as null.
        // minutesToArrive, busLost and the student map are not written, so a copy rebuilt from a
        // parcel has them null.
        dest.writeLong((this.idRoute == null) ? Long.MAX_VALUE : this.idRoute);
        dest.writeLong((this.idBusStop == null) ? Long.MAX_VALUE : this.idBusStop);
        // Strings need no sentinel because writeString stores null and readString returns it.
        dest.writeString(this.nameRoute);
        dest.writeString(this.nameBusStop);
        dest.writeString(this.typeRoute);
        dest.writeString(this.statusRoute);
        dest.writeString(this.timeArrive);
        dest.writeLong((this.date == null) ? Long.MAX_VALUE : this.date);
    }

    private void readFromParcel(Parcel parcel) {
        // Reads must follow writeToParcel's order exactly, since a parcel has no field names;
        // comparing the boxed Long to the long constant unboxes it, so the check is numeric.
        Long idRoute = parcel.readLong();
        this.idRoute = (idRoute == Long.MAX_VALUE) ? null : idRoute;
        Long idBusStop = parcel.readLong();
        this.idBusStop = (idBusStop == Long.MAX_VALUE) ? null : idBusStop;
        this.nameRoute = parcel.readString();
        this.nameBusStop = parcel.readString();
        this.typeRoute = parcel.readString();
        this.statusRoute = parcel.readString();
        this.timeArrive = parcel.readString();
        Long date = parcel.readLong();
        this.date = (date == Long.MAX_VALUE) ? null : date;
    }

}
