/*
 * Loads a list of menus with an authenticated GET in the background, using WSMenuUrl formatted
 * with two caller values, and turns the JSON array reply into MenuVo objects. doInBackground
 * stores either the list or the error code in fields and returns a status string. onPostExecute
 * uses that string on the UI thread to call the matching listener method. No result is cached.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.dravirio.family.models.MenuVo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadMenuAsyncTask extends AsyncTask<String, String, String> {

    private final static String RESPONSE_OK = "response_communication_OK";
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private Integer errorCommunication;
    /**
     * This is null when the body is not a JSON array or MenuVo.fromJson throws JSONException.
     */
    private List<MenuVo> menuVoList;

    public void setListener(OnMenuLoadedListener listener) {
        this.listenerContext = listener;
    }

    private OnMenuLoadedListener listenerContext;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // The params are the token, then two values for the URL placeholders. All three are
        // required.
        String sessionToken = params[0];

        String urlCall = CommunicationWsConfiguration.WSDirUrlBase + String.format(CommunicationWsConfiguration.WSMenuUrl, params[1], params[2]);

        CommunicationWS communication = new CommunicationWS();
        communication.sendDataByGet(new ArrayList<>(), urlCall, sessionToken);

        // A transport error takes priority over a service error when both are flagged.
        if (communication.isErrorCommunication()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }

        if (communication.isErrorWS()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;
        }

        String responseWS = communication.getDataServer();
        JSONArray menusJson;
        try {
            menusJson = new JSONArray(responseWS);
            menuVoList = MenuVo.fromJson(menusJson);
            return RESPONSE_OK;
        } catch (JSONException e) {
            // Parse errors still end in RESPONSE_OK, so the success callback can get a null list
            // instead of the error callback.
            e.printStackTrace();
            menuVoList = null;
            return RESPONSE_OK;
        }

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            // Si se pude hacer callback a la actividad
            if (listenerContext != null) {
                // 401 means the session expired. Any other code is sent as text, for example
                // "503".
                if (this.errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onMenuLoadedErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {

            // Si se pude hacer callback a la actividad
            if (listenerContext != null) {
                listenerContext.onMenuLoadedListener(menuVoList);
            }
        }
    }

    /**
     * This interface is separate from WsLoadMenuRangeDateAsyncTask.OnMenuLoadedListener despite
     * having the same methods, so a class must implement each one to listen to both tasks.
     */
    public interface OnMenuLoadedListener {
        public void onMenuLoadedListener(List<MenuVo> menuVoList);

        public void onMenuLoadedErrorListener(String errorCode);

        public void onExpiredSession();
    }
}
