/*
 * Asks the server for the current year, stores it in StateStorage and passes it to a listener.
 * doInBackground sends a GET to a fixed URL with only the token, reads the "year" field from the
 * JSON object reply, sets it on the StateStorage singleton and saves the state. onPostExecute runs
 * on the UI thread and uses the status string and any error code left in fields to pick the
 * callback. An HTTP 401 becomes an expired-session callback.
 */
package com.dravirio.family.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.family.storage.StateStorage;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import android.util.Pair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consultar el año actual.
 *
 */
public class WsLoadCurrentYearAsyncTask extends AsyncTask<String, String, String>{


    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private static final String RESPONSE_OK = "response_communication_OK";

    /**
     * Read only in onPostExecute; if it is null there, the outcome is ignored, although the
     * storage write has already happened.
     */
    private OnYearLoadedListener listenerContext;

    /**
     * Set from CommunicationWS.getError on the two failure paths only.
     */
    private Integer errorCommunication;

    private String currentYear;
    /**
     * Used on the background thread to reach and save StateStorage.
     */
    private final Context context;


    public void setListener(OnYearLoadedListener listenerContext){

        this.listenerContext = listenerContext;
    }

    public WsLoadCurrentYearAsyncTask(Context context) {
        this.context = context;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... parameters) {

        String token = parameters[0];

        // The URL takes no format arguments, so only the token at index 0 is used and any further
        // parameters are ignored.
        String url = CommunicationWsConfiguration.WSDirUrlBase + CommunicationWsConfiguration.WSLoadCurrentYearUrl;

        List<Pair<String, String>> postDataParams = new ArrayList<Pair<String, String>>();

        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(postDataParams, url, token);
        // A transport failure is checked before a server error, and either one returns before
        // storage is touched.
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

            // If the body is not an object or has no "year" key, the exception skips the two
            // storage calls below, so the stored year keeps its earlier value.
            this.currentYear = new JSONObject(content).getString("year");
            StateStorage stateStorageInstance = StateStorage.getInstance(context);
            // The year is stored as the string the server sent, with no numeric check.
            stateStorageInstance.setCurrentYear(currentYear);
            stateStorageInstance.saveState(context);
        } catch (JSONException e) {
            e.printStackTrace();

            this.currentYear = null;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if (listenerContext != null) {

                // For example, 401 calls onExpiredSession, and 500 calls the error callback with
                // "500".
                if (errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {

                    listenerContext.onExpiredSession();
                } else {

                    listenerContext.onYearLoadedErrorListener("" + errorCommunication);
                }
            }

        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {

            if (listenerContext != null) {

                // currentYear is null here when parsing failed, even though this is the success
                // path.
                listenerContext.onYearLoadedListener(this.currentYear);
            }
        }
    }

    /**
     * One of these three runs per completed task, on the UI thread.
     */
    public interface OnYearLoadedListener {

        /**
         * Este método es llamado cuando el módulo de comunicaciones obtuvo correctamente el elemento solicitado.
         */
        void onYearLoadedListener(String currentYear);


        /**
         * Este método es llamado cuando el módulo de comunicaciones no obtuvo correctamente el elemento solicitado.
         */
        void onYearLoadedErrorListener(String message);

        /**
         * Este método es llamado cuando la sesión expiró
         */
        void onExpiredSession();
    }
}
