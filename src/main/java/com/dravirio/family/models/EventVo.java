package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calendar event exchanged as JSON and as a Parcel, whose natural order follows hourInit. Fields
 * are boxed so that a missing value stays null instead of becoming zero.
 */
public class EventVo implements Parcelable, Comparable<EventVo> {

    /**
     * Nombre del campo Id del Evento.
     */
    private static final String JSON_FIELD_EVENT_ID_SCHEDULE_EVENT = "idScheduleEvent";

    /**
     * Nombre del campo Titulo del Evento.
     */
    private static final String JSON_FIELD_EVENT_TITLE = "title";

    /**
     * Nombre del campo Descripcion del Evento.
     */
    private static final String JSON_FIELD_EVENT_DESCRIPTION = "description";

    /**
     * Nombre del campo Localizacion del Evento.
     */
    private static final String JSON_FIELD_EVENT_PLACE = "place";

    /**
     * Nombre del campo Hora de Inicio del Evento.
     */
    private static final String JSON_FIELD_EVENT_HOUR_INIT = "hourInit";

    /**
     * Nombre del campo Hora de Finalizacion del Evento.
     */
    private static final String JSON_FIELD_EVENT_HOUR_FINISH = "hourFinish";

    /**
     * Nombre del campo Id GCalendar del Evento.
     */
    private static final String JSON_FIELD_EVENT_G_EVENT_ID = "gEventId";

    /**
     * Nombre del campo Id del Calendario al que esta asociado el Evento.
     */
    private static final String JSON_FIELD_EVENT_ID_SCHEDULE = "idSchedule";



    //PROPERTIES.

    /**
     * Id del Evento.
     */
    private Long idScheduleEvent = null;

    /**
     * Titulo del Evento.
     */
    private String title = null;

    /**
     * Descripcion del Evento.
     */
    private String description = null;

    /**
     * Localizacion del Evento.
     */
   private String place = null;

    /**
     * Hora de Inicio del Evento.
     */
    private Long hourInit = null;

    /**
     * Hora de Finalizacion del Evento.
     */
    private Long hourFinish = null;

    /**
     * Id GCalendar del Evento.
     */
    private String gEventId = null;

    /**
     * Id del Calendario al que esta asociado el Evento.
     */
    private Long idSchedule = null;

    //CONSTRUCTORS.

    public EventVo(){
        super();
    }

    public EventVo(Long idScheduleEvent, String title, String description, String place, Long hourInit, Long hourFinish, String gEventId, Long idSchedule) {
        this.idScheduleEvent = idScheduleEvent;
        this.title = title;
        this.description = description;
        this.place = place;
        this.hourInit = hourInit;
        this.hourFinish = hourFinish;
        this.gEventId = gEventId;
        this.idSchedule = idSchedule;
    }





