/*
 * A Picasso callback that closes the PollFragment's progress dialog when an image load finishes.
 * On failure it first shows a short "something went wrong" toast.
 */
package com.obvomex.ObvoMex.ui.fragment

import android.widget.Toast

import com.squareup.picasso.Callback
import com.obvomex.ObvoMex.R

class ImageLoadCallback(private val fragment: PollFragment) : Callback {
    override fun onSuccess() {
        fragment.dismissProgressDialog()
    }

    override fun onError() {
        Toast.makeText(fragment.activity, fragment.context?.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
        fragment.dismissProgressDialog()
    }
}
