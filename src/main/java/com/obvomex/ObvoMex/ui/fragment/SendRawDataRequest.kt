/*
 * Builds the multipart request that creates a new poll thread from the PollFragment's current
 * form. getParams adds a fixed thread type, the topic slug and the titles from pollResponseList to
 * the same poll settings used when editing. getHeaders sends the token, community and device
 * headers, and getByteData always attaches the fragment's image file.
 */
package com.obvomex.ObvoMex.ui.fragment

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.ObvoMexOAuthManager
import com.obvomex.ObvoMex.api.model.request.volley.multipart.VolleyMultipartRequest

internal class SendRawDataRequest(
    private val fragment: PollFragment,
    private val capturedUrl: String,
    method: Int,
    url: String,
    listener: Response.Listener<NetworkResponse>,
    errorListener: Response.ErrorListener
) : VolleyMultipartRequest(method, url, listener, errorListener) {

    /**
     * slugValue must be non-null when Volley builds the body, or the !! throws a
     * NullPointerException. The checkbox states are sent as "true" or "false".
     */
    override fun getParams(): LinkedHashMap<String, String> {
        val maximumResponse = "${fragment.checkMaximumResponse()}"
        val displayVote = "${fragment.checkBox1.isChecked}"
        val displayResultsWithoutVoting = "${fragment.checkBox3.isChecked}"
        val voteEditable = "${fragment.checkBox.isChecked}"


        return linkedMapOf<String, String>().apply {
            put("messageboard_thread[title]", fragment.etThreadTitle.text.toString())
            put("messageboard_thread[description]", "${fragment.webViewData}")
            put("messageboard_thread[thread_type]","poll")
            put("topic_slug", fragment.slugValue!!)
            put("messageboard_thread[maximum_responses_allowed]",maximumResponse)
            put("messageboard_thread[display_votes]",displayVote)
            put("messageboard_thread[display_results_without_voting]",displayResultsWithoutVoting)
            put("messageboard_thread[vote_editable]",voteEditable)
            put("messageboard_thread[closing_days]", fragment.tvClosePollDays.text.toString())

            // Options are indexed by list position and carry titles only. For example,
            // ["Yes","No"] sends [0][title]=Yes and [1][title]=No. An empty list sends no option
            // fields.
            fragment.pollResponseList.forEachIndexed { index, response ->
                val paramKey = "messageboard_thread[poll_options_attributes][$index][title]"
                put(paramKey, response)
            }
        }
    }
    override fun getHeaders(): HashMap<String, String> {

        return HashMap<String, String>().apply {
            put(
                "Authorization",
                ObvoMexOAuthManager.getAccessToken().accessToken
            )
            put("X-Afty-Community", AppDelegate.getInstance().currentCommunityId)
            put("device_id", AppDelegate.getUserManager().udid)
        }
    }

    /**
     * imgFile is required here. If it is null, the !! throws a NullPointerException when Volley
     * asks for the byte data. The part is always labelled image/jpeg.
     */
    override fun getByteData(): Map<String, DataPart>? {
        val params: MutableMap<String, DataPart> = HashMap()

        val image = fragment.imgFile?.name
        params["messageboard_thread[thread_image_attributes][image]"] = DataPart(image, fragment.readBytesFromFile(fragment.imgFile!!), "image/jpeg")

        return params
    }

}
