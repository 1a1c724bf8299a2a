/*
 * Click handler that first applies the shared preventDoubleClick helper to the tapped view, then
 * dismisses the dialog given at construction.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory

import android.app.Dialog
import android.view.View
import com.obvomex.ObvoMex.ecourse.util.preventDoubleClick

// Listener that dismisses the filter dialog
class OpenFilterDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        view.preventDoubleClick()
        dialog.dismiss()
    }
}
