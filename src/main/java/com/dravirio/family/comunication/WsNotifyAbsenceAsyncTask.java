package com.dravirio.family.comunication;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Tarea asíncrona que envía al servicio web (WS) los datos de la ausencia de un alumno entre dos fechas
 * (todos los datos enviados en una petición directamente). Según la respuesta del WS lanza el callback correspondiente.
 */
public class WsNotifyAbsenceAsyncTask extends AsyncTask<Object, String, String> {

    //region : CONSTANTES
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    //endregion

    //region : VARIABLES DE CLASE
    private OnNotifiedAbsenceListener listenerContext;

    private int errorCommunication;
    //endregion

    //region : INTERFACES
    /**
     * Interfaz con los callbacks requeridos por la tarea
     */
    public interface OnNotifiedAbsenceListener {
        void onNotifiedAbsenceListener();
        void onNotifiedAbsenceErrorListener(Integer errorCommunication);
        void onExpiredSession();
    }
    //endregion

    //region :MÉTODOS DE LOS LISTERS
    public void setListener(OnNotifiedAbsenceListener listener) {
        listenerContext = listener;
    }
    //endregion

    //region :MÉTODOS INHERITED
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... data) {
        // Arguments by position: token, student id, title, reason, start and end. The Long casts
        // need boxed longs, so an Integer argument throws ClassCastException.
        String token = (String) data[0];
        Long studentId = (Long) data[1];
        String title = (String) data[2];
        String reason = (String) data[3];
        // The range is not checked here, so a start after the end reaches the server unchanged.
        Long fxFrom = (Long) data[4];
        Long fxTo = (Long) data[5];


        JSONObject dataSend = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key. A null title or reason is
            // therefore left out of the body, not sent as JSON null.
            dataSend.put("idAlumno", studentId);
            dataSend.put("titulo", title);
            dataSend.put("motivo", reason);
            dataSend.put("fxFrom", fxFrom);
            dataSend.put("fxTo", fxTo);
        } catch (JSONException e) {
            // If building the body fails, the request is still sent, with a null body.
            e.printStackTrace();
            dataSend = null;
        }

        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByPost(dataSend, CommunicationWsConfiguration.WSDirUrlBase + CommunicationWsConfiguration.WSNotifyAbsenceUrl, token);
        // Communication errors are checked before WS errors.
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
            if (listenerContext != null) {
                // A 401 goes to onExpiredSession. Any other code goes to
                // onNotifiedAbsenceErrorListener.
                if(errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onNotifiedAbsenceErrorListener(errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onNotifiedAbsenceListener();
            }
        }
    }
    //endregion
}
