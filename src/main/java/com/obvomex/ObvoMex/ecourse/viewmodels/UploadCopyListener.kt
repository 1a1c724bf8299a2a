package com.obvomex.ObvoMex.ecourse.viewmodels

import com.nostra13.universalimageloader.utils.IoUtils

/**
 * Progress of an assignment upload to its storage key; the upload goes on to the end.
 */
internal class UploadCopyListener(private val runnable: UploadFileRunnable, val key: String) : IoUtils.CopyListener {
    override fun onBytesCopied(current: Int, total: Int): Boolean = true
}
