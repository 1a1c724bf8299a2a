/*
 * Immutable id and title pair, Serializable so it can travel in Bundles.
 */
package com.obvomex.ObvoMex.ui

import java.io.Serializable

data class PollOptionData(
    val id: Int,
    val title: String
) : Serializable
