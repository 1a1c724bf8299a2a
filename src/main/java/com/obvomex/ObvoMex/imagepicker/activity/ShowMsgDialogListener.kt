package com.obvomex.ObvoMex.imagepicker.activity

import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener

/**
 * The message dialog of the attachment list has one button, which only closes it.
 */
object ShowMsgDialogListener : IDialogListener {
    override fun onDialogAction(dialogTag: String?, buttonTag: String?) {
    }
}
