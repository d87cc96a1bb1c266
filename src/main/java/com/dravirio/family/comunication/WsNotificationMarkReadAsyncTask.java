/*
 * Marks one notification as read. doInBackground puts the notification id into the mark-read URL
 * template, sends a GET with an empty parameter list and the token, and returns one of three
 * result strings. onPostExecute maps that string to a callback on the main thread: a 401 code goes
 * to onExpiredSession, and any other error code goes to onNotificationMarkReadErrorListener as
 * text.
 */
package com.dravirio.family.comunication;

import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Tarea asíncrona que marca una notificación como leída en el servicio web (WS).
 */
public class WsNotificationMarkReadAsyncTask extends AsyncTask<String, String, String> {

    //region : CONSTANTES
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    //endregion

    //region : VARIABLES DE CLASE
    private OnNotificationMarkReadListener listenerContext;

    /**
     * Boxed Integer that stays null until an error result is returned; it is read only on the
     * error branch, after doInBackground has set it.
     */
    private Integer errorCommunication;
    //endregion

    //region : INTERFACES
    /**
     * Interfaz con los callbacks requeridos por la tarea
     */
    public interface OnNotificationMarkReadListener {
        void onNotificationMarkReadListener();
        void onNotificationMarkReadErrorListener(String idError);
        void onExpiredSession();
    }
    //endregion

    //region : CONSTRUCTORES
    public WsNotificationMarkReadAsyncTask(Context context) {

    }
    //endregion

    //region :MÉTODOS DE LOS LISTERS
    public void setListener(OnNotificationMarkReadListener listener) {
        listenerContext = listener;
    }
    //endregion

    //region :MÉTODOS INHERITED
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... data) {
        // Both parameters are Strings: index 0 is the token and index 1 the notification id.
        String token = data[0];
        String id = data[1];

        // String.format fills the template's format placeholder with the id, and the base URL is
        // then put in front of the result.
        String urlWS = CommunicationWsConfiguration.WSDirUrlBase + String.format(CommunicationWsConfiguration.WSNotificationMarkReadUrl, id);

        CommunicationWS communicationWS = new CommunicationWS();
        // The request carries nothing beyond the URL and the token, so the parameter list is
        // empty.
        communicationWS.sendDataByGet(new ArrayList(), urlWS, token);

        if (communicationWS.isErrorCommunication()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        } else if (communicationWS.isErrorWS()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }


        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) ||
                result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if(listenerContext != null) {
                // A 401 (HttpURLConnection.HTTP_UNAUTHORIZED) is reported as an expired session;
                // any other code, such as 500, is passed as its decimal string, "500".
                if(errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onNotificationMarkReadErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if(listenerContext != null) {
                listenerContext.onNotificationMarkReadListener();
            }
        }
    }
    //endregion
}