    // Convierte de JsonObject a EventVO.
    public static EventVo fromJson(JSONObject jsonObject) {
        EventVo returnVo = null;
        // Null or empty input returns null. isNull covers both a missing key and a JSON null. A
        // value of the wrong type, such as text where hourInit expects a number, throws, and the
        // whole event is dropped.
        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                EventVo newVo = new EventVo();

                //ID
                newVo.setIdScheduleEvent(jsonObject.isNull(JSON_FIELD_EVENT_ID_SCHEDULE_EVENT) ? null : jsonObject.getLong(JSON_FIELD_EVENT_ID_SCHEDULE_EVENT));

                //Titulo del Evento.
                newVo.setTitle(jsonObject.isNull(JSON_FIELD_EVENT_TITLE) ? null : jsonObject.getString(JSON_FIELD_EVENT_TITLE));

                //Descripcion del Evento.
                newVo.setDescription(jsonObject.isNull(JSON_FIELD_EVENT_DESCRIPTION) ? null : jsonObject.getString(JSON_FIELD_EVENT_DESCRIPTION));

                //Localizacion del Evento.
                newVo.setPlace(jsonObject.isNull(JSON_FIELD_EVENT_PLACE) ? null : jsonObject.getString(JSON_FIELD_EVENT_PLACE));

                //Hora de Inicio del Evento.
                newVo.setHourInit(jsonObject.isNull(JSON_FIELD_EVENT_HOUR_INIT) ? null : jsonObject.getLong(JSON_FIELD_EVENT_HOUR_INIT));

                //Hora de Finalizacion del Evento.
                newVo.setHourFinish(jsonObject.isNull(JSON_FIELD_EVENT_HOUR_FINISH) ? null : jsonObject.getLong(JSON_FIELD_EVENT_HOUR_FINISH));

                //Id GCalendar del Evento.
                newVo.setgEventId(jsonObject.isNull(JSON_FIELD_EVENT_G_EVENT_ID) ? null : jsonObject.getString(JSON_FIELD_EVENT_G_EVENT_ID));

                //Id del Calendario al que esta asociado el Evento.
                newVo.setIdSchedule(jsonObject.isNull(JSON_FIELD_EVENT_ID_SCHEDULE) ? null : jsonObject.getLong(JSON_FIELD_EVENT_ID_SCHEDULE));

                returnVo = newVo;
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        return returnVo;
    }


    // Convierte de JsonArray a lista de EventVO.
    public static List<EventVo> fromJson(JSONArray jsonArray) {
        List<EventVo> returnList = new ArrayList<EventVo>();
        // A null array gives an empty list, and an element that is not an object makes the whole
        // result null. Empty objects become null entries, keeping the array's positions.
        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        returnList.add(fromJson(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
                returnList = null;
            }
        }
        return returnList;
    }


