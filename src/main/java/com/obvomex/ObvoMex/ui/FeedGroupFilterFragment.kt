/*
 * Fragment that lists the joined, feed-enabled forum groups of a non-guest user as a selectable
 * list, and exposes the chosen ids as feed filters. On view creation it builds the adapter and
 * RecyclerView, registers itself for row clicks, then loads groups off the main thread and puts a
 * "select all" row with cms_id -1 in front. Selection state lives in the adapter's selectedIds and
 * select-all flag, which the click handlers change and the GroupFilterListener methods read.
 * initUI must run before anything touches adapter, since that is where it is assigned.
 */
package com.obvomex.ObvoMex.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.GroupItem
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.ResponseList
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.listeners.GroupFilterListener
import com.obvomex.ObvoMex.ui.adapter.FeedGroupFilterAdapter
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener
import com.obvomex.ObvoMex.ui.fragment.BaseFragment
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.gone
import com.obvomex.ObvoMex.utils.visible
import kotlinx.android.synthetic.main.layout_recycler_view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedGroupFilterFragment : BaseFragment(), GroupFilterListener,
    OnSubItemClickListener<GroupItem> {

    /**
     * Assigned only in initUI, and only when the fragment has an activity; every later method
     * reads it, so it must exist before setListeners runs.
     */
    private lateinit var adapter: FeedGroupFilterAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.layout_recycler_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initUI creates the adapter that setListeners and fetchGroupList then use.
        initUI()
        setListeners()
        fetchGroupList()
    }

    private fun initUI() {
        activity?.let {
            adapter = FeedGroupFilterAdapter(it)
            recycler_view.layoutManager = LinearLayoutManager(it)
            recycler_view.adapter = adapter
        }
        recycler_view.addItemDecoration(DividerItemDecoration(activity, 1))
        fab_settings.visible()

        fab_settings.setOnClickListener {
            // The settings button opens the group screen only when checkGuestUserWithWarning
            // returns true.
            if (getBaseActivity().checkGuestUserWithWarning()) {
                ApplicationPager.openGroupActivity(activity)
            }
        }

        fab_settings.setColorFilter(
            AppUtils.getObvomexPrimaryColorCms(
                activity)
        )
    }

    private fun setListeners() {
        adapter.setOnSubItemClickListener(this)
    }

    fun refresh() {
        fetchGroupList()
    }

    /** The forum's groups with the user's membership of each (cached by RestContext). */
    private fun requestGroups(): Response = RestContext.getAllForumGroups()

    private fun fetchGroupList() {
        val user = AppSession.getInstance().mainUser
        // Guests get no request at all, so the progress bar is never shown and the list stays
        // empty.
        if (!user.isGuest) {
            fl_progressBar.visible()
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                // The request runs on the IO dispatcher and the result is handled on Main; the
                // scope belongs to the view lifecycle, so the work is cancelled if the view is
                // destroyed first.
                val response = withContext(Dispatchers.IO) { requestGroups() }
                fl_progressBar.gone()
                // Failures go to the activity's error display; a successful response that is not a
                // ResponseList is ignored.
                if (!response.isSuccess) {
                    getBaseActivity().showResponseError(response)
                } else if (response is ResponseList<*>) {
                    @Suppress("UNCHECKED_CAST")
                    val list = (response as ResponseList<GroupItem>)
                        .filter { it.membership_status == GroupItem.GroupState.JOINED && it.isEnabled_for_feed() }
                        .toMutableList()

                    // The select-all row is only added when at least one group passes the joined
                    // and feed-enabled filter.
                    if (list.isNotEmpty()) {
                        tv_message.gone()
                        // leading "select all" entry
                        list.add(0, GroupItem().apply {
                            // The -1 id marks the select-all row: onGroupItemClicked routes it to
                            // onSelectAllClicked, and getGroupFilterIds drops it with its
                            // positive-id filter.
                            cms_id = -1
                            title = getString(R.string.txt_select_all)
                        })
                        adapter.addAll(list)
                    } else {
                        tv_message.visible()
                    }
                }
            }
        }
    }

    /**
     * Ids of zero or less are dropped, so selectedIds {-1, 12, 40} yields ["12", "40"].
     */
    override fun getGroupFilterIds(): MutableList<String> =
        adapter.selectedIds.filter { it > 0 }.map { it.toString() }.toMutableList()

    override fun clearAllFilters() {
        adapter.selectedIds.clear()
        adapter.notifyDataSetChanged()
    }

    override fun onClick(v: View, item: GroupItem, adapterPosition: Int) {
        // Only clicks on the row's root view act; clicks on other sub-views are ignored.
        if (v.id == com.obvomex.ObvoMex.Nflpa.R.id.ll_root)
            onGroupItemClicked(item, adapterPosition)
    }

    private fun onGroupItemClicked(item: GroupItem, adapterPosition: Int) {
        // cms_id is converted to Int so it can be compared with the -1 select-all marker.
        if (item.cms_id.toInt() == -1) {
            onSelectAllClicked()
        } else {
            // Clicking a group toggles its id: it is removed if already selected, otherwise added.
            if (adapter.selectedIds.contains(item.cms_id))
                adapter.selectedIds.remove(item.cms_id)
            else adapter.selectedIds.add(item.cms_id)
            // After the toggle, the select-all flag is recomputed and row 0, where the select-all
            // entry was inserted, is redrawn along with the clicked row.
            adapter.setAllSelected(adapter.areAllGroupsSelected())
            adapter.notifyItemChanged(0)
            adapter.notifyItemChanged(adapterPosition)
        }
    }

    private fun onSelectAllClicked() {
        // The select-all row toggles: if everything is selected it clears all, otherwise it
        // selects all.
        if (adapter.isAllSelected) {
            adapter.unSelectAllGroups()
        } else {
            adapter.selectAllGroups()
        }
    }

    companion object {

        /**
         * JvmStatic lets Java callers use FeedGroupFilterFragment.newInstance() directly.
         */
        @JvmStatic
        fun newInstance(): FeedGroupFilterFragment {
            return FeedGroupFilterFragment()
        }
    }
}
