/*
 * Base fragment for the per-type portfolio tabs; each subclass only fixes type. onCreateView sets
 * up a three-column grid and calls load, which fetches page 1 of PortfolioRepo.getMyPortfolio for
 * PrefManager.userId and this type, then sets a new adapter: MyPortfolioVideoAdapter for videos,
 * PortfolioGridAdapter otherwise. After each load it works out which other tabs to show and
 * reports this to the host activity if it implements OnInputListener. A tap opens
 * MyPortfolioDetailActivity, started through the host activity with REQUEST_EDIT.
 */
package com.obvomex.ObvoMex.portfoliomgnt.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.repositories.PortfolioRepo
import com.obvomex.ObvoMex.ecourse.ui.listener.OnInputListener
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioPosts
import com.obvomex.ObvoMex.portfoliomgnt.ui.activity.MyPortfolioDetailActivity
import com.obvomex.ObvoMex.portfoliomgnt.ui.adaptor.MyPortfolioVideoAdapter
import com.obvomex.ObvoMex.portfoliomgnt.ui.adaptor.PortfolioGridAdapter
import com.obvomex.ObvoMex.portfoliomgnt.ui.listener.ItemOnClickListener
import com.obvomex.ObvoMex.portfoliomgnt.utils.MyPortfolioType
import com.obvomex.ObvoMex.portfoliomgnt.utils.PrefManager
import kotlinx.coroutines.launch

/**
 * One tab of a portfolio: the posts of one type of the user whose portfolio is open, in a grid of
 * three. A post opens its detail; when the detail deletes, edits or stars it, or a post is added,
 * the tab loads again. The screen is told which other types have posts, to show their tabs.
 */
abstract class PortfolioListFragment(private val type: MyPortfolioType) : Fragment(), ItemOnClickListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var tvEmpty: TextView
    private var posts: List<PortfolioPosts.PortfolioPost> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_portfolio_list, container, false)
        recyclerView = view.findViewById(R.id.rvPortfolio)
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        tvEmpty = view.findViewById(R.id.tvEmpty)
        load()
        return view
    }

    private fun load() {
        lifecycleScope.launch {
            val response = try {
                PortfolioRepo.getMyPortfolio(PrefManager.userId, 1, type.type)
            } catch (e: Exception) {
                // A failed request looks the same as an empty one: there is no error message, only
                // the empty label.
                null
            }
            // The fragment may have left its activity by the time the request returns, and
            // requireContext below would throw if it had.
            if (!isAdded) return@launch
            posts = response?.body()?.portfolioPosts.orEmpty()
            tvEmpty.visibility = if (posts.isEmpty()) View.VISIBLE else View.GONE
            // A new adapter is made on every load, because posts is replaced by a new list rather
            // than changed in place.
            recyclerView.adapter = if (type == MyPortfolioType.VIDEO) MyPortfolioVideoAdapter(posts, requireContext(), this@PortfolioListFragment)
            else PortfolioGridAdapter(requireContext(), posts, this@PortfolioListFragment)
            tellOtherTabs()
        }
    }

    /** Other types' tabs show on the user's own portfolio, or when that type has posts. */
    private suspend fun tellOtherTabs() {
        val mine = PrefManager.fromMyPortfolio()
        // On the user's own portfolio both other tabs show without any request; otherwise each
        // check below costs a page-1 request.
        val hasVideo = mine || hasPosts(MyPortfolioType.VIDEO)
        val hasDoc = mine || hasPosts(MyPortfolioType.DOC)
        (activity as? OnInputListener)?.sendTabVisibility(hasVideo, hasDoc)
    }

    /**
     * Its own type returns true without a request, and an exception counts as no posts. For
     * example, the Photos tab on someone else's portfolio requests VIDEO and DOC and reports each
     * as true only if that page is not empty.
     */
    private suspend fun hasPosts(other: MyPortfolioType): Boolean = other == type ||
            try {
                PortfolioRepo.getMyPortfolio(PrefManager.userId, 1, other.type)?.body()?.portfolioPosts?.isNotEmpty() == true
            } catch (e: Exception) {
                false
            }

    override fun onClickPortfolio(portfolio: PortfolioPosts.PortfolioPost, position: Int) {
        val intent = Intent(requireContext(), MyPortfolioDetailActivity::class.java)
            .putExtra("Portfolio", Gson().toJson(portfolio))
            .putExtra("Position", position)
        requireActivity().startActivityForResult(intent, MyPortfolioDetailActivity.REQUEST_EDIT)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads for any result code from REQUEST_PORTFOLIO_ADDED through REQUEST_STARRED
        // inclusive. The isAdded check keeps it from loading into a fragment that has left its
        // activity.
        if (resultCode in MyPortfolioDetailActivity.REQUEST_PORTFOLIO_ADDED..MyPortfolioDetailActivity.REQUEST_STARRED && isAdded) load()
    }
}
