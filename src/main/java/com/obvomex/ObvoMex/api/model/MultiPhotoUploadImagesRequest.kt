package com.obvomex.ObvoMex.api.model

import com.google.gson.annotations.SerializedName

/**
 * The pictures and the video of a forum post, as sent after their upload to storage.
 */
data class MultiPhotoUploadImagesRequest(
    @SerializedName("images") val listofimages: List<Image>?,
    @SerializedName("video") val video: Video?
) {

    /**
     * One picture: a new upload (content type, file, size) or a kept one (id only). video_thumbnail marks
     * the thumbnail of the post's video.
     */
    data class Image(
        @SerializedName("content_type") val contentType: String?,
        @SerializedName("file_name") val image_file_name: String?,
        @SerializedName("height") val height: String?,
        @SerializedName("width") val width: String?,
        @SerializedName("file_size") val image_file_size: Int?,
        @SerializedName("is_video") val video_thumbnail: Boolean,
        @SerializedName("id") val id: String?
    )

    /**
     * The uploaded video file.
     */
    data class Video(
        @SerializedName("file_name") val video_file_name: String,
        @SerializedName("content_type") val contentType: String,
        @SerializedName("file_size") val fileSize: Int
    )
}
