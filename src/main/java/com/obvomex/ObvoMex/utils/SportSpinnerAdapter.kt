/*
 * A string ArrayAdapter for a spinner that can hide its first entry from the open dropdown while
 * the closed spinner still shows it.
 */
package com.obvomex.ObvoMex.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

class SportSpinnerAdapter(
    context: Context,
    layout: Int,
    objects: Array<String>,
) : ArrayAdapter<String>(context, layout, objects) {

    var hideFirstItemInDropdown = false

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        if (position == 0 && hideFirstItemInDropdown) {
            // A zero-size blank view takes the row's place, and convertView is not reused for it.
            return View(context).apply {
                layoutParams = ViewGroup.LayoutParams(0, 0)
            }
        }
        return super.getDropDownView(position, if (convertView?.javaClass == View::class.java) null else convertView, parent)
    }
}
