/*
 * Signs a user in from a background thread. doInBackground builds a JSON body from the email, the
 * password, a signature string resource and the device language, and posts it to the login URL. On
 * success it copies the token, family code and name from the reply into StateStorage and saves it.
 * Each outcome becomes one of three result strings, which onPostExecute maps to a listener
 * callback on the main thread. The error code passes between the two methods through a field, and
 * the listener has to be set before the task finishes or no callback fires.
 */
package com.dravirio.family.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.family.R;
import com.dravirio.family.storage.StateStorage;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tarea asíncrona que manda los datos del acceso de un usuario al servicio web (WS) y guarda en el estado el token,
 * el código de familia y el nombre recibidos. Se llama a un método en el listener según la respuesta obtenida.
 */
public class WsLoginAsyncTask extends AsyncTask<Object, String, String> {

    //region : CONSTANTES
    private static final String RESPONSE_OK = "response_communication_OK";
    /**
     * Returned both when the server reports an error and when its reply cannot be read;
     * onPostExecute handles it the same way as a communication error.
     */
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    //endregion

    //region : VARIABLES DE CLASE
    private Context context;

    private String email;

    private OnLoginListener listenerContext;

    /**
     * Holds the code from CommunicationWS.getError() for either error result, or -1 when reading
     * the reply fails; it keeps its default 0 on success.
     */
    private int errorCommunication;
    //endregion

    //region : INTERFACES
    /**
     * Interfaz con los callbacks requeridos por la tarea
     */
    public interface OnLoginListener {
        void onLoginListener();
        void onLoginErrorListener(Integer errorCommunication);
        void onExpiredSession();
    }
    //endregion

    //region : CONSTRUCTORES
    public WsLoginAsyncTask(Context context) {
        this.context = context;
    }
    //endregion

    //region :MÉTODOS DE LOS LISTERS
    public void setListener(OnLoginListener listener) {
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
        // Parameters are positional: index 0 is the email and index 1 the password, both cast to
        // String, so another order or type throws ClassCastException.
        email = (String) data[0];

        String password = (String) data[1];
        String signature = context.getString(R.string.signature);
        // Two-letter language code of the default locale, such as "es" on a device set to Spanish.
        String lang = Locale.getDefault().getLanguage();

        JSONObject dataSend = new JSONObject();
        try {
            dataSend.put("email", email);
            dataSend.put("token", password);
            dataSend.put("signature", signature);
            dataSend.put("lang", lang);
        } catch (JSONException e) {
            e.printStackTrace();
            // When building the body fails, the post still goes ahead with a null body.
            dataSend = null;
        }

        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByPost(dataSend, CommunicationWsConfiguration.WSDirUrlBase + CommunicationWsConfiguration.WSLoginUrl, null);
        // Communication errors are checked before server errors, so when both flags are set the
        // result is RESPONSE_ERROR_COMMUNICATION.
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

            // Each value is null when its key is missing or holds JSON null, since isNull covers
            // both cases; a value of the wrong type, such as non-numeric text under "i", makes the
            // getter throw and ends in the catch below.
            String token = (jObj.isNull("t")) ? null: jObj.getString("t");
            String familyCode = (jObj.isNull("c")) ? null: jObj.getString("c");
            Long id = (jObj.isNull("i")) ? null: jObj.getLong("i");
            String name = (jObj.isNull("name")) ? null: jObj.getString("name");
            String surname1 = (jObj.isNull("surname1")) ? null: jObj.getString("surname1");
            String surname2 = (jObj.isNull("surname2")) ? null: jObj.getString("surname2");
            String fullName = (jObj.isNull("fullname")) ? null: jObj.getString("fullname");
            Integer year = (jObj.isNull("y")) ? null: jObj.getInt("y");

            // Only the email, token, family code and name reach storage, and the email stored is
            // the one that was sent, not one read from the reply.
            StateStorage storage = StateStorage.getInstance(context);
            storage.setAccountName(email);
            storage.setToken(token);
            storage.setFamilyCode(familyCode);
            storage.setName(name);
            storage.saveState(context);

        } catch (Exception exception) {
            exception.printStackTrace();
            // -1 marks a reply that could not be read, and the listener receives it through
            // onLoginErrorListener.
            errorCommunication = -1;
            return RESPONSE_ERROR_WS;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // doInBackground returns only these three constants, so exactly one branch matches; a 401
        // goes to onLoginErrorListener like any other code.
        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) ||
                result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if (listenerContext != null) {
                listenerContext.onLoginErrorListener(errorCommunication);
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onLoginListener();
            }
        }
    }
    //endregion
}
