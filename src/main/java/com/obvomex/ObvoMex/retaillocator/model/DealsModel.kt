/*
 * Holds mutable deal data; both image fields default to a new ImageModel instead of null.
 */
package com.obvomex.ObvoMex.retaillocator.model

data class DealsModel(
        var id: Int? = null,
        var promotion_url: String? = null,
        var description: String? = null,
        var cover_image: ImageModel? = ImageModel(),
        var promotion_cover_image_attributes: ImageModel? = ImageModel(),
        var _destroy: Boolean? = null
)
