/*
 * Holds a non-null mutable list of amenities, each with an optional id, name and image.
 */
package com.obvomex.ObvoMex.retaillocator.model

data class AmenitiesModel(
    var amenities: MutableList<Amenities>
) {
    data class Amenities(
        var id: Int? = null,
        var name: String? = null,
        var image: String? = null
    )
}
