/*
 * Sends a family's satisfaction survey about an incident. doInBackground reads six positional
 * parameters, builds the URL from one id and a JSON body from the answers, posts both with the
 * token, and returns one of three result strings. onPostExecute turns that string into a callback
 * on the main thread. A 401 goes to onExpiredSession, and other error codes go to
 * onPollSentErrorListener as text.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Tarea asíncrona que envía al servicio web (WS) la encuesta de la familia sobre una incidencia.
 * Se llama a un método en el listener según la respuesta obtenida.
 */
public class WsPollIncidenceAsyncTask extends AsyncTask<Object, String, String> {

    //region : CONSTANTES
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    //endregion

    //region : VARIABLES DE CLASE
    private OnPollSentListener listenerContext;

    /**
     * Null until an error result is returned; doInBackground sets it from
     * CommunicationWS.getError(), and only the error branch reads it.
     */
    private Integer errorCommunication;
    //endregion

    //region : INTERFACES
    /**
     * Interfaz con los callbacks requeridos por la tarea
     */
    public interface OnPollSentListener {
        void onPollSentListener();
        void onPollSentErrorListener(String idError);
        void onExpiredSession();
    }
    //endregion

    //region :MÉTODOS DE LOS LISTERS
    public void setListener(OnPollSentListener listener) {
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
        // Expected order is token, URL id, incident id, satisfaction and comments, all Strings,
        // then the opt-out flag as a Boolean; a value of another type at any index throws
        // ClassCastException.
        String token = (String) data[0];
        String id = (String) data[1];
        String idIncidencia = (String) data[2];
        String satisfaccion = (String) data[3];
        String comentarios = (String) data[4];
        Boolean noQuiereContestarEncuesta = (Boolean) data[5];

        // For id "7" the URL is ".../v1.0/incidencia/7/encuestaRealizadaPorFamilia".
        String urlWS = CommunicationWsConfiguration.WSDirUrlBase
                + String.format(CommunicationWsConfiguration.WSPollIncidenceUrl, id);

        // id fills the URL while idIncidencia goes into the body; they arrive as separate
        // parameters.
        JSONObject datos = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so any null answer is left out of
            // the body instead of being sent as JSON null.
            datos.put("idIncidencia", idIncidencia);
            datos.put("satisfacionFamilia", satisfaccion);
            datos.put("comentariosEncuestaFamilia", comentarios);
            datos.put("familiaNoQuiereContestarEncuesta", noQuiereContestarEncuesta);
        } catch (JSONException e) {
            e.printStackTrace();
            // When building the body fails, null is posted in its place.
            datos = null;
        }

        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByPost(datos, urlWS, token);
        // Communication errors take precedence over server errors when both flags are set.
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
                // A 401 goes to onExpiredSession; any other code reaches the error callback as its
                // decimal string, so 404 becomes "404".
                if(errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onPollSentErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if(listenerContext != null) {
                listenerContext.onPollSentListener();
            }
        }
    }
    //endregion
}
