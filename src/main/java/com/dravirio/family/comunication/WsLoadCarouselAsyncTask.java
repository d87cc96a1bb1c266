/*
 * Downloads the carousel data for a family and stores it locally instead of returning it.
 * doInBackground sends a GET with the token through CommunicationWS and parses the JSON object
 * into an ImageCarouselVo. It then writes the version, the splash image and the carousel images
 * into the CarouselStorage singleton and saves it. onPostExecute, on the UI thread, only tells the
 * listener whether the load worked, so consumers read the stored values. An HTTP 401 becomes an
 * expired-session callback.
 */
package com.dravirio.family.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.family.models.ImageCarouselVo;
import com.dravirio.family.models.ImageVo;
import com.dravirio.family.storage.CarouselStorage;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import android.util.Pair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cargar la información del carousel de la aplicación particular.
 *
 */
public class WsLoadCarouselAsyncTask extends AsyncTask<String, String, String> {

    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private static final String RESPONSE_OK = "response_communication_OK";
    /**
     * Kept for the whole run and used on the background thread to get and save CarouselStorage.
     */
    private final Context context;

    private OnLoadedCarouselListener listenerContext;
    /**
     * Holds the getError code, set only on the two failure returns.
     */
    private Integer errorCommunication;
    private ImageCarouselVo imageCarouselVo;

    public WsLoadCarouselAsyncTask(Context context){
        this.context = context;
    }


    public void setListener(OnLoadedCarouselListener listenerContext){

        this.listenerContext = listenerContext;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... parameters){

        String token = parameters[0];
        // familyId must be a decimal number because it is passed to Long.parseLong below. A
        // NumberFormatException there is not caught by the JSONException handler.
        String familyId = parameters[1];
        // The value at index 2 fills the first placeholder and the family id fills the second.
        String path = String.format(CommunicationWsConfiguration.WSLoadCarrouselUrl, parameters[2], familyId);
        String url = CommunicationWsConfiguration.WSDirUrlBase + path;

        // The list is empty because the values are in the path.
        List<Pair<String, String>> postDataParams = new ArrayList<Pair<String, String>>();

        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(postDataParams, url, token);
        // Transport errors are checked before server errors, and both return before any storage
        // write.
        if (communicationWS.isErrorCommunication()) {

            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }

        if (communicationWS.isErrorWS()) {

            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }

        String content = communicationWS.getDataServer();

        try {

            this.imageCarouselVo = ImageCarouselVo.fromJson(new JSONObject(content));

            // Storage is touched only when parsing yields an object, and a JSON error skips every
            // write below.
            if (this.imageCarouselVo != null) {
                CarouselStorage carouselStorageInstance = CarouselStorage.getInstance(context);
                // The version is stored against the numeric family id.
                carouselStorageInstance.setVersion(Long.parseLong(familyId), this.imageCarouselVo.getVersion());

                // Without a splash image, this run writes no splash JSON to storage.
                if (this.imageCarouselVo.getImageSplash() != null)
                    carouselStorageInstance.setImagesSplashJson(this.imageCarouselVo.getImageSplash().toJSON());

                List<ImageVo> imageCarouselList =  this.imageCarouselVo.getImageCarouselList();

                // The carousel list is written on every successful parse, even when the splash
                // step was skipped.
                carouselStorageInstance.setImagesCarouselJson(ImageVo.toJsonArray(imageCarouselList));

                // saveState comes after all the setters, so it sees every value set above.
                carouselStorageInstance.saveState(context);

            }

        } catch (JSONException e) {
            e.printStackTrace();

            // The task still returns RESPONSE_OK after a parse error, so the listener cannot tell
            // this case from a normal load.
            this.imageCarouselVo = null;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String result){

        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if (listenerContext != null) {

                // For example, 401 calls onExpiredSession, while 500 passes "500" to the error
                // callback.
                if (errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {

                    listenerContext.onExpiredSession();
                } else {

                    listenerContext.onLoadedCarouselErrorListener("" + errorCommunication);
                }
            }

        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {

            if (listenerContext != null) {

                // The callback carries no data, and imageCarouselVo has no getter, so the fetched
                // carousel is reachable only through CarouselStorage.
                listenerContext.onLoadedCarouselListener();
            }
        }
    }

    public interface OnLoadedCarouselListener {

        /**
         * Este método es llamado cuando el módulo de comunicaciones obtuvo correctamente el dato solicitado.
         */
        void onLoadedCarouselListener();


        /**
         * Este método es llamado cuando el módulo de comunicaciones no obtuvo correctamente el dato solicitado.
         */
        void onLoadedCarouselErrorListener(String message);

        /**
         * Este método es llamado cuando la sesión expiró
         */
        void onExpiredSession();
    }
}
