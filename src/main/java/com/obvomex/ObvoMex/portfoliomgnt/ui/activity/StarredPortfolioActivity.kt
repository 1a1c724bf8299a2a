/*
 * Shows the signed-in user's starred posts in a three-column grid. The adapter holds the posts
 * list itself, so load clears and refills that same list and then notifies the adapter instead of
 * making a new one. Only page 1 is requested, through PortfolioRepo.getStarredCourses. A post
 * opens MyPortfolioDetailActivity for a result with FromStarred set, and a REQUEST_STARRED result
 * code loads the grid again.
 */
package com.obvomex.ObvoMex.portfoliomgnt.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.repositories.PortfolioRepo
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioPosts
import com.obvomex.ObvoMex.portfoliomgnt.ui.adaptor.PortfolioGridAdapter
import com.obvomex.ObvoMex.portfoliomgnt.ui.listener.ItemOnClickListener
import kotlinx.coroutines.launch

/**
 * The posts the user has starred. A post opens its detail (as from the starred list); coming back
 * loads the list again, as the post may have been unstarred.
 */
class StarredPortfolioActivity : PortfolioBaseActivity(), ItemOnClickListener {

    /**
     * Changed only in place: the adapter was given this instance, so a new list would not reach
     * the grid.
     */
    private val posts = ArrayList<PortfolioPosts.PortfolioPost>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_portfolio_list)
        setToolbar(false)
        setScreenTitle("Starred " + AppSession.getInstance().obvoMexClient.portfolio_setting.getPortfolioName())
        findViewById<RecyclerView>(R.id.rvPortfolio).apply {
            layoutManager = GridLayoutManager(this@StarredPortfolioActivity, 3)
            adapter = PortfolioGridAdapter(this@StarredPortfolioActivity, posts, this@StarredPortfolioActivity)
        }
        load()
    }

    private fun load() {
        showProgressDialog()
        lifecycleScope.launch {
            val response = try {
                PortfolioRepo.getStarredCourses(1, null)
            } catch (e: Exception) {
                // An exception becomes null and is handled with a missing body below, so the same
                // toast covers both.
                null
            }
            dismissProgressDialog1()
            // On failure the grid keeps showing the previous list unchanged.
            if (response?.body() == null) {
                Toast.makeText(this@StarredPortfolioActivity, "Could not load starred posts", Toast.LENGTH_SHORT).show()
                return@launch
            }
            posts.clear()
            posts.addAll(response?.body()?.portfolioPosts.orEmpty())
            findViewById<TextView>(R.id.tvEmpty).visibility = if (posts.isEmpty()) View.VISIBLE else View.GONE
            findViewById<RecyclerView>(R.id.rvPortfolio).adapter?.notifyDataSetChanged()
        }
    }

    override fun onClickPortfolio(portfolio: PortfolioPosts.PortfolioPost, position: Int) {
        startActivityForResult(
            Intent(this, MyPortfolioDetailActivity::class.java)
                .putExtra("Portfolio", Gson().toJson(portfolio))
                .putExtra("Position", position)
                .putExtra("FromStarred", true), MyPortfolioDetailActivity.REQUEST_STARRED
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code, not the request code, decides: only REQUEST_STARRED reloads, and any
        // other result leaves the grid as it is.
        if (resultCode == MyPortfolioDetailActivity.REQUEST_STARRED) load()
    }
}
