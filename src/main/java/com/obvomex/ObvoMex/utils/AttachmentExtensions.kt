package com.obvomex.ObvoMex.utils

import com.obvomex.ObvoMex.imagepicker.model.AttachmentModel

/** The earlier gallery picks whose paths are no longer among the selected ones. */
fun getAllRemovedImages(selectedPaths: List<String>, earlierPicks: List<AttachmentModel>): List<AttachmentModel> =
    earlierPicks.filter { it.actualPath !in selectedPaths }
