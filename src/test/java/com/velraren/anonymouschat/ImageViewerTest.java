/*
 * Tests the full-screen image viewer and its download menu item. One test loads a PNG written to
 * the cache as a file URI and checks that the saved copy lands in Pictures/AVChat under the
 * expected name with the same size. Another serves bytes from a local HTTP server with no
 * Content-Length header, then asks for a path the server does not serve to get a failure toast.
 * The third checks that a giphy URL is neither saved nor answered with a toast.
 */
package com.velraren.anonymouschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    /**
     * The viewer takes the image address from the "photoUrlData" extra.
     */
    private Activity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageOpenActivity.class);
        return AppStart.startActivity(intent.putExtra("photoUrlData", url));
    }

    @Test
    public void opensTheImageAndDownloadSavesItToPicturesAVChat() throws Exception {
        Phone.launch();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sent.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 20 by 20 image is enough to give a real PNG file to compare sizes against.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity viewer = open(Uri.fromFile(png).toString());
        // The loading bar being gone shows that the image finished loading.
        assertEquals(View.GONE, viewer.findViewById(R.id.progressBarLoading).getVisibility());
        shadowOf(viewer).clickMenuItem(R.id.downloadImage);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/AVChat");
        Phone.waitFor(() -> "Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // The expected name is "IMG-", eight digits, "-AV", one or more digits and ".png".
        assertTrue(saved[0].getName(), saved[0].getName().matches("IMG-\\d{8}-AV\\d+\\.png"));
        assertEquals(png.length(), saved[0].length());
    }

    @Test
    public void downloadSavesABodyOfUnknownLengthAndTellsAFailure() throws Exception {
        byte[] body = "image bytes".getBytes();
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/cat.png", exchange -> {
            // A length argument of 0 makes the server use chunked transfer, so the download cannot
            // know the size in advance.
            exchange.sendResponseHeaders(200, 0); // chunked: no Content-Length
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Phone.launch();
            String site = "http://localhost:" + server.getAddress().getPort();
            shadowOf(open(site + "/cat.png")).clickMenuItem(R.id.downloadImage);
            Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Downloaded", ShadowToast.getTextOfLatestToast());
            File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/AVChat").listFiles();
            assertEquals(body.length, saved[0].length());

            ShadowToast.reset();
            // No context matches "/gone.png", so the server answers 404, which must produce the
            // failure toast.
            shadowOf(open(site + "/gone.png")).clickMenuItem(R.id.downloadImage);
            Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void giphyImagesAreNotDownloaded() {
        Phone.launch();
        Activity viewer = open("https://i.giphy.com/media/abc/giphy.webp");
        shadowOf(viewer).clickMenuItem(R.id.downloadImage);
        AppStart.settle(300);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/AVChat");
        // The folder may not exist at all when nothing was ever saved, so both cases count as no
        // download.
        assertTrue(!folder.exists() || folder.listFiles().length == 0);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
