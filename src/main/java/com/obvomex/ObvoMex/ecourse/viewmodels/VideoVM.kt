/*
 * Observers read videoUrl for what to play and errorMessage for any failure. Both are set with
 * postValue, so extractor and Retrofit callbacks may arrive on any thread. step must be set before
 * sendPostResumeCompletion is called with its default lesson step id, or step!! throws.
 */
package com.obvomex.ObvoMex.ecourse.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.obvomex.ObvoMex.ecourse.api.ApiClient
import com.obvomex.ObvoMex.ecourse.model.Available_Courses
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.OnVimeoExtractionListener
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoExtractor
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoVideo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The video step being played: the URL to play (a Vimeo page is first resolved to its stream)
 * and the step's progress, sent to the e-course service.
 */
class VideoVM : ViewModel() {

    var step: Available_Courses.Result.Course.Lessons.Steps? = null
    val videoUrl = MutableLiveData<String>()
    val errorMessage = MutableLiveData<String>()

    /**
     * Any URL containing "vimeo.com" goes through VimeoExtractor, and videoUrl then receives its
     * best stream. Other URLs are posted unchanged.
     */
    fun checkIsVimeoURL(url: String) {
        if (url.contains("vimeo.com")) {
            VimeoExtractor.getInstance().fetchVideoWithURL(url, null, object : OnVimeoExtractionListener {
                override fun onSuccess(video: VimeoVideo) {
                    videoUrl.postValue(video.bestStream)
                }

                override fun onFailure(throwable: Throwable) {
                    // The posted message may be null when the throwable carries none.
                    errorMessage.postValue(throwable.message)
                }
            })
        } else {
            videoUrl.postValue(url)
        }
    }

    /** Reports where playback of the step stopped (seconds) and whether the step is complete. */
    fun sendPostResumeCompletion(
        lessonStepId: Int = step!!.lesson_step_id,
        resumeTime: Int = 0,
        isCompleted: Int = 1,
        score: Int = 0,
        answer: String = "null"
    ) {
        // The response body of a successful call is ignored. Only a non-2xx answer ("Server
        // Error") or a transport failure reaches errorMessage. The defaults send isCompleted 1,
        // score 0 and the string "null" as the answer.
        ApiClient.apiServiceTAMM.sendPostResumeCompletion(lessonStepId, resumeTime, isCompleted, score, answer)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (!response.isSuccessful) errorMessage.postValue("Server Error")
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    errorMessage.postValue(t.message)
                }
            })
    }
}
