/*
 * Carries one incidence record between JSON, Parcel and object form: codes, student name, stage,
 * type, description, protocol info, year, center and employee ids, fxIncidence and a read flag.
 * fromJson reads an object keyed by the public JSON_FIELD constants, and toJSON writes it back
 * under the same keys. The array overloads apply these conversions element by element.
 * writeToParcel and readFromParcel carry all fourteen fields in one fixed order, replacing null
 * numbers and the read flag with MAX_VALUE markers. CREATOR rebuilds an instance through the
 * private Parcel constructor.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncidenceVo implements Parcelable{

    /**
     * Keys are matched exactly as spelled, including "tipoInciencia" and "descricion". Editing any
     * of these strings changes which key both fromJson reads and toJSON writes.
     */
    public static final String JSON_FIELD_INCIDENCE_ID_INCIDENCE = "idIncidencia";
    public static final String JSON_FIELD_INCIDENCE_INCIDENCE_CODE = "codigoIncidencia";
    public static final String JSON_FIELD_INCIDENCE_STUDENT_NAME = "fullnameAlumno";
    public static final String JSON_FIELD_INCIDENCE_FX = "fxSolicitud";
    public static final String JSON_FIELD_INCIDENCE_FAMILY_CODE = "codigoFamilia";
    public static final String JSON_FIELD_INCIDENCE_EXPEDIENT_NUMBER = "nroExpediente";
    public static final String JSON_FIELD_INCIDENCE_STAGE = "etapa";
    public static final String JSON_FIELD_INCIDENCE_TYPE = "tipoInciencia";
    public static final String JSON_FIELD_INCIDENCE_DESCRIPTION = "descricion";
    public static final String JSON_FIELD_INCIDENCE_INFO_PROTOCOL = "infoProtocolo";
    public static final String JSON_FIELD_INCIDENCE_YEAR= "year";
    public static final String JSON_FIELD_INCIDENCE_ID_CENTER = "idCentro";
    public static final String JSON_FIELD_INCIDENCE_ID_EMPLOYED = "idEmpleado";
    public static final String JSON_FIELD_INCIDENCE_IS_READ = "leido";


    /**
     * Every field is a wrapper type, so null can mean absent. Only stage and isRead get non-null
     * defaults, and only in fromJson.
     */
    private Long idIncidence;
    private String familyCode;
    private String incidenceCode;
    private String nameStudent;
    private String expedientNumber;
    private String stage;
    private String type;
    private String description;
    private String infoProtocol;
    private Integer year;
    private Long idCenter;
    private Long idEmployed;
    private Long fxIncidence;
    private Boolean isRead;

    /**
     * Every field starts null, including stage and isRead; the fromJson defaults do not apply
     * here.
     */
    public IncidenceVo() {
        this.idIncidence = null;
        this.incidenceCode = null;
        this.nameStudent = null;
        this.familyCode = null;
        this.expedientNumber = null;
        this.stage = null;
        this.type = null;
        this.description = null;
        this.infoProtocol = null;
        this.year = null;
        this.idCenter = null;
        this.idEmployed = null;
        this.fxIncidence = null;
        this.isRead = null;
    }

    /**
     * Positional calls must follow this parameter order: familyCode comes before incidenceCode,
     * and fxIncidence comes after idEmployed. This differs from both the JSON read order and the
     * Parcel order.
     */
    public IncidenceVo(Long idIncidence, String familyCode, String incidenceCode, String nameStudent,
                       String expedientNumber, String stage, String type, String description, String infoProtocol,
                       Integer year, Long idCenter, Long idEmployed, Long fxIncidence, Boolean isRead) {
        this.idIncidence = idIncidence;
        this.familyCode = familyCode;
        this.incidenceCode = incidenceCode;
        this.nameStudent = nameStudent;
        this.expedientNumber = expedientNumber;
        this.stage = stage;
        this.type = type;
        this.description = description;
        this.infoProtocol = infoProtocol;
        this.year = year;
        this.idCenter = idCenter;
        this.idEmployed = idEmployed;
        this.fxIncidence = fxIncidence;
        this.isRead = isRead;
    }

    /**
     * A null or empty object gives null. Any JSONException, such as non-numeric text under a
     * numeric key, discards the partly filled record and returns null.
     */
    public static IncidenceVo fromJson(JSONObject jsonObject){
        IncidenceVo incidenceVo = null;
        if (jsonObject != null && jsonObject.length() > 0){
            try {
                incidenceVo = new IncidenceVo();
                // The numeric keys are optional; when present they are read with getLong, or
                // getInt for the year.
                incidenceVo.setIdIncidence(jsonObject.isNull(JSON_FIELD_INCIDENCE_ID_INCIDENCE) ? null : jsonObject.getLong(JSON_FIELD_INCIDENCE_ID_INCIDENCE));
                incidenceVo.setIncidenceCode(jsonObject.isNull(JSON_FIELD_INCIDENCE_INCIDENCE_CODE) ? null : jsonObject.getString(JSON_FIELD_INCIDENCE_INCIDENCE_CODE));
                incidenceVo.setNameStudent(jsonObject.isNull(JSON_FIELD_INCIDENCE_STUDENT_NAME) ? null : jsonObject.getString(JSON_FIELD_INCIDENCE_STUDENT_NAME));
                incidenceVo.setFxIncidence(jsonObject.isNull(JSON_FIELD_INCIDENCE_FX) ? null : jsonObject.getLong(JSON_FIELD_INCIDENCE_FX));
                incidenceVo.setFamilyCode(jsonObject.isNull(JSON_FIELD_INCIDENCE_FAMILY_CODE) ? null : jsonObject.getString(JSON_FIELD_INCIDENCE_FAMILY_CODE));
                incidenceVo.setExpedientNumber(jsonObject.isNull(JSON_FIELD_INCIDENCE_EXPEDIENT_NUMBER) ? null : jsonObject.getString(JSON_FIELD_INCIDENCE_EXPEDIENT_NUMBER));
                // A missing or JSON-null stage becomes "-", so every record fromJson returns has a
                // non-null stage.
                incidenceVo.setStage(jsonObject.isNull(JSON_FIELD_INCIDENCE_STAGE) ? "-" :jsonObject.getString(JSON_FIELD_INCIDENCE_STAGE));
                incidenceVo.setType(jsonObject.isNull(JSON_FIELD_INCIDENCE_TYPE) ? null : jsonObject.getString(JSON_FIELD_INCIDENCE_TYPE));
                incidenceVo.setDescription(jsonObject.isNull(JSON_FIELD_INCIDENCE_DESCRIPTION) ? null : jsonObject.getString(JSON_FIELD_INCIDENCE_DESCRIPTION));
                incidenceVo.setInfoProtocol(jsonObject.isNull(JSON_FIELD_INCIDENCE_INFO_PROTOCOL) ? null : jsonObject.getString(JSON_FIELD_INCIDENCE_INFO_PROTOCOL));
                incidenceVo.setYear(jsonObject.isNull(JSON_FIELD_INCIDENCE_YEAR) ? null : jsonObject.getInt(JSON_FIELD_INCIDENCE_YEAR));
                incidenceVo.setIdCenter(jsonObject.isNull(JSON_FIELD_INCIDENCE_ID_CENTER) ? null : jsonObject.getLong(JSON_FIELD_INCIDENCE_ID_CENTER));
                incidenceVo.setIdEmployed(jsonObject.isNull(JSON_FIELD_INCIDENCE_ID_EMPLOYED) ? null : jsonObject.getLong(JSON_FIELD_INCIDENCE_ID_EMPLOYED));
                // A missing or null "leido" reads as false, so parsed records never hold a null
                // isRead.
                incidenceVo.setIsRead(jsonObject.isNull(JSON_FIELD_INCIDENCE_IS_READ) ? false : jsonObject.getBoolean(JSON_FIELD_INCIDENCE_IS_READ));
            } catch (JSONException e) {
                incidenceVo = null;
                e.printStackTrace();
            }
        }
        return incidenceVo;
    }

    /**
     * Keeps one list slot per element, in order, and an empty element object adds null. A
     * non-object element throws from getJSONObject, which makes the whole result null. A null
     * array gives an empty list.
     */
    public static List<IncidenceVo> fromJson(JSONArray jsonArray){
        List<IncidenceVo> incidenceVoList = new ArrayList<>();
        if (jsonArray != null){
            try {
                if (jsonArray.length() > 0){
                    for(int i=0; i<jsonArray.length(); i++){
                        incidenceVoList.add(fromJson(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                incidenceVoList = null;
                e.printStackTrace();
            }
        }
        return incidenceVoList;
    }

    /**
     * A null or empty list gives an empty array. A null entry, or an element whose toJSON throws, is
     * skipped, so the array can be shorter than the list.
     */
    public static JSONArray toJsonArray(List<IncidenceVo> incidenceVoList) {
        JSONArray jsonArray = new JSONArray();
        if (incidenceVoList != null && incidenceVoList.size() > 0){
            for (IncidenceVo incidenceVo : incidenceVoList) {
                if (incidenceVo == null) continue;
                try {
                    jsonArray.put(incidenceVo.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * Each null field is written as JSONObject.NULL so every key is present. In a round trip,
     * stage null and isRead null are written as JSON null but come back from fromJson as "-" and
     * false; the other fields come back unchanged. A put failure returns null rather than
     * throwing.
     */
    public JSONObject toJSON() throws JSONException{
        JSONObject jsonObject = new JSONObject();
        try{
              jsonObject.put(JSON_FIELD_INCIDENCE_ID_INCIDENCE, this.idIncidence == null ? JSONObject.NULL : this.idIncidence);
              jsonObject.put(JSON_FIELD_INCIDENCE_INCIDENCE_CODE, this.incidenceCode == null ? JSONObject.NULL : this.incidenceCode);
              jsonObject.put(JSON_FIELD_INCIDENCE_STUDENT_NAME, this.nameStudent == null ? JSONObject.NULL : this.nameStudent);
              jsonObject.put(JSON_FIELD_INCIDENCE_FX, this.fxIncidence == null ? JSONObject.NULL : this.fxIncidence);
              jsonObject.put(JSON_FIELD_INCIDENCE_FAMILY_CODE, this.familyCode == null ? JSONObject.NULL : this.familyCode);
              jsonObject.put(JSON_FIELD_INCIDENCE_EXPEDIENT_NUMBER, this.expedientNumber == null ? JSONObject.NULL : this.expedientNumber);
              jsonObject.put(JSON_FIELD_INCIDENCE_STAGE, this.stage == null ? JSONObject.NULL : this.stage);
              jsonObject.put(JSON_FIELD_INCIDENCE_TYPE, this.type == null ? JSONObject.NULL : this.type);
              jsonObject.put(JSON_FIELD_INCIDENCE_DESCRIPTION, this.description == null ? JSONObject.NULL : this.description);
              jsonObject.put(JSON_FIELD_INCIDENCE_INFO_PROTOCOL, this.infoProtocol == null ? JSONObject.NULL : this.infoProtocol);
              jsonObject.put(JSON_FIELD_INCIDENCE_YEAR, this.year == null ? JSONObject.NULL : this.year);
              jsonObject.put(JSON_FIELD_INCIDENCE_ID_CENTER, this.idCenter == null ? JSONObject.NULL : this.idCenter);
              jsonObject.put(JSON_FIELD_INCIDENCE_ID_EMPLOYED, this.idEmployed == null ? JSONObject.NULL : this.idEmployed);
              jsonObject.put(JSON_FIELD_INCIDENCE_IS_READ, this.isRead == null ? JSONObject.NULL : this.isRead);
        }catch (JSONException e){
            jsonObject = null;
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Called from CREATOR; the instance is filled only by readFromParcel.
     */
    private IncidenceVo(Parcel in){
        readFromParcel(in);
    }

    public Long getIdIncidence() {
        return idIncidence;
    }

    public void setIdIncidence(Long idIncidence) {
        this.idIncidence = idIncidence;
    }

    public String getIncidenceCode() {
        return incidenceCode;
    }

    public void setIncidenceCode(String incidenceCode) {
        this.incidenceCode = incidenceCode;
    }

    public String getNameStudent() {
        return nameStudent;
    }

    public void setNameStudent(String nameStudent) {
        this.nameStudent = nameStudent;
    }

    public Long getFxIncidence() {
        return fxIncidence;
    }

    public void setFxIncidence(Long fxIncidence) {
        this.fxIncidence = fxIncidence;
    }

    public String getFamilyCode() {
        return familyCode;
    }

    public void setFamilyCode(String familyCode) {
        this.familyCode = familyCode;
    }

    public String getExpedientNumber() {
        return expedientNumber;
    }

    public void setExpedientNumber(String expedientNumber) {
        this.expedientNumber = expedientNumber;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInfoProtocol() {
        return infoProtocol;
    }

    public void setInfoProtocol(String infoProtocol) {
        this.infoProtocol = infoProtocol;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Long getIdCenter() {
        return idCenter;
    }

    public void setIdCenter(Long idCenter) {
        this.idCenter = idCenter;
    }

    public Long getIdEmployed() {
        return idEmployed;
    }

    public void setIdEmployed(Long idEmployed) {
        this.idEmployed = idEmployed;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * Métodos de serializacion
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong takes a primitive, so a null id is written as Long.MAX_VALUE and turned back
        // into null on read. A real id equal to Long.MAX_VALUE also reads back as null.
        dest.writeLong(this.idIncidence != null ? this.idIncidence : Long.MAX_VALUE);
        dest.writeString(this.incidenceCode);
        dest.writeString(this.nameStudent);
        dest.writeString(this.familyCode);
        dest.writeString(this.expedientNumber);
        dest.writeString(this.stage);
        dest.writeString(this.type);
        dest.writeString(this.description);
        dest.writeString(this.infoProtocol);
        // The year uses the same scheme, with Integer.MAX_VALUE as the null marker.
        dest.writeInt(this.year != null ? this.year : Integer.MAX_VALUE);
        dest.writeLong(this.idCenter != null ? this.idCenter : Long.MAX_VALUE);
        dest.writeLong(this.idEmployed != null ? this.idEmployed : Long.MAX_VALUE);
        // fxIncidence is the last long in the parcel, though it is the fourth key fromJson reads.
        // Only this write order has to match readFromParcel.
        dest.writeLong(this.fxIncidence != null ? this.fxIncidence : Long.MAX_VALUE);
        // Fits three states in one int: true writes 1, false writes 0 and null writes
        // Integer.MAX_VALUE.
        dest.writeInt(this.isRead != null ? (this.isRead ? 1 : 0) : Integer.MAX_VALUE);
    }

    private void readFromParcel (Parcel in){
        // Fields are read in exactly the order writeToParcel wrote them. Reordering either side
        // shifts every later value into the wrong field.
        this.idIncidence = in.readLong();
        // readLong's primitive result is boxed here, so equals compares values. A written 42 stays
        // 42, while the marker becomes null.
        this.idIncidence = this.idIncidence.equals(Long.MAX_VALUE) ? null : this.idIncidence;
        this.incidenceCode = in.readString();
        this.nameStudent = in.readString();
        this.familyCode = in.readString();
        this.expedientNumber = in.readString();
        this.stage = in.readString();
        this.type = in.readString();
        this.description = in.readString();
        this.infoProtocol = in.readString();
        this.year = in.readInt();
        // The int year is decoded the same way: Integer.MAX_VALUE becomes null, any other value is
        // kept.
        this.year = this.year.equals(Integer.MAX_VALUE) ? null : this.year;
        this.idCenter = in.readLong();
        this.idCenter = this.idCenter.equals(Long.MAX_VALUE) ? null : this.idCenter;
        this.idEmployed = in.readLong();
        this.idEmployed = this.idEmployed.equals(Long.MAX_VALUE) ? null : this.idEmployed;
        this.fxIncidence = in.readLong();
        this.fxIncidence = this.fxIncidence.equals(Long.MAX_VALUE) ? null : this.fxIncidence;
        // Decodes the flag: the marker gives null, 1 gives true, and any other value, including 0,
        // gives false.
        Integer isReadValue = in.readInt();
        this.isRead =  isReadValue.equals(Integer.MAX_VALUE) ? null : isReadValue == 1;
    }

    /**
     * Android reads this public static field to unparcel instances, for example when a list of
     * records is read back with readTypedList.
     */
    public static final Creator CREATOR = new Creator() {
        public IncidenceVo createFromParcel(Parcel in) {
            return new IncidenceVo(in);
        }

        public IncidenceVo[] newArray(int size) {
            return new IncidenceVo[size];
        }
    };

}
