/*
 * Wraps one user; unlike the other properties here, it defaults to an empty User, not null.
 */
package com.obvomex.ObvoMex.retaillocator.model

data class JoinEvents(
    var user: User? = User()
)
