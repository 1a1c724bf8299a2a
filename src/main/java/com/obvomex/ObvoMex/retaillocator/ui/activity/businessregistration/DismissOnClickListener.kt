/*
 * Dismisses the given dialog on click, first calling preventDoubleClick on the clicked view.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration

import android.app.Dialog
import android.view.View

import com.obvomex.ObvoMex.ecourse.util.preventDoubleClick

class DismissOnClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        v.preventDoubleClick()
        dialog.dismiss()
    }
}
