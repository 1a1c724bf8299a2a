/*
 * Loads the leaderboard once in onCreate through PortfolioRepo.getPortfolioLeaderboard for the
 * current user's id, then splits the ranked list. The first three posts fill three fixed text
 * views and the rest go to LeaderboardAdapter, which starts empty and is filled when the request
 * returns. The progress overlay covers the wait. Taps on either part reach onClickPortfolio, which
 * opens MyPortfolioDetailActivity with the post as JSON and its index, without waiting for a
 * result.
 */
package com.obvomex.ObvoMex.portfoliomgnt.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.repositories.PortfolioRepo
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioPosts
import com.obvomex.ObvoMex.portfoliomgnt.ui.adaptor.LeaderboardAdapter
import com.obvomex.ObvoMex.portfoliomgnt.ui.listener.ItemOnClickListener
import com.obvomex.ObvoMex.portfoliomgnt.utils.Utils
import com.obvomex.ObvoMex.utils.AppUtils
import android.widget.Toast
import kotlinx.coroutines.launch

/**
 * The posts with the most stars: the first three above, the rest in a ranked list. A post opens
 * its detail.
 */
class PortfolioLeaderboardActivity : PortfolioBaseActivity(), ItemOnClickListener {

    private lateinit var adapter: LeaderboardAdapter
    /**
     * Keeps the loaded list in the order the server returned it, which is the ranking shown.
     */
    private var posts: List<PortfolioPosts.PortfolioPost> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_portfolio_leaderboard)
        setToolbar(false)
        setScreenTitle(AppSession.getInstance().obvoMexClient.portfolio_setting.getPortfolioName() + " Leaderboard")
        adapter = LeaderboardAdapter(emptyList(), this, this)
        findViewById<RecyclerView>(R.id.rvPortfolio).apply {
            layoutManager = LinearLayoutManager(this@PortfolioLeaderboardActivity)
            adapter = this@PortfolioLeaderboardActivity.adapter
        }
        showProgressDialog()
        lifecycleScope.launch {
            // A thrown exception ends the load with a toast, while a response with no body is
            // shown as an empty leaderboard.
            val response = try {
                PortfolioRepo.getPortfolioLeaderboard(AppDelegate.getUserManager().user?._id, null)
            } catch (e: Exception) {
                dismissProgressDialog1()
                Toast.makeText(this@PortfolioLeaderboardActivity, "Could not load the leaderboard", Toast.LENGTH_SHORT).show()
                return@launch
            }
            dismissProgressDialog1()
            posts = response?.body()?.portfolioPosts.orEmpty()
            findViewById<TextView>(R.id.tvEmpty).visibility = if (posts.isEmpty()) View.VISIBLE else View.GONE
            val top = listOf(R.id.tvFirst, R.id.tvSecond, R.id.tvThird)
            // rank is 0-based, so index 0 shows as "1. …". A slot with no post is hidden; with two
            // posts, tvThird is hidden.
            top.forEachIndexed { rank, id ->
                val view = findViewById<TextView>(id)
                val post = posts.getOrNull(rank)
                view.visibility = if (post == null) View.GONE else View.VISIBLE
                if (post != null) {
                    // Shows leaderboard_star_count, not totalStar, formatted by
                    // Utils.getFormatedNumber.
                    view.text = "${rank + 1}. " + AppUtils.getUserDisplayName(post.user?.user_name, post.user?.first_name, post.user?.last_name) +
                            "  \u2605 " + Utils.getFormatedNumber(post.leaderboard_star_count)
                    view.setOnClickListener { onClickPortfolio(post, rank) }
                }
            }
            // drop(3) leaves out the three top posts; with three or fewer posts the adapter gets
            // an empty list.
            adapter.setLeaderboardPortfolios(posts.drop(3))
        }
    }

    override fun onClickPortfolio(portfolio: PortfolioPosts.PortfolioPost, position: Int) {
        startActivity(
            Intent(this, MyPortfolioDetailActivity::class.java)
                .putExtra("Portfolio", Gson().toJson(portfolio))
                .putExtra("Position", position)
        )
    }
}
