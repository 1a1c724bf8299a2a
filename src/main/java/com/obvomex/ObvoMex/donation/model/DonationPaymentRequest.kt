/*
 * Holds the body of a donation payment request as a Gson-mapped data class. Each SerializedName
 * key equals its property name, so the JSON keys keep the snake_case names.
 */
package com.obvomex.ObvoMex.donation.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a mutable var with no default value, so callers must supply all twelve values
 * when constructing it.
 */
data class DonationPaymentRequest (
    @SerializedName("amount") var amount: Double,
    @SerializedName("buyer_info") var buyer_info: UserInfo,
    @SerializedName("country_code") var country_code: String,
    @SerializedName("device_type") var device_type: String,
    @SerializedName("donation_idempotency_key") var donation_idempotency_key: String,
    @SerializedName("donation_lock_id") var donation_lock_id: Int,
    @SerializedName("feed_id") var feed_id: String,
    @SerializedName("id") var id: String,
    @SerializedName("language_code") var language_code: String,
    @SerializedName("payment_platform") var payment_platform: String,
    @SerializedName("screen_type") var screen_type: String,
    @SerializedName("metadata") var metadata: String

)
