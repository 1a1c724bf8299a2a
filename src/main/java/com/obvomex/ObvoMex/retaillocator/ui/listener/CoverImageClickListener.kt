/*
 * Callbacks to add a cover image or remove a given ImageModel.
 */
package com.obvomex.ObvoMex.retaillocator.ui.listener

import com.obvomex.ObvoMex.retaillocator.model.ImageModel

interface CoverImageClickListener {

    fun insertImage()
    fun removedImage(image: ImageModel)
}
