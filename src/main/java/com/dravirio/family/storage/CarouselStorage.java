/*
 * Keeps carousel-related values in a private SharedPreferences file behind one shared instance.
 * The instance loads every key into fields when first built; setters then change only those
 * fields, and nothing reaches storage until saveState writes all four back. JSON data is held as
 * text and parsed again on each get, and per-family version numbers share one semicolon-separated
 * string.
 */
package com.dravirio.family.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarouselStorage {

    /**
     * TABLES IN SHARED PREFERENCES
     */
    private static final String PREFERENCES_NAME = "com.dravirio.family.CAROUSEL_PREFERENCES";
    private static final String PREFS_LAST_CHECK = "pref_last_check";
    private static final String PREFS_VERSION = "pref_version";
    private static final String PREFS_IMAGES_SPLASH = "pref_images_splash";
    private static final String PREFS_CAROUSEL = "pref_carousel";

    /**
     * Variable to recognize the current CarouselStorage object
     */
    private static CarouselStorage instance = null;

    /**
     * to access the stored carousel state
     */
    private SharedPreferences preferences;

    // objects in SharedPreferences
    private Long lastCheck;
    /**
     * Per-family entries of the form id<family>id<version>, joined by ';'; built up from empty it
     * starts with ';', e.g. ";id7id3;id12id5".
     */
    private String version;
    private String imagesSplash;
    private String imagesCarousel;

    /**
     * Gets the current CarouselStorage type object
     *
     * @return an CarouselStorage object.
     */
    public static CarouselStorage getInstance(Context context) {
        // Only the first call's Context is used to build the instance; later calls return the same
        // object and ignore their argument.
        if (instance == null)
            instance = new CarouselStorage(context);

        return instance;
    }

    private CarouselStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        recoverStateData(context);
    }

    private void recoverStateData(Context context) {
        if (preferences == null)
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Missing keys give lastCheck 0, version "" and null image data, so the JSON getters
        // return null until something is stored.
        lastCheck = preferences.getLong(PREFS_LAST_CHECK, 0);
        version = preferences.getString(PREFS_VERSION, "");
        imagesSplash = preferences.getString(PREFS_IMAGES_SPLASH, null);
        imagesCarousel = preferences.getString(PREFS_CAROUSEL, null);
    }

    private void storeStateData(Context context) {
        if (preferences == null)
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor shareEdit = preferences.edit();
        // lastCheck is unboxed here, so it must not be null when saveState runs.
        shareEdit.putLong(PREFS_LAST_CHECK, lastCheck);
        shareEdit.putString(PREFS_VERSION, version);
        shareEdit.putString(PREFS_IMAGES_SPLASH, imagesSplash);
        shareEdit.putString(PREFS_CAROUSEL, imagesCarousel);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        shareEdit.apply();
    }

    public void saveState(Context context) {
        storeStateData(context);
    }

    public Long getLastCheckImages() {
        return lastCheck;
    }

    public void setLastCheckImages(Long lastCheck) {
        this.lastCheck = lastCheck;
    }

    public Long getVersion(Long idFamily) {
        // With version ";id7id3;id12id5" and idFamily 12, split gives "", "id7id3", "id12id5"; the
        // last starts with "id12id" and yields 5. The closing "id" keeps family 1 from matching
        // "id12id5". An absent family gives 0.
        Long version = 0L;
        if (idFamily != null && this.version != null && !this.version.isEmpty()) {
            String[] listVersions = this.version.split(";");
            for(String data : listVersions) {
                if (data.startsWith("id"+idFamily+"id")) {
                    // Long.parseLong throws NumberFormatException if the text after the prefix is
                    // not a whole number.
                    version = Long.parseLong(data.substring(("id"+idFamily+"id").length()));
                    break;
                }
            }
        }
        return version;
    }

    public void setVersion(Long idFamily, Long version) {
        if (this.version == null) {
            this.version = "";
        }
        // Existing family: the old entry text is rebuilt from getVersion and replaced, e.g.
        // "id12id5" becomes "id12id6".
        if (this.version.contains("id"+idFamily+"id")) {
            Long currentVersion = getVersion(idFamily);
            this.version = this.version.replace("id"+idFamily+"id"+currentVersion, "id"+idFamily+"id"+version);
        } else {
            // New family: appended with a leading ';', so from "" the string becomes ";id7id3".
            this.version = this.version + ";id"+idFamily+"id"+version;
        }
    }

    public JSONObject getImagesSplashJson() {
        if (imagesSplash != null) {
            try {
                // Unparseable text is logged and treated like nothing stored, returning null.
                return new JSONObject(imagesSplash);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setImagesSplashJson(JSONObject imagesSplash) {
        if (imagesSplash != null) {
            // Passing null clears the value; the key is removed on the next saveState.
            this.imagesSplash = imagesSplash.toString();
        } else {
            this.imagesSplash = null;
        }
    }

    public JSONArray getImagesCarouselJson() {
        if (imagesCarousel != null) {
            try {
                return new JSONArray(imagesCarousel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setImagesCarouselJson(JSONArray imagesCarousel) {
        if (imagesCarousel != null) {
            this.imagesCarousel = imagesCarousel.toString();
        } else {
            this.imagesCarousel = null;
        }
    }

}
