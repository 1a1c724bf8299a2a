/*
 * Gson model of a user profile from the API. Every property is nullable and defaults to null, so a
 * missing JSON key leaves null and never causes a parse error.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("_id")
    var id: String? = null,
    @SerializedName("first_name")
    var firstName: String? = null,
    @SerializedName("username")
    var username: String? = null,
    @SerializedName("verified")
    var verified: Boolean? = null,
    @SerializedName("is_validated")
    var isValidated: Boolean? = null,
    @SerializedName("verified_user_label")
    var verifiedUserLabel: String? = null,
    @SerializedName("verified_user_icon")
    var verifiedUserIcon: String? = null,
    @SerializedName("_last_modified")
    var LastModified: String? = null,
    @SerializedName("last_name")
    var lastName: String? = null,
    @SerializedName("avatar_thumb")
    var avatarThumb: String? = null,
    @SerializedName("avatar_org")
    var avatarOrg: String? = null,
    @SerializedName("background")
    var background: String? = null,
    @SerializedName("level")
    var level: String? = null,

)
