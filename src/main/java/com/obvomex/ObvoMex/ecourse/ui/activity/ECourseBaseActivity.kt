package com.obvomex.ObvoMex.ecourse.ui.activity

import com.obvomex.ObvoMex.portfoliomgnt.ui.activity.PortfolioBaseActivity

/**
 * The course screens' base: the same toolbar, title and progress overlay as the portfolio
 * screens (whose header buttons stay hidden here).
 */
abstract class ECourseBaseActivity : PortfolioBaseActivity()
