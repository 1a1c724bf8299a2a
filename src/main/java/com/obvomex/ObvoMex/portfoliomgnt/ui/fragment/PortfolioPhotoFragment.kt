package com.obvomex.ObvoMex.portfoliomgnt.ui.fragment

import com.obvomex.ObvoMex.portfoliomgnt.utils.MyPortfolioType

/** The Photos tab of a portfolio. */
class PortfolioPhotoFragment : PortfolioListFragment(MyPortfolioType.IMAGE)
