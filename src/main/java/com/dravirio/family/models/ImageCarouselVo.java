/*
 * Pairs a version number with a list of ImageVo entries and offers two filtered views of that
 * list: the first splash image and all carousel images. fromJson builds an instance from the keys
 * "version" and "imgAppVoList" and hands each list element to ImageVo.fromJson. The Parcelable
 * methods carry the same two fields, writing the list as a typed list that is read back through
 * ImageVo.CREATOR.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCarouselVo implements Parcelable {

    private static final String JSON_FIELD_IMAGES_VERSION = "version";
    private static final String JSON_FIELD_IMAGES_LIST = "imgAppVoList";

    private Long version;
    private List<ImageVo> imageVoList;

    public ImageCarouselVo() {
        this.version = null;
        this.imageVoList = null;
    }

    public ImageCarouselVo(Long version, List<ImageVo> imageVoList) {
        this.version = version;
        this.imageVoList = imageVoList;
    }

    /**
     * A null or empty object gives null, and so does any read that throws, such as non-numeric
     * text under "version" or a non-array under "imgAppVoList". A missing or JSON-null list key
     * gives an empty list. The list is still null when ImageVo.fromJson(JSONArray) fails on an
     * element, and it can hold null entries where an element object was empty.
     */
    public static ImageCarouselVo fromJson(JSONObject jsonObject){
        ImageCarouselVo imageCarouselVo = null;
        if (jsonObject != null && jsonObject.length() > 0){
            try {
                imageCarouselVo = new ImageCarouselVo();
                imageCarouselVo.setVersion(jsonObject.isNull(JSON_FIELD_IMAGES_VERSION) ? null : jsonObject.getLong(JSON_FIELD_IMAGES_VERSION));
                imageCarouselVo.setImageVoList(jsonObject.isNull(JSON_FIELD_IMAGES_LIST) ? new ArrayList<ImageVo>() : ImageVo.fromJson(jsonObject.getJSONArray(JSON_FIELD_IMAGES_LIST)));
            } catch (JSONException e) {
                imageCarouselVo = null;
                e.printStackTrace();
            }
        }
        return imageCarouselVo;
    }

    /**
     * Uses the same keys as fromJson. Null fields become JSONObject.NULL so the key stays present,
     * and a put failure returns null instead of throwing.
     */
    private JSONObject toJSON() throws JSONException{
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put(JSON_FIELD_IMAGES_VERSION, this.version == null ? JSONObject.NULL : this.version);
            jsonObject.put(JSON_FIELD_IMAGES_LIST, this.imageVoList == null ? JSONObject.NULL : ImageVo.toJsonArray(this.imageVoList));
        }catch (JSONException e){
            jsonObject = null;
            e.printStackTrace();
        }
        return jsonObject;
    }

    private ImageCarouselVo(Parcel in){
        readFromParcel(in);
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public List<ImageVo> getImageVoList() {
        return imageVoList;
    }

    public void setImageVoList(List<ImageVo> imageVoList) {
        this.imageVoList = imageVoList;
    }

    /**
     * Scans the list in order and returns the first entry whose type equals SPLASH ignoring case.
     * Null entries and null types are skipped. The result is null when there is no list or no
     * match.
     */
    public ImageVo getImageSplash(){
        if (this.imageVoList != null){
            for (ImageVo imageVo: imageVoList) {
                if (imageVo != null && imageVo.getType() != null && imageVo.getType().equalsIgnoreCase(ImageVo.JSON_FIELD_IMAGES_TYPE_SPLASH)){
                    return imageVo;
                }
            }
        }
        return null;
    }

    /**
     * Matches by case-sensitive prefix, so a type such as "CARROSEL2" counts but "carrosel" does
     * not. Order is kept, and the result is always a new list, possibly empty.
     */
    public List<ImageVo> getImageCarouselList(){
        List<ImageVo> carouselList = new ArrayList<>();
        if (this.imageVoList != null){
            for (ImageVo imageVo: this.imageVoList) {
                if (imageVo != null && imageVo.getType() != null && imageVo.getType().startsWith(ImageVo.JSON_FIELD_IMAGES_TYPE_CAROUSEL)){
                    carouselList.add(imageVo);
                }
            }
        }
        return carouselList;
    }

    /**
     * Métodos de serializacion
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        // writeLong cannot take null, so Long.MAX_VALUE marks a missing version; readFromParcel
        // maps it back.
        dest.writeLong(this.version != null ? this.version : Long.MAX_VALUE);
        dest.writeTypedList(this.imageVoList);
    }

    private void readFromParcel(Parcel in){
        this.version = in.readLong();
        this.version = this.version == Long.MAX_VALUE ? null : this.version;
        // A fresh list is filled in place by readTypedList, so the field is never null after
        // unparcelling. This read must follow the version long, mirroring writeToParcel.
        this.imageVoList = new ArrayList<>();
        in.readTypedList(this.imageVoList, ImageVo.CREATOR);
    }

    public static final Creator CREATOR = new Creator() {
        public ImageCarouselVo createFromParcel(Parcel in) {
            return new ImageCarouselVo(in);
        }

        public ImageCarouselVo[] newArray(int size) {
            return new ImageCarouselVo[size];
        }
    };
}
