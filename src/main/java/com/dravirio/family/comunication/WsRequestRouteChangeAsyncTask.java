package com.dravirio.family.comunication;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Envía la petición de cambio temporal de ruta al servicio Web
 */
public class WsRequestRouteChangeAsyncTask extends AsyncTask<Object, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private OnRequestRouteChangeListener listenerContext;
    private int errorCommunication;


    /**
     * The listener may be null. It is only used in onPostExecute, on the main thread.
     */
    public void setListener(OnRequestRouteChangeListener listenerContext)
    {
        this.listenerContext = listenerContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    //arg0: sessionToken - arg1: idCentro - arg2: codigoFamilia - arg3: idAlumno
    //arg4: idRuta - arg5: tipoRuta - arg6: idParada - arg7: fxFrom
    //arg8: fxTo - arg9: observaciones
    @Override
    protected String doInBackground(Object... arg0) {
        String returnResponse;
        // Ten positional arguments whose types must match these casts. A Long passed where a
        // String is expected, or fewer than ten values, throws on the background thread.
        String sessionToken = (String) arg0[0];
        Long idCentro = (Long) arg0[1];
        String codigoFamilia = (String) arg0[2];
        Long idAlumno = (Long) arg0[3];
        Long idRuta = (Long) arg0[4];
        String tipoRuta = (String) arg0[5];
        Long idParada = (Long) arg0[6];
        Long fxFrom = (Long) arg0[7];
        Long fxTo = (Long) arg0[8];
        String observaciones = (String) arg0[9];


        JSONObject body = new JSONObject();
        try {
            // Every field is put without a null check. JSONObject.put with a null value removes
            // the mapping, so a null argument leaves its key out of the body.
            body.put("idCentro", idCentro);
            body.put("codigoFamilia", codigoFamilia);
            body.put("idAlumno", idAlumno);
            body.put("idRuta", idRuta);
            body.put("tipoRuta", tipoRuta);
            body.put("idParada", idParada);
            body.put("fxFrom", fxFrom);
            body.put("fxTo", fxTo);
            body.put("observaciones", observaciones);
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, the request is still sent, but with a null body.
            body = null;
        }

        //Inicializo el componente de comunicación
        CommunicationWS communicationWS = new CommunicationWS();

        //Envio la petición para realizar la solicitud de cambio de ruta
        String url = CommunicationWsConfiguration.WSDirUrlBase + CommunicationWsConfiguration.WSRequestRouteChangeUrl;
        communicationWS.sendDataByPost(body, url, sessionToken);


        // Communication errors are checked before service errors. errorCommunication is set only
        // on these error paths, and only they read it.
        if (communicationWS.isErrorCommunication()) {
            returnResponse = RESPONSE_ERROR_COMMUNICATION;
            errorCommunication = communicationWS.getError();
        } else if (communicationWS.isErrorWS()) {
            returnResponse = RESPONSE_ERROR_WS;
            errorCommunication = communicationWS.getError();
        } else {
            returnResponse = RESPONSE_OK;
        }
        return returnResponse;
    }


    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        //Si ha ocurrido un error informo del error a la actividad que llamo a la tarea asincrona
        if (response.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || response.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if (listenerContext != null)
            {
                // A 401 from either error path becomes onExpiredSession, and the caller never
                // receives that code through the error callback.
                if(errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED)
                {
                    listenerContext.onExpiredSession();
                }
                else
                {
                    listenerContext.onRequestRouteChangeErrorListener(errorCommunication);
                }
            }
        }
        //En caso contrario informo a la actividad del preoceso OK
        else {
            // Only the three response constants reach the listener.
            if (response.equalsIgnoreCase(RESPONSE_OK)) {
                if (listenerContext != null) listenerContext.onRequestRouteChangeListener();
            }
        }
    }

    /**
     * Interfaz para el control de los eventos generados por esta tarea
     */
    public interface OnRequestRouteChangeListener
    {

        /**
         * Evento que se genera cuando se ha enviado correctamente la petición de cambio de ruta
         */
        public void onRequestRouteChangeListener();

        /**
         * Evento que se genera cuando ha ocurrido un error en el envio de la petición
         * @param error valor del error que se ha generado
         */
        public void onRequestRouteChangeErrorListener(Integer error);

        /**
         * Evento que se genera cuando se ha perdido la sesión de usuario
         */
        void onExpiredSession();

    }
}
