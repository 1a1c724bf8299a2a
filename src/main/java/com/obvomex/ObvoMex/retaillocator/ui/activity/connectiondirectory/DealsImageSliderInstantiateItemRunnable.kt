/*
 * When the promo text view reports at least one line, it is made collapsible to three lines with a
 * "Show More" link in the retail-locator theme colour. A lineCount of zero, as before the text is
 * laid out, leaves the view as it is.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory

import android.view.ViewGroup
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.ecourse.util.Utils
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView

internal class DealsImageSliderInstantiateItemRunnable (private val tvPromoDesc: RobotoRegularTextView, private val container: ViewGroup) :
    Runnable {
    override fun run() {
        if (tvPromoDesc.lineCount > 0) {

            val utils = Utils(container.context)
            utils.makeTextViewResizableForRL(
                tvPromoDesc, 3, "Show More",
                AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
            )
        }
    }
}
