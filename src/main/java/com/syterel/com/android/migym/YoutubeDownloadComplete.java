package com.syterel.com.android.migym;

/**
 * Told how loading the gym's YouTube videos ended.
 */
public interface YoutubeDownloadComplete {

    /**
     * The videos were loaded.
     */
    void onLoadingComplete();

    /**
     * The answer could not be read.
     */
    void onParsingError();

    /**
     * The channel has no videos.
     */
    void onNoVideoFound();
}
