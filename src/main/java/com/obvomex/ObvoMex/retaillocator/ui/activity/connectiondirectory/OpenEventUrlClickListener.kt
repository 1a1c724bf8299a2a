/*
 * On click, opens the bound event's event_url through AppUtils.openUrl with the application
 * context; the clicked view is not used.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory

import android.view.View
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.retaillocator.model.EventModel
import com.obvomex.ObvoMex.utils.AppUtils

internal class OpenEventUrlClickListener(private val event: EventModel) : View.OnClickListener {

    override fun onClick(v: View?) {
        AppUtils.openUrl(AppDelegate.getAppContext(), event.event_url, true, true, null)
    }

}
