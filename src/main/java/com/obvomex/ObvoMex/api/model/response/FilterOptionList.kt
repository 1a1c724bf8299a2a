/*
 * Wraps a single filter option as a plain string value.
 */
package com.obvomex.ObvoMex.api.model.response

data class FilterOptionList (val option : String)
