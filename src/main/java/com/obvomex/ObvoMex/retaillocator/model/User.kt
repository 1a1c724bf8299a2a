/*
 * Describes a user by id, uuid, username, first and last name, avatar thumbnail and gender, all
 * nullable and null by default.
 */
package com.obvomex.ObvoMex.retaillocator.model

data class User(
    var id: String? = null,
    var uuid: String? = null,
    var username: String? = null,
    var first_name: String? = null,
    var last_name: String? = null,
    var avatar_thumb: String? = null,
    var gender: String? = null

)
