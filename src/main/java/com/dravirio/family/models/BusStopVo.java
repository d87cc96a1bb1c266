package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bus stop value object that travels both as JSON and as an Android Parcel. Every field is boxed
 * so that a missing value stays null instead of turning into zero, and each format carries that
 * null through its own encoding.
 */
public class BusStopVo implements Parcelable {


    /**
     * Nombre del campo Id de la Parada.
     */
    private static final String JSON_FIELD_STOP_ID = "idParada";

    /**
     * Nombre del campo Nombre de la Parada.
     */
    private static final String JSON_FIELD_STOP_NAME = "nombre";

    /**
     * Nombre del campo Hora de llegada a la Parada.
     */
    private static final String JSON_FIELD_STOP_ARRIVAL_TIME = "horaLlegada";

    /**
     * Nombre del campo Orden de la Parada.
     */
    private static final String JSON_FIELD_STOP_ORDER = "order";

    /**
     * Nombre del campo Longitud de la Parada.
     */
    private static final String JSON_FIELD_STOP_LONGITUDE = "lng";

    /**
     * Nombre del campo Latitud de la Parada.
     */
    private static final String JSON_FIELD_STOP_LATITUDE = "lat";


    /**
     * Id de la Parada.
     */
    private Long id = null;

    /**
     * Nombre de la Parada.
     */
    private String name = null;

    /**
     * Hora de llegada a la Parada.
     */
    private String arrivalTime = null;

    /**
     * Orden de la Parada.
     */
    private Integer order = null;

    /**
     * Longitud de la Parada.
     */
    private Double longitude = null;

    /**
     * Latitud de la Parada.
     */
    private Double latitude = null;



    /**
     * Constructor por defecto.
     */
    public BusStopVo() {
        super();
    }

