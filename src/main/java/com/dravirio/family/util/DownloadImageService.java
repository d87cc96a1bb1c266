package com.dravirio.family.util;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Pair;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.dravirio.family.models.ImageVo;
import com.dravirio.family.models.StudentVo;
import com.dravirio.family.storage.CarouselStorage;
import com.dravirio.family.storage.StateStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom IntentService which will download images to local cache. The URLs will be obtained from CarouselStorage
 * and from the student photos in StateStorage. Images already present locally are skipped.
 */
public class DownloadImageService extends IntentService {

    /** The app image directory */
    private static final String DIRECTORY_APP_NAME = "Dravirio";

    /** The app image subdirectory */
    private static final String DIRECTORY_IMAGE = "IMG";

    /** The list of images to download */
    private List<Pair<String,File>>   urlAndFileImages;
    private Pair<String,File>   urlAndFileImage;

    public DownloadImageService() {
        super("DownloadImageService");
    }

    /**
     * onStartCommand is overridden so the work starts here instead of in onHandleIntent. The intent
     * is not passed to the base class, which would stop the service as soon as its empty
     * onHandleIntent returned; the service stops itself once the queue is done. startDownloads
     * runs on the thread that calls onStartCommand; it does not create a thread itself.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startDownloads();
        // START_NOT_STICKY: if the process is killed, the pending queue is lost and the service is
        // not recreated until the next explicit start.
        return START_NOT_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Don't do anything here since modified onStartCommand(). It is not needed.
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Queue order is splash and carousel images first, then student photos. Downloads then run one
     * at a time, each finished transfer starting the next.
     */
    private void startDownloads() {
        if(initializeFolders()) {       // Make sure images directories exist.
            // Get a list of the images to download
            urlAndFileImages = getListDownloadImages();
            urlAndFileImages.addAll(getListDownloadImagesPhotos());
            downloadNextImage();
        } else {
            // Nothing can be queued, so the service stops at once.
            stopSelf();
        }
    }

