package com.obvomex.ObvoMex.portfoliomgnt.ui.fragment

import com.obvomex.ObvoMex.portfoliomgnt.utils.MyPortfolioType

/** The Videos tab of a portfolio. */
class PortfolioVideoFragment : PortfolioListFragment(MyPortfolioType.VIDEO)
