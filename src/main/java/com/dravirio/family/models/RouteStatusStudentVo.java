/*
 * Holds one student's status on a route as received from the server. fromJson maps the
 * Spanish-named keys into a new instance through its setters. getDateString formats the stored
 * date, treated as milliseconds since the epoch, as a full localized date. For Parcelable support,
 * the three Long fields are written as primitives with Long.MAX_VALUE marking null, and
 * readFromParcel turns that marker back into null. Both methods must therefore keep the same field
 * order.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteStatusStudentVo implements Parcelable {

    private static final String JSON_FIELD_ROUTE_STATUS_STUDENT_ID_STUDENT = "idAlumno";

    private static final String JSON_FIELD_ROUTE_STATUS_STUDENT_ID_ROUTE = "idRuta";

    private static final String JSON_FIELD_ROUTE_STATUS_STUDENT_NAME = "nombreAlumno";

    private static final String JSON_FIELD_ROUTE_STATUS_STUDENT_STATE = "estadoAlumno";

    private static final String JSON_FIELD_ROUTE_STATUS_STUDENT_OBSERVATIONS = "observaciones";

    private static final String JSON_FIELD_ROUTE_STATUS_STUDENT_DATE = "fx";


    /**
     * The three numeric fields are wrapper Longs rather than primitive longs, so an absent id or
     * date can be held as null.
     */
    private Long idStudent;

    private String name;

    private String state;

    private String observations;

    private Long idRoute;

    private Long date;

    /**
     * Every field starts null, and fromJson begins from this state before filling fields.
     */
    public RouteStatusStudentVo(){

        this.idStudent = null;
        this.name = null;
        this.state = null;
        this.observations = null;
        this.idRoute = null;
        this.date = null;
    }

    public RouteStatusStudentVo(Long idStudent, String name, String state, String observations,
                                Long idRoute, Long date){

        this.idStudent = idStudent;
        this.name = name;
        this.state = state;
        this.observations = observations;
        this.idRoute = idRoute;
        this.date = date;
    }

    ///
    ///Función para la creación del objeto a partir de un JSON
    ///
    public static RouteStatusStudentVo fromJson(JSONObject jsonObject) {

        RouteStatusStudentVo routeStatusStudentVo = null;
        // Null or empty input returns null, and so does any JSONException, for example a
        // non-numeric idAlumno reaching getLong. The result is assigned only after all six fields
        // parse, so no partly filled object escapes.
        if (jsonObject != null && jsonObject.length() > 0) {
                try {
                    RouteStatusStudentVo parsedVo = new RouteStatusStudentVo();
                    // isNull treats a missing key and a JSON null alike, and maps both to a null
                    // field.
                    parsedVo.setIdStudent(jsonObject.isNull(JSON_FIELD_ROUTE_STATUS_STUDENT_ID_STUDENT) ? null : jsonObject.getLong(JSON_FIELD_ROUTE_STATUS_STUDENT_ID_STUDENT));
                    parsedVo.setIdRoute(jsonObject.isNull(JSON_FIELD_ROUTE_STATUS_STUDENT_ID_ROUTE) ? null : jsonObject.getLong(JSON_FIELD_ROUTE_STATUS_STUDENT_ID_ROUTE));
                    parsedVo.setName(jsonObject.isNull(JSON_FIELD_ROUTE_STATUS_STUDENT_NAME) ? null : jsonObject.getString(JSON_FIELD_ROUTE_STATUS_STUDENT_NAME));
                    parsedVo.setState(jsonObject.isNull(JSON_FIELD_ROUTE_STATUS_STUDENT_STATE) ? null : jsonObject.getString(JSON_FIELD_ROUTE_STATUS_STUDENT_STATE));
                    parsedVo.setObservations(jsonObject.isNull(JSON_FIELD_ROUTE_STATUS_STUDENT_OBSERVATIONS) ? null : jsonObject.getString(JSON_FIELD_ROUTE_STATUS_STUDENT_OBSERVATIONS));
                    parsedVo.setDate(jsonObject.isNull(JSON_FIELD_ROUTE_STATUS_STUDENT_DATE) ? null : jsonObject.getLong(JSON_FIELD_ROUTE_STATUS_STUDENT_DATE));
                    routeStatusStudentVo = parsedVo;
                } catch (JSONException je) {
                    je.printStackTrace();
                }
        }
        return routeStatusStudentVo;
    }


    ///
    ///Función privada para completar el parcelable
    ///
    private RouteStatusStudentVo(Parcel in) {

        this.readFromParcel(in);
    }

    public Long getIdStudent() {
        return idStudent;
    }

    public void setIdStudent(Long idStudent) {
        this.idStudent = idStudent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public Long getIdRoute() {
        return idRoute;
    }

    public void setIdRoute(Long idRoute) {
        this.idRoute = idRoute;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getDateString(){
        // The date must be non-null, because a null would throw when it is unboxed for new Date.
        // The text uses DateFormat.FULL in the default locale and time zone.
        return "" + DateFormat.getDateInstance(DateFormat.FULL ).format(new Date(this.date));
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {

        // Parcel.writeLong cannot carry null, so a null value is written as Long.MAX_VALUE. A real
        // value equal to Long.MAX_VALUE would also come back as null.
        dest.writeLong(this.idStudent != null ? this.idStudent : Long.MAX_VALUE);
        dest.writeString(this.name);
        dest.writeString(this.state);
        dest.writeString(this.observations);
        dest.writeLong(this.idRoute != null ? this.idRoute : Long.MAX_VALUE);
        dest.writeLong(this.date != null ? this.date : Long.MAX_VALUE);
    }

    private void readFromParcel(Parcel src) {

        // Reads must follow writeToParcel's order exactly: idStudent, name, state, observations,
        // idRoute, then date.
        this.idStudent = src.readLong();
        // readLong returns a primitive that is boxed on assignment, so the null test always passes
        // and only the Long.MAX_VALUE comparison decides the result. For example, a field written
        // as null arrives as Long.MAX_VALUE and is reset to null.
        this.idStudent = ((this.idStudent != null) && (this.idStudent == Long.MAX_VALUE)) ? null : this.idStudent;
        this.name = src.readString();
        this.state = src.readString();
        this.observations = src.readString();
        this.idRoute = src.readLong();
        this.idRoute = ((this.idRoute != null) && (this.idRoute == Long.MAX_VALUE)) ? null : this.idRoute;
        this.date = src.readLong();
        this.date = ((this.date != null) && (this.date == Long.MAX_VALUE)) ? null : this.date;
    }

    /**
     * Android finds this Creator by the name CREATOR, and createFromParcel builds instances
     * through the private Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {

        public RouteStatusStudentVo createFromParcel(Parcel in) {
            return new RouteStatusStudentVo(in);
        }

        public RouteStatusStudentVo[] newArray(int size) {
            return new RouteStatusStudentVo[size];
        }
    };
}
