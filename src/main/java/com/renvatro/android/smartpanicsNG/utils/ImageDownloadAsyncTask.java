/*
 * An AsyncTask: doInBackground copies every image in turn on a worker thread. Then onPostExecute
 * calls the listener once on the main thread, whether or not any download worked.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.SPImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads each image's url to its path (a file name in the app's files dir), then tells the
 * listener. An image that fails is logged and skipped.
 */
public class ImageDownloadAsyncTask extends AsyncTask<SPImage, Void, Void> {

    private ImageDownloadAsyncTaskListener listener;

    public ImageDownloadAsyncTask(ImageDownloadAsyncTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(SPImage... images) {
        // One 8 KB buffer is reused for every image.
        byte[] buffer = new byte[8192];
        for (SPImage image : images) {
            try {
                InputStream in = new URL(image.getUrl()).openStream();
                // An existing file with that name is overwritten.
                OutputStream out = new FileOutputStream(new File(RenvaTroApplication.getAppContext().getFilesDir(), image.getPath()));
                int n;
                // read returns -1 at the end of the stream, which ends the copy; with this
                // non-empty buffer it never returns 0.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            } catch (Exception e) {
                Log.d("ImageDownloadAsyncTask", "Error " + image.getUrl() + ": " + e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // This runs even if every image failed, so the listener learns nothing about which files
        // were written.
        listener.onImagesDownloaded();
    }
}
