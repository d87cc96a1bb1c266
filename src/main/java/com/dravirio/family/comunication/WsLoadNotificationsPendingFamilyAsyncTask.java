/*
 * Downloads the pending notifications with an authenticated GET in the background, parses the JSON
 * array reply into NotificationsVo objects and mirrors the inbox into StateStorage. Unlike the
 * other loaders, a parse failure produces an empty list and clears the stored inbox instead of
 * returning null. onPostExecute reads the stored outcome on the UI thread and calls the listener's
 * success, error or expired-session method. A Context is needed for the StateStorage access and
 * save.
 */
package com.dravirio.family.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.family.models.NotificationsVo;
import com.dravirio.family.storage.StateStorage;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadNotificationsPendingFamilyAsyncTask extends AsyncTask<String, String, String> {

    private final static String RESPONSE_OK = "response_communication_OK";
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";

    /**
     * Used only in doInBackground to get and save StateStorage.
     */
    private Context context;
    private Integer errorCommunication;
    /**
     * This is never null on RESPONSE_OK. It is either the parsed list or an empty list after a
     * parse failure.
     */
    private List<NotificationsVo> notificationsVo;

    public void setListener(OnNotificationsLoadedListener listener) {
        this.listenerContext = listener;
    }

    private OnNotificationsLoadedListener listenerContext;

    public WsLoadNotificationsPendingFamilyAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the token is read, because WSLoadNotificationsUrl is used without formatting.
        String sessionToken = params[0];

        String urlCall = CommunicationWsConfiguration.WSDirUrlBase + CommunicationWsConfiguration.WSLoadNotificationsUrl;

        CommunicationWS communication = new CommunicationWS();
        communication.sendDataByGet(new ArrayList<>(), urlCall, sessionToken);

        // Network and service failures return before StateStorage is touched, so the previously
        // saved inbox is kept.
        if (communication.isErrorCommunication()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }

        if (communication.isErrorWS()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;
        }

        String responseWS = communication.getDataServer();
        JSONArray inboxJson;
        try {
            inboxJson = new JSONArray(responseWS);
            // The array is parsed before it is stored, so a JSONException from
            // NotificationsVo.fromJson skips the save and goes to the catch, which clears the
            // inbox.
            notificationsVo = NotificationsVo.fromJson(inboxJson);

            //Guardamos la bandeja de notificaciones en el StateStorage
            StateStorage stateStorage = StateStorage.getInstance(context);
            stateStorage.setNotificationInbox(inboxJson);
            stateStorage.saveState(context);

            return RESPONSE_OK;
        } catch (JSONException e) {
            // On a malformed reply the stored inbox is set to null and saved, and the listener
            // gets an empty list.
            e.printStackTrace();
            notificationsVo = new ArrayList<NotificationsVo>();

            //Vaciamos la bandeja de notificaciones en el StateStorage
            StateStorage stateStorage = StateStorage.getInstance(context);
            stateStorage.setNotificationInbox(null);
            stateStorage.saveState(context);

            return RESPONSE_OK;
        }

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            // Si se pude hacer callback a la actividad
            if (listenerContext != null) {
                // A 401 leads to onExpiredSession. Any other code reaches the error callback as
                // text, for example "500".
                if (this.errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onNotificationsLoadedErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {

            // Si se pude hacer callback a la actividad
            if (listenerContext != null) {
                listenerContext.onNotificationsLoadedListener(notificationsVo);
            }
        }
    }

    public interface OnNotificationsLoadedListener {
        /**
         * The list passed here may be empty but is not null.
         */
        public void onNotificationsLoadedListener(List<NotificationsVo> notificationsVo);

        public void onNotificationsLoadedErrorListener(String errorCode);

        public void onExpiredSession();
    }
}
