/*
 * Retrieves bus stops from the web service off the UI thread and hands them to a listener.
 * doInBackground fills the stop URL from the token call's two codes, performs the GET with
 * CommunicationWS, and either stores the error code and returns an error tag, or parses the JSON
 * array into BusStopVo objects. onPostExecute then uses the tag and the stored fields to call
 * onExpiredSession, onStopsLoadedErrorListener, or onStopsLoadedListener. The fields carry data
 * across threads because doInBackground returns only a tag.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.dravirio.family.models.BusStopVo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadStopsAsyncTask extends AsyncTask<String, String, String> {

    /**
     * Tags that link doInBackground to onPostExecute. They must stay mutually distinct, since
     * onPostExecute matches them case-insensitively.
     */
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    /**
     * Written only when one of the two error checks succeeds.
     */
    private Integer errorCommunication;
    private List<BusStopVo> busStopVoList;

    private OnStopsLoadedListener listenerContext;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Expects at least three strings: the token, then the two values that replace the stop
        // URL's placeholders in order.
        String token = params[0];

        String path = String.format(CommunicationWsConfiguration.WSLoadStopsUrl, params[1], params[2]);
        String url = CommunicationWsConfiguration.WSDirUrlBase + path;

        List values = new ArrayList();

        CommunicationWS communication = new CommunicationWS();
        communication.sendDataByGet(values, url, token);

        //================================[ Revisión de Errores ]================================
        if (communication.isErrorCommunication()) {
            // Communication errors are tested first. Both branches copy getError() so
            // onPostExecute can tell an expired session from other failures.
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }
        if (communication.isErrorWS()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;
        }

        //================================[ Obtención de Datos ]=================================
        String response = communication.getDataServer();
        // A body that is not a JSON array leaves busStopVoList null, but RESPONSE_OK is still
        // returned, so success is reported with null.
        try {
            JSONArray objectJSON = new JSONArray(response);
            busStopVoList = BusStopVo.fromJson(objectJSON);
        } catch (JSONException e) {
            e.printStackTrace();
            busStopVoList = null;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Example: getError() returns 401, so onExpiredSession runs. If it returns 503,
        // onStopsLoadedErrorListener receives "503".
        if(s.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || s.equalsIgnoreCase(RESPONSE_ERROR_WS)){

            if(this.listenerContext != null){
                // Session expired on the server
                if(errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    this.listenerContext.onExpiredSession();
                }else{
                    this.listenerContext.onStopsLoadedErrorListener("" + errorCommunication);
                }
            }

        }
        else if(s.equalsIgnoreCase(RESPONSE_OK)) {

            // If no listener is registered, the loaded stops are dropped.
            if(this.listenerContext != null){
                this.listenerContext.onStopsLoadedListener(busStopVoList);
            }

        }
    }

    //================================[ Eventos ]================================
    public void setListener(OnStopsLoadedListener context){
        // Holds a single listener, and calling this again overwrites it.
        this.listenerContext = context;
    }
    public interface OnStopsLoadedListener {
        void onStopsLoadedListener(List<BusStopVo> stopsList);
        void onStopsLoadedErrorListener(String error);
        void onExpiredSession();
    }

}
