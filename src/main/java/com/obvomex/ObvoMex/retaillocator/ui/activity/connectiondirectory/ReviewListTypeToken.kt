/*
 * Supplies Gson with the generic type ArrayList<ReviewModel>, whose element type erasure would
 * otherwise drop.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory

import com.google.gson.reflect.TypeToken
import com.obvomex.ObvoMex.retaillocator.model.ReviewModel
import java.util.ArrayList

class ReviewListTypeToken internal constructor() : TypeToken<ArrayList<ReviewModel>>()
