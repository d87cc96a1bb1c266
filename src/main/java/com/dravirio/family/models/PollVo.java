/*
 * Holds one poll answer, made of inbox, poll and tutorial ids plus a response string and a
 * free-text suggestion, and serializes it to org.json and to Android Parcels. toJSON writes all
 * five keys with JSONObject.NULL for null fields, and toJsonArray collects those objects into an
 * array. writeToParcel and readFromParcel share a fixed field order and use Long.MAX_VALUE in
 * place of null ids. CREATOR rebuilds instances through the private Parcel constructor.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollVo  implements Parcelable {

    /**
     * The inbox, poll and tutorial keys are the same strings NotificationsVo uses for its matching
     * fields.
     */
    public static final String  JSON_FIELD_POLL_ID_NOTIFICATION_INBOX = "idNotificacionesInbox";
    public static final String  JSON_FIELD_POLL_ID_POLL = "idEncuesta";
    public static final String  JSON_FIELD_POLL_ID_TUTORIAL = "idTutoria";
    public static final String  JSON_FIELD_POLL_RESPONSE = "res1";
    public static final String  JSON_FIELD_POLL_SUGGESTION = "sugerencia";

    /**
     * Same string as NotificationsVo.TYPE_NOTIFICATION_POLL.
     */
    public static final String  TYPE_NOTIFICATION_POLL = "ENCUESTA";

    /**
     * Answer strings for response. setResponse and toJSON pass response through without checking
     * it, so only callers keep it to these values.
     */
    public static final String  RESPONSE_POLL_TUTORIAL_NOTHING = "NADA";
    public static final String  RESPONSE_POLL_TUTORIAL_LITTLE = "POCO";
    public static final String  RESPONSE_POLL_TUTORIAL_QUITE = "BASTANTE";
    public static final String  RESPONSE_POLL_TUTORIAL_MUCH = "MUCHO";
    public static final String  RESPONSE_POLL_TUTORIAL_NOT_ANSWER = "NO_QUIERO_CONTESTAR";

    private Long idNotificationInbox;
    private Long idPoll;
    private Long idTutorial;
    private String response;
    private String suggestion;


    public PollVo() {
        this.idNotificationInbox = null;
        this.idPoll = null;
        this.idTutorial = null;
        this.response = null;
        this.suggestion = null;
    }


    public PollVo(Long idNotificationInbox, Long idPoll, Long idTutorial, String response, String suggestion) {
        this.idNotificationInbox = idNotificationInbox;
        this.idPoll = idPoll;
        this.idTutorial = idTutorial;
        this.response = response;
        this.suggestion = suggestion;
    }

    /**
     * A null or empty list gives an empty array. Each entry is used without a null check, so the
     * list must not contain null.
     */
    public static JSONArray toJsonArray (List<PollVo> polls) {
        JSONArray pollsJson = new JSONArray();
        if (polls != null && polls.size() > 0) {
            for (PollVo poll : polls) {
                try {
                    pollsJson.put(poll.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return pollsJson;
    }

    /**
     * Writes all five keys every time, with JSON null standing for a null field. The declared
     * JSONException is caught inside and reported by returning null.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject pollJson = new JSONObject();
        try {
            pollJson.put(JSON_FIELD_POLL_ID_NOTIFICATION_INBOX, idNotificationInbox != null ? idNotificationInbox : JSONObject.NULL);
            pollJson.put(JSON_FIELD_POLL_ID_POLL, idPoll != null ? idPoll : JSONObject.NULL);
            pollJson.put(JSON_FIELD_POLL_ID_TUTORIAL, idTutorial != null ? idTutorial : JSONObject.NULL);
            pollJson.put(JSON_FIELD_POLL_RESPONSE, response != null ? response : JSONObject.NULL);
            pollJson.put(JSON_FIELD_POLL_SUGGESTION, suggestion != null ? suggestion : JSONObject.NULL);
        } catch (JSONException e) {
            pollJson = null;
            e.printStackTrace();
        }

        return pollJson;
    }

    /**
     * createFromParcel depends on the private constructor reading three longs and then two
     * strings, the order writeToParcel uses.
     */
    public static final Creator<PollVo> CREATOR = new Creator<PollVo>() {
    public PollVo createFromParcel(Parcel in) {
        return new PollVo(in);
    }

    public PollVo[] newArray(int size) {
        return new PollVo[size];
    }
};

    @Override
    public int describeContents() {
        return 0;
    }

    private PollVo(Parcel in) {
        readFromParcel(in);
    }

    public Long getIdNotificationInbox() {
        return idNotificationInbox;
    }

    public void setIdNotificationInbox(Long idNotificationInbox) {
        this.idNotificationInbox = idNotificationInbox;
    }

    public Long getIdPoll() {
        return idPoll;
    }

    public void setIdPoll(Long idPoll) {
        this.idPoll = idPoll;
    }

    public Long getIdTutorial() {
        return idTutorial;
    }

    public void setIdTutorial(Long idTutorial) {
        this.idTutorial = idTutorial;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    // Null ids are written as Long.MAX_VALUE and mapped back to null when read
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A real id equal to Long.MAX_VALUE cannot be told apart from null and reads back as null.
        dest.writeLong(idNotificationInbox != null ? idNotificationInbox : Long.MAX_VALUE);
        dest.writeLong(idPoll != null ? idPoll : Long.MAX_VALUE);
        dest.writeLong(idTutorial != null ? idTutorial : Long.MAX_VALUE);
        // writeString carries null directly, so the two strings need no sentinel.
        dest.writeString(response);
        dest.writeString(suggestion);
    }

    /**
     * Mirrors writeToParcel field for field. Each readLong result is boxed before it is compared
     * with the sentinel.
     */
    private void readFromParcel(Parcel in) {
        idNotificationInbox = in.readLong(); idNotificationInbox = idNotificationInbox.equals(Long.MAX_VALUE) ? null : idNotificationInbox;
        idPoll = in.readLong(); idPoll = idPoll.equals(Long.MAX_VALUE) ? null : idPoll;
        idTutorial = in.readLong(); idTutorial = idTutorial.equals(Long.MAX_VALUE) ? null : idTutorial;
        response = in.readString();
        suggestion = in.readString();
    }
}
