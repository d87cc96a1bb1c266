/*
 * Fetches subjects from the web service in the background and delivers them to a listener on the
 * UI thread. doInBackground formats the subject URL with one code, sends a GET through
 * CommunicationWS, and either saves the error code and returns an error tag, or converts the
 * response array into SubjectVo objects. onPostExecute reads the tag and the saved fields and
 * calls exactly one listener method, or none if no listener was set. Unlike the other loaders
 * here, it needs only two parameters.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.dravirio.family.models.SubjectVo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadSubjectsAsyncTask extends AsyncTask<String, String, String> {

    /**
     * Distinct markers for the three outcomes, compared case-insensitively after the background
     * work.
     */
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    /**
     * Set only when a communication or WS error is detected.
     */
    private Integer errorCommunication;
    private List<SubjectVo> subjectVoList;

    private OnSubjectsLoadedListener listenerContext;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Needs two entries: the token, then the single value for the URL's placeholder. Fewer
        // entries throw ArrayIndexOutOfBoundsException.
        String token = params[0];

        String path = String.format(CommunicationWsConfiguration.WSLoadSubjectsUrl, params[1]);
        String url = CommunicationWsConfiguration.WSDirUrlBase + path;

        List values = new ArrayList();

        CommunicationWS communication = new CommunicationWS();
        communication.sendDataByGet(values, url, token);

        //================================[ Revisión de Errores ]================================
        if (communication.isErrorCommunication()) {
            // Transport errors are reported ahead of service errors. Each path keeps the numeric
            // code for onPostExecute.
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }
        if (communication.isErrorWS()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;
        }

        //================================[ Obtención de Datos ]=================================
        String response = communication.getDataServer();
        // On JSONException the list is set to null, yet RESPONSE_OK is still returned, so success
        // fires with null.
        try {
            JSONArray objectJSON = new JSONArray(response);
            subjectVoList = SubjectVo.fromJson(objectJSON);
        } catch (JSONException e) {
            e.printStackTrace();
            subjectVoList = null;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Error tags share one branch. A code of 401 goes to onExpiredSession, while a code such
        // as 403 becomes the string "403" for onSubjectsLoadedErrorListener.
        if(s.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || s.equalsIgnoreCase(RESPONSE_ERROR_WS)){

            if(this.listenerContext != null){
                // Session expired on the server
                if(errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    this.listenerContext.onExpiredSession();
                }else{
                    this.listenerContext.onSubjectsLoadedErrorListener("" + errorCommunication);
                }
            }

        }
        else if(s.equalsIgnoreCase(RESPONSE_OK)) {

            // No listener means the parsed subjects are not delivered anywhere.
            if(this.listenerContext != null){
                this.listenerContext.onSubjectsLoadedListener(subjectVoList);
            }

        }
    }

    //================================[ Eventos ]================================
    public void setListener(OnSubjectsLoadedListener context){
        // Keeps only the most recent listener passed in.
        this.listenerContext = context;
    }
    public interface OnSubjectsLoadedListener {
        void onSubjectsLoadedListener(List<SubjectVo> subjectList);
        void onSubjectsLoadedErrorListener(String error);
        void onExpiredSession();
    }

}
