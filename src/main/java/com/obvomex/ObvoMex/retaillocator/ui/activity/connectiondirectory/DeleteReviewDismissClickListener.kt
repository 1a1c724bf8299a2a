/*
 * Click listener that dismisses its dialog after calling preventDoubleClick on the tapped view.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory

import android.app.Dialog
import android.view.View
import com.obvomex.ObvoMex.ecourse.util.preventDoubleClick

internal class DeleteReviewDismissClickListener(private val dialog: Dialog) :
    View.OnClickListener {

    override fun onClick(v: View) {
        v.preventDoubleClick()
        dialog.dismiss()
    }

}
