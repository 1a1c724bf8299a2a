/*
 * Holds the retail locator's booking, training, free-plan and color settings, each with a default
 * so an instance built with no arguments is complete. The color fields are nullable, and the
 * read-only getters below map a null or blank value to a fixed hex fallback, so callers reading
 * the getters get a non-blank string.
 */
package com.obvomex.ObvoMex.api.model.response

import com.obvomex.ObvoMex.retaillocator.model.PackageListPojo

data class RetailLocatorSetting(

    var show_booking_url: Boolean =false,
    var show_training_url: Boolean =false,
    var booking_description: String ="Booking Description",
var booking_label: String ="Booking Label",
    var training_description: String ="Training Description",
var training_label: String ="Training Label",
 var text_color:String? ="#c24ec2"
,
 var sub_text_color:String? ="#4cbd6a"
,
 var theme_color:String? ="#d4a420"
,
 var background_color:String? ="#ffffff"
,
 var card_text_color:String? ="#80671b"
 ,
  var card_label_color:String? ="#80671b",
  var button_text_color:String? ="#f01313",
  var business_directory_title:String? ="Business Directory",

  var enable_free_plan:Boolean=false,

    var free_plan_title:String="Free Plan",
    var free_plan_description:String="Description",


    var free_plan_benefits: MutableList<PackageListPojo.PackagePlans.PlanBenefits>? = mutableListOf()

) {

    /**
     * Blank counts as missing: a text_color of "  " or null yields "#c24ec2", while "#000000" is
     * returned unchanged; the other getters follow the same rule.
     */
    val textColor: String get() {
        return if (text_color.isNullOrBlank()) "#c24ec2" else  text_color.toString()
    }
    val subTextColor: String get() {
        return if (sub_text_color.isNullOrBlank()) "#4cbd6a" else  sub_text_color.toString()
    }
    val themeColor: String get() {
        return if (theme_color.isNullOrBlank()) "#d4a420" else  theme_color.toString()
    }
    val backgroundColor: String get() {
        // This fallback is uppercase "#FFFFFF", differing only in letter case from the field
        // default "#ffffff".
        return if (background_color.isNullOrBlank()) "#FFFFFF" else  background_color.toString()
    }
    val cardTextColor: String get() {
        return if (card_text_color.isNullOrBlank()) "#80671b" else  card_text_color.toString()
    }
    val cardLabelColor: String get() {
        return if (card_label_color.isNullOrBlank()) "#80671b" else  card_label_color.toString()
    }
    val buttonTextColor: String get() {
        return if (button_text_color.isNullOrBlank()) "#f01313" else  button_text_color.toString()
    }
}
