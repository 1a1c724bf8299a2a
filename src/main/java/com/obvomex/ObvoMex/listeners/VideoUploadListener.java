package com.obvomex.ObvoMex.listeners;

/**
 * Progress and result of a video upload.
 */
public interface VideoUploadListener {

    void onUploadStarted();

    void onProgress(int percentage);

    void onUploadCompleted(String url);

    void onUploadCompleted(String url, int maxDuration);

    void onUploadFailed(String error);
}
