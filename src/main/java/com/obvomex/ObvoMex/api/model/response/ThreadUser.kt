/*
 * Describes a user attached to a thread, with each field mapped to a JSON key such as _id,
 * first_name or avatar_thumb. Every field is nullable and defaults to null, so a missing key
 * leaves that field null.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable lets instances go through Java object serialization, and every property here is a
 * String or Boolean, which are serializable too.
 */
data class ThreadUser(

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
    var level: String? = null

) : Serializable
