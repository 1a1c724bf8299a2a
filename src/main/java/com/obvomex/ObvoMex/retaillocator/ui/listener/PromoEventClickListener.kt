/*
 * Callbacks to add a promo image at a position, open an event's details, or remove a given event
 * or deal.
 */
package com.obvomex.ObvoMex.retaillocator.ui.listener

import com.obvomex.ObvoMex.retaillocator.model.DealsModel
import com.obvomex.ObvoMex.retaillocator.model.EventModel

interface PromoEventClickListener {
    fun addPromoImage(position:Int)
    fun removedEvent(event:EventModel)
    fun eventDetail(position:Int)
    fun removedDeal(deal:DealsModel)
}