    // Convierte de lista de EventVO a JsonArray.
    public static JSONArray toJsonArray(List<EventVo> voList) {
        JSONArray returnArray = new JSONArray();
        // Every entry must be non-null. An event that fails to convert is skipped, so the output
        // can be shorter than the input.
        if (voList != null && voList.size() > 0) {
            for (EventVo newVo : voList) {
                try {
                    returnArray.put(newVo.toJSON());
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        }
        return returnArray;
    }

    // Convierte de EventVO a JSONObject.
    public JSONObject toJSON() throws JSONException {
        // JSONObject.NULL keeps each key present with a null value, since put with a plain null
        // removes the key, and fromJson maps it back to null. Errors are caught here, so callers
        // receive null rather than the declared exception.
        JSONObject returnObject = new JSONObject();
        try {
            //ID Schedule Event.
            returnObject.put(JSON_FIELD_EVENT_ID_SCHEDULE_EVENT, idScheduleEvent != null ? idScheduleEvent : JSONObject.NULL);

            //Titulo del Evento.
            returnObject.put(JSON_FIELD_EVENT_TITLE, title != null ? title : JSONObject.NULL);

            //Descripcion del Evento.
            returnObject.put(JSON_FIELD_EVENT_DESCRIPTION, description != null ? description : JSONObject.NULL);

            //Localizacion del Evento.
            returnObject.put(JSON_FIELD_EVENT_PLACE, place != null ? place : JSONObject.NULL);

            //Hora de Inicio del Evento.
            returnObject.put(JSON_FIELD_EVENT_HOUR_INIT, hourInit != null ? hourInit : JSONObject.NULL);

            //Hora de Finalizacion del Evento.
            returnObject.put(JSON_FIELD_EVENT_HOUR_FINISH, hourFinish != null ? hourFinish : JSONObject.NULL);

            //ID de Google Calendar
            returnObject.put(JSON_FIELD_EVENT_G_EVENT_ID, gEventId != null ? gEventId : JSONObject.NULL);

            //ID del Schedule
            returnObject.put(JSON_FIELD_EVENT_ID_SCHEDULE, idSchedule != null ? idSchedule : JSONObject.NULL);

        } catch (JSONException exception) {
            exception.printStackTrace();
            returnObject = null;
        }
        return returnObject;
    }


    /**
     * Constructor privado para soportar Parcelable desde un Parcel.
     */
    private EventVo(Parcel source) {
        readFromParcel(source);
    }

    //GETTERS & SETTERS.

    /**
     * ID del Schedule Event.
     */
    public Long getIdScheduleEvent() {
        return idScheduleEvent;
    }

    public void setIdScheduleEvent(Long idScheduleEvent) {
        this.idScheduleEvent = idScheduleEvent;
    }

    /**
     * Titulo del Evento.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Descripcion del Evento.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Localizacion del Evento.
     */
    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    /**
     * Hora de Inicio del Evento.
     */
    public Long getHourInit() {
        return hourInit;
    }

    public void setHourInit(Long hourInit) {
        this.hourInit = hourInit;
    }

    /**
     * Hora de Finalizacion del Evento.
     */
    public Long getHourFinish() {
        return hourFinish;
    }

    public void setHourFinish(Long hourFinish) {
        this.hourFinish = hourFinish;
    }

    /**
     * ID de Google Calendar
     */
    public String getgEventId() {
        return gEventId;
    }

    public void setgEventId(String gEventId) {
        this.gEventId = gEventId;
    }

    /**
     * ID del Schedule.
     */
    public Long getIdSchedule() {
        return idSchedule;
    }

    public void setIdSchedule(Long idSchedule) {
        this.idSchedule = idSchedule;
    }


    //OVERRIDE METHODS.

    // Los Long nulos se escriben como MAX_VALUE.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel field by field, as a Parcel is read by
        // position. The string fields need no marker because writeString carries null itself.
        dest.writeLong(idScheduleEvent != null ? idScheduleEvent : Long.MAX_VALUE);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(place);
        dest.writeLong(hourInit != null ? hourInit : Long.MAX_VALUE);
        dest.writeLong(hourFinish != null ? hourFinish : Long.MAX_VALUE);
        dest.writeString(gEventId);
        dest.writeLong(idSchedule != null ? idSchedule : Long.MAX_VALUE);

    }

    /**
     * Lee las propiedades desde el Parcel.
     *
     */
    private void readFromParcel(Parcel source) {
        // Reads in write order: event id, title, description, place, start, finish, Google
        // Calendar id, schedule id.
        Long r_idScheduleEvent = source.readLong();
        idScheduleEvent = r_idScheduleEvent == Long.MAX_VALUE ? null : r_idScheduleEvent;
        title = source.readString();
        description = source.readString();
        place = source.readString();
        Long r_hourInit = source.readLong();
        hourInit = r_hourInit == Long.MAX_VALUE ? null : r_hourInit;
        Long r_hourFinish = source.readLong();
        hourFinish = r_hourFinish == Long.MAX_VALUE ? null : r_hourFinish;
        gEventId = source.readString();
        Long r_idSchedule = source.readLong();
        idSchedule = r_idSchedule == Long.MAX_VALUE ? null : r_idSchedule;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        // Android finds this public static CREATOR field by name when rebuilding an EventVo.
        @Override
        public EventVo createFromParcel(Parcel in) {
            return new EventVo(in);
        }

        @Override
        public EventVo[] newArray(int size) {
            return new EventVo[size];
        }
    };

    @Override
    public int compareTo(EventVo eventVo) {
        // Sort by time (hourInit), ascending; events without hourInit go last
        if(this.getHourInit() != null && eventVo.getHourInit() != null) {
            // Equal start times fall through and compare as 0.
            if (eventVo.getHourInit().compareTo(this.getHourInit()) != 0)
                return this.getHourInit().compareTo(eventVo.getHourInit());
        }
        if (this.getHourInit()!=null && eventVo.getHourInit()!=null)  {
            return this.getHourInit().compareTo(eventVo.getHourInit());
        }

        if (this.getHourInit() == null)  {
            return eventVo.getHourInit() == null ? 0 : 1;
        }
        return -1;
    }
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }




}
