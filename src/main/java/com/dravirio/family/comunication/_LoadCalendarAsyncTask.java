package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.google.api.services.calendar.model.Event;

import java.util.List;

/**
 * Tarea para la carga de los eventos del calendario
 */
public class _LoadCalendarAsyncTask extends AsyncTask<String, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private _LoadCalendarAsyncTask.OnCalendarLoadedListener listenerContext;
    private Integer errorCommunication;
    /**
     * Passed to the listener as it stands on success.
     */
    private List<Event> eventList;


    /**
     * The listener may be null. It is read only in onPostExecute, on the main thread.
     */
    public void setListener(_LoadCalendarAsyncTask.OnCalendarLoadedListener listenerContext) {
        this.listenerContext = listenerContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... arg0) {
        String returnResponse = "";

        return returnResponse;
    }


    @Override
    protected void onPostExecute(String response) {
        // Only the three response constants lead to a listener call. Any other result calls
        // nothing.
        super.onPostExecute(response);

        //Si ha ocurrido un error informo del error a la actividad que llamo a la tarea asincrona
        if (response.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || response.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if (listenerContext != null) {
                // There is no 401 handling here. The error is passed as text, and a null Integer
                // would appear as "null".
                listenerContext.onCalendarLoadedErrorListener(errorCommunication + "");
            }
        }
        //En caso contrario informo a la actividad del preoceso OK
        else {
            if (response.equalsIgnoreCase(RESPONSE_OK))
                if (listenerContext != null) {
                    listenerContext.onCalendarLoadedListener(eventList);
                }
        }
    }

    /**
     * Interfaz para el control de los eventos generados por esta tarea
     */
    public interface OnCalendarLoadedListener {
        /**
         * Evento que se genera cuando se sea recibido correctamente la información de los items
         * @param mItems la list a de los item q devolvera el calendario
         */
        public void onCalendarLoadedListener(List<Event> mItems);

        /**
         * Evento que se genera cuando ha ocurrido un error en la carga de los ites
         *
         * @param error valor del error que se ha generado
         */
        public void onCalendarLoadedErrorListener(String error);


    }
}
