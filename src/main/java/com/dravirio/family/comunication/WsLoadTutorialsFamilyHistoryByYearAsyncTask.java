/*
 * Loads a student's tutorial history for one family and year from the web service off the UI
 * thread, then notifies a listener. doInBackground casts four Object parameters to strings, puts
 * the year first when formatting the path, runs a GET through CommunicationWS, and either records
 * the error code and returns an error tag, or parses the array into TutorialsVo objects.
 * onPostExecute reads that tag plus the stored fields and calls one of the three listener methods
 * on the UI thread. The listener interface has the same shape as the other tutorial loaders but is
 * a separate nested type.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.dravirio.family.models.TutorialsVo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadTutorialsFamilyHistoryByYearAsyncTask extends AsyncTask<Object, String, String> {

    /**
     * Tags passed from doInBackground to onPostExecute. Only their distinctness matters, since the
     * comparison ignores case.
     */
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    /**
     * Assigned only on the communication-error and WS-error returns.
     */
    private Integer errorCommunication;
    /**
     * Null until a successful parse, and also null if the parse fails.
     */
    private List<TutorialsVo> tutorialsVoList;

    private OnTutorialsLoadedListener listenerContext;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        // Four entries are required: token, family code, student id, then the year that comes
        // first in the path.
        String token = (String) params[0];
        // Every entry is cast to String, so a non-String value throws ClassCastException.
        String familyCode = (String) params[1];
        String idStudent = (String) params[2];

        // With familyCode "2", idStudent "9" and params[3] "7", the path is
        // "alumno/tutoria/familia/7/2/9/historial".
        String path = String.format(CommunicationWsConfiguration.WSLoadTutorialsHistoricByFamilyByYearUrl, (String) params[3], familyCode, idStudent);
        String url = CommunicationWsConfiguration.WSDirUrlBase + path;

        List values = new ArrayList();

        CommunicationWS communication = new CommunicationWS();
        communication.sendDataByGet(values, url, token);

        //================================[ Revisión de Errores ]================================
        if (communication.isErrorCommunication()) {
            // Communication errors are checked before WS errors. Either way, getError() is saved
            // for the 401 check in onPostExecute.
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }
        if (communication.isErrorWS()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;
        }

        //================================[ Obtención de Datos ]=================================
        String response = communication.getDataServer();
        // If the body is not a JSON array, the exception is logged and tutorialsVoList stays null,
        // while the task still reports RESPONSE_OK.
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
        // Example: a stored code of 401 calls onExpiredSession. A code of 404 calls
        // onTutorialsLoadedErrorListener with "404".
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

            // Without a registered listener, the history is discarded.
            if(this.listenerContext != null){
                this.listenerContext.onTutorialsLoadedListener(tutorialsVoList);
            }

        }
    }

    //================================[ Eventos ]================================
    public void setListener(OnTutorialsLoadedListener context){
        // A single listener is kept, and later calls overwrite it.
        this.listenerContext = context;
    }
    public interface OnTutorialsLoadedListener {
        void onTutorialsLoadedListener(List<TutorialsVo> tutorialsList);
        void onTutorialsLoadedErrorListener(String error);
        void onExpiredSession();
    }

}
