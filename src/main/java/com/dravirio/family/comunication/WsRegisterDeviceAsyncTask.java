/*
 * Sends this device's registration data to the server. doInBackground builds a RegisterDeviceVo
 * from the context, empties its push id, family code and email when the flag is false, and posts
 * its JSON form with the token to the register-device URL. The outcome becomes one of three result
 * strings. The class has no listener, so the caller gets no callback about the outcome.
 */
package com.dravirio.family.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.family.models.RegisterDeviceVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tarea asíncrona que registra el dispositivo en el servicio web (WS).
 */
public class WsRegisterDeviceAsyncTask extends AsyncTask<Object, String, String> {

    //region : CONSTANTES
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    //endregion

    //region : VARIABLES DE CLASE
    private Context context;

    private int errorCommunication;
    //endregion

    //region : CONSTRUCTORES
    public WsRegisterDeviceAsyncTask(Context context) {
        this.context = context;
    }
    //endregion

    //region :MÉTODOS INHERITED
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... data) {
        // Index 0 is the token; index 1 is a Boolean that must not be null, because the !register
        // test unboxes it.
        String token = (String) data[0];
        Boolean register = (Boolean) data[1];

        // Starts as null, so if toJSON throws, the post is made with a null body.
        JSONObject dataSend = null;
        try {
            RegisterDeviceVo registerDeviceVo = new RegisterDeviceVo(context);
            // Sin registro se envían vacíos los datos de push, familia y correo
            if(!register) {
                registerDeviceVo.setPushId(null);
                registerDeviceVo.setFamilyCode(null);
                registerDeviceVo.setEmail(null);
            }
            dataSend = registerDeviceVo.toJSON();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByPost(dataSend, CommunicationWsConfiguration.WSDirUrlBase + CommunicationWsConfiguration.WSRegisterDeviceUrl, token);
        // A communication error is checked first and takes precedence over a server error.
        if (communicationWS.isErrorCommunication()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        } else if (communicationWS.isErrorWS()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (!s.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) && !s.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            s.equalsIgnoreCase(RESPONSE_OK);
        }
    }
    //endregion
}
