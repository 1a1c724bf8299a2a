package com.obvomex.ObvoMex.portfoliomgnt.viewmodel

import com.nostra13.universalimageloader.utils.IoUtils

/**
 * Progress of the upload of a post's file: once all bytes are sent, the stored URL is the
 * post's media URL.
 */
internal class UploadCopyListener(private val task: UploadFileOnAwsTask, private val url: String) : IoUtils.CopyListener {
    override fun onBytesCopied(current: Int, total: Int): Boolean {
        if (current >= total) task.viewModel.onUploaded(url)
        return true
    }
}
