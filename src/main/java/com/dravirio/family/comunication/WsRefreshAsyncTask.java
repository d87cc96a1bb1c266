/*
 * Renews the session. doInBackground posts no body to the refresh URL with the current token. On
 * success it reads a new token, family code and name from the JSON reply and saves them in
 * StateStorage together with the email passed in. The result is one of three strings that
 * onPostExecute maps to a listener callback on the main thread: a 401 goes to onExpiredSession and
 * other errors go to onRefreshErrorListener. The context given to the constructor is the one used
 * to get and save the storage.
 */
package com.dravirio.family.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.family.storage.StateStorage;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Tarea asíncrona que renueva la sesión del usuario en el servicio web (WS) y guarda en el estado el nuevo token,
 * el código de familia y el nombre recibidos. Se llama a un método en el listener según la respuesta obtenida.
 */
public class WsRefreshAsyncTask extends AsyncTask<Object, String, String> {

    //region : CONSTANTES
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    //endregion

    //region : VARIABLES DE CLASE
    private Context context;

    private OnRefreshListener listenerContext;

    /**
     * Code from CommunicationWS.getError() for an error result, or -1 for an unreadable reply; it
     * keeps its default 0 on success.
     */
    private int errorCommunication;
    //endregion

    //region : INTERFACES
    /**
     * Interfaz con los callbacks requeridos por la tarea
     */
    public interface OnRefreshListener {
        void onRefreshListener();
        void onRefreshErrorListener(Integer errorCommunication);
        void onExpiredSession();
    }
    //endregion

    //region : CONSTRUCTORES
    public WsRefreshAsyncTask(Context context) {
        this.context = context;
    }
    //endregion

    //region :MÉTODOS DE LOS LISTERS
    public void setListener(OnRefreshListener listener) {
        listenerContext = listener;
    }
    //endregion

    //region :MÉTODOS INHERITED
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... data) {
        // Index 0 is the token handed to CommunicationWS; index 1 is the email, which is only
        // written to storage as the account name.
        String token = (String) data[0];
        String email = (String) data[1];

        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByPost(null, CommunicationWsConfiguration.WSDirUrlBase + CommunicationWsConfiguration.WSRefreshUrl, token);
        // The communication error is checked before the server error, so it wins when both are
        // set.
        if (communicationWS.isErrorCommunication()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        } else if (communicationWS.isErrorWS()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }

        String jsonString = communicationWS.getDataServer();
        try {
            JSONObject jObj = new JSONObject(jsonString);

            // A key that is missing or holds JSON null gives null; a wrong type, for example
            // non-numeric text under "i", throws and is handled below as an unreadable reply.
            String newToken = (jObj.isNull("t")) ? null: jObj.getString("t");
            String familyCode = (jObj.isNull("c")) ? null: jObj.getString("c");
            Long id = (jObj.isNull("i")) ? null: jObj.getLong("i");
            String name = (jObj.isNull("name")) ? null: jObj.getString("name");
            String surname1 = (jObj.isNull("surname1")) ? null: jObj.getString("surname1");
            String surname2 = (jObj.isNull("surname2")) ? null: jObj.getString("surname2");
            String fullName = (jObj.isNull("fullname")) ? null: jObj.getString("fullname");
            Integer year = (jObj.isNull("y")) ? null: jObj.getInt("y");

            // The stored token is replaced by newToken, which is null when the reply has no "t"
            // value.
            StateStorage storage = StateStorage.getInstance(context);
            storage.setAccountName(email);
            storage.setToken(newToken);
            storage.setFamilyCode(familyCode);
            storage.setName(name);
            storage.saveState(context);

        } catch (Exception exception) {
            exception.printStackTrace();
            // Any exception while reading the reply or updating storage ends here, so setters that
            // already ran may have changed the state before -1 is reported.
            errorCommunication = -1;
            return RESPONSE_ERROR_WS;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) ||
                result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if (listenerContext != null) {
                // -1 never equals 401, so an unreadable reply always goes to
                // onRefreshErrorListener, never to onExpiredSession.
                if(errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onRefreshErrorListener(errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onRefreshListener();
            }
        }
    }
    //endregion
}
