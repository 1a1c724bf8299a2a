package com.obvomex.ObvoMex.portfoliomgnt.viewmodel

import com.nostra13.universalimageloader.utils.IoUtils

/**
 * Progress of the upload of a video's thumbnail to its stored URL; the upload goes on to the end.
 */
internal class CopyListener(val url: String) : IoUtils.CopyListener {
    override fun onBytesCopied(current: Int, total: Int): Boolean = true
}
