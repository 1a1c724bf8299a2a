/*
 * Describes one entry in a filter list, which can be selected or serve as a heading.
 */
package com.obvomex.ObvoMex.api.model.response

data class FilterDataList(
        val name: String,
        var isSelected: Boolean = false,
        var isHeading: Boolean = false,
        val type: String? = null
)
