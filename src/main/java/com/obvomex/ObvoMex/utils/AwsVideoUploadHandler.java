package com.obvomex.ObvoMex.utils;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.RequestFuture;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.request.volley.S3KeyRequest;
import com.obvomex.ObvoMex.api.model.request.volley.multipart.VolleySingleton;
import com.obvomex.ObvoMex.listeners.VideoUploadListener;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Uploads a forum post's video to the image store as AWSImageManager does pictures: the API host signs
 * an upload URL for the key "{uuid}.mp4" and the file is PUT there. The listener hears the start, the
 * percentage sent, and the end: the key's file name and the video's length in seconds, or the error.
 */
public class AwsVideoUploadHandler {

    private static final String CONTENT_TYPE = "video/mp4";
    private static final String ACL = "public-read";

    /** inBackground: upload on a worker thread and call the listener on the main thread; else both on this thread. */
    public static void uploadVideoOnAws(final String filePath, final String uuid, final VideoUploadListener listener,
                                        boolean inBackground) {
        if (!inBackground) {
            upload(filePath, uuid, listener, Runnable::run);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> upload(filePath, uuid, listener, main::post));
        executor.shutdown();
    }

    private interface Poster {
        void post(Runnable r);
    }

    private static void upload(String filePath, String uuid, VideoUploadListener listener, Poster poster) {
        poster.post(listener::onUploadStarted);
        final String name = uuid + ".mp4";
        try {
            RequestBuilder.S3KeyBuilder builder = RequestBuilder.getS3KeyBuilder();
            builder.setKey(name);
            builder.setContentType(CONTENT_TYPE);
            builder.setAcl(ACL);
            RequestFuture<String> future = RequestFuture.newFuture();
            VolleySingleton.getInstance(AppDelegate.getAppContext()).addToRequestQueue(S3KeyRequest.createS3KeyRequest(builder, future, future));
            String signedUrl = future.get(60, TimeUnit.SECONDS);
            AWSImageManager.UploadObject(signedUrl, CONTENT_TYPE, ACL, new File(filePath), (current, total) -> {
                final int percentage = (int) (current * 100L / Math.max(1, total));
                poster.post(() -> listener.onProgress(percentage));
                return true;
            });
            final int seconds = durationSeconds(filePath);
            poster.post(() -> listener.onUploadCompleted(name, seconds));
        } catch (Exception e) {
            final String error = String.valueOf(e.getMessage());
            poster.post(() -> listener.onUploadFailed(error));
        }
    }

    private static int durationSeconds(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : (int) (Long.parseLong(ms) / 1000);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
