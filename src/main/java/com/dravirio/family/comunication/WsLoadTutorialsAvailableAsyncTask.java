/*
 * Gets the tutorials available for a given code from the web service in the background and reports
 * them to a listener on the UI thread. doInBackground casts its Object parameters to strings,
 * formats the URL, performs a GET through CommunicationWS, and either stores the error code and
 * returns an error tag, or parses the array into TutorialsVo objects. onPostExecute uses the tag
 * and the stored fields to choose between onExpiredSession, onTutorialsLoadedErrorListener and
 * onTutorialsLoadedListener. The parameters are typed as Object, but both entries are still
 * treated as strings.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.dravirio.family.models.TutorialsVo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadTutorialsAvailableAsyncTask extends AsyncTask<Object, String, String> {

    /**
     * Outcome tags that must remain distinct from each other. onPostExecute compares them ignoring
     * case.
     */
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    /**
     * Filled from getError() only on the two error returns.
     */
    private Integer errorCommunication;
    private List<TutorialsVo> tutorialsVoList;

    private OnTutorialsLoadedListener listenerContext;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        // params[0] and params[1] are cast to String, so passing any other type throws
        // ClassCastException. params[1] fills the single placeholder in the tutorials URL.
        String token = (String) params[0];
        String path = String.format(CommunicationWsConfiguration.WSLoadTutorialsAvailableUrl, (String) params[1]);
        String url = CommunicationWsConfiguration.WSDirUrlBase + path;

        List values = new ArrayList();

        CommunicationWS communication = new CommunicationWS();
        communication.sendDataByGet(values, url, token);

        //================================[ Revisión de Errores ]================================
        if (communication.isErrorCommunication()) {
            // The communication check runs before the WS check, so if both flags are set the
            // communication tag is returned.
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }
        if (communication.isErrorWS()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;
        }

        //================================[ Obtención de Datos ]=================================
        String response = communication.getDataServer();
        // A malformed body is logged and gives a null list, and the task still returns
        // RESPONSE_OK.
        try {
            JSONArray tutorialsJSON = new JSONArray(response);
            tutorialsVoList = TutorialsVo.fromJson(tutorialsJSON);
        } catch (JSONException e) {
            e.printStackTrace();
            tutorialsVoList = null;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // For both error tags, 401 means onExpiredSession. Otherwise, for example with code 500,
        // the error callback receives "500".
        if(s.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || s.equalsIgnoreCase(RESPONSE_ERROR_WS)){

            if(this.listenerContext != null){
                // Session expired on the server
                if(errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    this.listenerContext.onExpiredSession();
                }else{
                    this.listenerContext.onTutorialsLoadedErrorListener("" + errorCommunication);
                }
            }

        }
        else if(s.equalsIgnoreCase(RESPONSE_OK)) {

            // Success delivers tutorialsVoList, which may be null after a parse failure.
            if(this.listenerContext != null){
                this.listenerContext.onTutorialsLoadedListener(tutorialsVoList);
            }

        }
    }

    //================================[ Eventos ]================================
    public void setListener(OnTutorialsLoadedListener context){
        // Stores one listener, and calling this again replaces the earlier one.
        this.listenerContext = context;
    }
    public interface OnTutorialsLoadedListener {
        void onTutorialsLoadedListener(List<TutorialsVo> tutorialsList);
        void onTutorialsLoadedErrorListener(String error);
        void onExpiredSession();
    }

}
