/*
 * Sends a tutorial survey. doInBackground turns the PollVo at index 1 into JSON, posts it with the
 * token from index 0 to the tutorial poll URL, and returns one of three result strings.
 * onPostExecute maps that string to a listener callback on the main thread. A 401 goes to
 * onExpiredSession, and other codes are passed as text to onPollSentErrorListener.
 */
package com.dravirio.family.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.family.models.PollVo;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Tarea asíncrona que envía al servicio web (WS) la encuesta de una tutoría.
 * Se llama a un método en el listener según la respuesta obtenida.
 */
public class WsPollTutorialAsyncTask extends AsyncTask<Object, String, String> {

    //region : CONSTANTES
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    //endregion

    //region : VARIABLES DE CLASE
    private OnPollSentListener listenerContext;

    /**
     * Set only just before an error result is returned; otherwise it stays null and is never read.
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

    //region : CONSTRUCTORES
    public WsPollTutorialAsyncTask(Context context) {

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
        String token = (String) data[0];
        // Index 1 has to be a non-null PollVo, because the whole request body comes from its
        // toJSON output.
        PollVo pollVo = (PollVo) data[1];

        JSONObject pollJson = null;
        try {
            pollJson = pollVo.toJSON();
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException leaves the body null, and the post is still made.
            pollJson = null;
        }

        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByPost(pollJson, CommunicationWsConfiguration.WSDirUrlBase + CommunicationWsConfiguration.WSPollTutorialUrl, token);
        // The communication error is checked first, so it wins when both flags are set.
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
                // A 401 goes to onExpiredSession; other codes reach the error callback as text, so
                // 500 becomes "500".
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