    /**
     * Constructor de clase.
     *
     * @param id          Id de la Parada.
     * @param name        Nombre de la Parada.
     * @param arrivalTime Hora de llegada a la Parada.
     * @param order       Orden de la Parada.
     * @param longitude   Longitud de la Parada.
     * @param latitude    Latitud de la Parada.
     */
    public BusStopVo(Long id, String name, String arrivalTime, Integer order, Double longitude, Double latitude) {
        this.id = id;
        this.name = name;
        this.arrivalTime = arrivalTime;
        this.order = order;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Convierte un JSONObject a un BusStopVo.
     *
     * @param jsonObject JSON conteniendo los valores a mapear.
     * @return BusStopVo con los datos del JSON.
     */
    public static BusStopVo fromJson(JSONObject jsonObject) {
        BusStopVo returnVo = null;
        // A null or key-less object yields null rather than a stop with every field empty, so
        // callers must check the result.
        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // leaves the field null. A value of the wrong type throws, and the catch below
                // then drops the whole stop, not just that field.
                BusStopVo newVo = new BusStopVo();

                //Id de la Parada.
                newVo.setId(jsonObject.isNull(JSON_FIELD_STOP_ID) ? null : jsonObject.getLong(JSON_FIELD_STOP_ID));

                //Nombre de la Parada.
                newVo.setName(jsonObject.isNull(JSON_FIELD_STOP_NAME) ? null : jsonObject.getString(JSON_FIELD_STOP_NAME));

                //Hora de llegada a la Parada.
                newVo.setArrivalTime(jsonObject.isNull(JSON_FIELD_STOP_ARRIVAL_TIME) ? null : jsonObject.getString(JSON_FIELD_STOP_ARRIVAL_TIME));

                //Orden de la Parada.
                newVo.setOrder(jsonObject.isNull(JSON_FIELD_STOP_ORDER) ? null : jsonObject.getInt(JSON_FIELD_STOP_ORDER));

                //Longitud de la Parada.
                newVo.setLongitude(jsonObject.isNull(JSON_FIELD_STOP_LONGITUDE) ? null : jsonObject.getDouble(JSON_FIELD_STOP_LONGITUDE));

                //Latitud de la Parada
                newVo.setLatitude(jsonObject.isNull(JSON_FIELD_STOP_LATITUDE) ? null : jsonObject.getDouble(JSON_FIELD_STOP_LATITUDE));

                returnVo = newVo;
            } catch (JSONException exception) {
                // returnVo was never assigned, so a parse error returns null.
                exception.printStackTrace();
            }
        }
        return returnVo;
    }

    /**
     * Convierte un JSONArray en una lista de BusStopVo.
     *
     * @param jsonArray JSONArray con los valores a mapear.
     * @return List<BusStopVo> con los datos del JSON.
     */
    public static List<BusStopVo> fromJson(JSONArray jsonArray) {
        List<BusStopVo> returnList = new ArrayList<BusStopVo>();
        // A null array gives an empty list, and a failure on any element gives null, so callers
        // can see a list, an empty list or null.
        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // An empty object element adds a null entry, so the list keeps the array's
                        // size and positions but may hold nulls. An element that is not an object,
                        // JSON null included, throws and makes the whole result null.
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

    /**
     * Convierte una lista de BusStopVo en un JSONArray.
     *
     * @param voList List<BusStopVo> con los datos del JSON.
     * @return JSONArray con los valores mapeados.
     */
    public static JSONArray toJsonArray(List<BusStopVo> voList) {
        JSONArray returnArray = new JSONArray();
        // Entries must be non-null, since toJSON is called on each. A stop whose toJSON throws is
        // left out, so the array can be shorter than the list.
        if (voList != null && voList.size() > 0) {
            for (BusStopVo newVo : voList) {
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
     * Convierte un BusStopVo en un JSONObject.
     *
     * @return JSONObject con los valores del BusStopVo.
     * @throws JSONException
     */
    public JSONObject toJSON() throws JSONException {
        // JSONObject.NULL keeps each key present with an explicit null, because put with a plain
        // null removes the key; fromJson reads either back as null. put rejects NaN and infinite
        // numbers, which is where the declared JSONException can come from for the coordinates.
        JSONObject returnObject = new JSONObject();

        //Id de la Parada.
        returnObject.put(JSON_FIELD_STOP_ID, id != null ? id : JSONObject.NULL);

        //Nombre de la Parada.
        returnObject.put(JSON_FIELD_STOP_NAME, name != null ? name : JSONObject.NULL);

        //Hora de llegada a la Parada.
        returnObject.put(JSON_FIELD_STOP_ARRIVAL_TIME, arrivalTime != null ? arrivalTime: JSONObject.NULL);

        //Orden de la Parada.
        returnObject.put(JSON_FIELD_STOP_ORDER, order != null ? order : JSONObject.NULL);

        //Longitud de la Parada.
        returnObject.put(JSON_FIELD_STOP_LONGITUDE, longitude != null ? longitude : JSONObject.NULL);

        //Latitud de la Parada
        returnObject.put(JSON_FIELD_STOP_LATITUDE, latitude != null ? latitude : JSONObject.NULL);

        return returnObject;
    }



    /**
     * Constructor privado para soportar Parcelable desde un Parcel.
     *
     * @param source Parcel con el que rellenar el objeto.
     */
    private BusStopVo(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Id de la Parada.
     *
     * @return Id de la Parada.
     */
    public Long getId() {
        return id;
    }

    /**
     * Id de la Parada.
     *
     * @param id Id de la Parada.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Nombre de la Parada.
     *
     * @return Nombre de la Parada.
     */
    public String getName() {
        return name;
    }

    /**
     * Nombre de la Parada.
     *
     * @param name Nombre de la Parada.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Hora de llegada a la Parada.
     *
     * @return Hora de llegada a la Parada.
     */
    public String getArrivalTime() {
        return arrivalTime;
    }

    /**
     * Hora de llegada a la Parada.
     *
     * @param arrivalTime Hora de llegada a la Parada.
     */
    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    /**
     * Orden de la Parada.
     *
     * @return Orden de la Parada.
     */
    public Integer getOrder() {
        return order;
    }

    /**
     * Orden de la Parada.
     *
     * @param order Orden de la Parada.
     */
    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * Longitud de la Parada.
     *
     * @return Longitud de la Parada.
     */
    public Double getLongitude() {
        return longitude;
    }

    /**
     * Longitud de la Parada.
     *
     * @param longitude Longitud de la Parada.
     */
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Latitud de la Parada.
     *
     * @return Latitud de la Parada.
     */
    public Double getLatitude() {
        return latitude;
    }

    /**
     * Latitud de la Parada.
     *
     * @param latitude Latitud de la Parada.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }



    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Escribe las propiedades del objeto al Parcel.
     * Los valores nulos se escriben como MAX_VALUE.
     *
     * @param dest  Parcel donde se escribiran los valores del Objeto.
     * @param flags Flags (no usados).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match readFromParcel exactly, because a Parcel is read by
        // position, not by name. The two strings need no marker, because writeString and
        // readString carry null themselves.
        dest.writeLong(id != null ? id : Long.MAX_VALUE);
        dest.writeString(name);
        dest.writeString(arrivalTime);
        dest.writeInt(order != null ? order : Integer.MAX_VALUE);
        dest.writeDouble(longitude != null ? longitude : Double.MAX_VALUE);
        dest.writeDouble(latitude != null ? latitude : Double.MAX_VALUE);
    }

    /**
     * Lee las propiedades desde el Parcel.
     *
     * @param source Parcel que contiene las propiedades necesarias para recrear el Objeto.
     */
    private void readFromParcel(Parcel source) {
        // Reads must follow the write order: id, name, arrivalTime, order, longitude, latitude.
        Long r_id = source.readLong();
        id = r_id == Long.MAX_VALUE ? null : r_id;

        name = source.readString();
        arrivalTime = source.readString();

        Integer r_order = source.readInt();
        order = r_order == Integer.MAX_VALUE ? null : r_order;

        Double r_longitude = source.readDouble();
        longitude = r_longitude == Double.MAX_VALUE ? null : r_longitude;

        Double r_latitude = source.readDouble();
        latitude = r_latitude == Double.MAX_VALUE ? null : r_latitude;
    }

    /**
     * Creator para recrear el objeto desde un Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        // Android looks up this public static field named CREATOR to rebuild the object, so its
        // name and modifiers must stay as they are.
        @Override
        public BusStopVo createFromParcel(Parcel source) {
            return new BusStopVo(source);
        }

        @Override
        public BusStopVo[] newArray(int size) {
            return new BusStopVo[size];
        }
    };
}
