/*
 * Loads the calendar day types for one path value and reports them to a listener. In the
 * background phase, the token and that value go into a GET through CommunicationWS. The reply, a
 * JSON array, is turned into a CalendarTypeVo list by CalendarTypeVo.fromJson. The result or the
 * failure code is left in fields that onPostExecute reads on the UI thread to pick the success,
 * error or expired-session callback.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.dravirio.family.models.CalendarTypeVo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import android.util.Pair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Consulta en el servidor los días de calendario disponibles.
 *
 */
public class WsLoadCalendarTypeAsyncTask extends AsyncTask<String, String, String>{

    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private static final String RESPONSE_OK = "response_communication_OK";

    /**
     * Optional; set before execute so that onPostExecute can find it, otherwise the result is
     * silently dropped.
     */
    private OnCalendarTypeLoadedListener listenerContext;

    /**
     * Written only when CommunicationWS reports an error, and used only to choose between the
     * session-expired and error callbacks.
     */
    private Integer errorCommunication;
    private List<CalendarTypeVo> calendarTypeVoList;


    public void setListener(OnCalendarTypeLoadedListener listenerContext){

        this.listenerContext = listenerContext;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... parameters) {
        // Two strings are expected: the token, and one value for the single placeholder of the
        // calendar-type URL.
        String token = parameters[0];
        String path = String.format(CommunicationWsConfiguration.WSLoadCalendarTypeUrl, parameters[1]);
        String url = CommunicationWsConfiguration.WSDirUrlBase + path;

        // The list stays empty because the only query value is inside the path.
        List<Pair<String, String>> postDataParams = new ArrayList<Pair<String, String>>();

        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(postDataParams, url, token);
        // A communication failure is checked before a server error, and either one skips parsing
        // by returning at once.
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

            // A parse failure leaves calendarTypeVoList null while the status is still
            // RESPONSE_OK, so the success callback gets null.
            calendarTypeVoList = CalendarTypeVo.fromJson(new JSONArray(content));

        } catch (JSONException e) {
            e.printStackTrace();

            calendarTypeVoList = null;

        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if (listenerContext != null) {

                // For example, 401 leads to onExpiredSession, and 503 leads to the error callback
                // with "503".
                if (errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {

                    listenerContext.onExpiredSession();
                } else {

                    listenerContext.onCalendarTypeLoadedErrorListener("" + errorCommunication);
                }
            }

        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {

            if (listenerContext != null) {

                listenerContext.onCalendarTypeLoadedListener(calendarTypeVoList);
            }
        }
    }

    /**
     * Callbacks run on the UI thread after doInBackground, and one of the three is called per
     * completed run.
     */
    public interface OnCalendarTypeLoadedListener {

        /**
         * Este método es llamado cuando el módulo de comunicaciones obtuvo correctamente los días de calendario.
         *
         * @param calendarTypeVoList lista de días de calendario
         */
        void onCalendarTypeLoadedListener(List<CalendarTypeVo> calendarTypeVoList);

        /**
         * Este método es llamado cuando el módulo de comunicaciones no obtuvo correctamente los días de calendario.
         */
        void onCalendarTypeLoadedErrorListener(String message);

        /**
         * Este método es llamado cuando la sesión expiró
         */
        void onExpiredSession();

    }

}
