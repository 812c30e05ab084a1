package com.renvatro.android.smartpanicsNG.utils;

public interface ImageDownloadAsyncTaskListener {

    /**
     * Called on the main thread once every image was tried.
     */
    void onImagesDownloaded();
}
