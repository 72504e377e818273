/*
 * Shows one image, given as a URL in the "photoUrlData" extra, full screen under a black action
 * bar with up navigation. The image is blurred by a box-blur radius read from default preferences.
 * The URL is parsed on a one-shot background executor, and the Fresco request and controller are
 * built back on the main thread. The controller listener sets the layout background to black on
 * load and white on failure. The menu's download item copies the same URL's bytes into shared
 * storage on a second one-shot executor and reports the result in a toast. Both display and
 * download read the URL from urlData, which onCreate sets.
 */
package com.velraren.anonymouschat;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageOpenActivity extends AppCompatActivity {
    SimpleDraweeView imageView;
    DraweeController draweeController;
    ImageRequest imageRequest;
    ProgressBar progressBar;
    ActionBar actionBar;
    String urlData;
    ConstraintLayout rootLayout;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_open);
        rootLayout = findViewById(R.id.imageOpenActivityLayout);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        actionBar = getSupportActionBar();
        // The title is cleared so the bar shows only the up arrow on black.
        actionBar.setTitle("");
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();

        urlData = getIntent().getStringExtra("photoUrlData");
        imageView = findViewById(R.id.imageOpenView);
        progressBar = findViewById(R.id.progressBarLoading);
        // The spinner is hidden when the controller is attached, not when the image finishes
        // loading.
        progressBar.setVisibility(View.VISIBLE);

        openImage(urlData);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();


    }

    public void openImage(String url){
        // Each call makes its own single-thread executor, and the shutdown at the end of the
        // method lets the one queued task finish before the thread exits.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(url);
                // The Fresco request and the views are handled on the main looper, since views may
                // only be changed from the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                            if(uri != null){
                                // The blur radius comes from "blurRadiusValue" in preferences, and
                                // an unset key gives 25.
                                imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                                        .setPostprocessor(new IterativeBoxBlurPostProcessor(sharedPreferences.getInt("blurRadiusValue", 25)))
                                        .build();


                                // Passing the old controller lets Fresco reuse it rather than
                                // build a fresh one for the same view.
                                draweeController = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(imageRequest)
                                        .setOldController(imageView.getController())
                                        .setAutoPlayAnimations(true)
                                        .setControllerListener(new ControllerListener<ImageInfo>() {
                                            @Override
                                            public void onSubmit(String id, Object callerContext) {}
                                            @Override
                                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                                                // The backgrounds mark the outcome: black behind a
                                                // loaded image, white when loading failed.
                                                rootLayout.setBackground(new ColorDrawable(Color.BLACK));
                                            }
                                            @Override
                                            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {}
                                            @Override
                                            public void onIntermediateImageFailed(String id, Throwable throwable) {}
                                            @Override
                                            public void onFailure(String id, Throwable throwable) {
                                                rootLayout.setBackground(new ColorDrawable(Color.WHITE));
                                            }
                                            @Override
                                            public void onRelease(String id) {}
                                        })
                                        .build();

                                    imageView.setController(draweeController);
                                    progressBar.setVisibility(View.GONE);
                            }
                            }
                });
            }
        });
        executorService.shutdown();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The inflated menu provides the downloadImage item handled below.
        menuInflater.inflate(R.menu.main_menu3, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen. Every item is reported as handled, since the method
        // always returns true.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if(item.getItemId() == R.id.downloadImage){
            onDownloadImage(urlData);
        }
        return true;
    }

    public void onDownloadImage(String urlImage){
        // A URL containing "giphy.webp" is only logged and never saved, so no toast appears for
        // it.
        if(urlImage.contains("giphy.webp")){
            Log.i("giphy", "giphy");
        }else{
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // A failed download is told as such, not as downloaded.
                    String result = "Downloaded";
                    try{
                        Date date = new Date();
                        // The same millisecond value feeds both the date part and the suffix of
                        // the name, so the two always agree.
                        long time = date.getTime();
                        // The extension is the one of the URL's last path segment, e.g.
                        // "photo.jpg?x=1" gives ".jpg" and "a.jpeg" gives ".jpeg"; none gives "".
                        String extension = MimeTypeMap.getFileExtensionFromUrl(urlImage);
                        String format = extension.isEmpty() ? "" : "." + extension;

                        // The name reads "IMG-" plus the day, month and year, then "-AV" plus the
                        // epoch milliseconds and the extension. For example, a ".jpg" URL gives
                        // IMG-<ddMMyyyy>-AV<millis>.jpg, so two downloads collide only within the
                        // same millisecond.
                        String file = "IMG" + "-" + DateFormat.format("ddMMyyyy", time) + "-AV" + time;
                        file = file + format;
                        // The file goes in Pictures/AVChat on shared storage. The folder is
                        // created when absent.
                        File wallpaperDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/AVChat");
                        File direct = new File(wallpaperDirectory, file);
                        if (!wallpaperDirectory.exists()) {
                            // The result of mkdirs is not checked. If the folder still does not
                            // exist, opening the output stream throws and the toast reports
                            // failure.
                            wallpaperDirectory.mkdirs();
                        }

                        URL url = new URL(urlImage);
                        URLConnection urlConnection = url.openConnection();

                        // The body is copied until it ends, so a response without a
                        // Content-Length is saved too. Both streams are closed, also when the
                        // copy fails.
                        try (DataInputStream dataInputStream = new DataInputStream(urlConnection.getInputStream());
                             DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(direct))) {
                            // The copy reads in 8 KB chunks and writes only the n bytes each read
                            // returned, so a short final chunk is not padded.
                            byte[] buffer = new byte[8192];
                            for (int n; (n = dataInputStream.read(buffer)) != -1; ) dataOutputStream.write(buffer, 0, n);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        // Any exception in the block, from a bad URL, network, storage or
                        // permissions, ends up here and turns the toast into the failure message.
                        result = "Download failed";
                    }
                    // The result is copied into a local that is never reassigned, because the
                    // inner Runnable may only capture effectively final variables.
                    String toast = result;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The toast is posted back to the main thread, since it is shown from
                            // the UI thread.
                            Toast.makeText(ImageOpenActivity.this, toast, Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            });
            executorService.shutdown();
        }
    }
}
