/*
 * Asks the server whether the installed app version needs an update and hands the answer to a
 * listener. The constructor's Context supplies the versionName placed into the version-check path,
 * and the token comes from params[0]. On a clean reply doInBackground parses the JSON, stores the
 * redirect URL and two flags in fields, and returns a marker string. onPostExecute, on the UI
 * thread, reads those fields and calls the listener, sending a 401 to onExpiredSession and other
 * failures to the error callback.
 */
package com.dravirio.family.comunication;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WsCheckAppVersionAsyncTask extends AsyncTask<String, String, String> {

    public interface OnCheckAppVersionListener{
        void onCheckedAppVersionListener(Boolean isUpdate, Boolean isMandatory, String urlRedirect);
        void onCheckedAppVersionErrorListener(String message);
        void onExpiredSession();
    }

    private OnCheckAppVersionListener listenerContext;

    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_OK = "response_communication_OK";

    private Integer errorCommunication;

    private Context context;

    /**
     * All three stay null until a successful reply is parsed; urlRedirect also stays null when the
     * reply has no URL key.
     */
    private String urlRedirect;
    private Boolean isUpdate;
    private Boolean isMandatory;

    public WsCheckAppVersionAsyncTask(Context context){
        this.context = context;
    }

    public void setListener(OnCheckAppVersionListener listener){
        listenerContext = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        String token = params[0];

        try {

            // Reads the version of this app's own package. If the package is not found, the catch
            // below records code -1 as a service error, so the listener receives "-1".
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            String url = CommunicationWsConfiguration.WSDirUrlBase + String.format(CommunicationWsConfiguration.WSCheckAppVersionUrl,version);

            CommunicationWS communicationWS = new CommunicationWS();
            // The parameter list is empty because the version is already part of the path.
            communicationWS.sendDataByGet(new ArrayList<>(), url, token);

            if (communicationWS.isErrorCommunication()){
                errorCommunication = communicationWS.getError();
                return RESPONSE_ERROR_COMMUNICATION;
            }else if (communicationWS.isErrorWS()){
                errorCommunication = communicationWS.getError();
                return RESPONSE_ERROR_WS;
            }else {

                try {

                    JSONObject jsonObject = new JSONObject(communicationWS.getDataServer());

                    String update = null;
                    if (jsonObject.has(CommunicationWsConfiguration.WSCheckAppVersionFieldUpdate))
                        update = jsonObject.getString(CommunicationWsConfiguration.WSCheckAppVersionFieldUpdate);

                    if (jsonObject.has(CommunicationWsConfiguration.WSCheckAppVersionFieldUrl))
                        urlRedirect = jsonObject.getString(CommunicationWsConfiguration.WSCheckAppVersionFieldUrl);

                    // The status value is compared ignoring case. "NA" gives isUpdate true and
                    // isMandatory false, "MA" gives false and true, and "OP" gives both false. A
                    // missing or unknown value falls to the last branch with true and false, the
                    // same result as "NA".
                    if (update!=null && update.equalsIgnoreCase(CommunicationWsConfiguration.WSCheckAppVersionFieldUpdateNoneValue)){
                        isUpdate = true;
                        isMandatory = false;
                    }else if(update!=null && update.equalsIgnoreCase(CommunicationWsConfiguration.WSCheckAppVersionFieldUpdateMandatoryValue)) {
                        isUpdate = false;
                        isMandatory = true;
                    }else if(update!=null && update.equalsIgnoreCase(CommunicationWsConfiguration.WSCheckAppVersionFieldUpdateOptionalValue)){
                        isUpdate = false;
                        isMandatory = false;
                    }else {
                        isUpdate = true;
                        isMandatory = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    isUpdate = true;
                    isMandatory = false;
                }

                return RESPONSE_OK;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            errorCommunication = -1;
            return RESPONSE_ERROR_WS;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        if (response.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || response.equalsIgnoreCase(RESPONSE_ERROR_WS)){
            if (listenerContext!=null){

                // Unboxes the stored code; a 401 from the server is the only case routed to
                // onExpiredSession.
                if (errorCommunication==HttpURLConnection.HTTP_UNAUTHORIZED)//401: expired session
                    listenerContext.onExpiredSession();
                else
                    listenerContext.onCheckedAppVersionErrorListener("" + errorCommunication);

            }
        }else if (response.equalsIgnoreCase(RESPONSE_OK)){
            if (listenerContext!=null)
                listenerContext.onCheckedAppVersionListener(isUpdate, isMandatory, urlRedirect);
        }
    }
}
