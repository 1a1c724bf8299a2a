package com.obvomex.ObvoMex.utils;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.request.volley.S3KeyRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Uploads pictures to the image store: the API host signs an upload URL for a key (GetS3Key), and
 * the file is PUT there; the picture's address is that URL without its query. The per-id uploads
 * run in the background and end with UPLOAD_IMAGE_COMPLETED ("imageType", "imageUrl", "filesize",
 * "fileheight", "filewidth") or UPLOAD_IMAGE_FAILED ("imageType", "amz_img_key").
 */
public class AWSImageManager {

    public static final String ACTION_UPLOAD_IMAGE_COMPLETED = "com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_COMPLETED";
    public static final String ACTION_UPLOAD_IMAGE_FAILED = "com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_FAILED";
    private static final String CONTENT_TYPE = "image/jpeg";
    private static final String ACL = "public-read";

    public enum imageType {
        PROFILE_BG, PROFILE_ORIGINAL, PROFILE_THUMB, GROUP_FULL, GROUP_THUMB, OTHERS
    }

    /** The user's or group's full-size picture. */
    public static void uploadImageFullForId(String filePath, String id, imageType type) {
        uploadAsync(filePath, id + "_full.jpg", type.ordinal());
    }

    public static void uploadImageForId(String filePath, String id, boolean isGroup, imageType type) {
        uploadAsync(filePath, (isGroup ? "groups/" : "") + id + ".jpg", type.ordinal());
    }

    public static void uploadImageThumbForId(String filePath, String id, imageType type) {
        uploadAsync(filePath, id + "_thumb.jpg", type.ordinal());
    }

    /** A group's full-size picture (isGroup: the group's key). */
    public static void uploadImageFullForId(String filePath, String groupId, boolean isGroup) {
        uploadAsync(filePath, (isGroup ? "groups/" : "") + groupId + "_full.jpg", imageType.GROUP_FULL.ordinal());
    }

    public static void uploadImageForId(String filePath, String groupId, boolean isGroup) {
        uploadImageForId(filePath, groupId, isGroup, imageType.GROUP_THUMB);
    }

    /** Uploads the file under a new key, on the calling (worker) thread; its URL, or null. */
    public static String uploadFile(String filePath) {
        try {
            return upload(filePath, "uploads/" + UUID.randomUUID() + ".jpg");
        } catch (Exception e) {
            return null;
        }
    }

    /** In the background; the outcome is broadcast with the image type's ordinal. */
    static void uploadAsync(final String filePath, final String key, final int type) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                try {
                    String url = upload(filePath, key);
                    BitmapFactory.Options size = new BitmapFactory.Options();
                    size.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, size);
                    intent = new Intent(ACTION_UPLOAD_IMAGE_COMPLETED)
                            .putExtra("imageUrl", url)
                            .putExtra("filesize", (int) new File(filePath).length())
                            .putExtra("fileheight", String.valueOf(size.outHeight))
                            .putExtra("filewidth", String.valueOf(size.outWidth));
                } catch (Exception e) {
                    intent = new Intent(ACTION_UPLOAD_IMAGE_FAILED).putExtra("amz_img_key", key);
                }
                AppDelegate.getAppContext().sendBroadcast(intent.putExtra("imageType", type));
            }
        });
    }

    /** Signs the key, PUTs the file and gives the picture's URL. */
    private static String upload(String filePath, String key) throws Exception {
        RequestBuilder.S3KeyBuilder builder = RequestBuilder.getS3KeyBuilder();
        builder.setKey(key);
        builder.setContentType(CONTENT_TYPE);
        builder.setAcl(ACL);
        RequestFuture<String> future = RequestFuture.newFuture();
        RequestQueue queue = Volley.newRequestQueue(AppDelegate.getAppContext());
        queue.add(S3KeyRequest.createS3KeyRequest(builder, future, future));
        String signedUrl;
        try {
            signedUrl = future.get(60, TimeUnit.SECONDS);
        } finally {
            queue.stop();
        }
        UploadObject(signedUrl, CONTENT_TYPE, ACL, new File(filePath), null);
        return signedUrl.split("\\?")[0];
    }

    /** PUTs the file to a signed URL, telling the listener (if any) how far it got. */
    public static void UploadObject(String signedUrl, String contentType, String acl, File file,
                                    IoUtils.CopyListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(signedUrl).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("PUT");
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("x-amz-acl", acl);
        connection.setFixedLengthStreamingMode(file.length());
        int total = (int) file.length();
        int status;
        try {
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int current = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    if (listener != null && current < total && !listener.onBytesCopied(current, total)) {
                        throw new IOException("upload cancelled");
                    }
                }
            }
            status = connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
        if (status < 200 || status >= 300) {
            throw new IOException("upload refused: " + status);
        }
        if (listener != null) {
            listener.onBytesCopied(total, total);
        }
    }
}
