/*
 * Supplies Gson with the full generic type ArrayList<CategoriesModel.Categories>, which type
 * erasure would otherwise drop.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory

import com.google.gson.reflect.TypeToken
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel
import java.util.ArrayList

class CategoryListTypeToken internal constructor() : TypeToken<ArrayList<CategoriesModel.Categories>>()
