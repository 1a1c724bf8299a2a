/*
 * Click callbacks by single position, by parent and child position, or to view a package plan's
 * benefits.
 */
package com.obvomex.ObvoMex.retaillocator.ui.listener

import com.obvomex.ObvoMex.retaillocator.model.PackageListPojo

interface ItemClickListener {
    fun selectedPosition(position: Int)
    fun selectedPosition(parentPos: Int, childPos: Int)
    fun selectedPlanViewBenefits(plan: PackageListPojo.PackagePlans)

}
