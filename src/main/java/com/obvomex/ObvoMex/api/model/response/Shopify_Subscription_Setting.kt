/*
 * Subscription settings with defaults: disabled, empty description and store URL.
 */
package com.obvomex.ObvoMex.api.model.response

data class Shopify_Subscription_Setting(
    var enabled:Boolean = false,
    var subscription_description:String ="",
    var store_url:String = ""
)
