/*
 * Supplies a two-page pager, with a DiscussionFragment on page 0 and a PollFragment on page 1,
 * each given the Bundle stored for its position. setFragmentArguments must run before a page is
 * created; otherwise that fragment gets null arguments.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.obvomex.ObvoMex.ui.fragment.DiscussionFragment
import com.obvomex.ObvoMex.ui.fragment.PollFragment

class ThreadViewPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {

    /**
     * One slot per page; an index outside 0..1 throws in both setFragmentArguments and
     * createFragment.
     */
    private val fragmentArguments = arrayOfNulls<Bundle>(2)

    override fun createFragment(position: Int): Fragment {
        val fragment = when(position) {
            0 -> DiscussionFragment()
            1 -> PollFragment()
            else -> throw IllegalArgumentException("Invalid position")
        }

        fragment.arguments = fragmentArguments[position]
        return fragment
    }

    fun setFragmentArguments(position: Int, args: Bundle) {
        fragmentArguments[position] = args
    }
    override fun getItemCount(): Int = 2

}