    /*
     * Initialize Application Folder & Image Subfolder.
     */
    private Boolean initializeFolders() {

        // Without mounted external storage nothing is queued or downloaded.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }

        // Initialize Application Directory
        File dirApp = new File(Environment.getExternalStorageDirectory(), DIRECTORY_APP_NAME);
        if (!dirApp.exists()) {
            if (!dirApp.mkdir()) {
                return false;
            }
        }

        // Initialize Image Subdirectory
        File dirImage = new File(dirApp,DIRECTORY_IMAGE);
        // The .nomedia file is only created together with a new IMG directory. An existing
        // directory is left as it is, and a failed createNewFile is only logged.
        if (!dirImage.exists()) {
            if (!dirImage.mkdir()) {
                return false;
            }
            // Init .nomedia file to hide media from Android
            File fileNomedia = new File(dirImage, ".nomedia");
            if (!fileNomedia.exists()) {
                try {
                    fileNomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Local file names come from the last URL segment, so two URLs that end in the same name share
     * one file. Once the first is downloaded, the second is skipped as already present.
     */
    private ArrayList<Pair<String,File>> getListDownloadImages() {
        // Get URLs.
        CarouselStorage carouselStorage = CarouselStorage.getInstance(this.getApplicationContext());
        ImageVo imgSplash = ImageVo.fromJson(carouselStorage.getImagesSplashJson());
        List<ImageVo> imgsCarousel = ImageVo.fromJson(carouselStorage.getImagesCarouselJson());

        ArrayList<Pair<String,File>> listInfoImages = new ArrayList<>();

        // Get application image directory
        File dirApp = new File(Environment.getExternalStorageDirectory(), DIRECTORY_APP_NAME);
        File dirImage = new File(dirApp,DIRECTORY_IMAGE);

        // Get Url from listImg and add to list.
        if (imgSplash!=null && imgSplash.getUrl()!=null) {
            String url = imgSplash.getUrl().trim();
            File fileImg = new File(dirImage, FileUtil.getFileName(url));
            Pair<String, File> pair = new Pair<>(url, fileImg);
            listInfoImages.add(pair);
        }
        if (imgsCarousel != null && imgsCarousel.size() > 0) {
            for (ImageVo img : imgsCarousel) {
                // Unlike the splash image, carousel entries are not null-checked, so each one must
                // have a URL.
                String url = img.getUrl().trim();
                File fileImg = new File(dirImage, FileUtil.getFileName(url));
                Pair<String, File> pair = new Pair<>(url, fileImg);
                listInfoImages.add(pair);
            }
        }
        return listInfoImages;
    }

    /**
     * Each student adds up to three entries (photo, tutor photo, pec photo), skipping null ones.
     * Duplicates across students are not removed here.
     */
    private ArrayList<Pair<String,File>> getListDownloadImagesPhotos() {
        // Get URLs.
        StateStorage stateStorage = StateStorage.getInstance(this.getApplicationContext());
        List<StudentVo> listStudents = StudentVo.fromJson(stateStorage.getStudentList());
        ArrayList<Pair<String,File>> listInfoImages = new ArrayList<>();

        if (listStudents!=null) {
            // Get application image directory
            File dirApp = new File(Environment.getExternalStorageDirectory(), DIRECTORY_APP_NAME);
            File dirImage = new File(dirApp, DIRECTORY_IMAGE);
            for (StudentVo studentVo : listStudents) {
                // Get Url from listImg and add to list.
                if (studentVo.getPhoto() != null) {
                    String url = studentVo.getPhoto().trim();
                    File fileImg = new File(dirImage, FileUtil.getFileName(url));
                    Pair<String, File> pair = new Pair<>(url, fileImg);
                    listInfoImages.add(pair);
                }

                if (studentVo.getTutorPhoto() != null) {
                    String url = studentVo.getTutorPhoto().trim();
                    File fileImg = new File(dirImage, FileUtil.getFileName(url));
                    Pair<String, File> pair = new Pair<>(url, fileImg);
                    listInfoImages.add(pair);
                }

                if (studentVo.getPecPhoto() != null) {
                    String url = studentVo.getPecPhoto().trim();
                    File fileImg = new File(dirImage, FileUtil.getFileName(url));
                    Pair<String, File> pair = new Pair<>(url, fileImg);
                    listInfoImages.add(pair);
                }
            }
        }
        return listInfoImages;
    }


    /**
     * Takes the next pending image and downloads it, or stops the service when none are left.
     */
    private void downloadNextImage() {
        // Cleared first so the field is null once the queue runs empty.
        urlAndFileImage = null;
        if (urlAndFileImages!=null && !urlAndFileImages.isEmpty()) {
            // Take first element and download
            urlAndFileImage = urlAndFileImages.remove(0);
            // Downloaded image with S3
            downloadImageS3(urlAndFileImage.first,urlAndFileImage.second);
        } else {
            // Unless nothing could be queued at all, the service stops itself here, once every
            // queued entry has been handled.
            stopSelf();
        }
    }

    private TransferUtility transferUtility;
    /**
     * Created lazily on the first file that actually needs downloading. The Cognito provider and
     * the S3 client both use EU_WEST_1.
     */
    private void configureAmazonS3() {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                "YOUR_COGNITO_IDENTITY_POOL_ID",
                Regions.EU_WEST_1
        );
        AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);
        s3Client.setRegion(Region.getRegion(Regions.EU_WEST_1));

        transferUtility = TransferUtility.builder()
                .s3Client(s3Client)
                .context(getApplicationContext())
                .build();
    }

    /**
     * Downloaded image with Amazon S3 transferUtility.
     * @param url URL Image to be downloaded.
     * @param fileImg File Image where downloaded image will be stored.
     */
    private void downloadImageS3(String url, final File fileImg) {
        // A file that already exists is never fetched again, even if the remote image changed
        // under the same name.
        if (fileImg!=null && !fileImg.exists()) {
            String bucket = "api.school.example";
            if(transferUtility==null) {
                configureAmazonS3();
            }

            // The object key is the part of the URL after the bucket name and its following slash
            String key = url.substring(url.indexOf(bucket)+ bucket.length() + 1);
            TransferObserver transferObserver = transferUtility.download(bucket,key,fileImg);
            transferObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only COMPLETED and FAILED advance the queue; other transfer states leave it
                    // waiting. FAILED deletes the partial file so a later run does not treat it as
                    // present.
                    if (state.name().equalsIgnoreCase("COMPLETED")) {
                        downloadNextImage();
                    } else if (state.name().equalsIgnoreCase("FAILED")) {
                        clearImage(fileImg);
                        downloadNextImage();
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    // Skips the division while the total size is still reported as zero.
                    if (bytesTotal!=0) {
                        try {
                           long percentage = (bytesCurrent / bytesTotal);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(int id, Exception ex) {
                    // Advances without deleting the target file; only the FAILED state clears it.
                    downloadNextImage();
                }
            });
        } else {
            downloadNextImage();
        }
    }

    private void clearImage(File fileImg) {
        if (fileImg!=null) {
            fileImg.delete();
        }
    }
}
