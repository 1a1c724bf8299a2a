/*
 * Holds a support contact as a display title and an email address.
 */
package com.obvomex.ObvoMex.api.model.response

data class CustomerSupportSetting(
        var title: String,
        var email: String
)
