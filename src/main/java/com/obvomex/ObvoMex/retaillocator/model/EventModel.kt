/*
 * Holds one event as nullable, mutable properties with defaults, nesting its business account,
 * categories, upcoming events of the same type and join records. The two methods rewrite the
 * stored start and end time strings in place through DateUtils.getFormattedTime.
 */
package com.obvomex.ObvoMex.retaillocator.model

import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit.BusinessAccount
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel.Categories
import com.obvomex.ObvoMex.utils.DateUtils

/**
 * Unset flags fall back to recurring, recurring_type 0 and not free, and the lists start empty,
 * never null.
 */
data class EventModel(
        var id:Int?=null,
        var name:String? = null,
        var event_url:String? = null,
        var address:String? = null,
        var latitude:Double? = null,
        var longitude:Double? = null,
        var description:String? = null,
        var start_date:String? = null,
        var start_time:String? = null,
        var end_date:String? = null,
        var end_time:String? = null,
        var is_recurring:Boolean? = true,
        var recurring_type:Int? = 0,
        var is_free:Boolean? = false,
        var amount:String? = null,
        var join_events_count:Int? = 0,
        var logo_image: ImageModel? = null,
        var is_joined:Boolean? = false,
        var custom_recurring_event_attributes: CustomRecurringEventAttributes? = null,
        var custom_recurring_event: CustomRecurringEventAttributes? = null,
        val business_account: BusinessAccount? = null,
        var categories:List<Categories> = arrayListOf(),
        var upcoming_events:List<EventModel> = arrayListOf(),
        var join_events:ArrayList<JoinEvents> = arrayListOf(),

    var _destroy:Boolean? = null

)
{
    // Reformats start_time for display when it is set.
    fun setStartTime(){
        // Null or empty times are left untouched, so the non-null assertion below only sees a real
        // value.
        if(!start_time.isNullOrEmpty()){
            // This overwrites the field, so calling the method twice passes already formatted text
            // back in.
            start_time = DateUtils.getFormattedTime(start_time!!)
        }
    }


    // Reformats end_time for display when it is set.
    fun setEndTime(){
        // Works on end_time independently of setStartTime.
        if(!end_time.isNullOrEmpty()){
            end_time = DateUtils.getFormattedTime(end_time!!)
        }
    }


}
