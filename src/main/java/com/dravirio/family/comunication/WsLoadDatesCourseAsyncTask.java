/*
 * Loads the start and end of the course for a given year and reports them to a listener.
 * doInBackground sends a GET with the token to the year filter URL, parses the reply as a JSON
 * object, stores the whole object in StateStorage, and then reads its "start" and "end" values as
 * longs. onPostExecute, on the UI thread, uses the status string and the fields set in the
 * background phase to call the success, error or expired-session callback. An HTTP 401 counts as
 * an expired session.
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

public class WsLoadDatesCourseAsyncTask extends AsyncTask<String, String, String>{


    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private static final String RESPONSE_OK = "response_communication_OK";
    /**
     * Used off the UI thread to get and save the StateStorage singleton.
     */
    private final Context context;

    private OnDatesLoadedListener listenerContext;
    /**
     * Set only when CommunicationWS reports a failure.
     */
    private Integer errorCommunication;
    /**
     * dateStart and dateEnd are both null after any parse failure, so the listener never gets only
     * one of them.
     */
    private Long dateStart;
    private Long dateEnd;

    public void setListener(OnDatesLoadedListener listenerContext){

        this.listenerContext = listenerContext;
    }

    public WsLoadDatesCourseAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... parameters) {

        String token = parameters[0];

        String year = parameters[1];
        // The year from index 1 fills the single placeholder of the filter URL.
        String path = String.format(CommunicationWsConfiguration.WSLoadFilterYearUrl, year);

        String url = CommunicationWsConfiguration.WSDirUrlBase + path;

        // The list is empty because the year is carried in the path.
        List<Pair<String, String>> postDataParams = new ArrayList<>();

        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(postDataParams, url, token);
        // A communication error is checked before a server error, and both return before anything
        // is saved.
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
            JSONObject jsonObject = new JSONObject(content);

            StateStorage stateStorageInstance = StateStorage.getInstance(context);
            // The whole object is saved before start and end are read, so a reply missing either
            // key is still stored while the listener receives nulls.
            stateStorageInstance.setDateCourse(jsonObject);
            stateStorageInstance.saveState(context);

            // If "start" is read but "end" is missing, the catch below clears both.
            dateStart = jsonObject.getLong("start");
            dateEnd = jsonObject.getLong("end");

        } catch (JSONException e) {
            e.printStackTrace();

            dateStart = null;
            dateEnd = null;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if (listenerContext != null) {

                // For example, a 401 calls onExpiredSession, and a 404 sends "404" to the error
                // callback.
                if (errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {

                    listenerContext.onExpiredSession();
                } else {

                    listenerContext.onDatesLoadedErrorListener("" + errorCommunication);
                }
            }

        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {

            if (listenerContext != null) {

                // Both values may be null here when the reply could not be parsed.
                listenerContext.onDatesLoadedListener(dateStart,dateEnd);
            }
        }
    }

    public interface OnDatesLoadedListener {

        /**
         * Este método es llamado cuando el módulo de comunicaciones obtuvo correctamente el dato solicitado.
         */
        void onDatesLoadedListener(Long dateStart, Long dateEnd);


        /**
         * Este método es llamado cuando el módulo de comunicaciones no obtuvo correctamente el dato solicitado.
         */
        void onDatesLoadedErrorListener(String message);

        /**
         * Este método es llamado cuando la sesión expiró
         */
        void onExpiredSession();
    }
}
