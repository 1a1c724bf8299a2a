package com.obvomex.ObvoMex.portfoliomgnt.utils

import android.content.Context

/**
 * Whose portfolio the portfolio screens show (the user's own, or another's: its id and the name
 * in the title), whether the leaderboard button shows, and whether the discussion just opened
 * came from a portfolio post. The flags are also kept in the app's preferences.
 */
object PrefManager {

    private const val PREFS = "portfolio_prefs"

    var userId: String? = null
    private var userName: String? = null
    private var fromMyPortfolio = false
    private var leaderBoardShow = true
    private var fromPortfolio = false

    fun getUserName(): String? = userName

    fun setUserName(userName: String?) {
        this.userName = userName
    }

    fun fromMyPortfolio(): Boolean = fromMyPortfolio

    fun setFromMyPortfolio(context: Context, fromMyPortfolio: Boolean) {
        this.fromMyPortfolio = fromMyPortfolio
        save(context, "from_my_portfolio", fromMyPortfolio)
    }

    fun isLeaderBoardShow(): Boolean = leaderBoardShow

    fun setLeaderBoardShow(context: Context, show: Boolean) {
        leaderBoardShow = show
        save(context, "leader_board_show", show)
    }

    fun fromPortfolio(): Boolean = fromPortfolio

    fun setFromPortfolio(context: Context, fromPortfolio: Boolean) {
        this.fromPortfolio = fromPortfolio
        save(context, "from_portfolio", fromPortfolio)
    }

    private fun save(context: Context, key: String, value: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
    }
}
