package com.obvomex.ObvoMex.utils;

/**
 * The uploads of a forum post's pictures and video thumbnails, as AWSImageManager does them, each
 * under the key the post names and announced with its own image type.
 */
public class MultiphotoAWSImageManager {

    public enum imageType {
        FORUM_POST_IMAGE_ORIGINAL, FORUM_POST_IMAGE_THUMB, FORUM_POST_FINAL_ATTACHMENT, FORUM_POST_VIDEO,
        FORUM_POST_VIDEO_THUMB, FORUM_POST_NON_FINAL_VIDEO, FORUM_POST_FINAL_VIDEO, OTHERS
    }

    public static void uploadImageForId(String filePath, String key, boolean isGroup, imageType type) {
        AWSImageManager.uploadAsync(filePath, (isGroup ? "groups/" : "") + key, type.ordinal());
    }

    public static void uploadImageFullForId(String filePath, String key, imageType type) {
        AWSImageManager.uploadAsync(filePath, key, type.ordinal());
    }
}
