/*
 * Holds one notification record made of nullable ids, two type strings, a read flag, a count and
 * an event value, and converts it between org.json objects, JSON arrays of such records and
 * Android Parcels. fromJson reads each key and maps missing or JSON-null values to Java null.
 * toJSON writes every key, using JSONObject.NULL for null fields, so a JSON round trip keeps both
 * the keys and which fields are null. The Parcel path depends on writeToParcel and readFromParcel
 * keeping one fixed field order, with sentinel values in place of null, and CREATOR rebuilds
 * instances through the private Parcel constructor.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsVo implements Parcelable {

	/**
	 * Both fromJson and toJSON use these keys, so renaming one changes the JSON format in both
	 * directions.
	 */
	private static final String  JSON_FIELD_NOTIFICATIONS_ID_NOTIFICATIONS_INBOX = "idNotificacionesInbox";
    private static final String  JSON_FIELD_NOTIFICATIONS_FAMILY_CODE = "codigoFamilia";
    private static final String  JSON_FIELD_NOTIFICATIONS_ID_STUDENT = "idAlumno";
    private static final String  JSON_FIELD_NOTIFICATIONS_ID_TUTORIAL = "idTutoria";
    private static final String  JSON_FIELD_NOTIFICATIONS_ID_TUTOR = "idTutor";
    private static final String  JSON_FIELD_NOTIFICATIONS_ID_POLL = "idEncuesta";
    private static final String  JSON_FIELD_NOTIFICATIONS_ID_INCIDENCE = "idIncidencia";
    private static final String  JSON_FIELD_NOTIFICATIONS_TYPE = "tipo";
    private static final String  JSON_FIELD_NOTIFICATIONS_PUSH_TYPE = "pushType";
    private static final String  JSON_FIELD_NOTIFICATIONS_IS_READED = "isRead";
    private static final String  JSON_FIELD_NOTIFICATIONS_NUM = "num";
    private static final String  JSON_FIELD_NOTIFICATIONS_FX_EVENT = "fxEvento";

    public static final String  TYPE_NOTIFICATION_INCIDENCE_TO_FATHER = "ENCUESTA_INCIDENCIA_A_FAMILIA_DISPONIBLE";
    public static final String  TYPE_NOTIFICATION_MKT_MESSAGE = "MKT_MESSAGE";
    public static final String  TYPE_NOTIFICATION_POLL = "ENCUESTA";

    public static final String  TYPE_NOTIFICATION_TEACHER_TO_FATHER_TUTORIAL_ACCEPTED = "PROF_A_PADRES_TUTORIA_ACEPTADA";
    public static final String  TYPE_NOTIFICATION_TEACHER_TO_FATHER_REPORT = "PROF_A_PADRES_INFORME_TUTORIA";
    public static final String  TYPE_NOTIFICATION_TEACHER_TO_FATHER_POLL_SUGGESTION = "PROF_A_PADRES_ENCUESTA_DISPONIBLE_TUTORIA";
    public static final String  TYPE_NOTIFICATION_TEACHER_TO_FATHER_TUTORIAL_REJECTED = "PROF_A_PADRES_TUTORIA_RECHAZADA";
    public static final String  TYPE_NOTIFICATION_TEACHER_TO_FATHER_TUTORIAL_REQUEST= "PROF_A_PADRES_CONVOCATORIA_TUTORIA";
    public static final String  TYPE_NOTIFICATION_SECR_TO_FATHER_ABSENCE= "SECR_A_PADRES_AUSENCIA_INJUSTIFICADA";
    public static final String  TYPE_NOTIFICATION_TUTOR_TO_FATHER_MESSAGE= "TUTOR_A_PADRES_NUEVO_MENSAJE";

    public static final String  TYPE_NOTIFICATION_HAS_AN_EMAIL= "HAS_AN_EMAIL";

	/**
	 * Every field is a boxed type so that an absent value can be held as null, and the JSON and
	 * Parcel code both carry that null through.
	 */
	private Long idNotificationInbox;
    private Long familyCode;
    private Long idStudent;
    private Long idTutorial;
    private Long idTutor;
    private Long idPoll;
    private Long idIncidence;
    private String type;
    private String pushType;
    private Boolean isReaded;
    private Integer num;
    private Long fxEvent;


	/**
	 * Leaves every field null. fromJson starts from this state and fills each field through its
	 * setter.
	 */
	public NotificationsVo() {
		super();
		this.idNotificationInbox = null;
		this.familyCode = null;
		this.idStudent = null;
		this.idTutorial = null;
		this.idTutor = null;
		this.idPoll = null;
		this.idIncidence = null;
		this.type = null;
		this.pushType = null;
		this.isReaded = null;
		this.num = null;
		this.fxEvent = null;
	}
	

	public NotificationsVo(Long idNotificationInbox, Long familyCode,
			Long idStudent, Long idTutorial, Long idTutor, Long idPoll,
			Long idIncidence, String type, String pushType, Boolean isReaded,
			Integer num, Long fxEvent) {
		super();
		this.idNotificationInbox = idNotificationInbox;
		this.familyCode = familyCode;
		this.idStudent = idStudent;
		this.idTutorial = idTutorial;
		this.idTutor = idTutor;
		this.idPoll = idPoll;
		this.idIncidence = idIncidence;
		this.type = type;
		this.pushType = pushType;
		this.isReaded = isReaded;
		this.num = num;
		this.fxEvent = fxEvent;
	}

	
	/**
	 * Returns null for a null or empty object. It also returns null when any present key holds a
	 * value that cannot be read as the needed type, because the JSONException handler discards the
	 * partly filled instance. isNull is true both for a missing key and for an explicit JSON null,
	 * so either case gives a null field. For example, {"num": 3} gives num 3 and every other field
	 * null.
	 */
	public static NotificationsVo fromJson(JSONObject notificationJson) {
		NotificationsVo notification = null;
		if (notificationJson != null && notificationJson.length() > 0) {
			try {
				notification = new NotificationsVo();
				notification.setIdNotificationInbox( notificationJson.isNull(JSON_FIELD_NOTIFICATIONS_ID_NOTIFICATIONS_INBOX) ? null : notificationJson.getLong(JSON_FIELD_NOTIFICATIONS_ID_NOTIFICATIONS_INBOX) );
				notification.setFamilyCode( notificationJson.isNull(JSON_FIELD_NOTIFICATIONS_FAMILY_CODE) ? null : notificationJson.getLong(JSON_FIELD_NOTIFICATIONS_FAMILY_CODE) );
				notification.setIdStudent( notificationJson.isNull(JSON_FIELD_NOTIFICATIONS_ID_STUDENT) ? null : notificationJson.getLong(JSON_FIELD_NOTIFICATIONS_ID_STUDENT) );
				notification.setIdTutorial( notificationJson.isNull(JSON_FIELD_NOTIFICATIONS_ID_TUTORIAL) ? null : notificationJson.getLong(JSON_FIELD_NOTIFICATIONS_ID_TUTORIAL) );
				notification.setIdTutor( notificationJson.isNull(JSON_FIELD_NOTIFICATIONS_ID_TUTOR) ? null : notificationJson.getLong(JSON_FIELD_NOTIFICATIONS_ID_TUTOR) );
				notification.setIdPoll( notificationJson.isNull(JSON_FIELD_NOTIFICATIONS_ID_POLL) ? null : notificationJson.getLong(JSON_FIELD_NOTIFICATIONS_ID_POLL) );
				notification.setIdIncidence( notificationJson.isNull(JSON_FIELD_NOTIFICATIONS_ID_INCIDENCE) ? null : notificationJson.getLong(JSON_FIELD_NOTIFICATIONS_ID_INCIDENCE) );
				notification.setType( notificationJson.isNull(JSON_FIELD_NOTIFICATIONS_TYPE) ? null : notificationJson.getString(JSON_FIELD_NOTIFICATIONS_TYPE) );
				notification.setPushType( notificationJson.isNull(JSON_FIELD_NOTIFICATIONS_PUSH_TYPE) ? null : notificationJson.getString(JSON_FIELD_NOTIFICATIONS_PUSH_TYPE) );
				notification.setReaded( notificationJson.isNull(JSON_FIELD_NOTIFICATIONS_IS_READED) ? null : notificationJson.getBoolean(JSON_FIELD_NOTIFICATIONS_IS_READED) );
				notification.setNum( notificationJson.isNull(JSON_FIELD_NOTIFICATIONS_NUM) ? null : notificationJson.getInt(JSON_FIELD_NOTIFICATIONS_NUM) );
				notification.setFxEvent( notificationJson.isNull(JSON_FIELD_NOTIFICATIONS_FX_EVENT) ? null : notificationJson.getLong(JSON_FIELD_NOTIFICATIONS_FX_EVENT) );
			} catch (JSONException e) {
				notification = null;
				e.printStackTrace();
			}
		}
		return notification;
	}
	
	/**
	 * Null or empty input gives an empty list, not null. If any element is not a JSON object,
	 * getJSONObject throws and the whole result becomes null. An element that is an empty object
	 * is added as a null entry, because the single-object fromJson returns null for it, so callers
	 * must allow null items in the list.
	 */
	public static List<NotificationsVo> fromJson(JSONArray notificationsJson) {
		List<NotificationsVo> notificationVoList = null;
		if (notificationsJson != null && notificationsJson.length() > 0) {
			try {
				notificationVoList = new ArrayList<NotificationsVo>();
				for (int i=0; i<notificationsJson.length(); i++) {
					notificationVoList.add( fromJson(notificationsJson.getJSONObject(i)) );
				}
			} catch (JSONException e) {
				notificationVoList = null;
				e.printStackTrace();
			}
			
		} else {
			notificationVoList = new ArrayList<NotificationsVo>();
		}
		return notificationVoList;
	}
	
	/**
	 * A null or empty list gives an empty array. Null entries are skipped; the rest keep their input
	 * order.
	 */
	public static JSONArray toJsonArray (List<NotificationsVo> notificationsVo) {
		JSONArray notificationsJson = new JSONArray();
		if (notificationsVo != null && notificationsVo.size() > 0) {
			for (NotificationsVo notificationVo : notificationsVo) {
				if (notificationVo == null) continue;
				try {
					notificationsJson.put(notificationVo.toJSON());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return notificationsJson;
	}

	/**
	 * Writes all twelve keys every time, using JSONObject.NULL so a null field appears as a JSON
	 * null rather than being left out; fromJson reads it back as null. A JSONException raised
	 * inside is caught here, and the caller sees null instead of the declared exception.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject notificationJson = new JSONObject();
		try {
			notificationJson.put(JSON_FIELD_NOTIFICATIONS_ID_NOTIFICATIONS_INBOX, idNotificationInbox != null ? idNotificationInbox : JSONObject.NULL);
			notificationJson.put(JSON_FIELD_NOTIFICATIONS_FAMILY_CODE, familyCode != null ? familyCode : JSONObject.NULL);
			notificationJson.put(JSON_FIELD_NOTIFICATIONS_ID_STUDENT, idStudent != null ? idStudent : JSONObject.NULL);
			notificationJson.put(JSON_FIELD_NOTIFICATIONS_ID_TUTORIAL, idTutorial != null ? idTutorial : JSONObject.NULL);
			notificationJson.put(JSON_FIELD_NOTIFICATIONS_ID_TUTOR, idTutor != null ? idTutor : JSONObject.NULL);
			notificationJson.put(JSON_FIELD_NOTIFICATIONS_ID_POLL, idPoll != null ? idPoll : JSONObject.NULL);
			notificationJson.put(JSON_FIELD_NOTIFICATIONS_ID_INCIDENCE, idIncidence != null ? idIncidence : JSONObject.NULL);
			notificationJson.put(JSON_FIELD_NOTIFICATIONS_TYPE, type != null ? type : JSONObject.NULL);
			notificationJson.put(JSON_FIELD_NOTIFICATIONS_PUSH_TYPE, pushType != null ? pushType : JSONObject.NULL);
			notificationJson.put(JSON_FIELD_NOTIFICATIONS_IS_READED, isReaded != null ? isReaded : JSONObject.NULL);
			notificationJson.put(JSON_FIELD_NOTIFICATIONS_NUM, num != null ? num : JSONObject.NULL);
			notificationJson.put(JSON_FIELD_NOTIFICATIONS_FX_EVENT, fxEvent != null ? fxEvent : JSONObject.NULL);
		} catch (JSONException e) {
			notificationJson = null;
			e.printStackTrace();
		}
		
		return notificationJson;
	}

    /**
     * Android calls CREATOR to rebuild instances from a Parcel, and it delegates to the private
     * constructor, which reads fields in writeToParcel's order.
     */
    public static final Parcelable.Creator<NotificationsVo> CREATOR = new Parcelable.Creator<NotificationsVo>() {
        public NotificationsVo createFromParcel(Parcel in) {
            return new NotificationsVo(in);
        }

        public NotificationsVo[] newArray(int size) {
            return new NotificationsVo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Only CREATOR calls this. It fills every field from the Parcel.
     */
    private NotificationsVo(Parcel in) {
        readFromParcel(in);
    }

    public Long getIdNotificationInbox() {
        return idNotificationInbox;
    }

    public void setIdNotificationInbox(Long idNotificationInbox) {
        this.idNotificationInbox = idNotificationInbox;
    }

    public Long getFamilyCode() {
        return familyCode;
    }

    public void setFamilyCode(Long familyCode) {
        this.familyCode = familyCode;
    }

    public Long getIdStudent() {
        return idStudent;
    }

    public void setIdStudent(Long idStudent) {
        this.idStudent = idStudent;
    }

    public Long getIdTutorial() {
        return idTutorial;
    }

    public void setIdTutorial(Long idTutorial) {
        this.idTutorial = idTutorial;
    }

    public Long getIdTutor() {
        return idTutor;
    }

    public void setIdTutor(Long idTutor) {
        this.idTutor = idTutor;
    }

    public Long getIdPoll() {
        return idPoll;
    }

    public void setIdPoll(Long idPoll) {
        this.idPoll = idPoll;
    }

    public Long getIdIncidence() {
        return idIncidence;
    }

    public void setIdIncidence(Long idIncidence) {
        this.idIncidence = idIncidence;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public Boolean getReaded() {
        return isReaded;
    }

    public void setReaded(Boolean readed) {
        isReaded = readed;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Long getFxEvent() {
        return fxEvent;
    }

    public void setFxEvent(Long fxEvent) {
        this.fxEvent = fxEvent;
    }

    // Null values are written as MAX_VALUE and mapped back to null when read
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Because of the sentinel, a real id equal to Long.MAX_VALUE cannot be told apart from
        // null and reads back as null.
        dest.writeLong(idNotificationInbox != null ? idNotificationInbox : Long.MAX_VALUE);
        dest.writeLong(familyCode != null ? familyCode : Long.MAX_VALUE);
        dest.writeLong(idStudent != null ? idStudent : Long.MAX_VALUE);
        dest.writeLong(idTutorial != null ? idTutorial : Long.MAX_VALUE);
        dest.writeLong(idTutor != null ? idTutor : Long.MAX_VALUE);
        dest.writeLong(idPoll != null ? idPoll : Long.MAX_VALUE);
        dest.writeLong(idIncidence != null ? idIncidence : Long.MAX_VALUE);
        // writeString can write null, so the strings need no sentinel.
        dest.writeString(type);
        dest.writeString(pushType);
        // The flag is packed into an int: true becomes 1, false becomes 0 and null becomes
        // Integer.MAX_VALUE. readFromParcel maps 1 to true, MAX_VALUE to null and any other value
        // to false.
        dest.writeInt(isReaded != null ? (isReaded ? 1 : 0) : Integer.MAX_VALUE);
        // As with the ids, a count equal to Integer.MAX_VALUE reads back as null.
        dest.writeInt(num != null ? num : Integer.MAX_VALUE);
        dest.writeLong(fxEvent != null ? fxEvent : Long.MAX_VALUE);
    }

    /**
     * Reads in exactly the order writeToParcel writes: seven longs, two strings, two ints and one
     * long. A change to the order in either method must be made in the other as well. Each
     * primitive read is autoboxed so that equals can compare it with the sentinel.
     */
    private void readFromParcel(Parcel in) {
        idNotificationInbox = in.readLong(); idNotificationInbox = idNotificationInbox.equals(Long.MAX_VALUE) ? null : idNotificationInbox;
        familyCode = in.readLong(); familyCode = familyCode.equals(Long.MAX_VALUE) ? null : familyCode;
        idStudent = in.readLong(); idStudent = idStudent.equals(Long.MAX_VALUE) ? null : idStudent;
        idTutorial = in.readLong(); idTutorial = idTutorial.equals(Long.MAX_VALUE) ? null : idTutorial;
        idTutor = in.readLong(); idTutor = idTutor.equals(Long.MAX_VALUE) ? null : idTutor;
        idPoll = in.readLong(); idPoll = idPoll.equals(Long.MAX_VALUE) ? null : idPoll;
        idIncidence = in.readLong(); idIncidence = idIncidence.equals(Long.MAX_VALUE) ? null : idIncidence;
        type = in.readString();
        pushType = in.readString();
        // num only holds the packed read flag for a moment here. The next line overwrites it with
        // the real count, so these two reads must stay in this order.
        num = in.readInt(); isReaded = num.equals(Integer.MAX_VALUE) ? null : num == 1;
        num = in.readInt(); num = num.equals(Integer.MAX_VALUE) ? null : num;
        fxEvent = in.readLong(); fxEvent = fxEvent.equals(Long.MAX_VALUE) ? null : fxEvent;
    }
}
