/*
 * Holds mutable recurrence settings for an event; day_of_week starts as a fresh empty list for
 * each instance and is never null.
 */
package com.obvomex.ObvoMex.retaillocator.model

data class CustomRecurringEventAttributes(
        var id: Int? = null,
        var recurring_type: Int? = 0,
        var never_ending: Boolean? = false,
        var recurring_event_end_date: String? = null,
        var _destroy: Boolean? = false,
        var day_of_week: ArrayList<Int> = arrayListOf()
)
