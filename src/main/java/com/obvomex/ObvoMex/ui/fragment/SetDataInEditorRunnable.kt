/*
 * A Runnable that calls the JavaScript function setDataInEditor in the fragment's web view. It
 * does nothing when ckWEbView is null.
 */
package com.obvomex.ObvoMex.ui.fragment

internal class SetDataInEditorRunnable(private val escapedDesc: String, private val fragment: PollFragment) : Runnable {
    override fun run() {
        // escapedDesc is placed inside single quotes exactly as given, so it must already be
        // escaped for a JavaScript string literal.
        fragment.ckWEbView?.loadUrl("javascript:setDataInEditor('$escapedDesc');")
    }
}
