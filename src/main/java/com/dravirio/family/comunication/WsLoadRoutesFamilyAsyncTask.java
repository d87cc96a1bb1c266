/*
 * Loads a list of route statuses from the web service in the background and reports it to a
 * listener on the UI thread. doInBackground formats the URL from three string parameters, sends a
 * GET through CommunicationWS, and then either records the error code and returns an error tag, or
 * converts the JSON array into RouteStatusVo objects. onPostExecute reads the tag along with the
 * fields filled in the background and picks the session-expired, error, or success callback.
 * Without a listener, the task runs but reports nothing.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.dravirio.family.models.RouteStatusVo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadRoutesFamilyAsyncTask extends AsyncTask<String, String, String> {

    /**
     * These marker strings only need to be distinct. They are compared case-insensitively when
     * choosing a callback.
     */
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private Integer errorCommunication;
    /**
     * Filled on the success path. It stays null when the body cannot be parsed.
     */
    private List<RouteStatusVo> routeStatusVoList;

    private OnRoutesLoadedListener listenerContext;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // The token comes first. params[1] and params[2] go into the format string in order, so
        // all three entries are required.
        String token = params[0];

        String path = String.format(CommunicationWsConfiguration.WSLoadRoutesFamilyUrl, params[1], params[2]);
        String url = CommunicationWsConfiguration.WSDirUrlBase + path;

        List values = new ArrayList();

        CommunicationWS communication = new CommunicationWS();
        communication.sendDataByGet(values, url, token);

        //================================[ Revisión de Errores ]================================
        if (communication.isErrorCommunication()) {
            // A transport failure takes priority over a service error when deciding which tag to
            // return.
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }
        if (communication.isErrorWS()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;
        }

        //================================[ Obtención de Datos ]=================================
        String response = communication.getDataServer();
        // A parse failure is swallowed and the task still returns RESPONSE_OK, so
        // onRoutesLoadedListener is called with null.
        try {
            JSONArray objectJSON = new JSONArray(response);
            routeStatusVoList = RouteStatusVo.fromJson(objectJSON);
        } catch (JSONException e) {
            e.printStackTrace();
            routeStatusVoList = null;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The two error tags are treated alike. A stored code of 401 means onExpiredSession, and
        // any other code, for example 404, reaches onRoutesLoadedErrorListener as "404".
        if(s.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || s.equalsIgnoreCase(RESPONSE_ERROR_WS)){

            if(this.listenerContext != null){
                // Session expired on the server
                if(errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    this.listenerContext.onExpiredSession();
                }else{
                    this.listenerContext.onRoutesLoadedErrorListener("" + errorCommunication);
                }
            }

        }
        else if(s.equalsIgnoreCase(RESPONSE_OK)) {

            // This callback runs on the UI thread, so the listener can update views directly.
            if(this.listenerContext != null){
                this.listenerContext.onRoutesLoadedListener(routeStatusVoList);
            }

        }
    }

    //================================[ Eventos ]================================
    public void setListener(OnRoutesLoadedListener context){
        // Replaces any listener set earlier. Passing null turns off all callbacks.
        this.listenerContext = context;
    }
    public interface OnRoutesLoadedListener {
        void onRoutesLoadedListener(List<RouteStatusVo> routesList);
        void onRoutesLoadedErrorListener(String error);
        void onExpiredSession();
    }

}
