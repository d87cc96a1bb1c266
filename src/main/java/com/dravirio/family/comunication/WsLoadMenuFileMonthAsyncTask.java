/*
 * Fetches the menu files for a month with an authenticated GET in the background, built from
 * WSMenuFileUrl and three caller values, and converts the JSON array reply into MenuFileVo
 * objects. Results and error codes are kept in fields between doInBackground and onPostExecute.
 * The latter runs on the UI thread and calls exactly one of the listener's three methods.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.dravirio.family.models.MenuFileVo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadMenuFileMonthAsyncTask extends AsyncTask<String, String, String> {

    private final static String RESPONSE_OK = "response_communication_OK";
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private Integer errorCommunication;
    /**
     * Passed to onMenuFilesLoadedListener. It is null after any JSONException during parsing.
     */
    private List<MenuFileVo> menuFileVoList;

    public void setListener(OnMenuFilesLoadedListener listener) {
        this.listenerContext = listener;
    }

    private OnMenuFilesLoadedListener listenerContext;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // This task needs four params: the token, then three URL values. A shorter array throws
        // ArrayIndexOutOfBoundsException.
        String sessionToken = params[0];

        // String.format takes params[1], params[2] and params[3] in order for the placeholders of
        // WSMenuFileUrl.
        String urlCall = CommunicationWsConfiguration.WSDirUrlBase + String.format(CommunicationWsConfiguration.WSMenuFileUrl, params[1], params[2], params[3]);

        CommunicationWS communication = new CommunicationWS();
        communication.sendDataByGet(new ArrayList<>(), urlCall, sessionToken);

        // When both flags are set, the transport error wins.
        if (communication.isErrorCommunication()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }

        if (communication.isErrorWS()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;
        }

        String responseWS = communication.getDataServer();
        JSONArray menuFilesJson;
        try {
            menuFilesJson = new JSONArray(responseWS);
            menuFileVoList = MenuFileVo.fromJson(menuFilesJson);
            return RESPONSE_OK;
        } catch (JSONException e) {
            // The task still reports RESPONSE_OK, so the listener sees a null list rather than an
            // error code.
            e.printStackTrace();
            menuFileVoList = null;
            return RESPONSE_OK;
        }

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            // Si se pude hacer callback a la actividad
            if (listenerContext != null) {
                // A 401 leads to onExpiredSession. Other codes are turned into strings, for
                // example 500 becomes "500".
                if (this.errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onMenuFilesLoadedErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {

            // Si se pude hacer callback a la actividad
            if (listenerContext != null) {
                listenerContext.onMenuFilesLoadedListener(menuFileVoList);
            }
        }
    }

    public interface OnMenuFilesLoadedListener {
        public void onMenuFilesLoadedListener(List<MenuFileVo> menuFileVoList);

        public void onMenuFilesLoadedErrorListener(String errorCode);

        public void onExpiredSession();
    }
}
