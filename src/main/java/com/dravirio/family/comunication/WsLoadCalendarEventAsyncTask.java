/*
 * Fetches calendar events from the server and passes them to a listener as a list of EventVo.
 * doInBackground formats the event URL from four path values, sends a GET with the token through
 * CommunicationWS and parses the reply as a JSON array. It stores either the list or the error
 * code in fields, and onPostExecute reads them on the UI thread to choose a callback. An HTTP 401
 * is turned into an expired-session callback, and other failures are reported with their code as
 * text.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.dravirio.family.models.EventVo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import android.util.Pair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Consulta en el servidor los eventos disponibles.
 *
 */
public class WsLoadCalendarEventAsyncTask extends AsyncTask<String, String, String>{

    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private static final String RESPONSE_OK = "response_communication_OK";

    /**
     * The listener is optional; it is read only in onPostExecute, so it must be in place before
     * the task completes.
     */
    private OnCalendarEventLoadedListener listenerContext;

    /**
     * Set only when CommunicationWS reports a failure, and consulted only on the failure branches
     * of onPostExecute.
     */
    private Integer errorCommunication;

    private List<EventVo> eventVoList;

    public void setListener(OnCalendarEventLoadedListener listenerContext){

        this.listenerContext = listenerContext;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... parameters) {
        // Five strings are expected: the token at index 0, the family id at 1, and three more path
        // values at 2, 3 and 4.
        String token = parameters[0];
        String familyId = parameters[1];

        // The format arguments are not in array order. With parameters {"t", "7", "a", "b", "c"},
        // the URL is formatted with "a", "7", "b", "c", so index 2 fills the first placeholder and
        // the family id fills the second.
        String path = String.format(CommunicationWsConfiguration.WSLoadCalendarEventUrl, parameters[2], familyId,parameters[3],parameters[4]);
        String url = CommunicationWsConfiguration.WSDirUrlBase + path;

        // The list is left empty because every request value sits in the path.
        List<Pair<String, String>> postDataParams = new ArrayList<Pair<String, String>>();

        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(postDataParams, url, token);
        // Transport errors are tested first, then server errors; each returns early, so no parsing
        // happens after a failure.
        if (communicationWS.isErrorCommunication()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }

        if (communicationWS.isErrorWS()) {

            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }

        String content = communicationWS.getDataServer();

        try {

            // If the body is not a JSON array, the catch sets the list to null and the task still
            // returns RESPONSE_OK.
            eventVoList = EventVo.fromJson(new JSONArray(content));

        } catch (JSONException e) {
            e.printStackTrace();

            eventVoList = null;

        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if (listenerContext != null) {

                // An error code of 401 means an expired session; any other code, such as 404,
                // reaches the error callback as "404".
                if (errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {

                    listenerContext.onExpiredSession();
                } else {

                    listenerContext.onCalendarEventLoadedErrorListener("" + errorCommunication);
                }
            }

        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {

            if (listenerContext != null) {

                listenerContext.onCalendarEventLoadedListener(eventVoList);
            }
        }
    }

    /**
     * Exactly one of these methods runs for each run that reaches onPostExecute with a listener
     * set.
     */
    public interface OnCalendarEventLoadedListener {

        /**
         * Este método es llamado cuando el módulo de comunicaciones obtuvo correctamente los eventos.
         *
         * @param eventVoList Lista de eventos
         */
        void onCalendarEventLoadedListener(List<EventVo> eventVoList);

        /**
         * Este método es llamado cuando el módulo de comunicaciones no obtuvo correctamente los eventos.
         */
        void onCalendarEventLoadedErrorListener(String message);

        /**
         * Este método es llamado cuando la sesión expiró
         */
        void onExpiredSession();

    }
}
