/*
 * Callback that reports whether a share chooser is open.
 */
package com.obvomex.ObvoMex.ui.adapter

interface ShareChooserOpen {
    fun isShareChooserOpen(isOpen : Boolean)
}
