package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarTypeVo implements Parcelable, Comparable<CalendarTypeVo>{

    /**
     * Nombre del campo Id Schedule.
     */
    private static final String JSON_FIELD_CALENDAR_TYPE_ID_SCHEDULE = "idSchedule";

    /**
     * Nombre del campo Calendar Name.
     */
    private static final String JSON_FIELD_CALENDAR_TYPE_CALENDAR_NAME = "calendarName";

    /**
     * Nombre del campo Calendar Code.
     */
    private static final String JSON_FIELD_CALENDAR_TYPE_CALENDAR_CODE = "calendarCode";

    /**
     * Nombre del campo Calendar Type.
     */
    private static final String JSON_FIELD_CALENDAR_TYPE_CALENDAR_TYPE = "calendarType";

    /**
     * Nombre del campo Google Calendar Id.
     */
    private static final String JSON_FIELD_CALENDAR_TYPE_G_CALENDAR_ID = "gCalendarId";


    /**
     * Id Schedule.
     */
    private Long idSchedule = null;

    /**
     * Calendar Name.
     */
    private String calendarName = null;

    /**
     * Calendar Code.
     */
    private String calendarCode = null;

    /**
     * Calendar type.
     */
    private String calendarType = null;

    /**
     * Google Calendar Id.
     */
    private String gCalendarId = null;



    public CalendarTypeVo(){
        super();
    }

    public CalendarTypeVo(Long idSchedule, String calendarName, String calendarCode, String calendarType, String gCalendarId) {
        this.idSchedule = idSchedule;
        this.calendarName = calendarName;
        this.calendarCode = calendarCode;
        this.calendarType = calendarType;
        this.gCalendarId = gCalendarId;
    }


    public static CalendarTypeVo fromJson(JSONObject jsonObject) {
        CalendarTypeVo returnVo = null;
        // A null or empty JSONObject returns null instead of an instance with all fields null.
        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                CalendarTypeVo newVo = new CalendarTypeVo();

                //ID.
                newVo.setIdSchedule(jsonObject.isNull(JSON_FIELD_CALENDAR_TYPE_ID_SCHEDULE) ? null : jsonObject.getLong(JSON_FIELD_CALENDAR_TYPE_ID_SCHEDULE));

                //Calendar Name.
                newVo.setCalendarName(jsonObject.isNull(JSON_FIELD_CALENDAR_TYPE_CALENDAR_NAME) ? null : jsonObject.getString(JSON_FIELD_CALENDAR_TYPE_CALENDAR_NAME));

                //Calendar Code.
                newVo.setCalendarCode(jsonObject.isNull(JSON_FIELD_CALENDAR_TYPE_CALENDAR_CODE) ? null : jsonObject.getString(JSON_FIELD_CALENDAR_TYPE_CALENDAR_CODE));

                //Calendar Type.
                newVo.setCalendarType(jsonObject.isNull(JSON_FIELD_CALENDAR_TYPE_CALENDAR_TYPE) ? null : jsonObject.getString(JSON_FIELD_CALENDAR_TYPE_CALENDAR_TYPE));

                //Google Calendar Id.
                newVo.setgCalendarId(jsonObject.isNull(JSON_FIELD_CALENDAR_TYPE_G_CALENDAR_ID) ? null : jsonObject.getString(JSON_FIELD_CALENDAR_TYPE_G_CALENDAR_ID));

                // returnVo is only assigned after every field has been read, so a JSONException
                // partway through (for example idSchedule holding non-numeric text) makes the
                // method return null rather than a half-filled object.
                returnVo = newVo;
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        return returnVo;
    }

    /**
     * A null array gives an empty list. An element that is an empty object adds a null entry,
     * because fromJson(JSONObject) returns null for it.
     */
    public static List<CalendarTypeVo> fromJson(JSONArray jsonArray) {
        List<CalendarTypeVo> returnList = new ArrayList<CalendarTypeVo>();
        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        returnList.add(fromJson(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
                // getJSONObject throws when an element is not an object, so one such element turns
                // the whole result into null and drops the entries already parsed.
                returnList = null;
            }
        }
        return returnList;
    }

    /**
     * Each element is converted inside its own try block, so an element whose toJSON throws is
     * skipped while the rest are kept. A null or empty list gives an empty array.
     */
    public static JSONArray toJsonArray(List<CalendarTypeVo> voList) {
        JSONArray returnArray = new JSONArray();
        if (voList != null && voList.size() > 0) {
            for (CalendarTypeVo newVo : voList) {
                try {
                    returnArray.put(newVo.toJSON());
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        }
        return returnArray;
    }

    /**
     * The method declares JSONException, but the inner catch handles any failure from put and
     * returns null instead of throwing.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject returnObject = new JSONObject();
        try {
            //ID.
            returnObject.put(JSON_FIELD_CALENDAR_TYPE_ID_SCHEDULE, idSchedule != null ? idSchedule : JSONObject.NULL);

            //Calendar Name.
            returnObject.put(JSON_FIELD_CALENDAR_TYPE_CALENDAR_NAME, calendarName != null ? calendarName : JSONObject.NULL);

            //Calendar Code.
            returnObject.put(JSON_FIELD_CALENDAR_TYPE_CALENDAR_CODE, calendarCode != null ? calendarCode : JSONObject.NULL);

            //Calendar Type.
            returnObject.put(JSON_FIELD_CALENDAR_TYPE_CALENDAR_TYPE, calendarType != null ? calendarType : JSONObject.NULL);

            //Google Calendar Id.
            returnObject.put(JSON_FIELD_CALENDAR_TYPE_G_CALENDAR_ID, gCalendarId != null ? gCalendarId : JSONObject.NULL);

        } catch (JSONException exception) {
            exception.printStackTrace();
            returnObject = null;
        }
        return returnObject;
    }


    /**
     * Constructor privado para soportar Parcelable desde un Parcel.
     *
     * @param source Parcel con el que rellenar el objeto.
     */
    private CalendarTypeVo(Parcel source) {
        // Filling the fields through readFromParcel keeps the Parcel read order defined in one
        // place.
        readFromParcel(source);
    }

    public String getCalendarCode() {
        return calendarCode;
    }

    public void setCalendarCode(String calendarCode) {
        this.calendarCode = calendarCode;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public String getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(String calendarType) {
        this.calendarType = calendarType;
    }

    public Long getIdSchedule() {
        return idSchedule;
    }

    public void setIdSchedule(Long idSchedule) {
        this.idSchedule = idSchedule;
    }

    public String getgCalendarId() {
        return gCalendarId;
    }

    public void setgCalendarId(String gCalendarId) {
        this.gCalendarId = gCalendarId;
    }



    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Escribe las propiedades del objeto al Parcel.
     * Un idSchedule nulo se escribe como MAX_VALUE.
     *
     * @param dest Parcel donde se escribiran los valores del Objeto.
     * @param flags Flags (no usados).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Long.MAX_VALUE marks a null id, so a real idSchedule of Long.MAX_VALUE reads back as
        // null.
        dest.writeLong(idSchedule != null ? idSchedule : Long.MAX_VALUE);

        // Strings need no sentinel because writeString accepts null. The order name, code, type,
        // gCalendarId must match readFromParcel.
        dest.writeString(calendarName);
        dest.writeString(calendarCode);
        dest.writeString(calendarType);
        dest.writeString(gCalendarId);
    }

    /**
     * Lee las propiedades desde el Parcel.
     *
     * @param source Parcel que contiene las propiedades necesarias para recrear el Objeto.
     */
    private void readFromParcel(Parcel source) {
        // The long is read first because writeToParcel writes it first. Reading in any other order
        // would assign values to the wrong fields.
        Long r_idSchedule = source.readLong();
        idSchedule = r_idSchedule == Long.MAX_VALUE ? null : r_idSchedule;

        calendarName = source.readString();
        calendarCode = source.readString();
        calendarType = source.readString();
        gCalendarId = source.readString();
    }

    /**
     * Creator para recrear el objeto desde un Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public CalendarTypeVo createFromParcel(Parcel source) {
            // Builds the instance through the private Parcel constructor, which reads the fields
            // back in write order.
            return new CalendarTypeVo(source);
        }

        @Override
        public CalendarTypeVo[] newArray(int size) {
            return new CalendarTypeVo[size];
        }
    };


    @Override
    public int compareTo(CalendarTypeVo calendarTypeVo) {
        // Names starting with "Todo" go first
        if (this.getCalendarName() != null && this.getCalendarName().startsWith("Todo"))
            return calendarTypeVo.getCalendarName() != null && calendarTypeVo.getCalendarName().startsWith("Todo") ? 0 : -1;
        if (calendarTypeVo.getCalendarName() != null && calendarTypeVo.getCalendarName().startsWith("Todo"))
            return 1;
        // Names starting with "Tutoria" go last
        if (this.getCalendarName() != null && this.getCalendarName().startsWith("Tutoria"))
            return calendarTypeVo.getCalendarName() != null && calendarTypeVo.getCalendarName().startsWith("Tutoria") ? 0 : 1;
        if (calendarTypeVo.getCalendarName() != null && calendarTypeVo.getCalendarName().startsWith("Tutoria"))
            return -1;
        //Otherwise, ascending by idSchedule.
        if (calendarTypeVo.getIdSchedule().compareTo(this.getIdSchedule()) != 0)
            return this.getIdSchedule().compareTo(calendarTypeVo.getIdSchedule());
        // Reached only when both ids are equal. Example: ids 5 and 2 return 5.compareTo(2), which
        // is positive, so the entry with id 2 comes first.
        return 0;
    }
}
