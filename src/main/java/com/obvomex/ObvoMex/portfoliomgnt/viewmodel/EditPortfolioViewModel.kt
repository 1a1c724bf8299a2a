/*
 * Posting runs in two phases. On the single worker thread, each attachment's main file (the video,
 * else the image) and, for a video, its image as thumbnail are uploaded in turn, each as a temp
 * copy under a fresh storage key, and onUploaded maps each returned URL back to its local path. If
 * any main file has no URL afterwards, the post ends with "Upload failed"; otherwise a coroutine
 * sends one create request per attachment. Caption edits skip uploads and send a single edit
 * request. The screen learns every outcome from loading, errorMessage, postedMessage and
 * editedPortfolio.
 */
package com.obvomex.ObvoMex.portfoliomgnt.viewmodel

import android.media.MediaMetadataRetriever
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.ecourse.repositories.PortfolioRepo
import com.obvomex.ObvoMex.imagepicker.model.AttachmentModel
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioPosts
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.Executors

/**
 * Backs the screen that posts new portfolio files or edits a post's caption. Each new file is
 * uploaded to storage (UploadFileOnAwsTask, one after another); once all are there, the posts are
 * created with their stored URLs (a video's with its length).
 */
class EditPortfolioViewModel : ViewModel() {

    val loading = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    val postedMessage = MutableLiveData<String>()
    val editedPortfolio = MutableLiveData<PortfolioPosts.PortfolioPost>()

    /** Stored URLs of the uploads so far, by local path; and the paths by storage key. */
    internal val uploadedUrls = mutableMapOf<String, String>()
    private val pendingKeys = mutableMapOf<String, String>()
    /**
     * One thread, so uploads run one after another and off the main thread; onCleared shuts it
     * down.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun postPortfolios(attachments: List<AttachmentModel>, contentType: String, caption: String?) {
        // Set directly, so postPortfolios must be called on the main thread; later updates use
        // postValue because they come from the worker or a coroutine.
        loading.value = true
        // Drops URLs from an earlier post so they cannot satisfy the check below.
        uploadedUrls.clear()
        executor.execute {
            for (attachment in attachments) {
                upload(attachment.videoUrl ?: attachment.imageUrl)
                if (attachment.videoUrl != null) upload(attachment.imageUrl)
            }
            // Only main files are checked, so a video whose thumbnail did not upload still posts.
            if (attachments.any { uploadedUrls[it.videoUrl ?: it.imageUrl] == null }) {
                loading.postValue(false)
                errorMessage.postValue("Upload failed")
                return@execute
            }
            viewModelScope.launch { createPosts(attachments, contentType, caption) }
        }
    }

    private fun upload(path: String) {
        val file = File(path)
        // A missing file gets no URL; as a main file it makes the check above fail.
        if (!file.exists()) return
        // The task deletes the file it uploads, so a copy goes up.
        val copy = File.createTempFile("portfolio_", "_" + file.name)
        file.copyTo(copy, true)
        // For example "portfolio/<ms>_clip.mp4"; onUploaded finds the path by this suffix of the
        // returned URL.
        val key = "portfolio/" + System.currentTimeMillis() + "_" + file.name
        pendingKeys[key] = path
        UploadFileOnAwsTask(this, key, contentTypeOf(file), true, copy.absolutePath).run()
    }

    /** Told by the upload listener: a file is stored at the URL (which ends with its key). */
    internal fun onUploaded(url: String) {
        // The first key the URL ends with wins, and a URL matching no key is ignored.
        pendingKeys.entries.firstOrNull { url.endsWith(it.key) }?.let { uploadedUrls[it.value] = url }
    }

    private suspend fun createPosts(attachments: List<AttachmentModel>, contentType: String, caption: String?) {
        for (attachment in attachments) {
            val post = JsonObject()
            post.addProperty("media_type", contentType)
            post.addProperty("media_url", uploadedUrls[attachment.videoUrl ?: attachment.imageUrl])
            if (attachment.videoUrl != null) post.addProperty("video_thumbnail_url", uploadedUrls[attachment.imageUrl])
            if (attachment.videoUrl != null) post.addProperty("video_duration", durationOf(attachment.videoUrl))
            post.addProperty("caption", caption)
            post.addProperty("user_uuid", AppDelegate.getUserManager().user?._id)
            val body = JsonObject()
            body.add("portfolio_post", post)
            val response = try {
                PortfolioRepo.setPortfolioPost(body)
            } catch (e: Exception) {
                null
            }
            // Stops at the first failure; posts already created stay created.
            if (response == null || !response.isSuccessful) {
                loading.postValue(false)
                errorMessage.postValue("Server Error")
                return
            }
        }
        loading.postValue(false)
        postedMessage.postValue("Posted successfully")
    }

    /**
     * Only the caption changes, so nothing is uploaded.
     */
    fun editPortfolio(portfolio: PortfolioPosts.PortfolioPost, caption: String?) {
        loading.value = true
        viewModelScope.launch {
            val response = try {
                PortfolioRepo.editPortfolio(portfolio.id, portfolio.mediaType, caption)
            } catch (e: Exception) {
                null
            }
            loading.postValue(false)
            if (response != null && response.isSuccessful) {
                // The local post takes the new caption only after the server accepts it.
                portfolio.caption = caption
                editedPortfolio.postValue(portfolio)
            } else {
                errorMessage.postValue("Server Error")
            }
        }
    }

    /** The video's length in whole seconds, as the Videos tab shows it. */
    private fun durationOf(path: String): Long {
        val retriever = MediaMetadataRetriever()
        val millis = try {
            retriever.setDataSource(path)
            // The duration comes as a string of milliseconds; when it is missing, the length is 0.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            // Released in finally, so it is freed even when reading fails.
            retriever.release()
        }
        // Integer division truncates: 95500 ms gives 95.
        return millis / 1000
    }

    /**
     * The match ignores case, so "IMG.JPG" gives image/jpeg; unknown extensions are sent as raw
     * bytes.
     */
    private fun contentTypeOf(file: File): String = when (file.extension.lowercase()) {
        "mp4" -> "video/mp4"
        "png" -> "image/png"
        "pdf" -> "application/pdf"
        "jpg", "jpeg" -> "image/jpeg"
        else -> "application/octet-stream"
    }

    override fun onCleared() {
        super.onCleared()
        // Uploads already queued still run, but no new ones are accepted.
        executor.shutdown()
    }
}
