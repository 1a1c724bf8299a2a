/*
 * Builds the multipart request that edits an existing poll thread, reading every form value
 * straight from the PollFragment only when Volley asks for it. getParams gathers the title,
 * description, poll settings and options; getHeaders adds the access token, community and device
 * headers; and getByteData attaches the chosen image only when the fragment holds one.
 */
package com.obvomex.ObvoMex.ui.fragment

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.ObvoMexOAuthManager
import com.obvomex.ObvoMex.api.model.request.volley.multipart.VolleyMultipartRequest

internal class EditThreadWithImageRequest(
    private val fragment: PollFragment,
    private val capturedUrl: String,
    method: Int,
    url: String,
    listener: Response.Listener<NetworkResponse>,
    errorListener: Response.ErrorListener
) : VolleyMultipartRequest(method, url, listener, errorListener) {

    /**
     * Values are read from the fragment's views when the body is built, not when the request is
     * constructed. The checkbox booleans become "true" or "false" through string templates.
     */
    override fun getParams(): LinkedHashMap<String, String> {
        val maximumResponse = "${fragment.checkMaximumResponse()}"
        val displayVote = "${fragment.checkBox1.isChecked}"
        val displayResultsWithoutVoting = "${fragment.checkBox3.isChecked}"
        val voteEditable = "${fragment.checkBox.isChecked}"


        // linkedMapOf keeps insertion order, so the form fields are sent in the order they are put
        // below.
        return linkedMapOf<String, String>().apply {
            put("messageboard_thread[title]", fragment.etThreadTitle.text.toString())
            put("messageboard_thread[description]", "${fragment.webViewData}")
            put("messageboard_thread[maximum_responses_allowed]",maximumResponse)
            put("messageboard_thread[display_votes]",displayVote)
            put("messageboard_thread[display_results_without_voting]",displayResultsWithoutVoting)
            put("messageboard_thread[vote_editable]",voteEditable)
            put("messageboard_thread[closing_days]", fragment.tvClosePollDays.text.toString())

            // Each option's index is its list position, so the third option goes out as
            // [2][title]. An option that has an id also sends [2][id], and one without an id sends
            // only its title. If the thread or its options are null, no option fields are sent.
            fragment.createEditReq().messageboardThread?.pollOptionsAttributes?.forEachIndexed { index, pollOption ->
                put("messageboard_thread[poll_options_attributes][$index][title]", pollOption.title)
                if (pollOption.id != null) put("messageboard_thread[poll_options_attributes][$index][id]",pollOption.id.toString())
            }
            // Every edit sends the remove-image flag as "0".
            put("messageboard_thread[remove_thread_image]", "0")
        }
    }
    /**
     * Authorization carries the raw access token, with no scheme prefix added.
     */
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
     * If imgFile is null, an empty map is returned and no image part is sent. A chosen file is
     * always labelled image/jpeg, whatever its real type.
     */
    override fun getByteData(): Map<String, DataPart>? {
        val params: MutableMap<String, DataPart> = HashMap()

        fragment.imgFile?.let {
            params["messageboard_thread[thread_image_attributes][image]"] = DataPart(it.name, fragment.readBytesFromFile(it), "image/jpeg")
        }

        return params
    }

}
