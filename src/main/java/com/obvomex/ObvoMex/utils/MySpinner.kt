/*
 * A spinner that reports every selection to its OnItemSelectedListener, including reselecting the
 * item already shown. Both setSelection overloads note whether the position is already selected,
 * hand off to the base spinner, and call the listener themselves only in that case. The listener
 * therefore fires once either way.
 */
package com.obvomex.ObvoMex.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatSpinner

class MySpinner : AppCompatSpinner {
    constructor(context: Context) : super(context)
    constructor(context: Context, set: AttributeSet?) : super(context, set)
    constructor(context: Context, set: AttributeSet?, defStyle: Int) : super(
        context, set, defStyle
    )

    override fun setSelection(position: Int, animate: Boolean) {
        // This is checked before super runs because afterwards selectedItemPosition always equals
        // position, and every call would look like a reselection.
        val sameSelected = position == selectedItemPosition
        super.setSelection(position, animate)
        if (sameSelected) { // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            onItemSelectedListener?.onItemSelected(this, selectedView, position, selectedItemId)
        }
    }

    override fun setSelection(position: Int) {
        val sameSelected = position == selectedItemPosition
        super.setSelection(position)
        if (sameSelected) { // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            onItemSelectedListener?.onItemSelected(this, selectedView, position, selectedItemId)
        }
    }
}
