/*
 * Holds one image's URL, pixel height and width, file name, path and content type, plus an
 * optional promotion URL.
 */
package com.obvomex.ObvoMex.retaillocator.model

/**
 * Every property is nullable and defaults to null, so ImageModel() gives an empty instance.
 */
data class ImageModel(
    var id: Int? = null,
    var image_url: String? = null,
    var image_height: Int? = null,
    var image_width: Int? = null,
    var image_file_name: String? = null,
    var image_file_path: String? = null,
    var image_content_type: String? = null,
    var promotion_url: String? = null,
    var _destroy: Boolean? = null

)
