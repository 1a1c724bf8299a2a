/*
 * Closes the wrapped dialog on a click of the attached view, calling preventDoubleClick on that
 * view first.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration

import android.app.Dialog
import android.view.View
import com.obvomex.ObvoMex.ecourse.util.preventDoubleClick

internal class DismissDialogClickListener2(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) = view.preventDoubleClick().run {
        dialog.dismiss()
    }
}
