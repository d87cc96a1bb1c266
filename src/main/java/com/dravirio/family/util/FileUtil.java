package com.dravirio.family.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtil {
    /** The app image directory */
    private static final String DIRECTORY_APP_NAME = "Dravirio";

    /** The app image subdirectory */
    private static final String DIRECTORY_IMAGE = "IMG";

    /**
     * Uses the same Dravirio/IMG layout as DownloadImageService, so the constants must stay in
     * sync. Returns null when storage is unmounted or a directory cannot be created.
     */
    public static File getDirImg() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dirImg = new File(Environment.getExternalStorageDirectory(), DIRECTORY_APP_NAME);
        if (!dirImg.exists()) {
            if (!dirImg.mkdir()) {
                return null;
            }
        }
        // Init Subfolder
        dirImg = new File(dirImg,DIRECTORY_IMAGE);
        if (!dirImg.exists()) {
            if (!dirImg.mkdir()) {
                return null;
            }
            // Init .nomedia file to hide media from Android
            File fileNomedia = new File(dirImg, ".nomedia");
            if (!fileNomedia.exists()) {
                try {
                    fileNomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dirImg;
    }

    /**
     * Extract image name from URL.
     * @param urlImg URL Image.
     * @return Image Name
     */
    public static String getFileName(String urlImg) {
        return urlImg.substring(urlImg.lastIndexOf('/') + 1, urlImg.length()).trim();
    }

    /**
     * May create the directories as a side effect. Returns null when they are unavailable.
     */
    public static File getFileImage(String nameFile) {
        File dirImg = getDirImg();
        if (dirImg!=null) {
            return new File(dirImg,nameFile);
        } else
            return null;
    }
}
