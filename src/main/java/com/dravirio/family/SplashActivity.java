package com.dravirio.family;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravirio.family.models.ImageVo;
import com.dravirio.family.storage.CarouselStorage;
import com.dravirio.family.util.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the splash image for 2000 ms and then replaces itself with the login screen.
 */
public class SplashActivity extends AppCompatActivity {

    private static final long SPLASH_SCREEN_DELAY = 2000;
    private boolean showLogin = true;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView imageView = findViewById(R.id.id_image_view_splash);

        // Cargar las imágenes del "splasch":
        //
        CarouselStorage carouselStorage = CarouselStorage.getInstance(getApplicationContext());
        ImageVo imageVo = ImageVo.fromJson(carouselStorage.getImagesSplashJson());
        //
        // Cuando esté cargada la imagen de "splasch" de la web se debe cargar la imagen descargada:
        if (imageVo != null && imageVo.getUrl() != null) {
            // Cargar la imagen si existe:
            File fileImage =  FileUtil.getFileImage(FileUtil.getFileName(imageVo.getUrl().trim()));
            // A downloaded, non-empty local copy takes priority, and otherwise the URL is loaded.
            // A failed load shows back_splash. Without stored image data, the layout's own image
            // stays.
            if(fileImage != null && fileImage.exists() && fileImage.length() > 0){
                Glide.with(getApplicationContext())
                        .load(new File(fileImage.getPath()))
                        .asBitmap()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.back_splash)
                        .error(R.drawable.back_splash)
                        .into(imageView);

            } else {
                // No existe la imagen: se carga desde la URL
                Glide.with(getApplicationContext())
                        .load(imageVo.getUrl())
                        .asBitmap()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.back_splash)
                        .error(R.drawable.back_splash)
                        .into(imageView);
            }
        }

        // Tiempo mínimo del "splash" antes de ir al login
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Run on UI thread.
                runOnUiThread(new Runnable() {
                    // Timer callbacks run on a background thread, so starting the activity hops to
                    // the UI thread.
                    @Override
                    public void run() {
                        goToLogin();
                    }
                });
            }
        };
        // The splash lasts at least this long, however fast the image loads. Leaving the splash
        // (back) cancels it, so the login screen does not open after the user has gone.
        timer = new Timer();
        timer.schedule(timerTask, SPLASH_SCREEN_DELAY);
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    private void goToLogin(){
        // finish() removes the splash, so back from login does not return here.
        startActivity(new Intent().setClass(SplashActivity.this, LoginActivity.class));
        finish();
    }

}
